/*
 * Leaf tier of the classification. Each constant is linked to its Level2 parent and, through it,
 * to Level1. Codes are the constant names with underscores turned into hyphens, and the shared
 * find reverses that, so a code round-trips to its constant. Most parents are derived from the
 * name prefix during class initialization. UNKNOWN and the currency pairs pass their parents
 * explicitly.
 */
package com.fenvetro.tos.enums;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@SuppressWarnings("unused")
public enum SecurityClassificationLevel3 implements SchwabClassificationLevel {

    /**
     * Needs an explicit parent: its name has no underscore, so the prefix constructor would call
     * substring(0, -1) and throw StringIndexOutOfBoundsException.
     */
    UNKNOWN(SecurityClassificationLevel2.UNKNOWN),
    // Equities
    CE_CS, CE_CU, PRF_DIV, DR_ADR, DR_GDR, DR_EDR, DR_IDR,
    REIT_REIT, REIT_DIV, REIT_IND, REIT_MTG, REIT_OFF, REIT_RES, REIT_RET, REIT_SPCL,
    // Debt
    DEB_BOND, DEB_STRP, DEB_IPP, DEB_COV,
    MBS_MBS, MBS_CMO, MBS_TBA,
    ABS_CC, ABS_STUD, ABS_AUTO, ABS_CLO, ABS_CDO, ABS_SPCL,
    MM_BILL, MM_CD, MM_CP, MM_BA, MM_REPO, MM_BK,
    // Pooled
    ETF_GEN, ETF_ETFA, ETF_ETFB, ETF_ETFC, ETF_ETFE, ETF_ETFX, ETF_ETFM, ETF_ETFR,
    ETP_RYLT, ETP_ETN,
    OEMF_GEN, OEMF_MM,
    CEMF_GEN, CEMF_EQ, CEMF_MUNI, CEMF_PRF,
    UIT_EQ, UIT_AGY, UIT_CORP, UIT_MUNI, UIT_REIT, UIT_TRES, UIT_MTG, UIT_FUND, UIT_HYB,
    SPCL_CTF, SPCL_PIV, SPCL_GIC, SPCL_SVF, SPCL_SA, SPCL_529P, SPCL_529M,
    // Derivatives
    OPT_EQ, OPT_IDX, OPT_FUT, OPT_ETF, OPT_ETN, OPT_CUR, OPT_INT, OPT_MIX, OPT_COM, OPT_DB,
    OPT_RYLT, OPT_SWP,
    FUT_EQ, FUT_COM, FUT_CUR, FUT_INT, FUT_IDX,
    FWD_EQ, FWD_COM, FWD_CUR, FWD_INT,
    SWP_EQ, SWP_COM, SWP_CUR, SWP_INT, SWP_CDS,
    WAR_GEN, WAR_COV, WAR_NAK,
    RGT_GEN,
    MIX_GEN,
    // Structured Products
    CD_EQ, CD_INT, CD_CUR, CD_COM, CD_PI, CD_HYB,
    PPN_EQ, PPN_INT, PPN_CUR, PPN_COM, PPN_PI, PPN_HYB,
    PAR_EQ, PAR_INT, PAR_CUR, PAR_COM, PAR_PI, PAR_HYB,
    OS_EQ, OS_INT, OS_CUR, OS_COM, OS_PI, OS_POS, OS_HYB,
    // Other
    IDX_EQ, IDX_DEBT, IDX_CPI,
    /**
     * These pairs pass CUR explicitly because prefixes like USD or CAD are not Level2 names.
     * Deriving the parent would make valueOf throw and fail class initialization.
     */
    CUR_CUR, USD_USD(SecurityClassificationLevel2.CUR), CAD_USD(SecurityClassificationLevel2.CUR), EUR_USD(SecurityClassificationLevel2.CUR), USD_GBP(SecurityClassificationLevel2.CUR),
    COLL_ART, COLL_COIN, COLL_JEWL,
    ALT_GEN,
    // Commodity
    AGR_AJ, AGR_BRLY, AGR_BTTR, AGR_CHES, AGR_COCO, AGR_COFF, AGR_CORN, AGR_CTTN, AGR_FCAT, AGR_LCAT, AGR_LHOG, AGR_LMBR,
        AGR_MILK, AGR_OATS, AGR_OIL, AGR_OJ, AGR_RICE, AGR_SOY, AGR_SUGR, AGR_WHT,
    PREC_GOLD, PREC_SILV, PREC_PLAT, PREC_AL, PREC_COIL, PREC_COP, PREC_IRON, PREC_LEAD, PREC_PAL, PREC_STL, PREC_UR, PREC_ZINC,
    EGY_OIL, EGY_GAS, EGY_ELEC, EGY_COAL;

    private final SecurityClassificationLevel2 level2;

    SecurityClassificationLevel3(SecurityClassificationLevel2 level2) {
        this.level2 = level2;
    }

    SecurityClassificationLevel3() {
        // Takes the text before the first underscore as the Level2 name; for example, REIT_MTG
        // gives "REIT", which resolves to REIT. A new constant may use this constructor only if
        // its prefix is an existing Level2 name.
        level2 = SecurityClassificationLevel2.valueOf(name().substring(0, name().indexOf('_')));
    }

    @Override
    public String getCode() {
        // For example, DEB_BOND gives "DEB-BOND", and find turns "DEB-BOND" back into DEB_BOND.
        return name().replace('_', '-');
    }

    public SecurityClassificationLevel2 getLevel2() {
        return level2;
    }

    public SecurityClassificationLevel1 getLevel1() {
        // For UNKNOWN this resolves through Level2 UNKNOWN to Level1 UNKNOWN.
        return level2.getLevel1();
    }

    public static List<SecurityClassificationLevel3> getDisplayValues() {
        return Arrays.stream(values())
                .filter(v -> v != UNKNOWN)
                .collect(Collectors.toList());
    }

    public static List<SecurityClassificationLevel3> getValuesForLevel2(SecurityClassificationLevel2 value2)
    {
        // A null argument matches nothing and gives an empty list.
        return Arrays.stream(values())
                .filter(v -> v.level2.equals(value2))
                .collect(Collectors.toList());
    }

    public static SecurityClassificationLevel3 find(String name) {
        return SchwabClassificationLevel.find(SecurityClassificationLevel3.class, name);
    }

    public static String encode(SecurityClassificationLevel3 value) {
        if (value == UNKNOWN) {
            return null;
        }
        return SchwabClassificationLevel.encode(value);
    }

    @Override
    public String toString() {
        // String conversion shows the hyphenated code, such as "CE-CS", while name() still returns
        // "CE_CS".
        return getCode();
    }
}
