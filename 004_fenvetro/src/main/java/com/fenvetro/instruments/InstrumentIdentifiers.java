package com.fenvetro.instruments;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.enums.InstrumentType;

import java.io.Serializable;
import java.util.Objects;

/**
 * Collection of instrument identifiers.
 */
public class InstrumentIdentifiers implements Serializable {
    /**
     * Changing this value makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = -3519469252662486746L;

    /** Constant used to prepend CURRENCY type to ngOmsCusip. */
    private static final String NGOMS_CURRENCY_PREFIX = "CURRENCY_";

    /** Empty and undefined instrument identifiers among any other identifiers. */
    public static final InstrumentIdentifiers ID_UNDEFINED =
        new InstrumentIdentifiers((String) null, null, null, null, null, null, null);

    /**
     * ngOmsCusip is derived at construction and is excluded from equals and hashCode.
     */
    private final String ssid;
    private final String suqs;
    private final String sus;
    private final String cusip;
    private final String ngOmsCusip;
    private final String symbol;

    /** Construct the identifiers based on the information in the instrument. */
    public InstrumentIdentifiers(Instrument instrument) {
        this(instrument.getSSID(), instrument.getSUQS(), instrument.getSUS(), instrument.getCusip(),
            instrument.getSymbol(), instrument.getType(), instrument.getCurrency());
    }

    /** Construct the identifiers with a new symbol based on the information in other identifiers. */
    public InstrumentIdentifiers(String symbol, InstrumentIdentifiers src) {
        // ngOmsCusip is copied from src, so a CURRENCY_ value is kept.
        this.ssid = src.ssid;
        this.suqs = src.suqs;
        this.sus = src.sus;
        this.cusip = src.cusip;
        this.ngOmsCusip = src.ngOmsCusip;
        this.symbol = symbol;
    }

    /** Construct from cusip and symbol; type and currency are unknown, so ngOmsCusip equals cusip. */
    public InstrumentIdentifiers(String cusip, String symbol) {
        this(null, null, null, cusip, symbol, null, null);
    }

    /** Construct from type, cusip, symbol and currency. */
    public InstrumentIdentifiers(InstrumentType type, String cusip, String symbol, Currency currency) {
        // this(CASH, null, "XXX", USD) -- will have ngOmsCusip="CURRENCY_USD"
        this(null, null, null, cusip, symbol, type, currency);
    }

    /**
     * A copy constructor.
     *
     * @param other instrument id object to copy data from
     */
    public InstrumentIdentifiers(InstrumentIdentifiers other) {
        // Like the (symbol, src) constructor, this one copies ngOmsCusip instead of recomputing it.
        this.ssid = other.ssid;
        this.suqs = other.suqs;
        this.sus = other.sus;
        this.cusip = other.cusip;
        this.ngOmsCusip = other.ngOmsCusip;
        this.symbol = other.symbol;
    }

    public InstrumentIdentifiers(String ssid, String suqs, String sus, String cusip, String symbol,
        InstrumentType type, Currency currency)
    {
        this.ssid = ssid;
        this.suqs = suqs;
        this.sus = sus;
        this.cusip = cusip;
        this.symbol = symbol;
        // For CASH and FOREX_CASH the cusip is ignored here and currency must be non-null.
        this.ngOmsCusip = getNgOmsCusip(type, cusip, currency);
    }

    /** Determines whenever identifiers are empty. */
    public boolean isEmpty() {
        // Because equals ignores ngOmsCusip, a CASH instance with every other field null counts as
        // empty even though its ngOmsCusip is set.
        return ID_UNDEFINED == this || ID_UNDEFINED.equals(this);
    }

    /** Construct 'unified' (ngOmsCusip) from other values. */
    private static String getNgOmsCusip(InstrumentType type, String cusip, Currency currency) {
        // Example: FOREX_CASH with a currency whose code is EUR yields "CURRENCY_EUR". A null
        // currency for these two types throws NullPointerException.
        return type == InstrumentType.CASH || type == InstrumentType.FOREX_CASH
            ? NGOMS_CURRENCY_PREFIX + currency.getCurrencyCode()
            : cusip;
    }

    public String getSchwabSecurityId() {
        return ssid;
    }

    public String getUniformQuoteSymbol() {
        return suqs;
    }

    public String getUniformSymbol() {
        return sus;
    }

    public String getCusip() {
        return cusip;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getNgOmsCusip() {
        return ngOmsCusip;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof InstrumentIdentifiers))
            return false;
        InstrumentIdentifiers vi = (InstrumentIdentifiers) obj;
        return Objects.equals(ssid, vi.ssid) &&
            Objects.equals(suqs, vi.suqs) &&
            Objects.equals(sus, vi.sus) &&
            Objects.equals(cusip, vi.cusip) &&
            // 'ngOmsCusip' is not compared: it is derived from the other values
            // according to how the identifiers were constructed.
            Objects.equals(symbol, vi.symbol);
    }

    /**
     * Compares instrument identifiers field by field.
     * Two identifiers are equivalent if every corresponding field is either
     * null in both or equal.
     *
     * @param ii instrument identifiers to compare "this" with.
     * @return {@code true} if the identifiers are equivalent.
     */
    public boolean isEquivalent(InstrumentIdentifiers ii) {
        if (this == ii)
            return true;
        // Each check fails only when the values differ, with two nulls counting as equal, so this
        // agrees with equals. ii must be non-null.
        if (mismatch(ssid, ii.getSchwabSecurityId()))
            return false;
        if (mismatch(suqs, ii.getUniformQuoteSymbol()))
            return false;
        if (mismatch(sus, ii.getUniformSymbol()))
            return false;
        if (mismatch(cusip, ii.getCusip()))
            return false;
        if (mismatch(symbol, ii.getSymbol()))
            return false;
        return true;
    }

    private static boolean mismatch(String a, String b) {
        // Both null gives false and a null on only one side gives true; otherwise String.equals
        // decides.
        return (a == null && b == null) ? false : a == null || !a.equals(b);
    }

    @Override
    public int hashCode() {
        // This uses the same fields as equals, with ngOmsCusip excluded, so equal objects hash
        // alike.
        return Objects.hash(ssid, suqs, sus, cusip, symbol);
    }

    @Override
    public String toString() {
        return "InstrumentIdentifiers{" +
            "ssid='" + ssid +
            ", suqs=" + suqs +
            ", sus=" + sus +
            ", cusip=" + cusip +
            ", ngOmsCusip=" + ngOmsCusip +
            ", symbol=" + symbol +
            '}';
    }
}
