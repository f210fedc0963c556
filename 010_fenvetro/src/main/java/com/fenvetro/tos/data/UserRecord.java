/*
 * Immutable snapshot of one user account: a composite user key, domain, qualified login, contact
 * and tax details, account classification enums and several login-time and migration fields.
 * Records are made only through the nested Builder. Builder.getUserKey assembles an
 * OmsAssociatedUserKey from user id, external id, ngOmsUserId, management system and login, and
 * that key supplies getUserId and getExternalUserId. Builder can also merge data: copyFrom reloads
 * an existing record, while copyTosData and copySchwData pull selected field groups from other
 * builders. Equality and hash code depend on the user id alone.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.SupportDepartment;
import com.fenvetro.tos.enums.UserManagementSystem;
import com.fenvetro.tos.enums.UserRecordType;
import com.fenvetro.tos.enums.UserSegment;
import com.fenvetro.tos.enums.UserStatus;

import org.apache.commons.lang3.StringUtils;

/**
 * The getUserKey override returns the key fixed at construction.
 */
public final class UserRecord implements IUserRecord {

    private static final long serialVersionUID = -4009980543090457303L;

    /**
     * Built once at construction; the builder's external id, ngOmsUserId and management system are
     * kept only inside this key.
     */
    private final OmsAssociatedUserKey userKey;
    private final DomainInfo domain;
    private final String loginName;
    private final boolean isActiveDirectoryAccount;
    private final String fullName;
    private final String phone;
    private final String homePhone;
    private final String zip;
    private final String taxId;
    private final UserRecordType type;
    /**
     * Never null for records made by Builder, because its default is SYSTEM, setStatus turns null
     * into SYSTEM, and copyFrom and copyTosData copy from records or builders that follow the same
     * rule; toString depends on this.
     */
    private final UserStatus status;
    private final String tockenSn;
    private final SupportDepartment supportedBy;
    private final UserSegment segment;
    private final String migrationStatus;
    private final String cd1Date;
    private final String acl;
    private final boolean pendingSynchronization;
    private final String emailAddress;
    private final String dateOfBirth;
    private final String compositeAddress;
    private final String compositeName;
    private long schwFirstLoginTime;
    private final String oldLoginName;
    private final String oldExternalUserId;
    private long lastLoginTime;

    /**
     * Only entry point for new builders, since Builder's constructor is private.
     */
    public static Builder createBuilder() {
        return new Builder();
    }

    private UserRecord(Builder builder) {
        // The key is assembled here from the builder's current values, so builder changes made
        // afterwards do not reach this record.
        this.userKey = builder.getUserKey();
        this.domain = builder.domain;
        this.loginName = builder.loginName;
        this.isActiveDirectoryAccount = builder.isActiveDirectoryAccount;
        this.fullName = builder.fullName;
        this.phone = builder.phone;
        this.homePhone = builder.homePhone;
        this.zip = builder.zip;
        this.taxId = builder.taxId;
        this.type = builder.type;
        this.status = builder.status;
        this.tockenSn = builder.tockenSn;
        this.supportedBy = builder.supportedBy;
        this.segment = builder.segment;
        this.acl = builder.acl;
        this.pendingSynchronization = builder.pendingSynchronization;
        this.migrationStatus = builder.migrationStatus;
        this.cd1Date = builder.cd1Date;
        this.dateOfBirth = builder.dateOfBirth;
        this.emailAddress = builder.emailAddress;
        this.compositeAddress = builder.compositeAddress;
        this.compositeName = builder.compositeName;
        this.schwFirstLoginTime = builder.schwFirstLoginTime;
        this.oldLoginName = builder.oldLoginName;
        this.oldExternalUserId = builder.oldExternalUserId;
        this.lastLoginTime = builder.lastLoginTime;
    }

    @Override
    public OmsAssociatedUserKey getUserKey() {
        return userKey;
    }

    public int getUserId() {
        // Delegates to the key, so it returns the id the builder held when the record was built.
        return userKey.getUserId();
    }

    public int getDomainId() {
        // A record without a domain reports DomainInfo.ID_UNDEFINED instead of failing.
        return domain != null ? domain.getDomainId() : DomainInfo.ID_UNDEFINED;
    }

