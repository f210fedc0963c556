/*
 * Turns an order node supplied on demand into a shareable alert string for the base sharing
 * builder. The constructor passes the provider to a private string builder. That builder copies
 * the node, clears its reference and ticket ids, marks the price fixed when there is no offset,
 * converts the copy to alert data and serializes it with the versioned alert serializer.
 */
package com.fenvetro.tos.ui.sharedconfiguration.configbuilder;

import com.fenvetro.tos.config.SharedConfigType;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.serialization.VersionedSerializerFactory;
import com.fenvetro.tos.serialization.VersionedSerializerUtil;
import com.fenvetro.tos.ui.sharedconfiguration.SharedConfigStringBuilder;
import com.fenvetro.tos.ui.user.util.OrderDataNode;

import java.io.IOException;

public class AlertTemplateSharedConfigBuilder extends SharedConfigBuilder {

    /**
     * Queried each time the configuration string is built, so the shared alert is the node current
     * at build time, not at construction.
     */
    public interface AlertProvider {
        OrderDataNode getSharedAlert();
    }

    public AlertTemplateSharedConfigBuilder(SharedConfigType configType, AlertProvider alertProvider) {
        super(configType, new AlertTemplateSharedConfigStringBuilder(alertProvider));
    }

    //takes the alert from the provider, prepares a copy of it for sharing and serializes it
    private static class AlertTemplateSharedConfigStringBuilder implements SharedConfigStringBuilder {
        private final AlertProvider alertProvider;

        public AlertTemplateSharedConfigStringBuilder(AlertProvider alertProvider) {
            this.alertProvider = alertProvider;
        }

        private static AlertData prepareAlert(OrderDataNode alert) {
            OrderDataNode shareAlert = new OrderDataNode(alert); //copy order as we are going to change it

            // The shared copy carries zero for both ids instead of the source values.
            shareAlert.setRefOrderId(0L);
            shareAlert.setTicketId(0L);

            //without an offset the price is fixed
            double offset = shareAlert.getAlertOffset();
            // A NaN offset counts like zero, so an unset or zero offset gives a fixed price, while
            // an offset of 0.5 leaves the price unfixed.
            shareAlert.setPriceFixed(offset == 0 || Double.isNaN(offset));

            return shareAlert.convertAsAlert();
        }

        @Override
        public String buildConfigurationString() throws IOException {
            OrderDataNode sharedAlert = alertProvider.getSharedAlert();

            return VersionedSerializerUtil.toString(prepareAlert(sharedAlert), VersionedSerializerFactory.ALERT);
        }
    }
}
