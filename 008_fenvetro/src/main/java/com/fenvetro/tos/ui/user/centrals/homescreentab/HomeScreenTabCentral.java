/*
 * Keeps the widget configuration of a context and tells every registered WidgetAgent when it
 * changes. The configuration is asked from the server when the user passport allows the
 * home-screen tab. When the passport does not allow it, the configuration is reset to an empty
 * one. Server-pushed WidgetConfigurationMessage updates replace it at any time. The constructor
 * wires both inputs: a listener on the passport property and a message subscription to the
 * widget-management category. It also exposes a trader TV permission check through an injected
 * function.
 */
package com.fenvetro.tos.ui.user.centrals.homescreentab;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.invoker.beans.HomeTabConfigurationDescriptor;
import com.fenvetro.tos.messages.MessageBase;
import com.fenvetro.tos.messages.MessageCategory;
import com.fenvetro.tos.messages.MessageListener;
import com.fenvetro.tos.newsfeed.WidgetKey;
import com.fenvetro.tos.newsfeed.WidgetsConfiguration;
import com.fenvetro.tos.newsfeed.messages.WidgetConfigurationMessage;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.centrals.MessageAgent;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;

import java.util.function.Function;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class HomeScreenTabCentral extends BaseCentral<BaseAgent<?>>
        implements MessageListener, RequestListener<Request> {
    @NonNls
    private static final Logging log = Logging.getLogging(HomeScreenTabCentral.class);

    static final PropertyKey<HomeScreenTabCentral> KEY = new PropertyKey<>(HomeScreenTabCentral.class, false);

    /**
     * The central does not compute trader TV permission itself. isTraderTVPermitted unboxes this
     * function's Boolean, so the function must not return null.
     */
    private final Function<ContextDescriptor, Boolean> traderTvPermittedGetter;

    /**
     * Starts empty, so isWidgetEnabled can answer before the first server response; each update
     * replaces it whole.
     */
    private WidgetsConfiguration widgetsConfiguration = new WidgetsConfiguration();

    public HomeScreenTabCentral(@NotNull ContextDescriptor cd,
                                @NotNull Function<ContextDescriptor, Boolean> traderTvPermittedGetter) {
        super(cd, KEY);
        this.traderTvPermittedGetter = traderTvPermittedGetter;
        // propertyFired either requests the configuration or resets it, depending on the passport.
        cd.addAndFireListener(UserPassportProperty.KEY, this::propertyFired);
        // Pushed configurations reach messageReceived through this subscription.
        new MessageAgent(cd, this).setSubscription(MessageCategory.WIDGET_MANAGEMENT);
    }

    private void requestWidgetsConfiguration() {
        // This central is the request listener, so the response arrives in requestCompleted.
        new Request(this, cd, HomeTabConfigurationDescriptor.GET_WIDGETS_CONFIGURATION_USER).send();
    }

    @Override
    protected void resubscribeNow() {
        // A resubscribe only tells the agents to read the current configuration again; nothing is
        // fetched.
        fireWidgetConfigurationUpdate();
    }

    @Override
    public void requestCompleted(Request request) {
        // Only the widget configuration response is handled; any other method is ignored.
        if (request.getMethod() == HomeTabConfigurationDescriptor.GET_WIDGETS_CONFIGURATION_USER) {
            if (request.checkError()) {
                // On error the previous configuration stays in place.
                log.error("Could not receive widget configuration", request.getError());
            } else {
                widgetsConfiguration = request.getResult();
                fireWidgetConfigurationUpdate();
            }
        }
    }

    private void fireWidgetConfigurationUpdate() {
        agents.forEach(agent -> {
            // Agents of other types are skipped.
            if (agent instanceof WidgetAgent) {
                ((WidgetAgent) agent).widgetsConfigurationReceived();
            }
        });
    }

    boolean isWidgetEnabled(WidgetKey widgetKey) {
        return widgetsConfiguration.isEnabled(widgetKey);
    }

    @Override
    public void messageReceived(MessageBase message) {
        if (message instanceof WidgetConfigurationMessage) {
            WidgetConfigurationMessage configurationMessage = (WidgetConfigurationMessage) message;
            // A message without a configuration is ignored and the current one is kept.
            if (configurationMessage.getConfiguration() != null) {
                widgetsConfiguration = configurationMessage.getConfiguration();
                fireWidgetConfigurationUpdate();
            }
        }
    }

    public void propertyFired(PropertyKey<?> key) {
        if (key == UserPassportProperty.KEY) {
            if (UserPassportProperty.KEY.getValue(cd).isAllowed(FeaturePermission.SHOW_HOMESCREEN_TAB)) {
                requestWidgetsConfiguration();
            } else {
                // Without the permission, agents are told to read an empty configuration instead
                // of the last server one.
                widgetsConfiguration = new WidgetsConfiguration();
                fireWidgetConfigurationUpdate();
            }
        }
    }

    /**
     * The descriptor passed in goes to the getter, not the central's own field, which this
     * parameter hides.
     */
    public boolean isTraderTVPermitted(ContextDescriptor cd) {
        return traderTvPermittedGetter.apply(cd);
    }
}
