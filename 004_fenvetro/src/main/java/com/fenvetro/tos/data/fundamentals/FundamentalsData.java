/*
 * Holds one immutable fundamentals record: identifiers, year and reporting period, field type, a
 * date, text and numeric values, currency, and created and updated times. Records come only from
 * FundamentalsDataBuilder, which collects raw codes and ids and resolves them into enum types in
 * build. For a stock-symbol-description field, build also converts the text into a symbol and
 * makes it the record's symbol. The record can report how many periods back it lies and whether a
 * non-text field wrongly holds text. Equality and hashing cover every field except symbol.
 */
package com.fenvetro.tos.data.fundamentals;

import com.fenvetro.tos.data.fundamental.FieldType;
import com.fenvetro.tos.data.fundamental.HistoricalPeriod;
import com.fenvetro.tos.data.fundamental.HistoryPeriodType;
import com.fenvetro.tos.symbology.InstrumentSymbolConverter;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Representation of one column in fundamentals files.
 */
public class FundamentalsData implements Serializable {
    private static final long serialVersionUID = 8322752924638088067l;
    /**
     * Used by areDoubleValuesInequal. A difference above 1e-7, or a NaN on either side, counts as
     * unequal.
     */
    private static final double PRECISION_ALLOWANCE = 1e-7;

    /**
     * Symbol a builder uses when setSymbol is never called.
     */
    public static final String DEFAULT_SYMBOL = StringUtils.EMPTY;
    public static final int ID_UNDEFINED = 0;
    private final long stndId;
    private final String worldscopeId;
    private final int year;
    private final ReportingPeriod reportingPeriod;
    private final FundamentalsDataType dataType;
    private final FundamentalsTransactionType transType;
    private final int periodNumber;
    private final FieldType fieldType;
    /**
     * Epoch milliseconds when set from a Timestamp; toString prints it as a java.util.Date.
     */
    private final long dateVal;
    private final String dataTxt;
    private final double dataVal;
    private final String currency;
    private final long created;
    private final long updated;
    private final String symbol;
    private final String ssid;


    /**
     * Private, so records come only from the builder. The argument order differs from the field
     * order: period number and field type come before data type and transaction type.
     */
    private FundamentalsData(long stndId, String worldscopeId, int year, ReportingPeriod reportingPeriod,
                     int periodNumber, FieldType fieldType, FundamentalsDataType dataType, FundamentalsTransactionType transType, long dateVal,
                     String dataTxt, double dataVal, String currency, long created, long updated, String symbol, String ssid) {
        this.stndId = stndId;
        this.worldscopeId = worldscopeId;
        this.year = year;
        this.reportingPeriod = reportingPeriod;
        this.periodNumber = periodNumber;
        this.fieldType = fieldType;
        this.dataType = dataType;
        this.transType = transType;
        this.dateVal = dateVal;
        this.dataTxt = dataTxt;
        this.dataVal = dataVal;
        this.currency = currency;
        this.created = created;
        this.updated = updated;
        this.symbol = symbol;
        this.ssid = ssid;
    }

    public long getStndId() {
        return stndId;
    }

    public String getWorldscopeId() {
        return worldscopeId;
    }

    /**
     * For UNKNOWN, whose code is null, this returns null.
     */
    public String getTransactionTypeName() {
        return transType.getCsvName();
    }

    public FundamentalsDataType getDataType() {
        return dataType;
    }

    public FundamentalsTransactionType getTransactionType() {
        return transType;
    }

    public int getYear() {
        return year;
    }

    public String getReportingPeriodName() {
        return reportingPeriod.getCsvName();
    }

    public ReportingPeriod getReportingPeriod() {
        return reportingPeriod;
    }

    public int getPeriodNumber() {
        return periodNumber;
    }

    public int getFieldId() {
        return fieldType.getCsvFieldId();
    }

    @NotNull
    public FieldType getFieldType() {
        return fieldType;
    }

    public FundamentalsTransactionType getTransType() {
        return transType;
    }

    public long getDateVal() {
        return dateVal;
    }

    public String getDataTxt() {
        return dataTxt;
    }

    public double getDataVal() {
        return dataVal;
    }

    public String getCurrency() {
        return currency;
    }

    public long getCreated() {
        return created;
    }

