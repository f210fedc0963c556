// Stand-in for com.dxfeed.ipf.InstrumentProfile of the outside dxFeed API, which no registry
// serves.
package com.dxfeed.ipf;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The description of one instrument as named text fields, such as TYPE and SYMBOL.
 */
public class InstrumentProfile implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Map<String, String> fields = new LinkedHashMap<>();

    /**
     * The field's value, or "" when it is not set.
     */
    public String getField(String name) {
        return fields.getOrDefault(name, "");
    }

    /**
     * Sets the field; an empty value removes it.
     */
    public void setField(String name, String value) {
        if (value == null || value.isEmpty())
            fields.remove(name);
        else
            fields.put(name, value);
    }

    /**
     * Sets the field to the date of the day, a number of days since 1970-01-01, written as
     * yyyy-MM-dd; day 0 removes it.
     */
    public void setDateField(String name, int dayId) {
        setField(name, dayId == 0 ? "" : LocalDate.ofEpochDay(dayId).toString());
    }

    /**
     * Sets the field to the number, written without needless zeros (2, 0.25); 0 removes it.
     */
    public void setNumericField(String name, double value) {
        setField(name, formatNumber(value));
    }

    /**
     * The field's number, or 0 when it is not set.
     *
     * @throws NumberFormatException when the field holds no number
     */
    public double getNumericField(String name) {
        String value = getField(name);
        return value.isEmpty() ? 0 : Double.parseDouble(value);
    }

    public String getType() {
        return getField("TYPE");
    }

    public void setType(String type) {
        setField("TYPE", type);
    }

    public String getSymbol() {
        return getField("SYMBOL");
    }

    public void setSymbol(String symbol) {
        setField("SYMBOL", symbol);
    }

    public String getDescription() {
        return getField("DESCRIPTION");
    }

    public void setDescription(String description) {
        setField("DESCRIPTION", description);
    }

    public void setCountry(String country) {
        setField("COUNTRY", country);
    }

    public String getCurrency() {
        return getField("CURRENCY");
    }

    public void setCurrency(String currency) {
        setField("CURRENCY", currency);
    }

    public void setCFI(String cfi) {
        setField("CFI", cfi);
    }

    public void setCUSIP(String cusip) {
        setField("CUSIP", cusip);
    }

    /**
     * Sets the industry code; 0 removes it.
     */
    public void setSIC(int sic) {
        setField("SIC", sic == 0 ? "" : Integer.toString(sic));
    }

    public void setMultiplier(double multiplier) {
        setNumericField("MULTIPLIER", multiplier);
    }

    public void setProduct(String product) {
        setField("PRODUCT", product);
    }

    public void setUnderlying(String underlying) {
        setField("UNDERLYING", underlying);
    }

    public void setSPC(double spc) {
        setNumericField("SPC", spc);
    }

    public void setAdditionalUnderlyings(String additionalUnderlyings) {
        setField("ADDITIONAL_UNDERLYINGS", additionalUnderlyings);
    }

    public void setMMY(String mmy) {
        setField("MMY", mmy);
    }

    public void setExpiration(int dayId) {
        setDateField("EXPIRATION", dayId);
    }

    public void setLastTrade(int dayId) {
        setDateField("LAST_TRADE", dayId);
    }

    public void setStrike(double strike) {
        setNumericField("STRIKE", strike);
    }

    public void setExpirationStyle(String expirationStyle) {
        setField("EXPIRATION_STYLE", expirationStyle);
    }

    public void setPriceIncrements(String priceIncrements) {
        setField("PRICE_INCREMENTS", priceIncrements);
    }

    /**
     * The exchanges the instrument trades on, as a list such as "ARCA;NSDQ"; "" when not set.
     */
    public String getExchanges() {
        return getField("EXCHANGES");
    }

    public void setExchanges(String exchanges) {
        setField("EXCHANGES", exchanges);
    }

    private static String formatNumber(double value) {
        if (value == 0)
            return "";
        if (Double.isNaN(value) || Double.isInfinite(value))
            return Double.toString(value);
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    Map<String, String> getFields() {
        return fields;
    }
}
