/*
 * Home-screen widget that shows a configurable set of buying-power and cash metrics, keeping one
 * list of visible metrics in step between a display panel and a preferences panel. The constructor
 * pushes the kept list into both panels. Applying changes pulls the checked metrics back and
 * redraws the display, while cancelling resets the checkboxes from the kept list. Loading
 * configuration reads the stored selection into the preferences panel and then adopts it. Storing
 * first writes the kept list back into that panel, so unapplied checkbox edits are not saved.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.bpcash;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.validator.ValidationListener;
import com.fenvetro.tos.ui.user.actaccnt.AccountDisplayingRule;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.homescreentab.widgets.ConfigurableWidget;

import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;

public class BPCashAvailableWidget extends ConfigurableWidget<BPCashWidgetPanel, BPCashPreferencesPanel> {
    public static final List<AccountDisplayingRule> DEFAULT_VISIBLE_METRICS =
            Arrays.asList(AccountDisplayingRule.STOCK_BP, AccountDisplayingRule.OPTION_BP,
                    AccountDisplayingRule.CASH_AND_MONEY_MARKET_FUNDS);

    /**
     * The list currently shown. It is replaced only by applyFromPreferences, so it stays at the
     * defaults until changes are applied or configuration is loaded.
     */
    private List<AccountDisplayingRule> visibleMetrics = DEFAULT_VISIBLE_METRICS;

    public BPCashAvailableWidget(ContextDescriptor parentCd, String guiName, ActionListener listener) {
        super(parentCd, guiName, listener);
        // Both calls dereference widgetContent and preferencesContent, so these must already be
        // set by the superclass constructor.
        applyToView();
        applyToPreferences();
    }

    @Override
    protected BPCashPreferencesPanel createPreferencesContentView(ValidationListener validationListener) {
        return UIName.set(new BPCashPreferencesPanel(validationListener), "BPCashAvailableWidget.1");
    }

    @Override
    protected BPCashWidgetPanel createWidgetContentView() {
        return UIName.set(new BPCashWidgetPanel(getContextDescriptor()), "BPCashAvailableWidget.2");
    }

    @Override
    protected void applyChanges() {
        applyFromPreferences();
    }

    @Override
    protected void cancelChanges() {
        applyToPreferences();
    }

    private void applyFromPreferences() {
        visibleMetrics = preferencesContent.getVisibleMetrics();
        applyToView();
    }

    private void applyToView() {
        widgetContent.setMetrics(visibleMetrics);
    }

    private void applyToPreferences() {
        preferencesContent.setVisibleMetrics(visibleMetrics);
    }

    @Override
    public void loadConfiguration(Preferences node) {
        preferencesContent.loadConfiguration(node);
        applyFromPreferences();
    }

    @Override
    public void storeConfiguration(Preferences node) {
        applyToPreferences();
        preferencesContent.storeConfiguration(node);
    }
}
