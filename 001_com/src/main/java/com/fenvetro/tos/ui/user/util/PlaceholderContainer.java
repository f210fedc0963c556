package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.placeholder.tos.TosPlaceholderComponent;
import com.fenvetro.tos.ui.controls.placeholder.tos.TosPlaceholderStatusKeyUtil;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.awt.CardLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * State-based panel component intended to have nicer placeholder messages while app is waiting for some users action.
 * Panel can show 3 states:
 * <ul>
 *     <li>{@code empty}, when nothing except placeholder is shown;</li>
 *     <li>{@code waiting for data}, when app waits for some input from user;</li>
 *     <li>{@code data}, when app has some data to show;</li>
 * </ul>
 * Main use case is adding to a panel one or more components with data by specifying unique component id
 * and choosing which state to show. The panel shows an information placeholder
 * if there isn't any data to show.
 */
public class PlaceholderContainer extends JPanel {
    private static final String WAITING_FOR_DATA_MESSAGE = LocalizerHook.getString_u("userbase.util.PlaceholderContainer.WaitingForDataMessage",
            "Waiting for data");
    /**
     * Card name reserved for the placeholder component. A data component added under the same id
     * would share its card name.
     */
    private static final String PLACEHOLDER_ID = "";

    private final ContextDescriptor cd;
    private final String emptyMessage;
    private final CardLayout cardLayout;

    private String shownComponentId;
    private State state;

    public PlaceholderContainer(ContextDescriptor parentCd, String emptyMessage) {
        // The CardLayout is installed below, after the context descriptor exists and the
        // placeholder status is bound to it.
        super(null);
        cd = new ContextDescriptor(parentCd);
        this.emptyMessage = emptyMessage;

        TosPlaceholderStatusKeyUtil.bind(cd, true);
        cardLayout = new CardLayout();
        setLayout(cardLayout);
        addDataComponent(PLACEHOLDER_ID, UIName.set(new TosPlaceholderComponent(cd, true), "PlaceholderContainer.1"));
        // state is still null here, so this call always runs and sets the empty text instead of
        // returning early.
        showEmpty();
    }

    public void showEmpty() {
        if (state == State.EMPTY) return;

        TosPlaceholderStatusKeyUtil.setText(cd, emptyMessage);
        TosPlaceholderStatusKeyUtil.stopAnimation(cd);
        showComponent(PLACEHOLDER_ID);
        state = State.EMPTY;
    }

    public void showWaitingForData() {
        if (state == State.WAITING_FOR_DATA) return;

        TosPlaceholderStatusKeyUtil.setText(cd, WAITING_FOR_DATA_MESSAGE);
        TosPlaceholderStatusKeyUtil.startAnimation(cd);
        showComponent(PLACEHOLDER_ID);
        state = State.WAITING_FOR_DATA;
    }

    public void addDataComponent(String componentId, JComponent dataComponent) {
        if (dataComponent == null)
            throw new IllegalArgumentException("Data component is null");
        if (componentId == null)
            throw new IllegalArgumentException("Component id is null");

        // componentId becomes the CardLayout card name that showData looks up later.
        add(dataComponent, componentId);
    }

    public void showData(String componentId) {
        if (componentId == null)
            throw new IllegalArgumentException("Component id is null");
        // Returns early only if the same data card is already shown. Coming from a placeholder
        // state always clears the text and stops the animation.
        if (state == State.DATA && componentId.equals(shownComponentId)) return;

        TosPlaceholderStatusKeyUtil.clearText(cd);
        TosPlaceholderStatusKeyUtil.stopAnimation(cd);
        showComponent(componentId);
        state = State.DATA;
    }

    private void showComponent(String componentId) {
        // Both placeholder states share one card, so switching between them changes only the text
        // and animation. shownComponentId starts null, so the first call always shows a card.
        if (componentId.equals(shownComponentId)) return;

        shownComponentId = componentId;
        cardLayout.show(this, shownComponentId);
    }

    private enum State {
        EMPTY, WAITING_FOR_DATA, DATA
    }
}