    public long getUpdated() {
        return updated;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getSsid() {
        return ssid;
    }

    public boolean isCumulative() {
        return reportingPeriod.isCumulative();
    }

    public int periodsAgo() {
        // CURRENT is always zero periods back. Quarterly periods count back from year and period
        // number together, while any other period type counts whole years from year alone and
        // ignores the period number.
        if (getReportingPeriod() == ReportingPeriod.CURRENT) {
            return 0;
        }

        return getReportingPeriod().getPeriodType() == HistoryPeriodType.QUARTERLY ?
                HistoricalPeriod.getQuarterlyPeriodFromCurrent(getYear(),
                        getPeriodNumber()) : HistoricalPeriod.getAnnualPeriodFromCurrent(getYear());
    }

    /**
     * Checks that a known non-text field carries no text data.
     * @return false if the field is a known non-text field but has text data set
     */
    public boolean isConsistent() {
        FieldType type = getFieldType();

        // Text fields and UNKNOWN fields pass with any text. A known non-text field passes only
        // with null or empty text; for example, a numeric field whose dataTxt is "x" returns
        // false.
        if (type != FieldType.UNKNOWN && !type.isTextField()) {
            return StringUtils.isEmpty(dataTxt);
        }
        return true;
    }

    public boolean isSymbolDescription() {
        return fieldType == FieldType.STOCK_SYMBOL_DESCRIPTION;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        FundamentalsData that = (FundamentalsData) o;

        // Every field except symbol is compared, so two records that differ only in symbol are
        // equal.
        if (created != that.created) {
            return false;
        }
        if (dateVal != that.dateVal) {
            return false;
        }
        // An exact match through Double.compare, which treats two NaNs as equal and 0.0 and -0.0
        // as different.
        if (Double.compare(that.dataVal, dataVal) != 0) {
            return false;
        }
        if (fieldType != that.fieldType) {
            return false;
        }
        if (dataType != that.dataType) {
            return false;
        }
        if (transType != that.transType) {
            return false;
        }
        if (periodNumber != that.periodNumber) {
            return false;
        }
        if (stndId != that.stndId) {
            return false;
        }
        if (updated != that.updated) {
            return false;
        }
        if (year != that.year) {
            return false;
        }
        if (!Objects.equals(currency, that.currency)) {
            return false;
        }
        if (!Objects.equals(dataTxt, that.dataTxt)) {
            return false;
        }
        // Follows the exact check, so it rejects only when either value is NaN. Combined, a record
        // whose dataVal is NaN equals only its own instance.
        if (areDoubleValuesInequal(dataVal, that.dataVal)) {
            return false;
        }
        if (reportingPeriod != that.reportingPeriod) {
            return false;
        }
        if (worldscopeId == null && that.worldscopeId == null) {
            // both missing count as equal
        } else if (worldscopeId == null || that.worldscopeId == null) {
            return false;
        } else if (!worldscopeId.equals(that.worldscopeId)) {
            return false;
        }

        return Objects.equals(ssid, that.ssid);
    }

    @Override
    public int hashCode() {
        // Accumulates in a long and casts to int only at the end, so intermediate products may
        // exceed int range before truncation. symbol is left out to match equals.
        long result = (int) (stndId ^ (stndId >>> 32));
        result = 31 * result + (worldscopeId != null ? worldscopeId.hashCode() : 0);
        result = 31 * result + year;
        result = 31 * result + (reportingPeriod != null ? reportingPeriod.hashCode() : 0);
        result = 31 * result + periodNumber;
        // dataType and transType are never null when the record comes from the builder, because
        // their lookups fall back to UNKNOWN.
        result = 31 * result + dataType.hashCode();
        result = 31 * result + fieldType.hashCode();
        result = 31 * result + transType.hashCode();
        result = 31 * result + dateVal;
        result = 31 * result + (dataTxt != null ? dataTxt.hashCode() : 0);
        long temp;
        // 0.0 and -0.0 both hash to zero, since -0.0 != 0.0 is false.
        temp = dataVal != 0.0d ? Double.doubleToLongBits(dataVal) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (currency != null ? currency.hashCode() : 0);
        result = 31 * result + (int) (created ^ (created >>> 32));
        result = 31 * result + (int) (updated ^ (updated >>> 32));
        result = 31 * result + (ssid != null ? ssid.hashCode() : 0);
        return (int) result;
    }

    @Override
    public String toString() {
        // symbol is not printed.
        return "FundamentalsData{" +
                "stndId='" + stndId + '\'' +
                ", worldscopeId='" + worldscopeId + '\'' +
                ", year='" + year + '\'' +
                ", reportingPeriod='" + reportingPeriod + '\'' +
                ", periodNumber='" + periodNumber + '\'' +
                ", fieldType='" + fieldType + '\'' +
                ", dataType='" + dataType + '\'' +
                ", transType='" + transType + '\'' +
                ", dateVal='" + new Date(dateVal) + '\'' +
                ", dataTxt='" + dataTxt + '\'' +
                ", dataVal='" + dataVal + '\'' +
                ", currency='" + currency + '\'' +
                ", created='" + created + '\'' +
                ", updated='" + updated + '\'' +
                ", ssid='" + ssid + '\'' +
                '}';
    }

    /**
     * Collects raw values, including textual codes and a numeric field id, and turns them into
     * enums only in build. Unset numbers stay 0 and unset strings stay null, except symbol.
     */
    public static class FundamentalsDataBuilder {
        private long stndId;
        private String worldscopeId;
        private int year;
        private String fequencyCode;
        private int periodNumber;
        private int fieldId;
        private String dataType;
        private String transType;
        private long dateVal;
        private String dataTxt;
        private double dataVal;
        private String currency;
        private long created;
        private long updated;
        private String symbol = DEFAULT_SYMBOL;
        private String ssid;

        public FundamentalsDataBuilder setStndId(long stndId) {
            this.stndId = stndId;
            return this;
        }

        public FundamentalsDataBuilder setWorldscopeId(String worldscopeId) {
            this.worldscopeId = worldscopeId;
            return this;
        }

        public FundamentalsDataBuilder setYear(int year) {
            this.year = year;
            return this;
        }

        public FundamentalsDataBuilder setFrequencyCode(String fequencyCode) {
            this.fequencyCode =fequencyCode;
            return this;
        }

        public FundamentalsDataBuilder setPeriodNumber(int periodNumber) {
            this.periodNumber = periodNumber;
            return this;
        }

        public FundamentalsDataBuilder setFieldId(int fieldId) {
            this.fieldId = fieldId;
            return this;
        }

        public FundamentalsDataBuilder setDateVal(long dateVal) {
            this.dateVal = dateVal;
            return this;
        }

        /**
         * A null timestamp leaves the earlier value in place, or 0 if none was set. The created
         * and updated overloads behave the same way.
         */
        public FundamentalsDataBuilder setDateVal(Timestamp timestamp) {
            if (timestamp != null) {
                this.dateVal = timestamp.getTime();
            }
            return this;
        }

        public FundamentalsDataBuilder setDataTxt(String dataTxt) {
            this.dataTxt = dataTxt;
            return this;
        }

        public FundamentalsDataBuilder setDataVal(double dataVal) {
            this.dataVal = dataVal;
            return this;
        }

        public FundamentalsDataBuilder setCurrency(String currency) {
            this.currency = currency;
            return this;
        }

        public FundamentalsDataBuilder setCreated(long created) {
            this.created = created;
            return this;
        }

        public FundamentalsDataBuilder setCreated(Timestamp timestamp) {
            if (timestamp != null) {
                this.created = timestamp.getTime();
            }
            return this;
        }

        public FundamentalsDataBuilder setUpdated(long updated) {
            this.updated = updated;
            return this;
        }

        public FundamentalsDataBuilder setUpdated(Timestamp timestamp) {
            if (timestamp != null) {
                this.updated = timestamp.getTime();
            }
            return this;
        }

        public FundamentalsDataBuilder setSymbol(String symbol) {
            this.symbol = symbol;
            return this;
        }

        public FundamentalsDataBuilder setDataType(String dataType) {
            this.dataType = dataType;
            return this;
        }

        public FundamentalsDataBuilder setTransType(String transType) {
            this.transType = transType;
            return this;
        }

        public FundamentalsDataBuilder setSsid(String ssid) {
            this.ssid = ssid;
            return this;
        }

        public FundamentalsData build() {
            // Unrecognised data and transaction codes, including null, become UNKNOWN instead of
            // failing.
            ReportingPeriod period = ReportingPeriod.getByCsvValue(fequencyCode);
            FundamentalsDataType dataTyp = FundamentalsDataType.getByCsvValue(dataType);
            FundamentalsTransactionType transTyp = FundamentalsTransactionType.getByCsvValue(transType);
            FieldType fldTyp = FieldType.getByFieldId(fieldId);

            if (fldTyp == FieldType.STOCK_SYMBOL_DESCRIPTION) {
                // Rewrites the builder's own fields. A builder reused after build therefore keeps
                // the converted text and symbol, even if setSymbol was called earlier.
                dataTxt = InstrumentSymbolConverter.TDA_BOS_CONVERTER.toTosSymbol(dataTxt, false);

                // the converted symbol also becomes the record's symbol
                this.symbol = this.dataTxt;
            }

            return new FundamentalsData(
                    this.stndId, this.worldscopeId, this.year, period, this.periodNumber, fldTyp, dataTyp, transTyp,
                    this.dateVal, this.dataTxt, this.dataVal, this.currency,
                    this.created, this.updated, symbol, this.ssid);
        }
    }

    /**
     * Reports inequality if either value is NaN or they differ by more than PRECISION_ALLOWANCE.
     * For example, 1.0 and 1.00000005 differ by 5e-8 and count as equal here.
     */
    private static boolean areDoubleValuesInequal(double one, double two) {
        return Double.isNaN(one) || Double.isNaN(two) || Math.abs(two - one) > PRECISION_ALLOWANCE;
    }
}
