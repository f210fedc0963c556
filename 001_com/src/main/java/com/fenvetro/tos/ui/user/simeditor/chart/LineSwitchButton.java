/*
 * Toolbar button that flips between showing and hiding the line cursor on each click, swaps its
 * icon to match and notifies every registered LineControlListener of the new state. reset returns
 * it to the shown state and notifies listeners even when it was already shown.
 */
package com.fenvetro.tos.ui.user.simeditor.chart;

import com.fenvetro.tos.ui.seahorselaf.controls.button.IconButton;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Toolbar button for switching of the line cursor
 */
public class LineSwitchButton extends IconButton {
    /**
     * Copy-on-write, so a listener added during a notification does not disturb the loop in
     * progress.
     */
    private final List<LineControlListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Starts shown, matching the crosshair-on icon set in the constructor.
     */
    private LineControlState state = LineControlState.BOTH_LINE;

    public LineSwitchButton() {
        super(SeahorseIconsCache.getIcon(IconFontCharacter.CROSSHAIR_ON));

        addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setState(state == LineControlState.NONE_LINE ? LineControlState.BOTH_LINE : LineControlState.NONE_LINE);
            }
        });
    }

    private void setState(LineControlState state) {
        this.state = state;
        setIcon(state == LineControlState.NONE_LINE ? SeahorseIconsCache.getIcon(IconFontCharacter.CROSSHAIR_OFF) : SeahorseIconsCache.getIcon(IconFontCharacter.CROSSHAIR_ON));
        fireStateChanged(state);
    }

    public void reset() {
        setState(LineControlState.BOTH_LINE);
    }

    public void addLineControlListener(LineControlListener listener) {
        this.listeners.add(listener);
    }

    public LineControlState getState() {
        return this.state;
    }

    protected void fireStateChanged(LineControlState newState) {
        for (LineControlListener listener : listeners) {
            listener.stateChanged(newState);
        }
    }
}
