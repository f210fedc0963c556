package com.fenvetro.tos.enums;

import com.fenvetro.enumerable.EnumerableNotFoundException;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Represents set of routes.
 * <p>
 * Note: The second string in each enum corresponds to the MPID.
 * The third parameter stands for attributes of the route.
 * <p>
 * Note: {@link #getMarketParticipantId()} may return {@code UNKN} in the case when particular
 * route doesn't have corresponding real mpid.
 * <p>
 * For ids that aren't present in the enum below
 * {@link #parseString(String, Routing)} returns {@code def} value and {@link #getMPID(String)}
 * returns {@code UNKN}.
 */
public enum Routing implements KeyId<String> {
    DEFAULT("DEFAULT"),
    /**
     * Flags combine the bits at the bottom of the file. For example, 0x105 = F_FX | F_PRIVATE |
     * HIDDEN, so AUTOMATIC is a hidden, non-public forex route. GFT's 0x131 adds F_GFT and
     * SUP_ORDER_STAT. CME's 0x88 is F_CME | REQ_SENDER_USER.
     */
    AUTOMATIC("AUTOMATIC", 0x105),
    MANUAL("MANUAL", 0x02),
    FOREX_LIQ("FOREX_LIQ", 0x02),
    PRIVATE("PRIVATE", 0x06),
    IB("IB", 0x01),
    KNIGHT("KNIGHT", "NITE", 0x01),
    CITI("CITI", "NITE"),
    CITADEL("CITADEL", "CITG"),
    ATD("ATD", "ATDB", 1),
    ARCA("ARCA", "NYSE", 1),
    MERRILL("MERRILL", "PRST"),
    PENSON("PENSON", "PFSI", 0x09),
    GHCO("GHCO", "PNSN", 0x8),
    TP("TP"),
    TPDROP("TPDROP", 0x04),
    PENSONDROP("PENSONDROP", 0x05),
    AUTOTRADE("AUTOTRADE", 0x06),
    CE("CE", "CITG"),
    CE_FOMA("CE_FOMA", "CITG"),
    CME("CME", 0x88),
    CME_A("CME_A", 0x88),
    GFT("GFT", 0x131),
    GFTDEMO("GFTDEMO", 0x131),
    SIG("SIG"),
    ICE("ICE", 0x08),
    EDGA("EDGA", 0x01),
    EDGA_FOMA("EDGA_FOMA", 0x01),
    EDGX("EDGX", 0x01),
    EDGX_FOMA("EDGX_FOMA", 0x01),
    CITADEL_OTC("CITADEL_OTC", "CDEL"),
    CITADEL_A("CITADEL_A", "CDRG"),
    CITADEL_X("CITADEL_X", "CDRG"),
    CITADEL_NMS("CITADEL_NMS", "CDRG"),
    NKNIGHT("NKNIGHT"),
    MFUNDS("MFUNDS", 0x02),
    NTEFUTURES("NTEFUTURES", 0x08),
    STOCK_LOAN("STOCK_LOAN", 0x46),
    CSTEWART("CSTEWART"),
    CQG("CQG", 0x08),
    MORGAN("MORGAN"),
    TSIGMA("TSIGMA"),
    WOLVERINE("WOLVERINE"),
    NOM("NOM", 0x01),
    GAIN("GAIN", 0x101),
    FX360T("FX360T", 0x120),
    FX360TQUOTE("FX360TQUOTE", 0x01),
    LIQUID("LIQUID"),
    CITADEL_24H("CITADEL_24H", "CDRG"),
    SPEEDROUTE("SPEEDROUTE"),
    SPEEDROUTE2("SPEEDROUTE2"),
    KCG_NIGHT("KCG_NIGHT"),
    KCG_EDAY("KCG_EDAY"),
    ERISX("ERISX"),
    NKNIGHT2("NKNIGHT2"),
    SIG2("SIG2"),
    SIG3("SIG3"),
    CITADEL2("CITADEL2", "CDRG"),
    NKNIGHT3("NKNIGHT3"),
    CE_FOMA2("CE_FOMA2", "CDRG"),
    NGOMS_FX("NGOMS_FX", 0x105),
    ICE_A("ICE_A", 0x08),
    CQG2("CQG2", 0x08),
    ;

    private final static Set<Routing> VISIBLE_ROUTINGS;
    private final static Set<Routing> PUBLIC_ROUTINGS;
    private final static Set<Routing> MANUAL_ROUTINGS;
    private final static Set<Routing> INTERNAL_ROUTES;

    static {
        Set<Routing> visible = EnumSet.noneOf(Routing.class);
        Set<Routing> public_ = EnumSet.noneOf(Routing.class);
        Set<Routing> manual = EnumSet.noneOf(Routing.class);
        for (Routing r : Routing.values()) {
            if (r.isVisible()) {
                visible.add(r);
                // The manual set is visible routes without the REVIEW bit. STOCK_LOAN (0x46 =
                // REVIEW | F_PRIVATE | TRADE_DESK) is visible and private but not manual.
                if (!r.isReviewQueue())
                    manual.add(r);
            }
            if (r.isPublic())
                public_.add(r);
        }

        VISIBLE_ROUTINGS = buildSet(visible);
        PUBLIC_ROUTINGS = buildSet(public_);
        MANUAL_ROUTINGS = buildSet(manual);

        INTERNAL_ROUTES = EnumSet.of(MANUAL, FOREX_LIQ);
    }

    private static final String UNKNOWN_MPID = "UNKN";

    /**
     * With no flags a route is visible and public. With no MPID it reports "UNKN".
     */
    Routing(String id) {
        this(id, 0);
    }

    Routing(String id, String MPID) {
        this(id, MPID, 0);
    }

    Routing(String id, int attrs) {
        this(id, UNKNOWN_MPID, attrs);
    }

    Routing(String id, String MPID, int attr) {
        this.id = id;
        mpid = MPID;
        flags = attr;
    }

    public String getMarketParticipantId() {
        return mpid;
    }

    public boolean isVisible() {
        return !isSet(HIDDEN, flags);
    }

    public boolean isTradeDeskOperated() {
        return isSet(TRADE_DESK, flags);
    }

    public boolean isPublic() {
        return !isSet(F_PRIVATE, flags);
    }

    public boolean requiresSenderUser() {
        return isSet(REQ_SENDER_USER, flags);
    }

    /**
     * Returns whether this route is GFT group
     *
     * @return true in case when particular route is member of GFT group
     */
    public boolean isGftGroup() {
        return isSet(F_GFT, flags);
    }

    /**
     * Returns whether this route is forex group
     *
     * @return true in case when particular route is member of forex group
     */
    public boolean isForexGroup() {
        return isSet(F_FX, flags);
    }

    /**
     * Returns whether this route is CME group
     *
     * @return true in case when particular route is member of CME group
     */
    public boolean isCmeGroup() {
        return isSet(F_CME, flags);
    }

    public boolean supportsOrderStatusRequest() {
        return isSet(SUP_ORDER_STAT, flags);
    }

    /**
     * Returns whether this route is from Review Queue.
     *
     * @return {@code true} if this route is from Review Queue.
     */
    public boolean isReviewQueue() {
        return isSet(REVIEW, flags);
    }

    /**
     * Returns whether this route is either {@link #SPEEDROUTE} or {@link #SPEEDROUTE2}.
     *
     * @return {@code true} if this route is either {@link #SPEEDROUTE} or {@link #SPEEDROUTE2}.
     */
    public boolean isSpeedroute() {
        return this == SPEEDROUTE || this == SPEEDROUTE2;
    }

    public boolean isNKnight() {
        return this == NKNIGHT || this == NKNIGHT2 || this == NKNIGHT3 || this == KCG_EDAY || this == KCG_NIGHT;
    }

    /**
     * @return the enum name id.
     */
    @Override
    public String getId() {
        return id;
    }

    /**
     * @return the specified set of all visible Routings.
     */
    public static Set<Routing> getVisibleRoutings() {
        return VISIBLE_ROUTINGS;
    }

    /**
     * @return the specified set of all public Routings.
     */
    public static Set<Routing> getPublicRoutings() {
        return PUBLIC_ROUTINGS;
    }

    /**
     * @return the set of all visible routings, except review queue routes.
     */
    public static Set<Routing> getManualRoutings() {
        return MANUAL_ROUTINGS;
    }

    public static Set<Routing> getInternalRoutes() {
        return INTERNAL_ROUTES;
    }

    /**
     * Converts string representation to Routing.
     *
     * @param s route.
     * @return {@code Routing} associated with route.
     * @throws EnumerableNotFoundException if Routing with given id isn't defined.
     */
    public static Routing parseString(String s) {
        for (Routing route : values())
            if (route.id.equals(s))
                return route;

        // The id match is exact and case-sensitive. A null id matches nothing, so it throws here
        // and returns def in the overload below.
        throw new EnumerableNotFoundException("Can't find Routing with id = " + s);
    }

    public static Routing parseString(String s, Routing def) {
        for (Routing route : values())
            if (route.id.equals(s))
                return route;

        return def;
    }

    /**
     * Returns the MPID of the route whose id is ecn, or else of the first route, in declaration
     * order, whose id is a prefix of ecn. For example, "CITADEL_OTC" yields its own "CDEL", while
     * "CITADEL_OTC2" starts with the earlier "CITADEL" and yields "CITG". A null ecn or no match
     * gives "UNKN".
     */
    public static String getMPID(String ecn) {
        if (ecn != null) {
            Routing exact = parseString(ecn, null);
            if (exact != null)
                return exact.getMarketParticipantId();
            for (Routing route : values()) {
                if (ecn.startsWith(route.id)) {
                    return route.getMarketParticipantId();
                }
            }
        }

        return UNKNOWN_MPID;
    }

    /**
     * True if any bit of the mask is set in arg.
     */
    private static boolean isSet(int bits, int arg) {
        return (arg & bits) != 0;
    }

    /**
     * Wraps the builder sets, which are local to the static block and not touched afterwards. An
     * empty set becomes the shared empty set.
     */
    private static Set<Routing> buildSet(Set<Routing> s) {
        return s.isEmpty()
                ? Collections.<Routing>emptySet()
                : Collections.unmodifiableSet(s);
    }

    private final String id;
    private final String mpid;
    private final int flags;

    // route attribute bits
    private static final int HIDDEN = 0x01;
    private static final int TRADE_DESK = 0x02;
    private static final int F_PRIVATE = 0x04;
    private static final int REQ_SENDER_USER = 0x08;
    private static final int F_GFT = 0x10;
    private static final int SUP_ORDER_STAT = 0x20;
    private static final int REVIEW = 0x40;
    private static final int F_CME = 0x80;
    private static final int F_FX = 0x100;
}
