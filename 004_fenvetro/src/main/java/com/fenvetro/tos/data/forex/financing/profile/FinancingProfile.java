/*
 * Models a named forex financing profile: payout and charge percentages, a clearing firm,
 * per-currency markups, a default flag and an order management system. Instances are made only
 * through the nested Builder, which can start empty or copy an existing profile. The private
 * constructor checks the required fields and then copies the builder's state. Every field except
 * the id is final, so the id can be assigned after construction while the rest stays fixed.
 * Equality and hashing use the name alone.
 */
package com.fenvetro.tos.data.forex.financing.profile;

import com.fenvetro.tos.audit.serialization.impl.SerializerFactory;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.enums.OrderManagementSystem;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class FinancingProfile implements Serializable {

    static {
        // Runs when the class is first initialized, before the two shared profiles below are
        // built, since static initializers execute in textual order.
        SerializerFactory.registerClass(FinancingProfile.class);
    }

    public static final int ID_UNDEFINED = 0;
    public static final int MAX_ALLOWED_NAME_LENGTH = 128;
    public static final int MAX_ALLOWED_DESCRIPTION_LENGTH = 255;

    /**
     * Shared profile marked as the default. It is built with the no-arg Builder, so its id is
     * ID_UNDEFINED, its markups map is empty and its oms is OrderManagementSystem.TOS.
     */
    public static final FinancingProfile DUMMY_FINANCING_PROFILE = new Builder()
        .setName("DUMMY")
        .setDescription("DUMMY")
        .setClearingFirm(ClearingFirm.TDA)
        .setDefaultProfile(true)
        .build();

    /**
     * Shared profile with both percentages at -1.0 and the PENSON firm; name, description, markups
     * and oms keep the Builder's defaults.
     */
    public static final FinancingProfile EMPTY_PROFILE =  new Builder()
        .setMaxPayoutPercentage(-1.0d)
        .setMinChargePercentage(-1.0d)
        .setClearingFirm(ClearingFirm.PENSON)
        .build();

    private static final long serialVersionUID = 2562750399753010120L;

    /**
     * The only non-final field, so setId can assign it after build; Builder(FinancingProfile)
     * reads it back through getId when a profile is rebuilt.
     */
    private int id;
    private final String name;
    private final String description;
    private final double maxPayoutPercentage;
    private final double minChargePercentage;
    private final ClearingFirm clearingFirm;
    private final Map<Currency, FinancingProfileMarkups> markups;
    private final boolean defaultProfile;
    private final OrderManagementSystem oms;

    /**
     * Name and markups must be non-null, or Objects.requireNonNull throws NullPointerException.
     * The clearing firm is required only when OrderManagementSystem.managedByTos accepts the
     * builder's oms, so profiles under other systems may leave it null. Builder.id is an Integer,
     * so a null passed to setId fails here when it is unboxed.
     */
    private FinancingProfile(Builder builder) {
        Objects.requireNonNull(builder.name);
        Objects.requireNonNull(builder.markups);
        if (OrderManagementSystem.managedByTos(builder.oms))
            Objects.requireNonNull(builder.clearingFirm);
        this.defaultProfile = builder.defaultProfile;
        this.id = builder.id;
        this.name = builder.name;
        this.description = builder.description;
        this.clearingFirm = builder.clearingFirm;
        this.markups = builder.markups;
        this.maxPayoutPercentage = builder.maxPayoutPercentage;
        this.minChargePercentage = builder.minChargePercentage;
        this.oms = builder.oms;
    }

    public Map<Currency, FinancingProfileMarkups> getMarkups() {
        return markups;
    }

    public boolean isDefaultProfile() {
        return defaultProfile;
    }

    public ClearingFirm getClearingFirm() {
        return clearingFirm;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public double getMaxPayoutPercentage() {
        return maxPayoutPercentage;
    }

    public double getMinChargePercentage() {
        return minChargePercentage;
    }

    public OrderManagementSystem getOms() {
        return oms;
    }

    /**
     * Compares by name only: profiles with ids 3 and 7 but the same name are equal and hash alike,
     * so a HashSet keeps just one of them.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FinancingProfile that = (FinancingProfile) o;

        return name.equals(that.name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return "FinancingProfile{" +
            "id=" + id +
            ", name='" + name + '\'' +
            ", description='" + description + '\'' +
            ", maxPayoutPercentage=" + maxPayoutPercentage +
            ", minChargePercentage=" + minChargePercentage +
            ", clearingFirm=" + clearingFirm +
            ", markups=" + markups +
            ", defaultProfile=" + defaultProfile +
            ", oms=" + oms.toString() +
            '}';
    }

    /**
     * Chainable builder: each setter returns this. build may be called repeatedly, and each call
     * makes a new profile from the current state, but every profile built this way shares the
     * builder's markups map.
     */
    public static class Builder {

        private Integer id;
        private String name;
        private String description;
        private double maxPayoutPercentage;
        private double minChargePercentage;
        private ClearingFirm clearingFirm;
        private Map<Currency, FinancingProfileMarkups> markups;
        private boolean defaultProfile;
        private OrderManagementSystem oms;

        /**
         * Starts with id ID_UNDEFINED, empty name and description, a new HashMap of markups and
         * oms TOS. The clearing firm stays null and both percentages stay 0.0, so with the default
         * oms the constructor's clearing-firm check decides whether setClearingFirm is needed
         * before build.
         */
        public Builder() {
            this.id = ID_UNDEFINED;
            this.name = "";
            this.description = "";
            this.markups = new HashMap<>();
            this.oms = OrderManagementSystem.TOS;
        }

        /**
         * Copies every field of an existing profile, including its id and the same markups map
         * instance, so a profile can be rebuilt with a few fields changed. Changes made to that
         * map through either object show up in both.
         */
        public Builder(FinancingProfile profile) {
            this.id = profile.getId();
            this.name = profile.getName();
            this.description = profile.getDescription();
            this.maxPayoutPercentage = profile.getMaxPayoutPercentage();
            this.minChargePercentage = profile.getMinChargePercentage();
            this.clearingFirm = profile.getClearingFirm();
            this.markups = profile.getMarkups();
            this.defaultProfile = profile.isDefaultProfile();
            this.oms = profile.getOms();
        }

        public FinancingProfile build() {
            return new FinancingProfile(this);
        }

        public Builder setId(Integer id) {
            this.id = id;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setMaxPayoutPercentage(double maxPayoutPercentage) {
            this.maxPayoutPercentage = maxPayoutPercentage;
            return this;
        }

        public Builder setMinChargePercentage(double minChargePercentage) {
            this.minChargePercentage = minChargePercentage;
            return this;
        }

        public Builder setClearingFirm(ClearingFirm clearingFirm) {
            this.clearingFirm = clearingFirm;
            return this;
        }

        public Builder setMarkups(Map<Currency, FinancingProfileMarkups> markups) {
            this.markups = markups;
            return this;
        }

        public Builder setDefaultProfile(boolean defaultProfile) {
            this.defaultProfile = defaultProfile;
            return this;
        }

        public Builder setOms(OrderManagementSystem oms) {
            this.oms = oms;
            return this;
        }
    }
}
