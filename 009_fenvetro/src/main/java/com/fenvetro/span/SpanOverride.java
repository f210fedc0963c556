/*
 * Models one override of a SPAN parameter: a product or commodity code, a string value, an
 * override type and a kind, which is either GLOBAL for one clearing firm or INDIVIDUAL for an
 * account list. calculatePresenceEffect checks the value against the initial SpanParameters and
 * reports whether it would take effect, fall below the original, clash on quotation method or not
 * match the parameters at all. isSame compares content, including the numeric value and the
 * accounts in the list, and equals also requires the same list id. Every field is transient, and
 * the private writeObject and readObject hooks write and read them in a fixed order through
 * writeContents and readContents.
 */
package com.fenvetro.span;

import com.fenvetro.io.IOUtil;
import com.fenvetro.margining.kit.span.CombinedCommodity;
import com.fenvetro.margining.kit.span.RiskArrayParameters;
import com.fenvetro.margining.kit.span.SpanParameters;
import com.fenvetro.margining.kit.span.SpanRanges;
import com.fenvetro.tos.data.AccountList;
import com.fenvetro.tos.data.AccountListEntry;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.util.CollectionUtils;
import com.fenvetro.util.InvalidFormatException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class SpanOverride implements Serializable {
    private static final transient long serialVersionUID = 139116620742601287L;
    /**
     * Default id that the Builder uses when setId is never called.
     */
    public static final transient int ID_UNDEFINED = 0;
    /**
     * The default serializer skips transient fields, so each field written here must also be
     * written and read in writeContents and readContents.
     */
    private transient int id;
    transient String code;
    transient String value;
    private transient TargetType targetType;
    private transient OverrideType type;
    private transient OverrideKind kind;
    private transient ClearingFirm clearingFirm;
    /**
     * Only meaningful for INDIVIDUAL overrides; equals and hashCode look at it only for that kind.
     */
    private transient int accountListId;
    private transient boolean ignored;
    /**
     * Resolved account list for INDIVIDUAL overrides. It is not written by writeContents, so it is
     * null after deserialization until setAccountList is called again.
     */
    private transient AccountList list;

    public static final transient String ACCOUNTS_TAG = "Clearing Firm/Account(s)";
    public static final transient String CODE_TAG = "Code";
    public static final transient String TYPE_TAG = "Override Type";

    /**
     * Orders null first, then by entry count, then by comparing the sorted entries' TDA account
     * codes pair by pair. Example: lists with codes {A, B} and {C, A} both have 2 entries, sort to
     * [A, B] and [A, C], match on A, then B against C gives a negative result.
     */
    private static final transient SerializableComparator<AccountList> ACCOUNT_LIST_COMPARATOR = (AccountList o1, AccountList o2) -> {
        if (o1 == null || o2 == null) return o1 == o2 ? 0 : (o1 == null ? -1 : 1);

        if (o1.getAccountEntries().size() != o2.getAccountEntries().size())
            return Integer.compare(o1.getAccountEntries().size(), o2.getAccountEntries().size());

        // Sorting both lists the same way makes the result independent of the order in which
        // entries were added.
        List<AccountListEntry> ae1 = CollectionUtils.asSortedList(o1.getAccountEntries());
        List<AccountListEntry> ae2 = CollectionUtils.asSortedList(o2.getAccountEntries());

        // The sizes are equal by this point, so indexing ae2 with i stays in range.
        for (int i = 0; i < ae1.size(); i++) {
            String accountCode1 = ae1.get(i).getAccountKey().getTDAAccountCode();
            String accountCode2 = ae2.get(i).getAccountKey().getTDAAccountCode();
            if (!accountCode1.equals(accountCode2)) return accountCode1.compareTo(accountCode2);
        }
        return 0;
    };

    /**
     * GLOBAL constructor: accountListId stays 0 and list stays null.
     */
    public SpanOverride(int id, String code, String value, TargetType targetType, OverrideType type, ClearingFirm clearingFirm) {
        this.id = id;
        this.code = code;
        this.value = value;
        this.type = type;
        this.targetType = targetType;
        this.clearingFirm = clearingFirm;
        this.kind = OverrideKind.GLOBAL;
    }

    /**
     * INDIVIDUAL constructor: clearingFirm stays null, and the AccountList itself must be attached
     * later with setAccountList.
     */
    public SpanOverride(int id, String code, String value, TargetType targetType, OverrideType type, int accountListId) {
        this.id = id;
        this.code = code;
        this.value = value;
        this.type = type;
        this.targetType = targetType;
        this.accountListId = accountListId;
        this.kind = OverrideKind.INDIVIDUAL;
    }

    /**
     * The copy holds the same AccountList reference as the source, so both overrides see changes
     * made to that list.
     */
    public SpanOverride(SpanOverride spanOverride) {
        this.id = spanOverride.getId();
        this.code = spanOverride.getCode();
        this.value = spanOverride.getValue();
        this.type = spanOverride.getType();
        this.targetType = spanOverride.getTargetType();
        this.clearingFirm = spanOverride.getClearingFirm();
        this.accountListId = spanOverride.getAccountListId();
        this.list = spanOverride.list;
        this.kind = spanOverride.getKind();
    }

    /**
     * Copies every value the copy constructor takes over, then replaces the id.
     */
    public SpanOverride(int id, SpanOverride spanOverride) {
        this(spanOverride);
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }

    public OverrideType getType() {
        return type;
    }

    public ClearingFirm getClearingFirm() {
        return clearingFirm;
    }

    public TargetType getTargetType() {
        return targetType;
    }

    public OverrideKind getKind() {
        return kind;
    }

    public int getAccountListId() {
        return accountListId;
    }

    public AccountList getAccountList() {
        return list;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setTargetType(TargetType targetType) {
        this.targetType = targetType;
    }

    public void setType(OverrideType type) {
        this.type = type;
    }

    public void setClearingFirm(ClearingFirm clearingFirm) {
        this.clearingFirm = clearingFirm;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAccountListId(int accountListId) {
        this.accountListId = accountListId;
    }

    public void setAccountList(AccountList list) {
        this.list = list;
    }

    /**
     * Changes only the kind: clearingFirm and accountListId keep their values even when they
     * belong to the other kind.
     */
    public void setOverrideKind (OverrideKind kind) {
        this.kind = kind;
    }

    public boolean isIgnored() {
        return ignored;
    }

    public void setIgnored(boolean ignored) {
        this.ignored = ignored;
    }

    public enum PresenceEffect {
        WRONG_PARAMETERS,
        GOES_BELOW_AND_IGNORED,
        INCOMPATIBLE_QUOTATION_METHOD,
        APPLIED
    }

    /**
     * For PRODUCT targets only the two scan range types are valid, and the decoded ranges are
     * checked against the product's price or volatility ranges. For COMMODITY targets, a range
     * type is checked against each product of the combined commodity, and a ratio or minimum is
     * checked against the commodity's own number. Example: maintenance factor 1.2 with value "1.5"
     * gives APPLIED, "1.0" gives GOES_BELOW_AND_IGNORED, and "abc" throws NumberFormatException,
     * which becomes WRONG_PARAMETERS.
     */
    public PresenceEffect calculatePresenceEffect(SpanParameters initialParameters) {
        try {
            if (getTargetType() == TargetType.PRODUCT) {
                if (!getType().isRangeType())
                    return PresenceEffect.WRONG_PARAMETERS;
                RiskArrayParameters arrayParameters = initialParameters.getRiskArrayParameters(getCode());
                if (arrayParameters == null)
                    return PresenceEffect.WRONG_PARAMETERS;
                // The type is a range type here, so anything other than PRICE_SCAN_RANGE means
                // volatility ranges.
                SpanRanges originalRanges = getType() == OverrideType.PRICE_SCAN_RANGE ? arrayParameters.getPriceRanges() : arrayParameters.getVolatilityRanges();
                return isOverrideApplied(SpanOverrides.decodeSpanScanRanges(getValue()), originalRanges);
            } else {
                CombinedCommodity commodity = initialParameters.getCombinedCommodities().get(getCode());
                if (commodity == null)
                    return PresenceEffect.WRONG_PARAMETERS;

                if (getType().isRangeType()) {
                    // Stays WRONG_PARAMETERS if none of the commodity's products has risk array
                    // parameters; it becomes APPLIED once one product is found.
                    PresenceEffect effect = PresenceEffect.WRONG_PARAMETERS;
                    for (String product : commodity.getProducts()) {
                        RiskArrayParameters arrayParameters = initialParameters.getRiskArrayParameters(product);
                        if (arrayParameters == null)
                            continue;
                        effect = PresenceEffect.APPLIED;
                        SpanRanges originalRanges = getType() == OverrideType.PRICE_SCAN_RANGE ? arrayParameters.getPriceRanges() : arrayParameters.getVolatilityRanges();
                        // The first product whose result is not APPLIED decides the outcome, so a
                        // commodity counts as applied only if every product with parameters
                        // accepts the ranges.
                        PresenceEffect overrideEffect = isOverrideApplied(SpanOverrides.decodeSpanScanRanges(getValue()), originalRanges);
                        if (overrideEffect != PresenceEffect.APPLIED)
                            return overrideEffect;
                    }
                    return effect;
                } else {
                    // A type that is not a range type here is either INITIAL_MAINTENANCE_RATIO,
                    // which uses the maintenance factor, or SHORT_OPTION_MINIMUM, which uses the
                    // short option minimum.
                    double originalValue = getType() == OverrideType.INITIAL_MAINTENANCE_RATIO ? commodity.getMaintenanceFactor() : commodity.getShortOptionMinimum();
                    // An equal value counts as APPLIED; only a strictly smaller number is ignored.
                    return originalValue <= Double.valueOf(getValue()) ? PresenceEffect.APPLIED : PresenceEffect.GOES_BELOW_AND_IGNORED;
                }
            }
        } catch (InvalidFormatException | NumberFormatException e) {
            // A parse or decode failure at any step above yields WRONG_PARAMETERS instead of an
            // exception.
            return PresenceEffect.WRONG_PARAMETERS;
        }
    }

    @NotNull
    private static PresenceEffect isOverrideApplied(SpanRanges overrideRanges, SpanRanges originalRanges) {
        if (originalRanges.isSameQuotationMethod(overrideRanges)) {
            return originalRanges.isOverrideValueGreater(overrideRanges) ? PresenceEffect.APPLIED : PresenceEffect.GOES_BELOW_AND_IGNORED;
        }
        return PresenceEffect.INCOMPATIBLE_QUOTATION_METHOD;
    }

    /**
     * Mutable collector whose build() picks a constructor by kind. Any kind other than GLOBAL,
     * null included, yields an INDIVIDUAL override with the list attached, and the fields that
     * belong to the other kind are dropped.
     */
    public static class Builder {
        private int id = ID_UNDEFINED;
        private String code;
        private String value;
        private TargetType targetType;
        private OverrideType type;
        private OverrideKind kind;
        private ClearingFirm clearingFirm;
        private int accountListId;
        private boolean ignored;
        private AccountList list;

        public Builder setId(int id) {
            this.id = id;
            return this;
        }

        public Builder setCode(String code) {
            this.code = code;
            return this;
        }

        public Builder setValue(String value) {
            this.value = value;
            return this;
        }

        public Builder setTargetType(TargetType targetType) {
            this.targetType = targetType;
            return this;
        }

        public Builder setType(OverrideType type) {
            this.type = type;
            return this;
        }

        public Builder setKind(OverrideKind kind) {
            this.kind = kind;
            return this;
        }

        public Builder setClearingFirm(ClearingFirm clearingFirm) {
            this.clearingFirm = clearingFirm;
            return this;
        }

        public Builder setAccountListId(int accountListId) {
            this.accountListId = accountListId;
            return this;
        }

        public Builder setIgnored(boolean ignored) {
            this.ignored = ignored;
            return this;
        }

        public Builder setList(AccountList list) {
            this.list = list;
            return this;
        }

        public SpanOverride build() {
            final SpanOverride spanOverride;
            if (kind == OverrideKind.GLOBAL)
                spanOverride = new SpanOverride(id, code, value, targetType, type, clearingFirm);
            else {
                spanOverride = new SpanOverride(id, code, value, targetType, type, accountListId);
                spanOverride.setAccountList(list);
            }
            // ignored is passed by neither constructor, so it is set here after construction.
            spanOverride.setIgnored(ignored);
            return spanOverride;
        }

    }

    public static Builder builder() {
        return new Builder();
    }

    public enum OverrideType {
        PRICE_SCAN_RANGE("PRICE SCAN RANGE"),
        VOLATILITY_SCAN_RANGE("VOLATILITY SCAN RANGE"),
        INITIAL_MAINTENANCE_RATIO("INITIAL MAINTENANCE RATIO"),
        SHORT_OPTION_MINIMUM("SHORT OPTION MINIMUM");

        private final String name;

        OverrideType(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }

        /**
         * True only for the two scan range types, whose values are encoded ranges rather than a
         * single number.
         */
        public boolean isRangeType() {
            return this == PRICE_SCAN_RANGE || this == VOLATILITY_SCAN_RANGE;
        }
    }

    public enum OverrideKind {
        GLOBAL("Clearing Firm"),
        INDIVIDUAL("Account(s)");

        private final String text;

        OverrideKind(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    public enum TargetType {
        PRODUCT,
        COMMODITY
    }

    /**
     * Orders null first, then by ascending id. The private constructor makes INSTANCE the single
     * shared comparator.
     */
    public static class IdComparator implements Comparator<SpanOverride> {
        public static final IdComparator INSTANCE = new IdComparator();

        private IdComparator() {}

        @Override
        public int compare(SpanOverride o1, SpanOverride o2) {
            if (o1 == o2) {
                return 0;
            }
            if (o1 == null || o2 == null) {
                return o1 == null ? -1 : 1;
            }
            return Integer.compare(o1.getId(), o2.getId());
        }
    }

    /**
     * Prints the clearing firm for GLOBAL. Otherwise it prints the accounts when a list is
     * attached and only the list id when none is.
     */
    @Override
    public String toString() {
        return "SpanOverride(" +
                "id:" + id +
                " code:" + code +
                " value:" + value +
                " targetType:" + targetType +
                " type:" + type +
                (kind == OverrideKind.GLOBAL ?
                 (" clearing:" + clearingFirm) : (list == null ?
                                                  (" accountListId:" + accountListId) : (" accounts:" + list.listAllAccounts()))) +
                ")";
    }

    /**
     * Compares content but not id or ignored, and for INDIVIDUAL overrides it compares account
     * list contents rather than list ids. Two INDIVIDUAL overrides with different list ids but the
     * same accounts are therefore isSame but not equals.
     */
    public boolean isSame(Object o) {
        if (this == o) return true;
        if (!(o instanceof SpanOverride)) return false;

        SpanOverride override = (SpanOverride) o;


        if (this.kind != override.kind) return false;
        if (this.kind == OverrideKind.GLOBAL) {
            if (clearingFirm != override.clearingFirm) return false;
        }

        if (!code.equals(override.code)) return false;
        if (targetType != override.targetType) return false;
        if (type != override.type) return false;

        // Numeric values compare by number, so "1.50" and "1.5" match here.
        if (!isValueEqual(value, override.value)) return false;
        return kind != OverrideKind.INDIVIDUAL || ACCOUNT_LIST_COMPARATOR.compare(this.getAccountList(),
                                                                                  override.getAccountList()) == 0;
    }

    /**
     * Parses both strings and compares them as doubles; if either fails to parse, it falls back to
     * exact string equality, so "abc" matches only "abc".
     */
    private boolean isValueEqual(String value, String value2) {
        if (value == null) return value2 == null;
        try {
            return Double.parseDouble(value) == Double.parseDouble(value2);
        } catch (NumberFormatException nfe) {
            return value.equals(value2);
        }
    }

    /**
     * Must agree with isValueEqual: "1.50" and "1.5" both hash as Double.hashCode(1.5), and text
     * that does not parse hashes as the string.
     */
    private static int valueHashCode(String value) {
        try {
            // Matches isValueEqual: numeric values hash by number, with -0.0 folded into 0.0.
            return Double.hashCode(Double.parseDouble(value) + 0.0);
        } catch (NumberFormatException nfe) {
            return value.hashCode();
        }
    }

    /**
     * Adds the list id check on top of isSame. The cast cannot fail, because isSame returns false
     * for anything that is not a SpanOverride.
     */
    @Override
    public boolean equals(Object o) {
        if (!isSame(o)) return false;
        SpanOverride override = (SpanOverride) o;
        if (kind == OverrideKind.INDIVIDUAL) {
            if (accountListId != override.getAccountListId()) return false;
        }

        return true;
    }

    /**
     * Uses only fields that equals also requires to match, so equal overrides get equal hashes.
     * The clearing firm or the list id enters only for its own kind, and id, ignored and the list
     * contents are left out.
     */
    @Override
    public int hashCode() {
        int result = code.hashCode();
        result = 31 * result + valueHashCode(value);
        result = 31 * result + targetType.hashCode();
        result = 31 * result + type.hashCode();
        result = 31 * result + kind.hashCode();
        if (kind == OverrideKind.GLOBAL) {
            result = 31 * result + Objects.hashCode(clearingFirm);
        }
        if (kind == OverrideKind.INDIVIDUAL) {
            result = 31 * result + accountListId;
        }
        return result;
    }

    /**
     * Lets the comparator lambda be both a Comparator<AccountList> and Serializable.
     */
    interface SerializableComparator<T> extends Comparator<AccountList>, Serializable {}

    /**
     * The write order here fixes the stream format; readContents must read the fields in exactly
     * this order. The AccountList object is not written.
     */
    public static void writeContents(ObjectOutputStream oos, SpanOverride _this) throws IOException {
        IOUtil.writeCompactInt(oos, _this.id);
        IOUtil.writeUTFString(oos, _this.code);
        IOUtil.writeUTFString(oos, _this.value);
        oos.writeObject(_this.targetType);
        oos.writeObject(_this.type);
        oos.writeObject(_this.kind);
        oos.writeObject(_this.clearingFirm);
        IOUtil.writeCompactInt(oos, _this.accountListId);
        oos.writeBoolean(_this.ignored);
    }

    /**
     * Reads in the same order writeContents wrote and leaves list untouched.
     */
    public static void readContents(ObjectInputStream ois, SpanOverride _this) throws IOException, ClassNotFoundException {
        _this.id = IOUtil.readCompactInt(ois);
        _this.code = IOUtil.readUTFString(ois);
        _this.value = IOUtil.readUTFString(ois);
        _this.targetType = (TargetType) ois.readObject();
        _this.type = (OverrideType) ois.readObject();
        _this.kind = (OverrideKind) ois.readObject();
        _this.clearingFirm = (ClearingFirm) ois.readObject();
        _this.accountListId = IOUtil.readCompactInt(ois);
        _this.ignored = ois.readBoolean();
    }

    private static long prepareFlags(SpanOverride _this) {
        long result = 0;
        return result;
    }

    // Write for direct serialization
    private void writeObject(ObjectOutputStream oos) throws IOException {
        // Java serialization hook; since every field is transient, this call carries the whole
        // state.
        writeContents(oos,this);
    }

    // Read for direct serialization
    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        // Restores the state that writeObject wrote.
        readContents(ois,this);
    }

    /**
     * With testForInstance set it refuses any subclass instance, so only the fields that
     * writeContents handles are ever inlined.
     */
    public static void writeInline(ObjectOutputStream oos, SpanOverride _this, boolean testForInstance) throws IOException {
        // Write item for inlined serialization
        if (testForInstance && SpanOverride.class != _this.getClass())
            throw new UnsupportedOperationException("EGEN: Error: attempt of subclass inlining.");
        writeContents(oos,_this);
    }

    /**
     * Fills an existing instance supplied by the caller, reading the same layout as writeInline.
     */
    public static void readInline(ObjectInputStream ois, SpanOverride _this) throws IOException, ClassNotFoundException {
        // Read item for inlined serialization
        readContents(ois,_this);
    }

}
