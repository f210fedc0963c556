package com.fenvetro.tos.ui.user.prefs.impl.preferences;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.prefs.PreferenceManager;
import com.fenvetro.tos.ui.user.prefs.PreferencesPanelLayoutFillHelper;
import com.fenvetro.tos.ui.user.prefs.impl.selectors.PropertySelector;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * The {@code PropertyKeyManger} is used to work with {@link PropertyKey PropertyKey's}.
 * This class uses a preference selector, which contains the values for the {@link PropertyKey},
 * and compares it with the current value for the given context.
 *
 */
public class PropertyKeyManger<T> implements PreferenceManager {
    @NotNull
    private final PropertyKey<T> key;
    @NotNull
    private final ContextDescriptor cd;
    @NotNull
    private final PropertySelector<T> selector;

    /**
     * Wraps one {@code key} with one {@code selector}.
     * Reads the current value of the {@code key} for the {@code cd}
     * and sets it in the {@code selector}.
     *
     * @param cd       the {@link ContextDescriptor} of the current trader
     * @param key      the {@link PropertyKey} for wrapping
     * @param selector the selector to interact with the key
     */
    public PropertyKeyManger(@NotNull ContextDescriptor cd, @NotNull PropertyKey<T> key,
                             @NotNull PropertySelector<T> selector) {
        this.key = key;
        this.cd = cd;
        this.selector = selector;
        // Seeds the selector from the stored value, so a new manager reports no change as long as
        // the selector can show that value.
        selector.setSelectedItem(key.getValue(cd));
    }

    /**
     * @return {@code true} if the value in the selector differs from the current value
     * of the {@code key} for the {@code cd}, {@code false} otherwise.
     */
    @Override
    public boolean hasChanged() {
        // Objects.equals accepts null on either side, and the key is read afresh on each call, so
        // a value stored elsewhere meanwhile also counts as a change.
        return !Objects.equals(key.getValue(cd), selector.getSelectedItem());
    }

    @Override
    public void savePreference() {
        // Writes the selector's value with no hasChanged() check, even when it is equal to the
        // stored value or null.
        key.setValue(cd, selector.getSelectedItem());
    }

    @Override
    public void addControlsToPanel(PreferencesPanelLayoutFillHelper fillHelper) {
        selector.addControlsToPanel(fillHelper);
    }
}
