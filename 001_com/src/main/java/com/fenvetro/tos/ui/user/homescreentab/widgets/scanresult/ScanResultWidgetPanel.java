/*
 * Shows a scan-result widget as four stacked cards (start, big-number result, empty result, error)
 * and switches among them as context properties change. The constructor builds the widget model
 * and a multi-number model on top of it, adds all four cards, then registers one listener for the
 * STATUS and WATCH_LIST_ID properties. A STATUS change maps the model's status to a card name and
 * shows that card. A WATCH_LIST_ID change asks the model to refresh its scan result.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.scanresult;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.WidgetErrorPanel;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber.BigNumberPanel;

import java.awt.CardLayout;

import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Container panel for layout: start panel, big number panel, empty result panel and error panel
 */
class ScanResultWidgetPanel extends JPanel {

    public static final String COULDNT_LOAD_RESULTS = LocalizerHook.getString_u(
        "userbase.homescreentab.widgets.scanresult.ScanResultWidgetPanel.CouldntLoadResults",
        "Couldn't load scan results");
    public static final String NO_RESULTS = LocalizerHook.getString_u(
        "userbase.homescreentab.widgets.scanresult.ScanResultWidgetPanel.NoResults",
        "<html><center>Scan returned<br> no results</center></html>");
    @NonNls
    private static final Logging log = Logging.getLogging(ScanResultWidgetPanel.class);

    /**
     * Shared by layoutContainer, which adds the cards, and updateLayout, which shows one; card
     * names added there must match the strings returned by getCardName.
     */
    private final CardLayout layout = new CardLayout();
    private final ScanResultWidgetModel model;
    private final ScanResultMultiNumberModel bigNumberModel;
    private final ContextDescriptor cd;

    public ScanResultWidgetPanel(ContextDescriptor cd) {
        this.cd = cd;
        model = new ScanResultWidgetModel(cd);
        // Built on top of model, so model must be created first.
        bigNumberModel = new ScanResultMultiNumberModel(cd, model);
        // Cards are added before the listeners are registered, so a fired property can find the
        // card it asks for.
        layoutContainer();
        cd.addAndFireListener(ScanResultWidgetModel.STATUS, this::propertyFired);
        cd.addAndFireListener(ScanResultWidgetModel.WATCH_LIST_ID, this::propertyFired);
    }

    @SuppressWarnings("UnusedDeclaration")
    public ScanResultWidgetModel getModel() {
        return model;
    }

    /**
     * Keys are compared by identity against the two registered constants; any other key is
     * ignored.
     */
    private void propertyFired(PropertyKey<?> key) {
        if (key == ScanResultWidgetModel.STATUS) {
            log.debug("Fired STATUS property: value=" + key.getValue(cd));
            updateLayout();
        } else if (key == ScanResultWidgetModel.WATCH_LIST_ID) {
            log.debug("Fired WATCH_LIST_ID property: value=" + key.getValue(cd));
            // A changed watch list id makes the model reload its result rather than switching
            // cards directly.
            updateResultView();
        }
    }

    /**
     * The second argument of each add is the card name that CardLayout.show looks up.
     */
    private void layoutContainer() {
        ScanResultBigNumberRendererFactory rendererFactory = new ScanResultBigNumberRendererFactory(cd);
        setLayout(layout);
        add(UIName.set(new ScanResultStartPanel(cd, model), "ScanResultWidgetPanel.1"), "start");
        add(UIName.set(new BigNumberPanel<>(bigNumberModel, rendererFactory), "ScanResultWidgetPanel.4"), "result");
        add(UIName.set(new ScanEmptyResultPanel(cd, model, NO_RESULTS), "ScanResultWidgetPanel.3"), "empty");
        add(UIName.set(new WidgetErrorPanel(COULDNT_LOAD_RESULTS), "ScanResultWidgetPanel.2"), "error");
    }

    private void updateLayout() {
        String card = getCardName(model.getStatus());
        layout.show(this, card);
    }

    private void updateResultView() {
        model.updateScanResult();
    }

    /**
     * Maps each status to its card, e.g. EMPTY_RESULT gives "empty"; an unlisted status is logged
     * as an error and falls back to the start card.
     */
    @NotNull
    private static String getCardName(@NotNull ScanResultWidgetModel.Status status) {
        switch (status) {
            case INITIAL:      return "start";
            case RESULT:       return "result";
            case EMPTY_RESULT: return "empty";
            case ERROR:        return "error";
            default: log.error("Unexpected status: " + status); return "start";
        }
    }
}