    public DomainInfo getDomain() {
        return domain;
    }

    public String getQualifiedLogin() {
        // The stored login is already qualified, as set through Builder.setQualifiedLogin.
        return loginName;
    }

    public boolean isActiveDirectoryAccount() {
        return isActiveDirectoryAccount;
    }

    public String getFullName() {
        return fullName;
    }

    public String getPhone() {
        return phone;
    }

    public String getHomePhone() {
        return homePhone;
    }

    public String getZip() {
        return zip;
    }

    public String getTaxId() {
        return taxId;
    }

    public UserRecordType getTypeName() {
        return type;
    }

    public UserStatus getStatus() {
        return status;
    }

    public String getTokenSN() {
        return tockenSn;
    }

    public String getExternalUserId() {
        // Comes from the key's ECA principal, which Builder.getUserKey filled from the builder's
        // external user id.
        return userKey.getEcaPrincipal();
    }

    public SupportDepartment getSupportedBy() {
        return supportedBy;
    }

    public UserSegment getSegment() {
        return segment;
    }

    public String getAcl() {
        return acl;
    }

    public boolean isPendingSynchronization() {
        return pendingSynchronization;
    }

    public String getMigrationStatus() {
        return migrationStatus;
    }

    public String getCd1Date() {
        return cd1Date;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public String getCompositeAddress() {
        return compositeAddress;
    }

    public String getCompositeName() {
        return compositeName;
    }

    public long getSchwFirstLoginTime() {
        return schwFirstLoginTime;
    }

    public String getOldLoginName() {
        return oldLoginName;
    }

    public String getOldExternalUserId() {
        return oldExternalUserId;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof UserRecord)) {
            // UserRecord is final, so only UserRecord instances get past this check.
            return false;
        }

