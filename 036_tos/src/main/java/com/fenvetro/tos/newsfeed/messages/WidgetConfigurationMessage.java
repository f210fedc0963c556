/*
 * Carries a widgets configuration as a non-broadcast message in the widget management category.
 */
package com.fenvetro.tos.newsfeed.messages;

import com.fenvetro.tos.messages.MessageBase;
import com.fenvetro.tos.messages.MessageCategory;
import com.fenvetro.tos.newsfeed.WidgetsConfiguration;

public class WidgetConfigurationMessage extends MessageBase {
    private static final long serialVersionUID = -5284334627058680487L;

    private WidgetsConfiguration conf;

    /**
     * The configuration reference is stored as given, not copied. Because toString calls
     * getEnabledCount on it, a null configuration makes logging this message throw.
     */
    public WidgetConfigurationMessage(WidgetsConfiguration conf) {
        this.conf = conf;
    }

    public WidgetsConfiguration getConfiguration() {
        return conf;
    }

    @Override
    public MessageCategory getMessageCategoryCoordinate() {
        return MessageCategory.WIDGET_MANAGEMENT;
    }

    @Override
    public boolean isBroadcastMessage() {
        return false;
    }

    @Override
    public String toString() {
        return "WidgetConfMSG(enabled[" + conf.getEnabledCount() + "])";
    }
}
