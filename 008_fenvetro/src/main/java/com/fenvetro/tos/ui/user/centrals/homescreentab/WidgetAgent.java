/*
 * Connects a widget to the HomeScreenTabCentral of its context. It answers whether a widget key is
 * enabled and passes configuration-change notices to an optional listener.
 */
package com.fenvetro.tos.ui.user.centrals.homescreentab;

import com.fenvetro.tos.newsfeed.WidgetKey;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WidgetAgent extends BaseAgent<HomeScreenTabCentral> {

    private final Listener listener;

    public WidgetAgent(@NotNull ContextDescriptor cd, @Nullable Listener listener) {
        super(cd, HomeScreenTabCentral.KEY);
        this.listener = listener;
    }

    /**
     * Returns false while no central is bound. The VIDEO widget also needs isTraderTVPermitted for
     * this context.
     */
    public boolean isWidgetEnabled(WidgetKey widgetKey) {
        return central != null && (central.isWidgetEnabled(widgetKey) &&
                (widgetKey != WidgetKey.VIDEO || central.isTraderTVPermitted(cd)));
    }

    /**
     * Does nothing when the listener is null.
     */
    void widgetsConfigurationReceived() {
        if (listener != null) {
            listener.configurationChanged();
        }
    }

    public interface Listener {

        void configurationChanged();
    }
}
