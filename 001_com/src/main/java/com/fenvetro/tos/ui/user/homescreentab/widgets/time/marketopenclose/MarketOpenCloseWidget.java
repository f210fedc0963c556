/*
 * Builds the market open/close home-screen widget from an ExchangePanel as content and a
 * PreferencePanel as the settings view, both inherited through ConfigurableWidget. The constructor
 * wires an ExchangeListModel to both panels, hands the shared plus button to the content, then
 * pulls the exchange list from the agent. The agent calls processUpdateExchanges again when
 * exchanges change. Apply and cancel move the selection between the preference panel and the
 * model, and configuration storage is delegated to the model.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.time.marketopenclose;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.homescreentab.ExchangeSummary;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomButton;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.validator.ValidationListener;
import com.fenvetro.tos.ui.user.centrals.homescreentab.HomeScreenWidgetsAgent;
import com.fenvetro.tos.ui.user.centrals.homescreentab.HomeScreenWidgetsCentral;
import com.fenvetro.tos.ui.user.centrals.homescreentab.HomeScreenWidgetsListener;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.homescreentab.widgets.ConfigurableWidget;
import com.fenvetro.tos.ui.user.homescreentab.widgets.WidgetUtils;

import java.awt.event.ActionListener;
import java.util.List;

public class MarketOpenCloseWidget extends ConfigurableWidget<ExchangePanel, PreferencePanel> implements
    HomeScreenWidgetsListener {
    /**
     * Created in a field initializer, so it uses the context descriptor already set up by the
     * superclass constructor.
     */
    private final HomeScreenWidgetsAgent agent = new HomeScreenWidgetsAgent(getContextDescriptor());
    private final ExchangeListModel model;
    private CustomButton plusButton;
    private ResourceGetter<ButtonColorScheme> defaultPlusButtonGetter;

    public MarketOpenCloseWidget(ContextDescriptor parentCd, String guiName, ActionListener listener) {
        super(parentCd, guiName, listener);
        agent.setListener(this);
        model = new ExchangeListModel(getContextDescriptor());
        // Both panels must be attached before processUpdateExchanges, because setting the list
        // updates them.
        model.setExchangePanel(widgetContent);
        model.setPreferencePanel(preferencesContent);
        plusButton = WidgetUtils.PLUS_BUTTON_KEY.getValue(parentCd);
        // The original colour getter is saved because ExchangePanel recolors the shared button by
        // state; dispose restores it.
        defaultPlusButtonGetter = plusButton.getColorSchemeGetter();
        widgetContent.setPlusButton(plusButton);
        // Initial pull; if the agent returns the stale marker nothing is set, and the later
        // listener callback supplies the list.
        processUpdateExchanges();
    }

    @Override
    public void dispose() {
        // The countdown is stopped before the button colours are restored and the widget is
        // disposed.
        widgetContent.stopTimer();
        plusButton.setColorSchemeGetter(defaultPlusButtonGetter);
        super.dispose();
    }

    @Override
    protected ExchangePanel createWidgetContentView() {
        return UIName.set(new ExchangePanel(), "MarketOpenCloseWidget.1");
    }

    @Override
    protected PreferencePanel createPreferencesContentView(ValidationListener validationListener) {
        return UIName.set(new PreferencePanel(), "MarketOpenCloseWidget.2");
    }

    @Override
    protected void cancelChanges() {
        // Discards an edit by reselecting the model's current exchange.
        preferencesContent.setSelected(model.getCurrentExchange());
    }

    @Override
    protected void applyChanges() {
        // The model resolves the selection by id and recomputes the display.
        model.setCurrentExchange(preferencesContent.getSelected());
    }

    @Override
    public void processUpdateExchanges() {
        List<ExchangeSummary> exchangeList = agent.getAllExchanges();
        if (exchangeList != HomeScreenWidgetsCentral.UNKNOWN_OR_STALE_EXCHANGELIST) {
            model.setExchangeList(exchangeList);
        }
    }

    @Override
    public void loadConfiguration(Preferences node) {
        model.loadConfiguration(node);
    }

    @Override
    public void storeConfiguration(Preferences node) {
        model.storeConfiguration(node);
    }
}
