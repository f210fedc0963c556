/*
 * Lists the four corporate action kinds. Each pairs a stored id, an English name, a localized
 * display name and the history record instance that actions of that kind are written to. The
 * static lookups scan values() and return null on no match, letting callers get from a stored id,
 * a name or a record instance back to the kind.
 */
package com.fenvetro.tos.chartdata;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.records.ConferenceCallHistoryRecord;
import com.fenvetro.tos.qdext.records.CorpActionHistoryRecord;
import com.fenvetro.tos.qdext.records.DividendHistoryRecord;
import com.fenvetro.tos.qdext.records.EarningsHistoryRecord;
import com.fenvetro.tos.qdext.records.SplitHistoryRecord;

public enum CorporateActionType {
    /**
     * Ids 0 to 3 are what getById matches, so changing one changes which kind an existing id
     * resolves to.
     */
    SPLIT(0, "Split", Constants.SPLIT, SplitHistoryRecord.getInstance()),
    DIVIDEND(1, "Dividend", Constants.DIVIDEND, DividendHistoryRecord.getInstance()),
    EARNINGS(2, "Earnings", Constants.EARNINGS, EarningsHistoryRecord.getInstance()),
    CONFERENCE_CALL(3, "Earnings Conference Call", Constants.EARNINGS_CONFERENCE_CALL,
        ConferenceCallHistoryRecord.getInstance());

    /**
     * Display strings live in a nested class because enum constant arguments cannot refer to the
     * enum's own non-constant static fields, which are initialized only after the constants.
     */
    private static class Constants {
        static final String SPLIT = LocalizerHook.getString_u(
            "toscommonmessaging.chartdata.CorporateActionType.Constants.Split", "Split");
        static final String DIVIDEND = LocalizerHook.getString_u(
            "toscommonmessaging.chartdata.CorporateActionType.Constants.Dividend", "Dividend");
        static final String EARNINGS = LocalizerHook.getString_u(
            "toscommonmessaging.chartdata.CorporateActionType.Constants.Earnings", "Earnings");

        static final String EARNINGS_CONFERENCE_CALL = LocalizerHook.getString_u(
            "toscommonmessaging.chartdata.CorporateActionType.Constants.EarningsConferenceCall",
            "Earnings Conference Call");
    }

    private final int id;
    private final String name;
    private final String guiName;
    private final CorpActionHistoryRecord record;

    CorporateActionType(int id, String name, String guiName, CorpActionHistoryRecord record) {
        this.name = name;
        this.guiName = guiName;
        this.id = id;
        this.record = record;
    }

    public int getID() {
        return id;
    }

    public static CorporateActionType getById(int id) {
        for (CorporateActionType type : values()) {
            if (type.getID() == id) {
                return type;
            }
        }
        return null;
    }

    /**
     * Matches the fixed English name, not the localized guiName; for example, "Earnings Conference
     * Call" gives CONFERENCE_CALL.
     */
    public static CorporateActionType getByName(String name) {
        for (CorporateActionType type : values()) {
            if (type.getName().equals(name)) {
                return type;
            }
        }
        return null;
    }

    public static CorporateActionType getByRecord(CorpActionHistoryRecord record) {
        for (CorporateActionType type : values()) {
            // Compares with equals against the record instances captured when the constants were
            // created.
            if (type.getRecord().equals(record)) {
                return type;
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public String getGuiName() {
        return guiName;
    }

    public CorpActionHistoryRecord getRecord() {
        return record;
    }
}
