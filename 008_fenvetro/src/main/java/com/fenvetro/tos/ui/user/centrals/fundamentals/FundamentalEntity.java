/*
 * Caches the latest fundamentals for one entity in three maps: profile text by field, info values
 * by field, and history values by field and period type together. Each update replaces the
 * previous entry for its key. When nothing has arrived, the getters fall back: info to
 * FundamentalInfoValueData.getDefaultValue, history to FormattedValue.NA_DOUBLE, and the trend and
 * profile lookups to null. Date-type profile values are formatted once on update, so reads return
 * display text.
 */
package com.fenvetro.tos.ui.user.centrals.fundamentals;

import com.fenvetro.tos.data.fundamental.CompanyProfileField;
import com.fenvetro.tos.data.fundamental.HistoryField;
import com.fenvetro.tos.data.fundamental.HistoryPeriod;
import com.fenvetro.tos.data.fundamental.HistoryPeriodType;
import com.fenvetro.tos.data.fundamental.InfoField;
import com.fenvetro.tos.data.fundamental.InfoPeriod;
import com.fenvetro.tos.ui.user.columns.FormattedValue;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class FundamentalEntity {

    private final Map<CompanyProfileField, String> profileMap = new EnumMap<>(CompanyProfileField.class);
    private final Map<InfoField, FundamentalInfoValueData> infoMap = new EnumMap<>(InfoField.class);
    /**
     * The key combines field and period type, so the same field under two period types is stored
     * as two separate entries.
     */
    private final Map<HistoryKey, FundamentalHistoryValueData> historyMap = new HashMap<>();

    public void updateInfo(FundamentalInfoValueData data) {
        infoMap.put(data.getField(), data);
    }

    public void updateHistory(FundamentalHistoryValueData data) {
        historyMap.put(new HistoryKey(data.getField(), data.getPeriodType()), data);
    }

    public void updateProfile(FundamentalCompanyValueData data) {
        CompanyProfileField field = data.getField();

        // Date fields are stored already formatted by FundamentalsDateFormatter, so the map never
        // holds their raw text.
        String value = field.isDateType()
                ? FundamentalsDateFormatter.formatDate(data.getValue())
                : data.getValue();

        profileMap.put(field, value);
    }

    public Comparable<?> getInfoValue(InfoField field, InfoPeriod period) {
        FundamentalInfoValueData info = infoMap.get(field);

        // The fallback depends on the requested period, not only on the field.
        return info == null
                ? FundamentalInfoValueData.getDefaultValue(period)
                : info.getValue(period);
    }

    public Comparable<?> getHistoryValue(HistoryField field, HistoryPeriod period, HistoryPeriodType periodType) {
        FundamentalHistoryValueData history = historyMap.get(new HistoryKey(field, periodType));

        return history == null
                ? FormattedValue.NA_DOUBLE
                : history.getValue(period);
    }

    public HistoryTrendWrapper getHistoryTrend(HistoryField field, HistoryPeriodType periodType) {
        FundamentalHistoryValueData history = historyMap.get(new HistoryKey(field, periodType));

        // Returns null rather than an empty trend when no history exists for the pair, so callers
        // must check for null.
        return history == null ? null : history.getHistoryTrend();
    }

    public String getProfileValue(CompanyProfileField field) {
        return profileMap.get(field);
    }

    @Override
    public String toString() {
        // 500 is only an initial capacity. Sections are appended one after another with no
        // separator.
        StringBuilder sb = new StringBuilder(500);

        sb.append("profileMap: ").append(Collections.singletonList(profileMap));
        sb.append("infoMap: ").append(Collections.singletonList(infoMap));
        sb.append("historyMap: ").append(Collections.singletonList(historyMap));

        return sb.toString();
    }

    /**
     * Composite history key. equals compares both parts with ==, so they must be the same
     * instances. hashCode computes field*31 plus periodType's hash, so neither part may be null.
     */
    private static class HistoryKey {
        private final HistoryField field;
        private final HistoryPeriodType periodType;

        private HistoryKey(HistoryField field, HistoryPeriodType periodType) {
            this.field = field;
            this.periodType = periodType;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof HistoryKey &&
                    ((HistoryKey) obj).field == field &&
                    ((HistoryKey) obj).periodType == periodType;
        }

        @Override
        public int hashCode() {
            return field.hashCode() * 31 + periodType.hashCode();
        }
    }
}
