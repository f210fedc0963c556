/*
 * Describes up to three steps for triggerAlert: an alert update, triggering by alert id, and order
 * triggering with a price and field values. The Builder records which steps were added, and build
 * passes its fields to the private constructor. The is...Required methods let the receiver test
 * each step by checking which fields are non-null. Notification details travel alongside the
 * steps.
 */
package com.fenvetro.tos.alerts;

import com.fenvetro.tos.enums.AlertField;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

import net.jcip.annotations.Immutable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Immutable
public class TriggerAlertRequest implements Serializable {
    private static final long serialVersionUID = 0L;

    /**
     * Optional field. If {@code null}, no update of the alert is required.
     */
    private final @Nullable UpdateAlertRequest updateAlertRequest;
    /**
     * Optional field. If {@code null}, order triggering is not required.
     */
    private final @Nullable Double alertPrice;
    /**
     * Optional field. If {@code null}, triggering is not required.
     */
    private final @Nullable Long alertId;
    /**
     * Optional field. If {@code null}, order triggering is not required.
     */
    private final @Nullable Map<AlertField, Double> fieldValues;
    /**
     * Optional field with notification details.
     */
    private final @Nullable NotificationDetails notificationDetails;

    /**
     * Private, so Builder.build is the only way to create an instance; the fields are copied
     * straight from the builder.
     */
    private TriggerAlertRequest(Builder builder) {
        updateAlertRequest = builder.updateAlertRequest;
        alertId = builder.alertId;
        alertPrice = builder.alertPrice;
        fieldValues = builder.fieldValues;
        notificationDetails = builder.notificationDetails;
    }

    public @Nullable UpdateAlertRequest getUpdateAlertRequest() {
        return updateAlertRequest;
    }


    public @Nullable Double getAlertPrice() {
        return alertPrice;
    }

    public @Nullable Long getAlertId() {
        return alertId;
    }

    public @Nullable Map<AlertField, Double> getFieldValues() {
        return fieldValues;
    }

    public @Nullable NotificationDetails getNotificationDetails() {
        return notificationDetails;
    }

    public boolean isUpdateRequired() {
        return updateAlertRequest != null;
    }

    /**
     * Needs both price and field values; addOrderAndTriggerStep sets them together with alertId,
     * so when this is true isTriggerRequired is true as well.
     */
    public boolean isOrderTriggeringRequired() {
        return alertPrice != null && fieldValues != null;
    }

    public boolean isTriggerRequired() {
        return alertId != null;
    }

    public static class Builder {
        private UpdateAlertRequest updateAlertRequest;
        private Double alertPrice;
        private Long alertId;
        private Map<AlertField, Double> fieldValues;
        /**
         * Starts with default details and the setter rejects null, so a built request always has
         * non-null details despite the Nullable getter.
         */
        private NotificationDetails notificationDetails = new NotificationDetails();

        public Builder addUpdateStep(@NotNull UpdateAlertRequest updateAlertRequest) {
            this.updateAlertRequest = Objects.requireNonNull(updateAlertRequest, "updateAlertRequest");
            return this;
        }

        public Builder addOrderAndTriggerStep(@NotNull Long alertId,
                                              @NotNull Double alertPrice,
                                              @NotNull Map<AlertField, Double> fieldValues) {
            this.alertId = Objects.requireNonNull(alertId, "alertId");
            this.alertPrice = Objects.requireNonNull(alertPrice, "alertPrice");
            this.fieldValues = Objects.requireNonNull(fieldValues, "fieldValues");
            return this;
        }

        /**
         * Sets only alertId. If called after addOrderAndTriggerStep, it replaces the id but keeps
         * the price and field values, so order triggering stays required.
         */
        public Builder addTriggerStep(@NotNull Long alertId) {
            this.alertId = Objects.requireNonNull(alertId, "alertId");
            return this;
        }

        public Builder setNotificationDetails(NotificationDetails notificationDetails) {
            if (notificationDetails == null)
                throw new IllegalArgumentException("NotificationDetails can't be null");
            this.notificationDetails = notificationDetails;
            return this;
        }

        /**
         * Example: new Builder().addTriggerStep(5L).build() gives isTriggerRequired true and both
         * other checks false; calling build with no steps added gives all three false.
         */
        public TriggerAlertRequest build() {
            return new TriggerAlertRequest(this);
        }
    }
}