        // Only user ids are compared, so two records with the same id but different logins or
        // details are equal.
        return (userKey.getUserId() == ((UserRecord) obj).getUserId());
    }

    @Override
    public int hashCode() {
        // Uses the same id as equals, so equal records share a hash code.
        return userKey.getUserId();
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append('(').append(type).append(')');
        // For login a@b and id 42 the text reads (type)a@b#42 followed directly by the status id.
        buf.append(loginName).append('#').append(userKey.getUserId()).append(status.getId());
        return buf.toString();
    }

    static String filterSsn(String ssn) {
        // Blank input (null or whitespace only) is returned unchanged; anything else becomes the
        // fixed mask, so 123-45-6789 becomes ***-**-****.
        return StringUtils.isBlank(ssn) ? ssn : "***-**-****";
    }

    public static class Builder {
        private int userId;
        private DomainInfo domain;
        private String loginName; // qualified
        private boolean isActiveDirectoryAccount;
        private String fullName;
        private String phone;
        private String homePhone;
        private String zip;
        private String taxId;
        /**
         * setType and setStatus fall back to these defaults when given null, so neither field is
         * ever null.
         */
        private UserRecordType type = UserRecordType.INDIVIDUAL;
        private UserStatus status = UserStatus.SYSTEM;
        private String tockenSn;
        private String externalUserId;
        private SupportDepartment supportedBy;
        private UserSegment segment;
        private String acl;
        /**
         * These two, together with userId, externalUserId and loginName, feed getUserKey;
         * UserRecord has no fields of its own for them.
         */
        private UserManagementSystem userManagementSystem;
        private long ngOmsUserId;
        private boolean pendingSynchronization;
        private String migrationStatus;
        private String cd1Date;
        private String emailAddress;
        private String dateOfBirth;
        private String compositeAddress;
        private String compositeName;
        private long schwFirstLoginTime;
        private String oldLoginName;
        private String oldExternalUserId;
        private long lastLoginTime;

        private Builder() {
        }

        public UserRecord createRecord() {
            // Same as createRecord(false), so the tax id is stored unmasked.
            return createRecord(false);
        }

        public UserRecord createRecord(boolean hideSSN) {
            if (hideSSN) {
                // Masks taxId on the builder itself, so the builder keeps the masked value and a
                // later createRecord(false) from it still yields a masked tax id.
                setTaxId(UserRecord.filterSsn(taxId));
            }
            return new UserRecord(this);
        }

        /**
         * Reads the record's private fields directly, which the nested class may do, and pulls the
         * id parts that live only in the user key back out of it so getUserKey can rebuild a key
         * from the same parts. emailAddress, dateOfBirth, compositeAddress, compositeName, the
         * login times and the old login and external id are not copied and keep whatever this
         * builder already holds.
         */
        public Builder copyFrom(UserRecord record) {
            this.userId = record.getUserId();
            this.domain = record.domain;
            this.loginName = record.loginName;
            this.isActiveDirectoryAccount = record.isActiveDirectoryAccount;
            this.fullName = record.fullName;
            this.phone = record.phone;
            this.homePhone = record.homePhone;
            this.zip = record.zip;
            this.taxId = record.taxId;
            this.type = record.type;
            this.status = record.status;
            this.tockenSn = record.tockenSn;
            this.externalUserId = record.getUserKey().getEcaPrincipal();
            this.supportedBy = record.supportedBy;
            this.segment = record.segment;
            this.acl = record.acl;
            this.userManagementSystem = record.getUserKey().getUserManagementSystem();
            this.ngOmsUserId = record.getUserKey().getNgOmsUserId();
            this.pendingSynchronization = record.isPendingSynchronization();
            this.migrationStatus = record.migrationStatus;
            this.cd1Date = record.cd1Date;
            return this;
        }

        public Builder copyTosData(Builder b) {
            // Copies only this group of fields; userId, domain, loginName, fullName and the key
            // parts are left untouched.
            this.isActiveDirectoryAccount = b.isActiveDirectoryAccount;
            this.migrationStatus = b.migrationStatus;
            this.cd1Date = b.cd1Date;
            this.phone = b.phone;
            this.homePhone = b.homePhone;
            this.zip = b.zip;
            this.taxId = b.taxId;
            this.type = b.type;
            this.status = b.status;
            this.tockenSn = b.tockenSn;
            this.supportedBy = b.supportedBy;
            this.segment = b.segment;
            this.emailAddress = b.emailAddress;
            return this;
        }

        public Builder copySchwData(Builder b) {
            // phone, homePhone, zip, taxId and emailAddress are also copied by copyTosData, so
            // when both are used the later call decides those five fields.
            this.phone = b.phone;
            this.homePhone = b.homePhone;
            this.zip = b.zip;
            this.taxId = b.taxId;
            this.emailAddress = b.emailAddress;
            this.dateOfBirth = b.dateOfBirth;
            this.compositeAddress = b.compositeAddress;
            this.compositeName = b.compositeName;
            this.fullName = b.fullName;
            return this;
        }

        /**
         * Becomes the key's TOS user id and, through it, the basis of the record's equals and
         * hashCode.
         */
        public Builder setUserId(int userId) {
            this.userId = userId;
            return this;
        }

        public Builder setDomain(DomainInfo domain) {
            this.domain = domain;
            return this;
        }

        /**
         * Expects an already qualified login; it is stored as-is and also becomes the key's user
         * code.
         */
        public Builder setQualifiedLogin(String login) {
            this.loginName = login;
            return this;
        }

        public Builder setActiveDirectoryAccount(boolean isAdAccount) {
            this.isActiveDirectoryAccount = isAdAccount;
            return this;
        }

        public Builder setFullName(String fullName) {
            this.fullName = fullName;
            return this;
        }

        public Builder setPhone(String phone) {
            this.phone = phone;
            return this;
        }

        public Builder setHomePhone(String homePhone) {
            this.homePhone = homePhone;
            return this;
        }

        public Builder setZip(String zip) {
            this.zip = zip;
            return this;
        }

        public Builder setTaxId(String taxId) {
            this.taxId = taxId;
            return this;
        }

        public Builder setType(UserRecordType type) {
            // Null falls back to INDIVIDUAL, keeping type non-null.
            this.type = (type != null) ? type : UserRecordType.INDIVIDUAL;
            return this;
        }

        @SuppressWarnings("SameParameterValue")
        public Builder setStatus(UserStatus status) {
            // Null falls back to SYSTEM, which keeps status non-null for UserRecord.toString.
            this.status = (status != null) ? status : UserStatus.SYSTEM;
            return this;
        }

        @SuppressWarnings("UnusedDeclaration")
        public Builder setTokenSN(String sn) {
            this.tockenSn = sn;
            return this;
        }

        public Builder setExternalUserId(String externalId) {
            this.externalUserId = externalId;
            return this;
        }

        public Builder setSupportedBy(SupportDepartment supportedBy) {
            this.supportedBy = supportedBy;
            return this;
        }

        public Builder setSegment(UserSegment segment) {
            this.segment = segment;
            return this;
        }

        public Builder setUserManagementSystem(UserManagementSystem userManagementSystem) {
            this.userManagementSystem = userManagementSystem;
            return this;
        }

        public Builder setNgOmsUserId(long ngOmsUserId) {
            this.ngOmsUserId = ngOmsUserId;
            return this;
        }

        public Builder setAcl(String acl) {
            this.acl = acl;
            return this;
        }

        public Builder setPendingSynchronization(boolean isPending) {
            this.pendingSynchronization = isPending;
            return this;
        }

        public String getMigrationStatus() {
            return migrationStatus;
        }

        public Builder setMigrationStatus(String migrationStatus) {
            this.migrationStatus = migrationStatus;
            return this;
        }

        public Builder setDateOfBirth(String dateOfBirth) {
            this.dateOfBirth = dateOfBirth;
            return this;
        }

        public Builder setEmailAddress(String emailAddress) {
            this.emailAddress = emailAddress;
            return this;
        }

        public String getCompositeAddress() {
            return compositeAddress;
        }

        public Builder setCompositeAddress(String compositeAddress) {
            this.compositeAddress = compositeAddress;
            return this;
        }

        public String getCompositeName() {
            return compositeName;
        }

        public Builder setCompositeName(String compositeName) {
            this.compositeName = compositeName;
            return this;
        }

        public long getSchwFirstTimeLogin() {
            return schwFirstLoginTime;
        }

        /**
         * Stored on the record as schwFirstLoginTime and returned by getSchwFirstLoginTime.
         */
        public Builder setSchwFirstTimeLogin(long schwFirstLoginTime) {
            this.schwFirstLoginTime = schwFirstLoginTime;
            return this;
        }

        public long getLastLoginTime() {
            return lastLoginTime;
        }

        public Builder setLastLoginTime(long lastLoginTime) {
            this.lastLoginTime = lastLoginTime;
            return this;
        }

        public String getOldLoginName() {
            return oldLoginName;
        }

        public Builder setOldLoginName(String oldLoginName) {
            this.oldLoginName = oldLoginName;
            return this;
        }

        public String getOldExternalUserId() {
            return oldExternalUserId;
        }

        public Builder setOldExternalUserId(String oldExternalUserId) {
            this.oldExternalUserId = oldExternalUserId;
            return this;
        }

        public String getCd1Date() {
            return cd1Date;
        }

        public void setCd1Date(String cd1Date) {
            this.cd1Date = cd1Date;
        }

        public String getQualifiedLogin() {
            return loginName;
        }

        public DomainInfo getDomain() {
            return domain;
        }

        public int getUserId() {
            return userId;
        }

        public String getExternalUserId() {
            return externalUserId;
        }

        public UserStatus getStatus() {
            return status;
        }

        public String getAcl() {
            return acl;
        }

        public UserManagementSystem getUserManagementSystem() {
            return userManagementSystem;
        }

        public String getFullName() {
            return fullName;
        }

        public OmsAssociatedUserKey getUserKey() {
            // A new key is assembled on every call from the current field values; the UserRecord
            // constructor calls this once and keeps the result.
            return new OmsAssociatedUserKey.Builder()
                .setTosUserId(userId)
                .setEcaPrincipal(externalUserId)
                .setNgOmsUserId(ngOmsUserId)
                .setUserManagementSystem(userManagementSystem)
                .setUserCode(loginName)
                .build();
        }

        public boolean isPendingSynchronization() {
            return pendingSynchronization;
        }

        @Override
        public String toString() {
            // Shows only userId and loginName; all other fields are left out.
            return "Builder{" +
                "userId=" + userId +
                ", loginName='" + loginName + '\'' +
                '}';
        }
    }
}
