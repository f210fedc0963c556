/*
 * Holds the localized display names that OrderGroupMarker stores as fullName and that fromFullName
 * matches on. Each name is fetched from LocalizerHook by key, with English fallback text.
 */
package com.fenvetro.tos.util;

import com.fenvetro.tos.localizer.LocalizerHook;

class OrderGroupMarkerGuiName {
    private OrderGroupMarkerGuiName() {
    }

    /**
     * These names are resolved once, when the class initializes, so later locale changes do not
     * reach them. OVERFLATTEN has no entry here, and its fullName stays null.
     */
    public static final String ALONE = LocalizerHook.getString_u("commonorder.util.OrderGroupMarkerGuiName.Alone", "Single Order");
    public static final String INDEPENDENT = LocalizerHook.getString_u("commonorder.util.OrderGroupMarkerGuiName.Independent", "Blast All");
    public static final String OTO_CHAIN = LocalizerHook.getString_u("commonorder.util.OrderGroupMarkerGuiName.OtoChain", "1st trgs Seq");
    public static final String FIRST_TRIGGERS_ALL = LocalizerHook.getString_u("commonorder.util.OrderGroupMarkerGuiName.FirstTriggersAll", "1st trgs All");
    public static final String FIRST_TRIGGERS_OCO = LocalizerHook.getString_u("commonorder.util.OrderGroupMarkerGuiName.FirstTriggersOco", "1st trgs OCO");
    public static final String FIRST_TRIGGERS_2_OCO = LocalizerHook.getString_u("commonorder.util.OrderGroupMarkerGuiName.FirstTriggers2Oco", "1st trgs 2 OCO");
    public static final String FIRST_TRIGGERS_3_OCO = LocalizerHook.getString_u("commonorder.util.OrderGroupMarkerGuiName.FirstTriggers3Oco", "1st trgs 3 OCO");
    public static final String OCO = LocalizerHook.getString_u("commonorder.util.OrderGroupMarkerGuiName.Oco", "OCO");
    public static final String PAIR = LocalizerHook.getString_u("commonorder.util.OrderGroupMarkerGuiName.Pair", "Pair");
    public static final String QUEUE = LocalizerHook.getString_u("commonorder.util.OrderGroupMarkerGuiName.Queue", "QUEUE");
}
