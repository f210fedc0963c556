/*
 * Provides a two-button toggle strip, forecasts and description, used as a section title to switch
 * between the two parts of InfoPanel. Clicks become setActiveButton calls. These keep a flag for
 * whether the first button is chosen and notify registered action listeners only when that flag
 * changes. The description button's text follows the model's overview type.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.whatdrivesstock;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatToggleButton;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.InnerStaticSection;
import com.fenvetro.tos.ui.user.trefis.model.TrefisModel;
import com.fenvetro.tos.ui.user.util.DefaultTitlePanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;

class TabbedPanel extends InnerStaticSection {

    private final FlatToggleButton divisionForecastButton;
    private final FlatToggleButton descriptionButton;
    /**
     * Copy-on-write list, so a listener may add or remove listeners while an event is being fired
     * without disturbing the iteration.
     */
    private final List<ActionListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Starts false even though the forecasts button is selected below; the owner calls
     * setActiveButton(true) to bring the two in line and fire the first event.
     */
    private boolean firstButtonSelected;

    TabbedPanel(TrefisModel trefisModel) {
        divisionForecastButton =
                UIName.set(new FlatToggleButton(InfoPanel.TITLE_FORECASTS_FOR_DIVISION), "TabbedPanel.1");
        descriptionButton =
                UIName.set(new FlatToggleButton(InfoPanel.TITLE_DESCRIPTION_FOR_DIVISION), "TabbedPanel.3");
        JPanel content = UIName.set(new DefaultTitlePanel(new JComponent[]{divisionForecastButton, descriptionButton},
                null, true), "TabbedPanel.2");
        // One listener serves both buttons; the event source decides whether the first button is
        // now active.
        ActionListener mouseListener =
                (ActionEvent e) -> setActiveButton(e.getSource() == divisionForecastButton);
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(divisionForecastButton);
        buttonGroup.add(descriptionButton);
        divisionForecastButton.setSelected(true);
        divisionForecastButton.addActionListener(mouseListener);
        descriptionButton.addActionListener(mouseListener);
        setTitle(content);

        trefisModel.addOverviewLinkListener(new WDTSTitleChangerOverviewLinkListener(descriptionButton));
    }

    boolean isFirstButtonSelected() {
        return firstButtonSelected;
    }

    /**
     * A call with the current value is ignored, so clicking the already active button fires
     * nothing.
     */
    void setActiveButton(boolean first) {
        if (firstButtonSelected == first)
            return;
        firstButtonSelected = first;
        fireActionListeners();
    }

    public void addActionListener(ActionListener listener) {
        listeners.add(listener);
    }

    public void removeActionListener(ActionListener listener) {
        listeners.remove(listener);
    }

    public void fireActionListeners() {
        for (ActionListener listener : listeners) {
            // Listeners get a null event and must call isFirstButtonSelected to learn the state.
            listener.actionPerformed(null);
        }
    }
}
