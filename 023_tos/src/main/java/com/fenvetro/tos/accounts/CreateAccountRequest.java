/*
 * Holds the fields needed to create an account, either filled through the no-argument constructor
 * and setters or assembled by the nested Builder. Both routes start from the same defaults: an
 * empty name, ClearingFirm.PENSON and OrderManagementSystem.TOS. Builder.build passes the builder
 * to a private constructor that copies every field and puts the defaults back where the builder
 * holds null. The builder can also be seeded from an existing AccountIdentity, so a request can be
 * made from an account's current values and then changed field by field.
 */
package com.fenvetro.tos.accounts;

import com.fenvetro.tos.data.AccountIdentity;
import com.fenvetro.tos.enums.AccountKind;
import com.fenvetro.tos.enums.AccountType;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.enums.OrderManagementSystem;

import java.io.Serializable;

public class CreateAccountRequest implements Serializable {

    /**
     * Fixed stream version: changing it breaks deserialization of instances written with the old
     * value.
     */
    private static final long serialVersionUID = 6555732867846615421L;

    private String accountCode;
    /**
     * Defaults to an empty string rather than null; the builder path keeps this rule, but
     * setName(null) stores null as given.
     */
    private String name = "";
    private AccountType type;
    private AccountKind kind;
    /**
     * PENSON is the default clearing firm on both routes; setClearingFirm(null) is not replaced,
     * so the getter can then return null.
     */
    private ClearingFirm clearingFirm = ClearingFirm.PENSON;
    private long ngOmsAccountId;
    private String externalData;
    private boolean formerTdaAccount;
    /**
     * No setter exists for this field on the request itself, so only the Builder can choose a
     * system other than TOS.
     */
    private OrderManagementSystem oms = OrderManagementSystem.TOS;
    private boolean asIndicator;
    private String traderSegment;
    private String verbalPassword;

    /**
     * Leaves the field defaults in place: name "", clearing firm PENSON, oms TOS, numbers 0 and
     * flags false.
     */
    public CreateAccountRequest() { }

    /**
     * Copies every builder field; name and clearingFirm fall back to their defaults when null,
     * e.g. a builder with no name yields "" and one with no firm yields PENSON.
     */
    private CreateAccountRequest(Builder builder) {
        this.accountCode = builder.accountCode;
        this.name = builder.name == null ? "" : builder.name;
        this.type = builder.type;
        this.kind = builder.kind;
        this.clearingFirm = builder.clearingFirm == null ? ClearingFirm.PENSON : builder.clearingFirm;
        this.ngOmsAccountId = builder.ngOmsAccountId;
        this.externalData = builder.externalData;
        // Copied as is, so it may be null here; the getter below turns that null into TOS.
        this.oms = builder.oms;
        this.formerTdaAccount = builder.formerTdaAccount;
        this.asIndicator = builder.asIndicator;
        this.verbalPassword = builder.verbalPassword;
        this.traderSegment = builder.traderSegment;
    }

    public String getAccountCode() {
        return accountCode;
    }

