/*
 * Answers whether a ticker symbol belongs to any of three fixed sets of underlyings, each with a
 * different tick rule for single-leg and multileg option orders. All three sets are filled once in
 * the static initializer, from literal string arrays copied into HashSets, and are never changed
 * afterwards. Each public check is a plain case-sensitive HashSet lookup, so class initialization
 * must finish before any check can run, and the JVM guarantees that order. The sets overlap, so
 * one symbol can pass more than one check; the null-tolerant check at the end reports membership
 * in any of the three.
 */
package com.fenvetro.tos.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Sets of underlyings whose options are penny-traded.
 */
public class PennyUnderlyings {
    // Underlyings with penny/nickel ticks for single options and penny ticks for multileg trades.
    private static final Set<String> PENNY_NICKEL_SINGLES_AND_PENNY_MULTILEGS;

    // Underlyings with penny ticks for both single options and multileg trades.
    private static final Set<String> PENNY_SINGLES_AND_MULTILEGS;

    // Underlyings with penny ticks for multileg trades.
    private static final Set<String> PENNY_MULTILEGS;

    static {
        // Feeds the penny/nickel-singles set. Entry order and spacing have no effect because the
        // array only seeds a hash set. Membership is not exclusive: "XDA" through "YUK" at the end
        // of this list are also in the next array, and symbols such as "AAPL" and "INTC" are also
        // in the multileg array, so a caller may get true from several checks for one symbol.
        String[] pennyNickelSinglesAndPennyComboSymbols = {
                "INTC","CAT","SMH","WFMI","GE","TXN","AMD","FLEX","MSFT","JAVA","A","AAPL","MO","DNDN","AMGN","YHOO","QCOM",
                "GM","XLE","DIA","OIH","NYX","CSCO","XLF","T","C", "AMZN","MOT","RIMM","FCX","COP","BMY","XSP","DJX","XDA",
                "XDB","XDC","XDE","XDN","XDS","BPX","CDD","EUI","YUK","GS","BSC","CFC","PFE","BAC","EBAY","EEM","HAL","MER",
                "LEH","RIO","JPM","EMC","WM","XOM","F","WMT","TGT", "HD","AIG", "VLO", "NEM", "AA", "VZ", "DELL", "MNX",
                "SNDK" , "SBUX"
        };
        // Arrays.asList only wraps the array as a fixed-size list, and the HashSet constructor
        // copies its elements, so the set no longer depends on the local array after this line.
        // Any entry that repeats within the array collapses to a single set element, so the set
        // can be smaller than the array but lookups behave the same.
        PENNY_NICKEL_SINGLES_AND_PENNY_MULTILEGS =
                new HashSet<String>(Arrays.asList(pennyNickelSinglesAndPennyComboSymbols));

        // Holds only twelve symbols. Ten of them ("XDA" to "YUK") also appear in the penny/nickel
        // array above; only "QQQ" and "QQQQ" are unique to this array among the first two, and
        // both also appear in the multileg array. The trailing comma after "YUK" is legal in a
        // Java array initializer and adds no empty element.
        String[] pennySinglesAndPennyComboSymbols = {
                "QQQ", "QQQQ", "XDA", "XDB", "XDC", "XDE", "XDN", "XDS", "BPX", "CDD", "EUI", "YUK",
        };
        // Built in the same way as the first set: a copy of the list view, with repeats collapsed.
        // It is assigned second, but the order among the three assignments does not matter,
        // because no set is built from another.
        PENNY_SINGLES_AND_MULTILEGS = new HashSet<String>(Arrays.asList(pennySinglesAndPennyComboSymbols));

        // The largest of the three arrays, and the one checked first by the combined check.
        // Entries are compared exactly as written, so case matters: a query for "aapl" will not
        // match "AAPL", and a lowercase entry only matches the same lowercase query. The
        // alphabetical runs restart partway through (a second A-to-Z run begins after "ZUMZ", and
        // "FB" and "GRPN" come last), so list position says nothing about membership. The trailing
        // comma after "GRPN" adds no element.
        String[] pennyComboSymbols = {
                "A","AA","AAI","AAP","AAPL","ABAX","ABB","ABBI","ABC","ABI","ABT","ABX","ACAS","ACE","ACF","ACI","ACL",
                "ACLI","ACN","ACS","ACXM","ADBE","ADBL","ADCT","ADEX","ADI","ADM","ADP","ADRX","ADS","ADSK","ADTN","AEM",
                "AEOS","AEP","AES","AET","AFFX","AFL","AG","AGE", "AGEN","AGIX","AGN","AGR","AH","AHG","AIG", "AKAM",
                "AKS","AL","ALD","ALEX","ALKS","ALL","ALTR","ALVR","ALXN", "AMAT","AMD","AMED","AMG","AMGN","AMKR","AMLN",
                "AMP","AMR","AMSC","AMT","AMTD","AMX","AMZN","ANDW", "ANF","ANN","ANR","AOC","APA","APC","APCC","APD",
                "APH","APOL","APPB","AQNT", "ARBA", "ARIA", "ARNA", "ARO","ARRS","ASD","ASEI", "ASF", "ASH",
                "ASO", "ASPV","ASYT","AT", "ATHR","ATI","ATK","ATML", "ATPG", "ATVI", "ATW", "AU", "AUY", "AV", "AVID",
                "AVII", "AVNR","AVP","AW", "AXL", "AXP","AYE", "AZN", "AZO", "BA","BAC","BAM","BAX", "BBBY", "BBH", "BBI",
                "BBT", "BBY", "BCO", "BCR", "BCRX", "BCSI", "BDK", "BEAS", "BEAV", "BEBE", "BEC", "BEN","BG", "BGC", "BGO",
                "BHI","BHP", "BIDU", "BIIB", "BIVN", "BJ", "BJS", "BK","BKX", "BLDP", "BLL", "BLS","BLUD","BMC", "BMET",
                "BMHC", "BMY","BNI", "BOBJ", "BOL", "BOT", "BOW","BP", "BRCD", "BRCM", "BRL","BRY","BSC", "BSTE", "BSX",
                "BTU","BUCY", "BUD", "BVF","BWNG","BXG","BXP", "BYD","BYT","BZH", "C", "CA", "CAG", "CAH", "CAI", "CAL",
                "CAM","CAT", "CB", "CBE", "CBH", "CBI", "CBK", "CBRL", "CBS", "CBSA", "CBST", "CC", "CCE", "CCI", "CCJ",
                "CCK", "CCL", "CCMP", "CCRT", "CCU", "CDE", "CDWC", "CECO", "CEG", "CELG","CELL", "CEM", "CEPH", "CERN",
                "CFC", "CG", "CHAP", "CHINA", "CHK", "CHKP", "CHRW", "CHS","CI", "CIEN","CIT", "CKFR", "CL", "CLE", "CLF",
                "CLS", "CLZR", "CMA", "CMC", "CMCSA", "CMCSK","CME","CMED", "CMG", "CMI","CMLS", "CMS", "CMTL", "CMVT",
                "CMX", "CNC",  "CNCT", "CNET", "CNO", "CNP","CNQ","CNW", "CNX", "COCO", "COF", "COG","COGN", "COGO",
                "COGT", "COH","COMS","CONR", "COO", "COP","COST", "CPO", "CQB", "CRDN", "CREE", "CRM", "CRME", "CROX",
                "CRS", "CRUS", "CRXL", "CRYP","CRZO", "CSC", "CSCO", "CSX","CTAS", "CTB","CTL", "CTRP", "CTSH", "CTX",
                "CTXS", "CUTR", "CVA", "CVC","CVH", "CVS", "CVTX", "CVX","CWTR", "CX", "CY", "CYBX", "CYD", "CYMI", "CYPB",
                "CYTC", "D", "DBD", "DBRN", "DCEL", "DCX", "DD", "DDS", "DE", "DECK","DELL", "DG","DGX", "DHI", "DHR",
                "DIA","DIGE", "DIOD","DIS","DISH","DKS", "DNA", "DNDN","DNR", "DO","DOW", "DOX", "DPTR","DRC", "DRI", "DRIV",
                "DRL", "DRQ", "DRS","DST", "DTV", "DUK", "DVA","DVN", "DVY", "DYN", "EAC", "EAT","EBAY", "ECA", "ECLP", "ED",
                "EDS","EEE", "EFA", "EIX","EK", "EL", "ELN", "ELNK", "ELOS","ELX", "EMC", "EMN", "EMR","ENCY", "ENER",
                "ENT", "ENZ","EOG", "EOP","EP", "EPD","EPEX", "EPL", "EQR","EQT", "ERES", "ERF","ERIC", "ERTS", "ESI",
                "ESLR", "ESRX", "ESV", "ET", "ETN", "ETR", "EWC", "EWH", "EWJ","EXC", "EXP", "EXPD", "EXPE", "EYE", "EZPW",
                "F", "FAST", "FBR", "FCEL", "FCL", "FCS","FCX", "FD", "FDC","FDG", "FDO", "FDP", "FDRY", "FDX", "FEIC",
                "FFIV", "FITB", "FL", "FLEX", "FLML","FLR", "FMD", "FNM","FO", "FORM", "FOSL", "FOXH","FPL", "FRE", "FRK",
                "FRO", "FRX", "FS","FSL", "FST", "FTI", "FTO", "FTZ","FUM", "FWLT", "FXEN",  "FXI", "GAP","GCI", "GD",
                "GE",  "GENZ","GERN", "GES", "GFF","GFI", "GG", "GGB", "GGC","GGP","GILD","GIS", "GLBC", "GLBL","GLW", "GM",
                "GME", "GMR", "GNSS","GNW","GOLD", "GOOG", "GPI","GPRO", "GPS", "GR","GRA", "GRMN","GRP", "GS", "GSF",
                "GSK", "GT", "GTOP","GTRC", "GTW", "GW", "GYI","HAL","HANS", "HAR", "HAWK", "HBC", "HBI","HCA", "HCBK",
                "HCR","HD","HEPH", "HES", "HET","HEW", "HGSI", "HHH", "HHO", "HIG","HL","HLT", "HLTH", "HLX", "HMA",
                "HMY", "HNT", "HNZ", "HOC","HOG", "HOLX","HON","HOT","HOV","HP","HPQ","HRB","HRS", "HSOA", "HSP","HST",
                "HSX", "HSY", "HUM", "HUN","HVY","HW","HWAY","HXL","HYDL","HYSL", "IACI","IBB","IBM", "ICE", "ICO","ID",
                "IDCC", "IDEV", "IDIX", "IDTI","IEF","IFIN", "IGT","IIG","IIIN", "IIJI","IJH","IJR","IJS","ILMN", "IMAX",
                "IMCL", "IMH", "IMMR","INFA","INFY", "INSP","INT","INTC","INTU","IOC", "IOTN","IP", "IPG","IPS","IR", "IRF",
                "IRIS","IRM","ISE", "ISIL", "ISIS", "ISRG", "ITMN","ITRI","ITT","ITW","IVGN", "IVN", "IVV","IWB","IWD",
                "IWF","IWM","IWN", "IWO","IWP","IWS","IWV","IXK","IXX", "IXZ", "IYR","IYT","JAH","JAS", "JBHT","JBL","JBLU",
                "JCOM","JCP","JDSU","JEC","JEF","JLO", "JNJ","JNPR","JOE","JOSB","JOYG","JPM","JRCC", "JWN", "K", "KBH",
                "KCI", "KEY", "KFT","KFX", "KG", "KGC", "KKD","KLAC", "KLIC", "KMB","KMP","KMX", "KND", "KO", "KOMG",
                "KONG", "KOSP", "KR", "KRY", "KSE","KSS", "KSU", "KTO", "KWK", "KYPH", "LAB", "LAMR","LAZ","LBTYA","LCAPA",
                "LCAV", "LCC", "LEA","LEH","LEN","LEND","LFC", "LGF", "LGND", "LH", "LIFC", "LINTA", "LLL","LLTC","LLY",
                "LM", "LMT", "LNC", "LNG", "LOW", "LPNT", "LPX","LRCX","LSI","LSS","LSTR", "LTD","LU","LUFK", "LUV","LVLT",
                "LVS", "LXK","LYO","LZB","MA", "MAN", "MAR", "MAS", "MAT", "MATK","MBI","MCD","MCDTA", "MCHP", "MCK",
                "MCO", "MDC","MDCO", "MDG","MDR","MDRX","MDT", "MDTL","MDY","MEDI", "MEDX","MEE", "MEL","MENT","MER",
                "MET", "MFE","MFLX", "MGM", "MGPI", "MHP", "MHS", "MID", "MIK", "MIL", "MIR", "MLM","MLNM", "MLS","mm",
                "MMC","MMM", "MNI", "MNKD","MNST", "MNT", "MNTA","MNX", "MO", "MOGN", "MON", "MOT","MOVI", "MRH","MRK",
                "MRO","MRVL","MRX","MS", "MSCC",  "MSFT", "MSH", "MSO", "MSTR", "MT", "MTG", "MTH","MU", "MUR",
                "MVK", "MVL","MVSN", "MXIM", "MYGN", "MYL", "MYOG", "N", "NABI", "NAPS", "NAT", "NAV", "NAVR", "NBIX", "NBL",
                "NBR","NCC", "NCX", "NDAQ","NDE","NDX","NE","NEM","NEOL", "NEW", "NFI","NFLD", "NFLX", "NFX","NG","NIHD",
                "NILE", "NITE","NKE", "NKTR", "NLS", "NLY", "NMTI", "NOC","NOK","NOV","NOVL", "NPSP", "NRG","NRPH","NSC",
                "NSM", "NSS","NSTK", "NT", "NTAP","NTES", "NTGR", "NTLI", "NTMD", "NTRI", "NTRS","NTY","NUAN", "NUE",
                "NURO","NUVO", "NVAX","NVDA","NVLS", "NVT", "NVTL", "NWL", "NWRE", "NWS","NWSA", "NYB", "NYT", "NYX", "OATS",
                "OCCX", "OCR","ODP", "OEF","OI","OIH", "OII", "OIS", "OLN","OMC","OMG", "OMM", "OMX","ONXX","OO","OOG",
                "OPWV", "ORCL","OS", "OSG", "OSI", "OSIP", "OSK", "OSTK", "OSUR", "OVEN", "OVTI", "OXPS", "OXY", "PAAS",
                "PAL", "PALM", "PAY", "PAYX", "PBR", "PBW", "PBY", "PCAR", "PCG", "PCL", "PCLN", "PCU", "PCYC", "PCZ", "PD",
                "PDCO", "PDE", "PDGI", "PDLI", "PEG", "PEIX", "PENN", "PEP", "PETM","PETS", "PFCB","PFE","PFG","PG","PGH",
                "PGN", "PGNX", "PGR","PHM", "PHO", "PHRM","PII", "PIR","PKD", "PLAB","PLAY", "PLCE","PLCM",
                "PLLL", "PLMD", "PLXS", "PMCS", "PMI", "PMTI", "PNC","PNK", "PNM","PNR","PNRA", "POT", "POW", "POZN",
                "PPC", "PPCO","PPDI","PPG","PPH","PPP","PRU", "PRX", "PSS", "PSYS", "PTEN","PTR","PWAV", "PWR", "PX",
                "PXD", "PXP", "Q", "QCOM", "QDEL", "QLGC", "QLTI", "QQQ", "QQQQ", "QSFT", "QSII", "RACK", "RAD", "RAI",
                "RAIL", "RATE", "RBAK", "RCII", "RCL", "RDC", "RE","REGN","RF", "RFMD", "RGLD",  "RHAT", "RI", "RIG",
                "RIGL", "RIMM", "RIO", "RKH", "RL", "RMBS", "RMK", "RMN","RND", "RNR", "RNVS", "RNWK", "ROK","ROST", "RRC",
                "RRI", "RS", "RSAS","RSH","RTH","RTI","RTN", "RUF", "RUI", "RUT", "RUTH", "RYL"
                ,"S", "SAFM", "SANM", "SAP", "SBAC","SBL","SBUX","SCHN", "SCHW", "SCSS", "SEPR","SFA","SFD", "SFNT",
                "SGMS", "SGP", "SGR", "SGTL", "SGY", "SHFL", "SHLD", "SHPGY", "SHW", "SHY", "SIAL", "SIGM", "SII", "SIL",
                "SIMG", "SIN","SINA", "SIRF", "SIRI", "SIX","SKS", "SKX", "SKYW", "SLAB","SLB", "SLE","SLM", "SLW", "SMH",
                "SML", "SNDA", "SNDK", "SNE", "SNIC", "SNPS", "SNY", "SO", "SOHU","SONS","SOV","SPC", "SPF", "SPG", "SPLS",
                "SPN","SPSN", "SPW","SPWR", "SPY", "SRDX","SRE", "SRZ","SSCC", "SSRI", "STA", "STI", "STJ", "STLD",
                "STMP","STN", "STP","STR", "STSI","STT", "STX", "STZ","SU", "SUF", "SUG", "SUN",  "SUNW", "SUPG", "SVU",
                "SWFT", "SWIR", "SWK", "SWKS","SWN", "SWY", "SYK","SYMC", "SYNA", "SYY", "T", "TAP","TARO", "TASR", "TBL",
                "TDW","TELK", "TER", "TEVA", "TEX","TGT", "THC", "THE","THI", "THOR", "THQI", "TIE", "TIF","TIVO", "TJX",
                "TK","TKLC","TLAB", "TLB", "TLM", "TLT", "TM","TMA","TMO", "TMX","TNY", "TOL","TOMO","TOPT", "TPX", "TRAD",
                "TRB", "TRI", "TRID","TRLG", "TRN", "TROW", "TRXB", "TS","TSCO", "TSM", "TSN", "TSO", "TSRA", "TTWO","TWTC",
                "TWX", "TXI","TXN", "TXU", "TYC","UARM","UAUA","UKX","UNH", "UNM", "UNP","UNT", "UPL", "UPS", "URBN","URI",
                "USB", "USG", "UST","USU", "UTH", "UTHR","UTSI", "UTX","UVN", "VAR", "VC", "VCLK", "VECO", "VG", "VIAB",
                "VIP", "VLO", "VMC", "VOD", "VPHM", "VRSN", "VRTX","VRX", "VSEA","VSH","VTS", "VZ","WAG", "WB", "WBSN",
                "WCC","WCG", "WCI", "WDC","WEBX","WEN", "WFC", "WFMI","WFR", "WFT", "WGO", "WHR", "WIND", "WIRE", "WLL", "WLP",
                "WLT", "WM","WMB","WMI","WMT","WOOF", "WOR", "WPI", "WRES", "WSM", "WTR", "WTSLA", "WTW", "WU", "WWY",
                "WY", "WYE", "WYNN", "X", "XEC","XHB", "XING", "XL", "XLB","XLE","XLF", "XLI", "XLK", "XLNX","XLP","XLU",
                "XLV", "XLY","XMSR", "XOM", "XRAY","XRX", "XTO", "YHOO", "YMI", "YRCW","YUM", "ZBRA", "ZGEN", "ZION", "ZMH",
                "ZOLT", "ZQK", "ZRAN", "ZUMZ","DXL","MVR","OSX", "SOX", "AAUK", "AAV", "ABFS", "ABH", "ABMD", "ABP",
                "ACAD", "ACGL","ACGY","ACH","ACLS", "ACM", "ACOR", "ADLR", "AEE", "AEIS", "AEO", "AERG", "AF", "AGO",
                "FAS", "FAZ", "AGP","AGU","AHS","AIR", "AIRM","AIV", "AIZ", "AKNS", "ALB", "ALGN", "ALJ", "ALK", "ALNY",
                "ALO", "ALSK", "ALU", "ALV", "ALY", "AMAG", "AMCC", "AN","ANAD","ANDE","ANPI", "ANST", "ANW", "AOB",
                "APKT", "APL","APOG", "ARAY", "ARD", "ARG", "ARLP","ARM", "ARQL", "ARTC", "ARUN", "ARW", "ASCA", "ASIA",
                "ASML","ASPM","ASTI", "ATHN", "ATLS", "ATMI", "ATN","ATVID", "AUO", "AUX","AUXL", "AVB", "AVCT", "AVR",
                "AVT", "AVY", "AWK", "AYR", "B", "BARE","BBBB","BBD","BBG", "BBND", "BBOX", "BBW", "BC","BCE", "BDC", "BDE",
                "BDX","BECN", "BEXP", "BGCP", "BGG", "BGP", "BHE","BHS", "BID", "BIDZ", "BIG","BIP", "BJRI","BKC", "BKS",
                "BKUNA", "BLG","BLK", "BLT", "BLUS","BMD", "BMRN", "BONT","BOOM", "BPHX", "BPOP","BPT", "BPX","BQI",
                "BR","BRKS","BRLI", "BRNC", "BVN", "BW", "BWA", "BWLD", "BWP", "BX", "BYI","BZP", "CAB", "CACH", "CAEI",
                "CAKE", "CALM", "CAR", "CBAK","CBEY", "CBG", "CCOI", "CDD", "CDNS", "CDS", "CE", "CEDC", "CEGE", "CENX", "CEO",
                "CF", "CFSG", "CFX", "CHA", "CHH","CHIC","CHL","CHRD", "CHRS", "CHTR",
                "CHTT", "CHU","CISG","CKR","CLB","CLHB","CLNE",
                "CLR","CLWR", "CLX", "CMP", "CN", "CNB","CNH", "CNI",
                "CNQR", "CNSL","CNTF", "COHU","COL","COLM", "CONN","CORS", "COV", "CP","CPB", "CPHD", "CPKI", "CPN", "CPNO",
                "CPRT", "CPSL", "CPST","CPTS","CPWM","CPWR", "CPX", "CRA", "CRAY", "CRI","CRK", "CRNT", "CSE","CSH",
                "CSIQ","CSR", "CSTR", "CSUN", "CTCM","CTDC","CTV", "CVD", "CVG", "CXW","CYH", "CYT", "CZN","DAI", "DAKT",
                "DAL","DAR", "DBA","DBO", "DBS","DCP", "DDM","DDUP", "DEO", "DF", "DFS", "DGIT","DGL","DHT", "DIN",
                "DISCA", "DITC", "DIVX","DLB", "DLTR", "DMA", "DNN", "DOV", "DPS", "DPZ", "DRE", "DRYS","DSI","DSL","DSTI",
                "DSW","DSX","DT", "DTE", "DUG", "DV","DVR","DWA","DXD","DY", "DYAX", "ECL", "EDU", "EEFT","EEM","EEP",
                "EEV", "EFII","EFX", "EGLE", "EGO", "EJ", "ELON", "ELY","EMKR", "EMMS", "ENDP", "ENR", "ENTG", "ENZN",
                "EPE","EQ", "EQIX","ESEA", "ESIO", "ETE", "ETFC","ETH","ETP","EUI", "EV", "EVVV","EW","EWA", "EWG", "EWT",
                "EWW", "EWY", "EWZ", "EXBD", "EXEL","EXH","EXM","FAF", "FALC","FARO", "FBN","FBP", "FCFS", "FCG","FCN",
                "FCSX", "FDM", "FDS","FE", "FED", "FEED", "FHN", "FIC", "FIG", "FINL", "FISV", "FIW", "FLIR", "FLOW",
                "FLS", "FMC", "FMCN","FMX","FNF", "FNI", "FOR", "FRG", "FRNTQ","FRP","FRPT", "FSLR", "FSTR", "FTEK",
                "FTK","FXA","FXB", "FXC", "FXE","FXF", "FXP", "FXY", "GA","GAS", "GDI","GDP", "GDX", "GEOY", "GFA","GFG",
                "GFIG","GGR", "GHS", "GIGM","GIL", "GIVN", "GLD","GLF","GLNG","GLS","GMCR", "GMKT","GMT", "GMXR", "GNA",
                "GNK", "GNTX","GOL","GPN","GROW", "GRS", "GRZ", "GSAT","GSS", "GSX", "GTI", "GU", "GVA", "GWW","GXP", "GYMB",
                "HA", "HAIN", "HALO","HAS","HBAN", "HCP", "HELE", "HERO", "HIBB", "HITT", "HK", "HLEX", "HLF", "HLIT",
                "HLS", "HLYS","HMC", "HMIN","HNP","HNR","HNSN", "HOKU", "HOS", "HOTT","HPC","HRZ", "HSIC","HTCH", "HTE",
                "HWCC", "HZO", "IAG","IAI","IAR", "IBKR","IBN", "ICON", "IDXX","IFF","IFLO", "IFX","IGW", "IKN", "ILF",
                "IM", "IMA", "IMMU","IMO","IMOS","IN", "INAP", "INCY", "INFN","IO","IPI", "IPSU", "IRBT", "ISLE", "ISPH",
                "ISSC", "ITG", "ITU", "ITWO", "IVAC", "IVE", "IVW","IYE", "IYM", "JADE", "JAKK", "JASO", "JAVA","JBX",
                "JCG","JCI", "JLL", "JMBA", "JNS", "JNY", "JRJC", "JSDA", "JTX", "KALU", "KBE","KBR", "KCE", "KEG", "KEM",
                "KEP","KERX", "KFN","KFY","KIE","KIM", "KLD", "KNOT","KNX", "KOP", "KSWS", "L","LAVA", "LCRD", "LDG",
                "LDK", "LEAP", "LEG", "LF", "LFG","LFT","LFUS", "LINE", "LIZ", "LLNW", "LMC","LMDIA", "LNCR", "LNET",
                "LNN","LO", "LOGI","LOJN", "LPL", "LTM", "LUK","LULU","LWSN", "LYV", "M", "MANT","MBT","MCHX", "MCRS",
                "MDVN","ME", "MEA","MED", "MELI","MEOH","MESA", "MF", "MFN", "MFX","MGAM", "MGG", "MGI", "MHK", "MI",
                "MIC",  "MICC", "MKC", "MKSI", "MLI", "MMP", "MMR", "MOLX", "MOO", "MORN", "MOS", "MPEL","MPG",
                "MR", "MRNA",  "MSA", "MSCS", "MTB", "MTEX", "MTL", "MTN", "MTRX","MTU", "MTW", "MTXX",
                "MV", "MVIS", "MW","MWA", "MWV","MYP", "NAK", "NAL",  "NCI", "NCR", "NCTY", "NDN",
                "NETL", "NEU", "NEWP", "NFP", "NGAS", "NGLS", "NGS", "NI","NICE",
                "NINE", "NLC","NM", "NMX", "NOVN","NS",  "NSH", "NSR","NSTR",
                "NTE", "NVS", "NWA", "NXG", "NXY","OC", "OCNF", "OEH", "OKE", "OMCL", "OMRI","OMTR", "ONNN",
                "OPMR", "ORB","ORCT", "ORH", "ORLY", "OSIS", "OTEX", "OWW","OXM", "PAA","PACR",
                "PAET", "PANC", "PANL",  "PBCT", "PBG","PBI","PBT", "PCP", "PCR",
                "PCS", "PCX", "PDC", "PDS", "PGJ", "PH", "PHG","PJC",
                 "PKI","PKX", "PL",  "PLD", "PLL", "PLT","PLUG",
                "PM", "PMC", "PMP", "POOL", "PPL", "PQ", "PRAA", "PRGN", "PRGO", "PRKR","PRST", "PRXI",
                "PSA", "PSUN", "PTI", "PTIE","PTRY","PTV", "PUF", "PVH", "PVX","PWE", "PWRD","PZZA", "QGEN", "QI", "QID", "QLD", "QXM",
                "R", "RAS","RCI", "RDN", "RDSA", "RDWR", "RDY", "RECN", "REDF",  "REFR",
                "RES", "RGC", "RGNC", "RGS","RHD","RHI","RHT", "RJF", "RMD", "RMG","ROG", "ROH", "ROSE",
                "RPRX","RRD","RRGB","RSG", "RSP", "RSTI", "RT", "RTEC","RTP",
                "RVBD", "RVSN","RX", "RY","RYN","RZ","SA","SAI", "SATS",  "SAW", "SAY", "SBS", "SCA",  "SCMR","SCON",
                "SCUR", "SD","SDA","SDS", "SE","SEAC", "SEE", "SEED","SFC", "SFI",  "SFL", "SFLY",
                "SGMO", "SHOO", "SI", "SID", "SIFY","SIMO", "SIRO", "SIVB","SKF",
                "SLT", "SLXP", "SMG","SMS", "SMSC", "SMSI","SMTC", "SNA", "SNCR", "SNMX", "SNP", "SNV", "SOAP", "SOL",
               "SOLF", "SONC", "SONO", "SPPI", "SPR", "SQM", "SRCL","SSD","SSL",
                "SSO", "SSW", "SSYS", "STAR","STE","STEC", "STKL", "STM", "STO","STV", "STXS","SUP",
  "SUPX",  "SVNT","SVVS","SWC","SWHC", "SWIM", "SY", "SYT",  "SYX", "TAM", "TAN",
                "TBI", "TBSI", "TCB","TCK", "TD", "TDC", "TE", "TECD",  "TEL", "TEN",  "TGA",
                "THO","THRX", "TIBX", "TII", "TIN", "TITN", "TIV", "TLK",  "TMK","TMY", "TNB",
                "TNP", "TOPS", "TOT", "TPP", "TQNT","TRA", "TRE","TRGL", "TRMA","TRMB", "TRMP", "TRMS", "TRV",
                "TSL", "TSS", "TTEC", "TTEK", "TTH", "TTI", "TTM", "TUP",
                "TV", "TWB", "TWC", "TWGP", "TWM","TWP", "TX", "TXT",
                "TZOO", "UA", "UBB", "UBS", "UEPS","UFS","UHS", "UIS", "UN",  "UNFI",
                "UNG","UNTD", "URRE","URS",  "URZ",
                "USNA", "USO",  "UTEK", "UVV", "UWM",
                "UYG", "V", "VCI",   "VDSI", "VFC", "VGR", "VICR","VIVO", "VLCM", "VLTR",
                "VMED", "VMI", "VMW", "VNDA", "VPRT", "VRGY","VSE",  "VTAL", "VTIV", "VVUS", "WAB",
                "WAT", "WBC", "WBMD","WERN", "WG", "WINN", "WIT",  "WMGI", "WMS", "WMX",
                "WNR", "WPZ", "WRB", "WRC", "WRSP", "WSI","WSO", "WTNY", "WTS",
                 "WX", "WYN", "XCO", "XEL", "XFML",
                "XIDE", "XIN","XME", "XNPT", "XRT","XRTX",  "YGE", "YTEC",
                "YUK","ZEUS", "ZIXI","ZLC", "ZZ",
                "FB", "GRPN",
        };

        // Java requires each static final field to be assigned exactly once; this is the last of
        // the three, and it completes the static block. Because class initialization completes
        // before any static method of the class can run on any thread, every caller sees all three
        // fully built sets. No code here adds or removes elements afterwards.
        PENNY_MULTILEGS = new HashSet<String>(Arrays.asList(pennyComboSymbols));
    }

