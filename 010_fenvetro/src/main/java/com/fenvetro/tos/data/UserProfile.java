/*
 * Wraps a user's UserRecord with an email address, the individual records tied to that user and a
 * string property map. Instances come either from the public constructor, which starts with an
 * empty mutable list and map, or from Builder.createUserProfile. createUserProfile can mask SSNs
 * on the individual records and the tax id in the user record before building. The IEDU check
 * reads the how_did_you_hear property and matches it against two fixed source values.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.users.session.SessionAttribute;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A class which keeps user information (individual and user records).
 **/
public final class UserProfile implements Serializable {
    public static final String TOS_INFO_SOURCE_PROPERTY = "how_did_you_hear";
    public static final String TOS_INFO_SOURCE_INVESTOOLS = "INVESTools";
    public static final String TOS_INFO_SOURCE_SUCCESS_MAGAZINE = "Success Magazine";

    private static final long serialVersionUID = -174583299929787156L;

    private final UserRecord userRecord;
    private String email;
    private List<IndividualRecord> individuals = new ArrayList<>();
    /**
     * Field initializers run before the private constructor body, so builder-made profiles replace
     * these defaults with the builder's own collections.
     */
    private Map<String, String> properties = new HashMap<>();

    public UserProfile(UserRecord userRecord, String email) {
        this.userRecord = userRecord;
        this.email = email;
    }

    private UserProfile(Builder builder, boolean hideSSN) {
        // Requires userRecordBuilder to have been set; with hideSSN on, the tax id is masked
        // inside that record builder itself.
        this.userRecord = builder.userRecordBuilder.createRecord(hideSSN);
        this.email = builder.email;
        // The builder's list and map are shared, not copied; if they were never set they are
        // Collections.emptyList and emptyMap, which reject modification.
        this.individuals = builder.individuals;
        this.properties = builder.userProperties;
    }

    public Map<String, String> getUserProperties() {
        return properties;
    }

    public void setUserProperties(Map<String, String> properties) {
        // Copies the map, so later changes to the caller's map do not reach this profile; a null
        // argument throws from the HashMap constructor.
        this.properties = new HashMap<>(properties);
    }

    public List<IndividualRecord> getIndividuals() {
        return individuals;
    }

    public void setIndividuals(List<IndividualRecord> individuals) {
        // Stores the caller's list by reference, unlike setUserProperties.
        this.individuals = individuals;
    }

    public UserRecord getUserRecord() {
        return userRecord;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Check whether a client is IEDU.
     * @return true if IEDU client
     */
    public static boolean isIEDUClient(Map<String, String> properties) {
        // The map must be non-null; a missing property yields null, which matches neither
        // constant, so the result is false.
        Object value = properties.get(TOS_INFO_SOURCE_PROPERTY);
        return TOS_INFO_SOURCE_INVESTOOLS.equals(value) || TOS_INFO_SOURCE_SUCCESS_MAGAZINE.equals(value);
    }

    /**
     * Check whether this user is IEDU.
     * @return true if IEDU client
     */
    public boolean isIEDUClient() {
        return isIEDUClient(properties);
    }

    public int getUserId() {
        return userRecord.getUserId();
    }

    public String getQualifiedLogin() {
        return userRecord.getQualifiedLogin();
    }

    @Override
    public String toString() {
        return userRecord.toString() + " {" + individuals + "}[" + properties + "]";
    }

    public static class Builder {
        private UserRecord.Builder userRecordBuilder;
        private String email;
        private List<IndividualRecord> individuals = Collections.emptyList();
        private Map<String, String> userProperties = Collections.emptyMap();
        private Map<SessionAttribute, String> sessionAttributes;

        public UserProfile createUserProfile(boolean hideSSN) {
            if (hideSSN) {
                for (IndividualRecord individual : individuals) {
                    // Masks each SSN in place on the IndividualRecord objects, so the entries of
                    // the list passed to setIndividuals change too; filterSsn leaves blank SSNs as
                    // they are.
                    individual.setSsn(UserRecord.filterSsn(individual.getSsn()));
                }
            }
            return new UserProfile(this, hideSSN);
        }

        public Builder setUserRecordBulder(UserRecord.Builder userRecordBuilder) {
            this.userRecordBuilder = userRecordBuilder;
            return this;
        }

        public Builder setEmail(String email) {
            this.email = email;
            return this;
        }

        public Builder setIndividuals(List<IndividualRecord> individuals) {
            this.individuals = individuals;
            return this;
        }

        public Builder setUserProperties(Map<String, String> userProperties) {
            this.userProperties = userProperties;
            return this;
        }

        public UserRecord.Builder getUserRecordBuilder() {
            return userRecordBuilder;
        }

        public List<IndividualRecord> getIndividuals() {
            return individuals;
        }

        @Override
        public String toString() {
            StringBuilder buf = new StringBuilder();
            buf.append(this.getClass().getSimpleName()).append(':');
            // Reads from userRecordBuilder, so that builder must be set before toString is called.
            buf.append(userRecordBuilder.getQualifiedLogin()).append('#').append(userRecordBuilder.getUserId());
            return buf.toString();
        }

    }
}