    public void setAccountCode(String accountCode) {
        this.accountCode = accountCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public AccountType getType() {
        return type;
    }

    public void setType(AccountType type) {
        this.type = type;
    }

    public AccountKind getKind() {
        return kind;
    }

    public void setKind(AccountKind kind) {
        this.kind = kind;
    }

    public ClearingFirm getClearingFirm() {
        return clearingFirm;
    }

    public void setClearingFirm(ClearingFirm clearingFirm) {
        this.clearingFirm = clearingFirm;
    }

    public long getNgOmsAccountId() {
        return ngOmsAccountId;
    }

    public void setNgOmsAccountId(long ngOmsAccountId) {
        this.ngOmsAccountId = ngOmsAccountId;
    }

    public String getExternalData() {
        return externalData;
    }

    public void setExternalData(String externalData) {
        this.externalData = externalData;
    }

    /**
     * Returns TOS when oms is null, so callers never see null even when the builder never set a
     * system.
     */
    public OrderManagementSystem geOrderManagementSystem() {
        return oms == null ? OrderManagementSystem.TOS : oms;
    }

    public boolean isFormerTdaAccount() {
        return formerTdaAccount;
    }

    public void setFormerTdaAccount(boolean formerTdaAccount) {
        this.formerTdaAccount = formerTdaAccount;
    }

    public boolean isAsIndicator() {
        return asIndicator;
    }

    public void setAsIndicator(boolean asIndicator) {
        this.asIndicator = asIndicator;
    }

    public void setTraderSegment(String traderSegment) {
        this.traderSegment = traderSegment;
    }

    public String getTraderSegment() {
        return traderSegment;
    }

    public String getVerbalPassword() {
        return verbalPassword;
    }

    public void setVerbalPassword(String verbalPassword) {
        this.verbalPassword = verbalPassword;
    }

    /**
     * Every field starts at null, 0 or false, so a build with nothing set yields only the defaults
     * that the private constructor applies.
     */
    public static class Builder {

        private String accountCode;
        private String name;
        private AccountType type;
        private AccountKind kind;
        private ClearingFirm clearingFirm;
        private long ngOmsAccountId;
        private String externalData;
        private OrderManagementSystem oms;
        private boolean formerTdaAccount;
        private boolean asIndicator;
        /**
         * Unlike the other builder fields this one is public, so it can also be assigned directly
         * as well as through setVerbalPassword.
         */
        public String verbalPassword;
        private String traderSegment;

        public Builder() { }

        /**
         * Copies all twelve fields from the identity, so a request can be rebuilt from an existing
         * account and then adjusted through the setters.
         */
        public Builder(AccountIdentity accountIdentity) {
            this.ngOmsAccountId = accountIdentity.getNgOmsAccountId();
            // The name is taken from the account code, not from a separate name, so both start out
            // equal.
            this.name = accountIdentity.getAccountCode();
            this.accountCode = accountIdentity.getAccountCode();
            this.type = accountIdentity.getType();
            this.clearingFirm = accountIdentity.getClearingFirm();
            this.kind = accountIdentity.getKind();
            this.externalData = accountIdentity.getExternalData();
            this.oms = accountIdentity.getOms();
            this.formerTdaAccount = accountIdentity.isFormerTdaAccount();
            this.asIndicator = accountIdentity.isAsIndicator();
            this.traderSegment = accountIdentity.getTraderSegment();
            this.verbalPassword = accountIdentity.getVerbalPassword();
        }

        public Builder setAccountCode(String accountCode) {
            this.accountCode = accountCode;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setType(AccountType type) {
            this.type = type;
            return this;
        }

        public Builder setKind(AccountKind kind) {
            this.kind = kind;
            return this;
        }

        public Builder setClearingFirm(ClearingFirm clearingFirm) {
            this.clearingFirm = clearingFirm;
            return this;
        }

        public Builder setNgOmsAccountId(long ngOmsAccountId) {
            this.ngOmsAccountId = ngOmsAccountId;
            return this;
        }

        public Builder setExternalData(String externalData) {
            this.externalData = externalData;
            return this;
        }

        public Builder setOrderManagementSystem(OrderManagementSystem oms) {
            this.oms = oms;
            return this;
        }

        public Builder setFormerTdaAccount(boolean formerTdaAccount) {
            this.formerTdaAccount = formerTdaAccount;
            return this;
        }

        public Builder setAsIndicator(boolean asIndicator) {
            this.asIndicator = asIndicator;
            return this;
        }

        /**
         * The only getter on the builder; other values can be read only after build().
         */
        public String getTraderSegment() {
            return traderSegment;
        }

        public Builder setTraderSegment(String traderSegment) {
            this.traderSegment = traderSegment;
            return this;
        }

        public Builder setVerbalPassword(String verbalPassword) {
            this.verbalPassword = verbalPassword;
            return this;
        }

        /**
         * Each call makes a new request from the builder's current values, so one builder can
         * produce several requests.
         */
        public CreateAccountRequest build() {
            return new CreateAccountRequest(this);
        }
    }

}
