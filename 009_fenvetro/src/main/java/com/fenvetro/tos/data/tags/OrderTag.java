/*
 * Defines the fixed set of order tags, each with a tag string, an order source, a visibility flag
 * and a numeric priority, and resolves a tag string back to its constant through a static registry
 * built once when the class loads. Lookups and priority comparisons accept unknown or null input:
 * an unknown string resolves to null, and null ranks behind every known tag. The nested enum gives
 * each source an entering-device label.
 */
package com.fenvetro.tos.data.tags;

import java.util.HashMap;
import java.util.Map;

public enum OrderTag {

    /**
     * Constructor arguments are, in order, the tag string, the source, the visibility flag and the
     * priority. A lower priority ranks first in comparePriority, so the entries with 1 come before
     * those with 2, 3 and 4.
     */
    MASTER_ORDER_TAG("ALLOC", OrderSource.DESKTOP_APP, false, 3),
    SLAVE_ORDER_TAG("Read-only", OrderSource.DESKTOP_APP, false, 4),
    TAG_FLATTEN("AT_FLAT", OrderSource.DESKTOP_APP, false, 1),
    TAG_FLATTEN_NOW("AT_FLAT_N", OrderSource.DESKTOP_APP, false, 1),
    AT_LADDER("AT_LADDER", OrderSource.DESKTOP_APP, false, 1),
    AT_LADDER_AS("AT_LADDER_AS", OrderSource.DESKTOP_APP, false, 1),
    AT_REV("AT_REV", OrderSource.DESKTOP_APP, false, 1),
    AT_REV_N("AT_REV_N", OrderSource.DESKTOP_APP, false, 1),
    EXTERNAL_TAG("external", OrderSource.DESKTOP_APP, false, 1),
    ADJUSTING_CANCEL_TAG("OCO adjust", OrderSource.DESKTOP_APP, false, 3),
    OPT_OUT_CANCEL_ORDER_TAG("OPT-OUT", OrderSource.DESKTOP_APP, false, 1),
    POST_ALLOCATION_TAG("Post-alloc", OrderSource.DESKTOP_APP, false, 1),
    TDA_FLATTEN_TAG("TDA_FLATTEN", OrderSource.DESKTOP_APP, false, 1),
    TDA_TAG("TDA", OrderSource.DESKTOP_APP, false, 3),
    PHONE_TAG("Phone", OrderSource.ADMIN, true, 3),
    DEMO_ORDER_TAG("DEMO", OrderSource.DESKTOP_APP, true, 1),
    AOS("AOS", OrderSource.DESKTOP_APP, false, 1),
    VIRTUAL_TAG("VIRTUAL", OrderSource.VIRTUAL_MODE, true, 3),
    TRADE_ALL("TRADE_ALL", OrderSource.DESKTOP_APP, false, 1),
    CHART("CHART", OrderSource.DESKTOP_APP, false, 1),
    BOOKMAP("BOOKMAP", OrderSource.DESKTOP_APP, false, 1),
    DASHBD("DASHBD", OrderSource.DESKTOP_APP, false, 1),
    FX_MAP("FX_MAP", OrderSource.DESKTOP_APP, false, 1),
    LEVEL_2("LEVEL_2", OrderSource.DESKTOP_APP, false, 1),
    NEWS("NEWS", OrderSource.DESKTOP_APP, false, 1),
    M_DEPTH("M_DEPTH", OrderSource.DESKTOP_APP, false, 1),
    PAIRS("PAIRS", OrderSource.DESKTOP_APP, false, 1),
    POS_STMT("POS_STMT", OrderSource.DESKTOP_APP, false, 1),
    SIM_TRADE("SIM_TRADE", OrderSource.DESKTOP_APP, false, 1),
    SPREAD_BOOK("SPREAD_BOOK", OrderSource.DESKTOP_APP, false, 1),
    SPREAD_HACKER("SPREAD_H", OrderSource.DESKTOP_APP, false, 1),
    STOCK_HACKER("STOCK_H", OrderSource.DESKTOP_APP, false, 1),
    USE_NEWS("USE_NEWS", OrderSource.DESKTOP_APP, false, 1),
    WL("WL", OrderSource.DESKTOP_APP, false, 1),
    EMPTY("Empty", OrderSource.DESKTOP_APP, false, 1),
    ROLLER("ROLLER", OrderSource.SYSTEM, false, 3),
    COMPANY_PROFILE("COMPANY_PROFILE", OrderSource.DESKTOP_APP, false, 1),
    THINKSTUFF("TRADEFLASH",OrderSource.DESKTOP_APP,false, 1),
    FUNDAMENTALS("FUNDAMENTALS",OrderSource.DESKTOP_APP,false, 1),
    LIQUIDATION("LIQUIDATION",OrderSource.SYSTEM,false, 1),
    DETACHED_ORDER_EDITOR("DETACHED_OE", OrderSource.DESKTOP_APP, false, 2),
    TOS_WEB("TOSWeb", OrderSource.WEB, false, 3),
    ;