    /**
     * Looks the symbol up by hashCode and equals, so the answer takes expected constant time
     * whatever the set size. A null argument reaches HashSet.contains, which returns false because
     * no null element was ever added. Example: "INTC" gives true, while "intc" and "QQQ" give
     * false, since neither is an entry in the first array.
     */
    public static boolean isPennyNickelSinglesAndPennyMultilegsSymbol(String symbol) {
        return PENNY_NICKEL_SINGLES_AND_PENNY_MULTILEGS.contains(symbol);
    }

    /**
     * Checks only the twelve-symbol set. Example: "QQQ" gives true, but "AAPL" gives false even
     * though it is in the other two sets, so this check cannot stand in for the combined one. As
     * with the other lookups, null gives false instead of throwing.
     */
    public static boolean isPennySinglesAndMultilegsSymbol(String symbol) {
        return PENNY_SINGLES_AND_MULTILEGS.contains(symbol);
    }

    /**
     * Checks the large multileg set on its own, with the same exact, case-sensitive matching.
     * Example: "FB" and "GRPN", the final entries, give true, while "XSP", which appears only in
     * the penny/nickel array, gives false. Callers who need to know whether a symbol is in any set
     * should use the combined check below.
     */
    public static boolean isPennyMultilegSymbol(String symbol) {
        return PENNY_MULTILEGS.contains(symbol);
    }

    /**
     * Returns true when the symbol is in at least one of the three sets, which makes it the union
     * of the other three checks. Example trace for "XSP": it is not in the multileg set, so the
     * first test is false; it is not among the twelve symbols, so the second is false; it is in
     * the penny/nickel set, so the third gives true. An unknown symbol such as "ZZZZ" fails all
     * three tests and gives false.
     */
    public static boolean isPennyStockSymbol(@Nullable String symbol) {
        // The annotation lets callers pass null, and this early return gives false for it before
        // any set is consulted. The three lookups below would also give false for null, so this
        // line adds a clear contract without changing the result.
        if (symbol == null) return false;
        // The || operator stops at the first true test, so a symbol in the multileg set never
        // reaches the other two lookups. The lookups have no side effects and each answers in
        // expected constant time, so changing their order would not change the result. Checking
        // the largest set first only decides which lookup ends the evaluation.
        return isPennyMultilegSymbol(symbol) || isPennySinglesAndMultilegsSymbol(symbol) ||
                isPennyNickelSinglesAndPennyMultilegsSymbol(symbol);
    }
}
