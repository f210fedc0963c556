package com.fenvetro.tos.ui.sharedconfiguration.state;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

import java.awt.CardLayout;
import java.awt.Component;

/**
 * This class represents a panel that can display multiple states.
 */
public class SmallMultiStatePanel extends CustomPanel {
    /**
     * This initializer runs after super(new CardLayout()), so the cast sees that CardLayout. If
     * the layout is replaced later, setState breaks.
     */
    private final CardLayout layout = (CardLayout) getLayout();

    /**
     * Enumeration of possible states.
     */
    public enum State {
        ERROR, PROGRESS
    }

    /**
     * Constructs a SmallMultiStatePanel object with the specified progress and error strings.
     * @param progress The progress string to display
     * @param error The error string to display
     */
    public SmallMultiStatePanel(String progress, String error) {
        super(new CardLayout());
        // Card names are the State enum names. PROGRESS is added first, so CardLayout shows it
        // until setState is called.
        add(UIName.set(new SmallProgressPanel(progress), "SmallMultiStatePanel.1"), State.PROGRESS.name());
        add(UIName.set(new SmallErrorPanel(error), "SmallMultiStatePanel.2"), State.ERROR.name());
    }

    @Override
    public void setColorSchemeGetter(ResourceGetter<? extends ComponentColorScheme> cs) {
        super.setColorSchemeGetter(cs);
        Component[] components = getComponents();
        for(Component c : components) {
            // Every child must be an AbstractStatePanel, or this cast throws ClassCastException.
            // With no children yet, the loop does nothing.
            AbstractStatePanel statePanel = (AbstractStatePanel) c;
            statePanel.setColorSchemeGetter(cs);
        }
    }

    /**
     * Displays the specified state.
     * @param state The state to display
     */
    public void setState(State state) {
        // A null state throws NullPointerException.
        layout.show(this, state.name());
    }

    /**
     * Displays the progress state.
     */
    public void showProgress() {
        setState(State.PROGRESS);
    }

    /**
     * Displays the error state.
     */
    public void showError() {
        setState(State.ERROR);
    }
}
