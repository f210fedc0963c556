/*
 * A monitor panel that places one supplied component in its centre. createDefaultComponent builds
 * an empty-screen component whose text depends on whether the current account is non-tradable, and
 * whose link opens the all-products layout. Configuration and cleanup do nothing, and the
 * positions list is a shared object that ignores every request.
 */
package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.emptystate.EmptyScreenComponent;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.SchwabAccountUtil;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.toslaf.scheme.resourcegetter.TosResourceGetterProvider;
import com.fenvetro.tos.ui.user.util.LayoutType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.function.Predicate;

/**
 * Empty state panel.
 */
public class MonitorLayoutEmptyStatePanel extends MonitorLayoutPanel {

    private static final String TITLE = LocalizerHook.getString_u(
        "usermonitor.pstate.MonitorLayoutEmptyStatePanel.Title",
        "Monitor");

    /**
     * Contains a link that fires the link action set in createDefaultComponent.
     */
    private static final String TEXT = LocalizerHook.getString_u(
        "usermonitor.pstate.MonitorLayoutEmptyStatePanel.Text",
        "<html><body>Manage all your working, filled, and cancelled orders, track<br/>" +
            "and analyze your current positions. The data will be<br/>" +
            "available after you <a href=\"\">place a trade</a>.</body></html>"
    );

    /**
     * Has no link, so non-tradable accounts are not offered a way to place a trade.
     */
    private static final String NON_TRADABLE_TEXT = LocalizerHook.getString_u(
        "usermonitor.pstate.MonitorLayoutEmptyStatePanel.NonTradableText",
        "<html><body>Manage all your working, filled, and cancelled orders, track<br/>" +
            "and analyze your current positions.</body></html>"
    );

    /**
     * Short form that keeps only the place-a-trade link.
     */
    private static final String SIMPLIFIED_TEXT = LocalizerHook.getString_u(
        "usermonitor.pstate.MonitorLayoutEmptyStatePanel.SimplifiedText",
        "<html><body>The data will be available after you <a href=\"\">place a trade</a>.</body></html>");

    public MonitorLayoutEmptyStatePanel(Component emptyStateComponent) {
        super(new BorderLayout());
        add(emptyStateComponent, BorderLayout.CENTER);
    }

    public static Component createDefaultComponent(ContextDescriptor cd) {
        // Evaluated once when the component is built; a later account change does not switch the
        // text.
        boolean isNonTradable = SchwabAccountUtil.isCurrentAccountNonTradableOrSOMS(cd);
        // Non-tradable accounts get the same text for both the full and the simplified forms.
        return new EmptyScreenComponent.Builder()
            .setHtmlText(isNonTradable ? NON_TRADABLE_TEXT : TEXT)
            .setSimplifiedHtmlText(isNonTradable ? NON_TRADABLE_TEXT : SIMPLIFIED_TEXT)
            .setTitle(TITLE)
            .setIcon(TosResourceGetterProvider.SVG.get("empty_orders", true))
            .setLinkAction(e -> openAllProducts(cd))
            .build();
    }

    private static void openAllProducts(ContextDescriptor cd) {
        // Opens the all-products layout through its registered action key, with no extra argument.
        ActionRegistry.executeAction(cd, LayoutType.ALL_PRODUCTS.getActionKey(), null);
    }

    @Override
    public void cleanup() { }

    @Override
    public void configure(Preferences node) { }

    @Override
    public PositionListCommons getPositionsList() {
        // One shared instance, because it holds no state.
        return EmptyPositionList.INSTANCE;
    }

    /**
     * Every method is empty, so selection and drop-down expansion requests are silently ignored.
     */
    private static class EmptyPositionList implements PositionListCommons {

        public static final EmptyPositionList INSTANCE = new EmptyPositionList();

        @Override
        public void selectEntities(Predicate<BalanceEntity> selector) { }

        @Override
        public void setExpandedDropDownFor(String symbol, boolean makeExpand) { }
    }
}
