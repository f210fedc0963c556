package com.fenvetro.tos.ui.user.fundamentals;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.util.Exportable;

import java.util.Optional;

import javax.swing.JComponent;

/**
 * State of Fundamentals tab.
 */
interface FundamentalsState {
    /**
     * Called by the layout's switchable panel to build this state's view.
     */
    JComponent createView(ContextDescriptor cd);
    /**
     * Called when the state becomes current, after the previous state's cleanup and before
     * setSymbol.
     */
    void prepare();
    void cleanup();
    /**
     * May receive null when no symbol is set.
     */
    void setSymbol(String symbol);

    // ---------------- configuration ----------------
    // to handle "reset" from "Menu" button on sheet

    void reset();
    // whether the customization button is shown for this state
    boolean hasConfigPanel();

    /**
     * Create panel with configuration controls
     * @return the panel / popup to insert under configure button, may be empty
     */
    Optional<JComponent> createConfigPanel(JComponent customizationButton);

    Optional<Exportable> getExportable();

    // ---------------- "file" configuration ----------------

    void loadConfiguration(Preferences config);
    void storeConfiguration(Preferences config);

}