    private final String tag;
    private final boolean visible;
    private final OrderSource source;
    private final int priority;
    /**
     * Keyed by the tag string rather than the constant name, so TAG_FLATTEN is found under
     * "AT_FLAT". If two constants shared a tag string, the later one in declaration order would
     * replace the earlier one.
     */
    private static final Map<String, OrderTag> NAME_TO_ORDER_TAG_REGISTRY = new HashMap<>();

    static {
        // The map is filled here and not in the constructor because enum constants are built
        // before the other static fields are initialised, so the map would still be null inside
        // the constructor.
        for (OrderTag tag : values()) {
            NAME_TO_ORDER_TAG_REGISTRY.put(tag.getTagString(), tag);
        }
    }

    OrderTag(String tag, OrderSource source, boolean visible, int priority) {
        this.tag = tag;
        this.visible = visible;
        this.source = source;
        this.priority = priority;
    }

    /**
     * Looks up the {@link OrderTag} object for the given tag string
     *
     * @param tagName Tag string
     * @return corresponding order tag object, or {@code null} if no such tag string found
     */
    public static OrderTag getOTbyTagName(String tagName) {
        // Matching is exact and case-sensitive. HashMap accepts a null key, so a null argument
        // returns null rather than throwing.
        return NAME_TO_ORDER_TAG_REGISTRY.get(tagName);
    }

    public String getTagString() {
        return tag;
    }

    public boolean isVisible() {
        return visible;
    }

    public OrderSource getSource() {
        return source;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Names that are not registered resolve to null and are then ranked like null in the overload
     * below.
     */
    public static int comparePriority(String tagName1, String tagName2) {
        return comparePriority(getOTbyTagName(tagName1), getOTbyTagName(tagName2));
    }

    /**
     * Returns -1, 0 or 1 in ascending priority order, with null treated as Integer.MAX_VALUE so it
     * sorts last. For example, MASTER_ORDER_TAG (3) against TAG_FLATTEN (1) gives 1, and two nulls
     * give 0. Values are compared directly, not subtracted, so MAX_VALUE cannot overflow.
     */
    public static int comparePriority(OrderTag tag1, OrderTag tag2) {
        int firstOrderTagPriority = tag1 == null ? Integer.MAX_VALUE : tag1.getPriority();
        int secondOrderTagPriority = tag2 == null ? Integer.MAX_VALUE : tag2.getPriority();
        if (firstOrderTagPriority == secondOrderTagPriority) {
            return 0;
        } else {
            return firstOrderTagPriority > secondOrderTagPriority ? 1 : -1;
        }
    }


    /**
     * Constants declared without an argument take the no-argument constructor. WEB, VIRTUAL_MODE
     * and SYSTEM therefore report "other" as their entering device.
     */
    public enum OrderSource {

        WEB,
        ADMIN("Broker"),
        DESKTOP_APP("desktop"),
        VIRTUAL_MODE,
        SYSTEM;

        private final String enteringDevice;

        /**
         * Delegates to the one-argument constructor, so every constant has a non-null entering
         * device.
         */
        OrderSource() {
            this("other");
        }

        OrderSource(String enteringDevice) {
            this.enteringDevice = enteringDevice;
        }

        public String getEnteringDevice() {
            return enteringDevice;
        }
    }
}
