/*
 * Defines the three futures display modes, each with a fixed string id and a localized display
 * name. find maps an id back to its mode and toString yields the id, so the two round-trip.
 */
package com.fenvetro.tos.enums;

import com.fenvetro.enumerable.EnumerableNotFoundException;
import com.fenvetro.tos.localizer.LocalizerHook;

import java.util.Arrays;
import java.util.List;

public enum FuturesDislplayingMode implements KeyId<String> {
    ACTIVE_ONLY("ACTIVE ONLY", Constants.ACTIVE_ONLY_GUI_NAME),
    CLOSEST_3_MONTHS("3 MONTH", Constants.CLOSEST_3_MONTHS_GUI_NAME),
    ALL("ALL", Constants.ALL_GUI_NAME);

    public static final List<FuturesDislplayingMode> VALUES = Arrays.asList(values());

    /**
     * These sit in a nested class because the enum's own non-constant static fields are
     * initialized after its constants, so the constant initializers could not read them.
     */
    private static class Constants {
        private static final String ACTIVE_ONLY_GUI_NAME = LocalizerHook.getString_u("commoninstrument.enums.FuturesDislplayingMode.Constants.ActiveOnlyGuiName", "ACTIVE ONLY");
        private static final String CLOSEST_3_MONTHS_GUI_NAME = LocalizerHook.getString_u("commoninstrument.enums.FuturesDislplayingMode.Constants.Closest3MonthsGuiName", "3 MONTH");
        private static final String ALL_GUI_NAME = LocalizerHook.getString_u("commoninstrument.enums.FuturesDislplayingMode.Constants.AllGuiName", "ALL");
    }

    private final String id;
    private final String guiName;

    FuturesDislplayingMode(String id, String ui_label) {
        this.id = id;
        this.guiName = ui_label;
    }

    public String getGuiName() {
        return guiName;
    }

    public static FuturesDislplayingMode find(String id) throws EnumerableNotFoundException {
        // Ids match exactly and case-sensitively. "3 MONTH" finds CLOSEST_3_MONTHS, but "3 month"
        // or null reaches the throw.
        for (FuturesDislplayingMode futuresDislplayingMode : VALUES) {
            if (futuresDislplayingMode.getId().equals(id)) {
                return futuresDislplayingMode;
            }
        }
        throw new EnumerableNotFoundException(FuturesDislplayingMode.class + "(" + id + ")");
    }

    @Override public String getId() {
        return id;
    }

    /**
     * Returns the id, not the localized name, so display code must call getGuiName.
     */
    public String toString() {
        return getId();
    }
}
