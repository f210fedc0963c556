/*
 * Gives sections a stored switched-on flag with change listeners and an availability flag
 * recomputed from the subclass's isSectionAvailable. Availability is rechecked when the on-demand
 * mode property changes on the section's descriptor, and after every symbol change. Each recheck
 * and each real switch updates visibility through checkVisibility. available starts false, so a
 * section stays hidden until its first recheck finds it available.
 */
package com.fenvetro.tos.ui.user.fundamentals.section;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public abstract class AbstractSwitchableSectionPanel extends AbstractSectionPanel {
    private boolean switchedOn = true;

    private boolean available;

    private final List<Consumer<SwitchEvent>> switchListeners = new ArrayList<>();

    protected AbstractSwitchableSectionPanel(ContextDescriptor cd, String title) {
        super(cd, title);

        this.cd.addListener(OnDemandModeProperty.KEY, key -> {
            // Only the on-demand mode key triggers a recheck, even if the listener is handed
            // another key.
            if (OnDemandModeProperty.KEY == key) {
                checkAvailability();
            }
        });
    }

    @Override
    public boolean isSwitchable() {
        return true;
    }

    /**
     * Set is component visible or hide.
     */
    @Override
    public void setSwitchedOn(boolean switchedOn) {
        // Setting the current value returns early, so listeners fire only on a real change.
        if (this.switchedOn == switchedOn) {
            return;
        }
        this.switchedOn = switchedOn;
        checkVisibility();
        fireSwitched();
    }

    @Override
    public boolean isSwitchedOn() {
        return switchedOn;
    }

    @Override
    public void addSwitchListener(Consumer<SwitchEvent> listener) {
        switchListeners.add(listener);
    }

    @Override
    public void removeSwitchListener(Consumer<SwitchEvent> listener) {
        switchListeners.remove(listener);
    }

    protected void fireSwitched() {
        SwitchEvent event = new SwitchEvent(this);
        // A new event is created on each fire, and listeners run in the order they were added.
        for (Consumer<SwitchEvent> listener : switchListeners) {
            listener.accept(event);
        }
    }

    @Override
    public boolean isAvailable() {
        return available;
    }

    protected void checkAvailability() {
        available = isSectionAvailable();
        checkVisibility();
    }

    protected abstract boolean isSectionAvailable();

    @Override
    public void setSymbol(String symbol) {
        super.setSymbol(symbol);
        // The superclass stores the symbol and runs symbolChanged first, so isSectionAvailable
        // evaluates the new symbol.
        checkAvailability();
    }
}
