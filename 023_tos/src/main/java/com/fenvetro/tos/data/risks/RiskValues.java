package com.fenvetro.tos.data.risks;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.enums.AccountKind;
import com.fenvetro.tos.enums.FuturesMargining;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Object describing risk values for particular account for arbitrary symbol and office.
 */
public final class RiskValues implements AccountKeyProvider, Serializable {
    /**
     * Booleans are stored in the same double array as every other field, so TRUE and FALSE are the
     * encodings that setValue(field, boolean) writes.
     */
    private static final long serialVersionUID = -7301323453455606712L;
    public static final double TRUE = 1.0;
    public static final double FALSE = 0.0;
    /**
     * Shared instance with AccountKey.UNDEFINED, MARGIN kind, no office or futures margining, and
     * all values zero.
     */
    public static final RiskValues EMPTY = new RiskValues(AccountKey.UNDEFINED);
    public static final RiskValues[] EMPTY_ARR = new RiskValues[0];

    private final @NotNull AccountKey accountKey;
    private final AccountKind accountKind;
    private final String officeCode;
    private final FuturesMargining futuresMargining;
    private String symbol;
    private boolean forex;
    private boolean futures;
    private String rootSymbol;

    /**
     * One slot per field, addressed by RiskField.getRiskArrayIndex(). All slots start at 0.0
     * unless createEmptyValues fills them with NaN.
     */
    private final double[] values = new double[RiskField.RISK_ARRAY_SIZE];

    /**
     * Constructs initial empty values object the key parts of which are initialized by arguments.
     * @param accountKey key represents account that is considered as holder of the values.
     */
    public RiskValues(@NotNull AccountKey accountKey) {
        this(accountKey, AccountKind.MARGIN, null, null);
    }

    /**
     * Constructs initial empty values object the key parts of which are initialized by arguments.
     * @param account account that is considered as holder of the values.
     */
    public RiskValues(@NotNull Account account) {
        this(account.getAccountKey(), account.getKind(), account.getOfficeCode(), account.getFuturesMargining());
    }

    public RiskValues(@NotNull AccountKey accountKey, @NotNull AccountKind accountKind, @Nullable String officeCode, FuturesMargining futuresMargining) {
        this.accountKey = accountKey;
        this.accountKind = accountKind;
        this.officeCode = officeCode;
        this.futuresMargining = futuresMargining;
    }

    /**
     * The values are copied into this object's own array, so later changes to either object do not
     * affect the other.
     */
    public RiskValues(@NotNull RiskValues source) {
        this(source.accountKey, source.accountKind, source.officeCode, source.futuresMargining);
        this.symbol = source.symbol;
        this.forex = source.forex;
        this.futures = source.futures;
        this.rootSymbol = source.rootSymbol;
        System.arraycopy(source.values, 0, values, 0, values.length);
    }

    /**
     * Method is used for creating empty values filled with NaN.
     */
    @NotNull
    public static RiskValues createEmptyValues(AccountKey accountKey, boolean forex) {
        RiskValues result = new RiskValues(accountKey);
        result.forex = forex;
        // NaN marks "no data" as distinct from a real zero. Adding to NaN stays NaN (NaN + 5 =
        // NaN), so these values stay empty until set or cleared.
        Arrays.fill(result.values, Double.NaN);
        return result;
    }

    public boolean isForex() {
        return forex;
    }

    public boolean isFutures() {
        return futures;
    }

    public void setForex(boolean forex) {
        this.forex = forex;
    }

    public void setFutures(boolean futures) {
        this.futures = futures;
    }

    public String getRootSymbol() {
        return rootSymbol;
    }

    public void setRootSymbol(String rootSymbol) {
        this.rootSymbol = rootSymbol;
    }

    /**
     * Sets value of given boolean field to the underlying array.
     *
     * @param field field.
     * @param value field value.
     */
    public void setValue(@NotNull RiskField field, boolean value) {
        setValue(field, value ? RiskValues.TRUE : RiskValues.FALSE);
    }

