/*
 * Futures margin profile that adds an account code, a futures account, a TOS account id and three
 * rule identifiers to the shared profile data. Builder constructors derive the name, the
 * description and the association from a clearing firm or an account code. build runs check, and
 * any non-empty message becomes an InvalidUsageException. The protected constructor does no
 * checking of its own, which is how EMPTY_PROFILE is created from a default builder. Several
 * predicates combine association, oms, isLocal and isExternal to decide NGOMS handling and saving.
 * Equality depends only on the clearing firm and the account code.
 */
package com.fenvetro.tos.data.mrp;

import com.fenvetro.tos.api.InvalidUsageException;
import com.fenvetro.tos.enums.AssociatedWith;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.util.Indexer;
import com.fenvetro.util.IndexerFunction;

import java.util.Collection;
import java.util.Date;
import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class FuturesMarginProfile extends AbstractMarginProfile<FuturesMarginProfileParameter, FuturesMarginProfileOverride>
{
    private static final long serialVersionUID = -3669005645377385985L;

    public static final int ID_UNDEFINED = 0;

    /**
     * Empty string that check and validate return when no problem is found; callers test for it
     * with isEmpty or equals.
     */
    static final String VALID = "";

    // Index by profile ID
    public static final IndexerFunction<Long, FuturesMarginProfile> ID_INDEXER = FuturesMarginProfileIdIndexer.INSTANCE;

    private static final String GLOBAL_PROFILE_NAME = "Global profile";

    private static final String MARGIN_PROFILE_DESC_PREFIX = "Future Margin Profile for";
    public static final String FIRM_MARGIN_PROFILE_NAME = "Firm ";
    public static final String FIRM_MARGIN_PROFILE_DESC = MARGIN_PROFILE_DESC_PREFIX + " Firm ";
    public static final String ACCOUNT_MARGIN_PROFILE_NAME = "account #";
    public static final String ACCOUNT_MARGIN_PROFILE_DESC = MARGIN_PROFILE_DESC_PREFIX + " account #";

    /**
     * Shared empty profile, built straight from a default Builder without going through check.
     */
    public static final FuturesMarginProfile EMPTY_PROFILE = new EmptyMarginProfile();

    private static class EmptyMarginProfile extends FuturesMarginProfile {

        private static final long serialVersionUID = 1581366132826308642L;

        EmptyMarginProfile() {
            super(new Builder());
        }

        /**
         * Replaces a deserialized copy with the shared instance, so identity comparisons with
         * EMPTY_PROFILE still hold after serialization.
         */
        @SuppressWarnings("unused")
        protected Object readResolve() {
            return EMPTY_PROFILE;
        }
    }

    private final String accountCode;
    private final String futuresAccount;
    private final int tosAccountId;
    private final Long intradayRuleIdentifier;
    private final Long iraRuleIdentifier;
    private final Long netliqRuleIdentifier;

    public boolean isNgOmsFuturesMarginProfile() {
        // True when an account code is set and the profile is marked external.
        return accountCode != null && isExternal();
    }

    public boolean needsFutureAccountLookupInNgOMS() {
        // Flags account profiles marked external whose futures account is null, empty or only
        // whitespace.
        return associatedWith == AssociatedWith.ACCOUNT && isExternal && StringUtils.isBlank(futuresAccount);
    }

    public static String parseAccountCode(String profileName) {
        // Skips the "account #" prefix and one more character, which matches the builder's
        // "account # " + code naming: "account # 123" gives substring(10), which is "123". Other
        // names come back unchanged, and a null name throws NullPointerException.
        return profileName.startsWith(ACCOUNT_MARGIN_PROFILE_NAME) ? profileName.substring(ACCOUNT_MARGIN_PROFILE_NAME.length() + 1) : profileName;
    }


    protected FuturesMarginProfile(Builder builder){
        super(builder);
        this.tosAccountId = builder.tosAccountId;
        this.accountCode = builder.accountCode;
        this.futuresAccount = builder.futuresAccount;
        this.intradayRuleIdentifier = builder.intradayRuleIdentifier;
        this.iraRuleIdentifier = builder.iraRuleIdentifier;
        this.netliqRuleIdentifier = builder.netliqRuleIdentifier;

    }

    @Override
    public boolean equals(Object other) {
        // Two profiles are equal when their clearing firms and their account codes are equal;
        // profile id, parameters and overrides are not compared.
        if (other == null || !(other instanceof FuturesMarginProfile)) {
            return false;
        }

        FuturesMarginProfile otherProfile = (FuturesMarginProfile) other;

        if(!Objects.equals(clearingFirm, otherProfile.clearingFirm)) {
            return false;
        }

        if(!Objects.equals(accountCode, otherProfile.accountCode)) {
            return false;
        }

        return true;
    }

    @Override
    public MarginProfileType getType() {
        return MarginProfileType.FUTURES;
    }

    @Override
    public AbstractMarginProfile<FuturesMarginProfileParameter, FuturesMarginProfileOverride> getEmptyProfile() {
        return EMPTY_PROFILE;
    }


    @Override
    protected Map<FuturesMarginProfileParameter, Double> createEmptyParametersMap() {
        return new EnumMap<>(FuturesMarginProfileParameter.class);
    }

    @Override
    public TosFuturesMarginProfileParameters getMarginParameters() {
        // Rewraps the stored values through TosFuturesMarginProfileParameters.valueOf, so the
        // result has the futures-specific type rather than the base type.
        return TosFuturesMarginProfileParameters.valueOf(this.parameters.getValues());
    }

    @Override
    public String getForexMrpProfileId() {
        return null;
    }

    public FuturesMarginProfileOverride getOverride(String symbol, boolean tdaml){
        // Looks up by a key built from both the symbol and the tdaml flag, composed the same way
        // as the indexer the Builder supplies.
        return overrides.getByKey(FuturesMarginProfileOverrideIndexer.composeKey(symbol, tdaml));
    }

    public boolean isOrphanNgOmsAccountProfile() {
        // An account-specific profile outside TOS management that has no TOS account id, meaning
        // the id is still 0, the builder default.
        return isNgOmsAccountSpecificProfile() && tosAccountId == 0;
    }

    @Override
    public String getSecuritiesAccountNumber() {
        return accountCode;
    }

    public String getFuturesAccountNumber() {
        return futuresAccount;
    }

    public Long getIntradayRuleIdentifier() {
        return intradayRuleIdentifier;
    }

    public Long getIraRuleIdentifier() {
        return iraRuleIdentifier;
    }

    public Long getNetliqRuleIdentifier() {
        return netliqRuleIdentifier;
    }

    public int getTosAccountId() {
        return tosAccountId;
    }

    public boolean mustSaveInNgOms() {
        // Local profiles are never saved to NGOMS, whatever their association.
        if (isLocal) {
            return false;
        }

        // Otherwise three cases need saving: global profiles, TDA clearing-firm profiles, and
        // account profiles whose oms is not TOS-managed.
        return associatedWith == AssociatedWith.GLOBAL ||
            (associatedWith == AssociatedWith.CLEARING_FIRM && clearingFirm == ClearingFirm.TDA) ||
            isNgOmsAccountSpecificProfile();
    }

    private boolean isNgOmsAccountSpecificProfile() {
        return associatedWith == AssociatedWith.ACCOUNT && !OrderManagementSystem.managedByTos(oms);
    }

    @Deprecated
    public FuturesMarginProfile merge(FuturesMarginProfile mixedInProfile) {
        //not contain any data
        if(mixedInProfile.getParameters().isEmpty() && mixedInProfile.getOverrides().isEmpty()) {
            return this;
        }

        //we combine data, mixed-in values overwrite existing ones
        return new FuturesMarginProfile.Builder()
            .putMarginProfileParameters(this.getMarginParameters())
            .putMarginProfileParameters(mixedInProfile.getMarginParameters())
            .putOverrides(this.getOverrides())
            .putOverrides(mixedInProfile.getOverrides())
            .build();
    }


    @Override
    public boolean isDefaultForexProfile() {
        return false; // not a forex profile
    }

    @Override
    public boolean isEmpty() {
        // Empty means no parameter values and no overrides.
        return this.parameters.size() == 0 && this.overrides.isEmpty();
    }


    public static boolean overriddenTimeEquals(Date date1, Date date2) {
        // Null on either side counts as not equal, so a missing start or end time never makes
        // validation fail; otherwise the two millisecond values are compared.
        return date1 != null && date2 != null && (date1.getTime() == date2.getTime());
    }

    @Override
    public String toString() {
        return "FuturesMarginProfile{" +
            "profileId=" + profileId +
            ", tosAccountId=" + tosAccountId +
            ", accountCode=" + accountCode +
            ", futuresAccount=" + futuresAccount +
            ", intradayRuleIdentifier=" + intradayRuleIdentifier +
            ", iraRuleIdentifier=" + iraRuleIdentifier +
            ", parameters=[" + parameters.size() + "]" +
            ", overrides=[" + overrides.size() + "]" +
            '}';
    }


    public static class Builder extends AbstractMarginProfile.Builder<FuturesMarginProfileParameter, FuturesMarginProfileOverride, FuturesMarginProfile.Builder> {
        private String accountCode;
        private String futuresAccount;
        private int tosAccountId;
        private Long intradayRuleIdentifier;
        private Long iraRuleIdentifier;
        private Long netliqRuleIdentifier;


        /**
         * Keeps the base defaults: NONE association, PENSON firm, empty name and description.
         */
        public Builder() {
            this.tosAccountId = ID_UNDEFINED;
        }

        public Builder(ClearingFirm clearingFirm) {
            this.tosAccountId = ID_UNDEFINED;
            // For example, firm TDA gives the name "Firm TDA" and the description "Future Margin
            // Profile for Firm TDA".
            this.name = FIRM_MARGIN_PROFILE_NAME + clearingFirm.name();
            this.description = FIRM_MARGIN_PROFILE_DESC + clearingFirm.name();
            this.clearingFirm = clearingFirm;
            this.associatedWith = AssociatedWith.CLEARING_FIRM;
        }

        public Builder(String accountCode, String futuresAccount) {
            this.tosAccountId = ID_UNDEFINED;
            // A null or empty account code means a global profile; otherwise it is an account
            // profile, for example code "123" gives the name "account # 123".
            if (accountCode == null || accountCode.isEmpty()) {
                this.name = GLOBAL_PROFILE_NAME;
                this.description = GLOBAL_PROFILE_NAME;
                this.associatedWith = AssociatedWith.GLOBAL;
            } else {
                this.name = ACCOUNT_MARGIN_PROFILE_NAME + " " + accountCode;
                this.description = ACCOUNT_MARGIN_PROFILE_DESC + " " + accountCode;
                this.accountCode = accountCode;
                this.futuresAccount = futuresAccount;
                this.associatedWith = AssociatedWith.ACCOUNT;
            }
        }

        public Builder(FuturesMarginProfile anotherProfile) {
            this(anotherProfile, anotherProfile.accountCode, anotherProfile.futuresAccount);
        }

        public Builder(FuturesMarginProfile anotherProfile, String futuresAccount) {
            this(anotherProfile, anotherProfile.accountCode, futuresAccount);
        }

        /**
         * Copies all shared data and the rule ids from the source. A non-empty account code
         * switches the copy to an ACCOUNT profile with the given futures account; otherwise the
         * source's association is kept, while accountCode, futuresAccount and tosAccountId stay at
         * their builder defaults.
         */
        public Builder(FuturesMarginProfile anotherProfile, String accountCode, String futuresAccount) {
            super(anotherProfile);
            this.intradayRuleIdentifier = anotherProfile.intradayRuleIdentifier;
            this.iraRuleIdentifier = anotherProfile.iraRuleIdentifier;
            this.netliqRuleIdentifier = anotherProfile.netliqRuleIdentifier;
            if (accountCode != null && !accountCode.isEmpty()) {
                this.accountCode = accountCode;
                this.futuresAccount = futuresAccount;
                this.tosAccountId = anotherProfile.tosAccountId;
                this.associatedWith = AssociatedWith.ACCOUNT;
            }
        }


        @Override
        protected Map<FuturesMarginProfileParameter, MPPValues> createEmptyParametersMap() {
            return new EnumMap<>(FuturesMarginProfileParameter.class);
        }

        @Override
        protected Indexer<String, FuturesMarginProfileOverride> getOverrideIndexer() {
            return FuturesMarginProfileOverrideIndexer.INSTANCE;
        }

        @Override
        public TosFuturesMarginProfileParameters buildParameters() {
            return TosFuturesMarginProfileParameters.valueOf(this.parameters);
        }

        @Override
        protected FuturesMarginProfileOverride createNewOverride(FuturesMarginProfileOverride o) {
            return new FuturesMarginProfileOverride.Builder(o).build();
        }


        public Builder setFuturesAccountNumber(String futuresAccount) {
            this.futuresAccount = futuresAccount;
            return this;
        }

        public Builder setTosAccountId(int tosAccountId) {
            this.tosAccountId = tosAccountId;
            return this;
        }

        public Builder setIntradayRuleIdentifier(Long intradayRuleIdentifier) {
            this.intradayRuleIdentifier = intradayRuleIdentifier;
            return this;
        }

        public Builder setIraRuleIdentifier(Long iraRuleIdentifier) {
            this.iraRuleIdentifier = iraRuleIdentifier;
            return this;
        }

        public Builder setNetliqRuleIdentifier(Long netliqRuleIdentifier) {
            this.netliqRuleIdentifier = netliqRuleIdentifier;
            return this;
        }

        /**
         * Uses the current profileId, so call setProfileId first. The checks run in order: global
         * id, then firm ids, then a non-null futures account; for example profileId 5 with firm
         * ids {5, 6} gives CLEARING_FIRM unless the global id is also 5.
         */
        public Builder setAssociatedWith(int globalProfileId, Collection<Integer> firmProfileIds) {
            associatedWith = AssociatedWith.NONE;
            if (profileId == globalProfileId) {
                associatedWith = AssociatedWith.GLOBAL;
            } else if (firmProfileIds.contains(profileId)) {
                associatedWith = AssociatedWith.CLEARING_FIRM;
            } else if (futuresAccount != null) {
                associatedWith = AssociatedWith.ACCOUNT;
            }
            return this;
        }


        /**
         * Returns the first problem found, or VALID. Account fields are checked only when the
         * profile has an id and ACCOUNT association; after that both intraday time windows are
         * checked, then every override.
         */
        public String check() {
            // account data is checked only for account profiles
            if (profileId != ID_UNDEFINED && associatedWith == AssociatedWith.ACCOUNT) {
                if (accountCode == null || accountCode.isEmpty()) {
                    return "account code is missing. ProfileId:" + profileId;
                } else if (futuresAccount == null || futuresAccount.isEmpty()) {
                    return "futures account is missing. ProfileId:" + profileId + ", accountCode=" + accountCode;
                }
            }

            // Builds the parameters from the current builder map and rewraps their values, so
            // validation reads the same values that build would store.
            TosFuturesMarginProfileParameters parameters = TosFuturesMarginProfileParameters.valueOf(buildParameters().getValues());

            String tosmlResult = validate(parameters, FuturesMarginProfileParameter.FUTURES_INTRADAY_START_TIME, FuturesMarginProfileParameter.FUTURES_INTRADAY_END_TIME);
            if (!tosmlResult.isEmpty()) {
                return "accountCode=" + accountCode + ", futuresAccount=" + futuresAccount + ", TOSML " + tosmlResult;
            }

            String tdmlResult = validate(parameters, FuturesMarginProfileParameter.FUTURES_INTRADAY_START_TIME_TDAML, FuturesMarginProfileParameter.FUTURES_INTRADAY_END_TIME_TDAML);
            if (!tdmlResult.isEmpty()) {
                return "accountCode=" + accountCode + ", futuresAccount=" + futuresAccount + ", TDAML " + tdmlResult;
            }

            //validation for overrides
            for (FuturesMarginProfileOverride override : overrides) {
                // Each override is validated through a builder seeded from it; the first non-empty
                // message stops the loop.
                String result = new FuturesMarginProfileOverride.Builder(override).validateEntity();
                if (!result.isEmpty()) {
                    return "accountCode=" + accountCode + ", futuresAccount=" + futuresAccount + ", " + result;
                }
            }

            return VALID;
        }


        /**
         * Reports an error only when both times are present and identical; a missing start or end
         * time passes.
         */
        private static String validate(TosFuturesMarginProfileParameters params, FuturesMarginProfileParameter key1, FuturesMarginProfileParameter key2) {
            final Date defaultStartTime = params.getTimeValue(key1);
            final Date defaultEndTime = params.getTimeValue(key2);
            if (
                FuturesMarginProfile.overriddenTimeEquals(defaultStartTime, defaultEndTime)) {
                return "default start and end time are equal";
            }
            return VALID;

        }


        @Override
        protected Builder getThis() {
            return this;
        }

        /**
         * Runs check first, so every profile created through build has passed it; a failure throws
         * InvalidUsageException carrying the message.
         */
        public FuturesMarginProfile build(){
            String check = check();
            if (!VALID.equals(check)) {
                throw new InvalidUsageException(check);
            }

            return new FuturesMarginProfile(this);
        }

    }


}
