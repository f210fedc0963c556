/*
 * An explanation message that keeps each Charting it has been added to and, when its disabled flag
 * is set, asks each of them to refresh their explanation messages. The flag is saved and loaded
 * under a boolean DISABLED node.
 */
package com.fenvetro.tos.ui.user.techchart;

import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.toschart.facade.Charting;
import com.fenvetro.toschart.facade.message.DefaultExplanationMessage;

import java.util.ArrayList;
import java.util.List;

public class ConfigurableExplanationMessage extends DefaultExplanationMessage {
    private static final Node<Boolean> KEY = Node.ofBoolean("DISABLED");

    private final List<Charting> chartings = new ArrayList<Charting>();

    public ConfigurableExplanationMessage(String message) {
        super(message);
    }

    @Override
    public void setDisabled(boolean disabled) {
        // The flag is set first, so the charts see the new state when they refresh.
        super.setDisabled(disabled);
        for (Charting charting : chartings) {
            charting.getCommands().refreshExplanationMessages();
        }
    }

    /**
     * Adding the same Charting twice lists it twice, so it is refreshed twice on each change.
     */
    public void addMessageToChart(Charting charting) {
        chartings.add(charting);
        charting.getCommands().addExplanationMessage(this);
    }

    public void loadConfiguration(Preferences node) {
        // Loading goes through setDisabled, so every registered chart is refreshed with the
        // restored flag.
        setDisabled(node.get(KEY));
    }

    public void storeConfiguration(Preferences node) {
        node.put(KEY, isDisabled());
    }
}