    /**
     * Sets value of given double field to the underlying array.
     * It is expected that this is used only for non-calculable fields.
     *
     * @throws UnsupportedOperationException if field is calculable.
     * @param field field.
     * @param value value to set.
     */
    public void setValue(@NotNull RiskField field, double value) {
        // A calculated field is always derived by getByIndex, which never reads its slot, so a
        // stored value would be silently ignored.
        if (field.isCalculated()) {
            throw new UnsupportedOperationException("Cannot set computable field " + field);
        }
        values[field.getRiskArrayIndex()] = value;
    }

    /**
     * Adds value of given double field to the underlying array.
     * It is expected that this is used only for non-calculable fields.
     *
     * @throws UnsupportedOperationException if field is calculable.
     * @param field field.
     * @param value value to add.
     */
    public void addValue(@NotNull RiskField field, double value) {
        if (field.isCalculated()) throw new UnsupportedOperationException("Field " + field + "will be calculated!");
        values[field.getRiskArrayIndex()] += value;
    }

    /**
     * Retrieves {@code double} value of field with arbitrary data type from underlying array.
     *
     * @param field data field.
     * @return value of the field.
     */
    public double getValue(@NotNull RiskField field) {
        return field.getValue(this);
    }

    /**
     * Calculated fields are derived on each call; other fields return their raw slot.
     */
    double getByIndex(@NotNull RiskField field) {
        return field.isCalculated() ? field.getValue(this) : values[field.getRiskArrayIndex()];
    }

    /**
     * Returns GUI string of given field calculated from its value.
     * @param field risk field.
     * @return String of the field.
     */
    public String getGuiString(@NotNull RiskField field) {
        return field.getGuiString(getByIndex(field));
    }

    @NotNull
    public AccountKey getAccountKey() {
        return accountKey;
    }

    public AccountKind getAccountKind() {
        return accountKind;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getOfficeCode() {
        return officeCode;
    }

    public FuturesMargining getFuturesMargining() {
        return futuresMargining;
    }

    public void clear() {
        // Resets to 0.0 rather than NaN, so a cleared object accumulates normally afterwards.
        Arrays.fill(values, 0);
    }

    public void addRisksTo(RiskValues accountRisks) {
        addRisksTo(accountRisks, 1.0);
    }

    /**
     * Adds each slot scaled by coeff into the target, including the slots of calculated fields.
     * For example, a slot of 2.0 with coeff -1.0 subtracts 2.0. Both arrays always have
     * RISK_ARRAY_SIZE slots.
     */
    public void addRisksTo(RiskValues accountRisks, double coeff) {
        for (int i = 0; i < values.length; ++i)
            accountRisks.values[i] += values[i] * coeff;
    }

    /**
     * Compares forex flag, account key, account kind, futures margining, office code, symbol and values.
     * @param o other object.
     * @return true if all of them are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RiskValues that = (RiskValues) o;
        // futures and rootSymbol are left out, matching hashCode. Arrays.equals compares doubles
        // by bit pattern, so NaN equals NaN but 0.0 differs from -0.0.
        return Objects.equals(forex, that.forex) &&
                Objects.equals(accountKey, that.accountKey) &&
                Objects.equals(accountKind, that.accountKind) &&
                Objects.equals(futuresMargining, that.futuresMargining) &&
                Objects.equals(officeCode, that.officeCode) &&
                Objects.equals(symbol, that.symbol) &&
                Arrays.equals(values, that.values);
    }

    @Override
    public int hashCode() {
        int result = accountKey.hashCode();
        // accountKind must be non-null here, or hashCode throws NullPointerException.
        result = 31 * result + accountKind.hashCode();
        result = 31 * result + Objects.hashCode(officeCode);
        result = 31 * result + Objects.hashCode(futuresMargining);
        result = 31 * result + Objects.hashCode(symbol);
        result = 31 * result + (forex ? 1 : 0);
        result = 31 * result + Arrays.hashCode(values);
        return result;
    }

    @Override
    public String toString() {
        return "RiskValues(" +
                "" + accountKey +
                "," + symbol +
                "," + officeCode +
                ')';
    }
}
