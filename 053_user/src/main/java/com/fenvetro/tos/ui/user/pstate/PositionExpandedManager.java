/*
 * Saves and restores which position rows are expanded, per account, through the preferences
 * framework. Each row is keyed as underlying symbol, "@", then account key. Keys of expanded rows
 * are joined with ":" and stored under the account id inside an EXPANDED node. loadConfiguration
 * reads that string back into the expanded set and applies it to the rows from the supplier.
 * loadExpanded can be called again later to reapply the same set to the current rows.
 */
package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.gui.widgets.Expandable;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.config.Configurable;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.config.Preferences;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NonNls;

public class PositionExpandedManager<D extends Expandable> implements Configurable {
    @NonNls
    private static final String EXPANDED_PROPERTY = "EXPANDED";
    private static final String KEY_VAL_SPLITTER_SYMBOL = ":";
    private static final Pattern KEY_VAL_SPLITTER = Pattern.compile(KEY_VAL_SPLITTER_SYMBOL);

    /**
     * Holds the keys from the last load; it is public and mutable, so outside code can change what
     * loadExpanded applies.
     */
    public final Set<String> expanded = new HashSet<>();
    /**
     * Called anew for every pass, because a Java stream can be consumed only once.
     */
    private final Supplier<Stream<D>> positionsSupplier;
    private final Function<D, Position> positionExtractor;
    /**
     * Local copy of the whole EXPANDED node, so entries for other account ids read on load are
     * written back on store next to this account's entry.
     */
    private final Preferences accountExpandedePrederences = new LayoutPreferences();
    private final int accountId;

    public PositionExpandedManager(int accountId, Supplier<Stream<D>> positionsSupplier,
                                   Function<D, Position> positionExtractor) {
        this.accountId = accountId;
        this.positionsSupplier = positionsSupplier;
        this.positionExtractor = positionExtractor;
    }

    public void registerConfiguration(ContextDescriptor cd, String name) {
        ConfigurationPoint.registerUniqChildComponent(cd, this, name);
    }

    @Override
    public void storeConfiguration(Preferences pref) {
        // Only this account's entry is replaced before the whole node is copied out.
        accountExpandedePrederences.put(Integer.toString(accountId), expandedPositions());
        Preferences.Util.copyNodeContent(accountExpandedePrederences, pref.node(EXPANDED_PROPERTY));
    }

    @Override
    public void loadConfiguration(Preferences pref) {
        accountExpandedePrederences.clear();
        Preferences.Util.copyNodeContent(pref.node(EXPANDED_PROPERTY), accountExpandedePrederences);

        // Cleared first so keys from an earlier load do not linger; the stored string is then
        // split on ":" back into keys.
        expanded.clear();
        String expandedPositions = accountExpandedePrederences.get(Integer.toString(accountId), "");
        Collections.addAll(expanded, KEY_VAL_SPLITTER.split(expandedPositions));
        loadExpanded();
    }

    /**
     * Rows whose position cannot be encoded are dropped. For example, expanded rows for AAPL and
     * SPY on one account k give "AAPL@k:SPY@k", with k in the AccountKey's string form.
     */
    private String expandedPositions() {
        // keys of all currently expanded positions
        return positionsSupplier.get()
            .filter(Expandable::isExpanded)
            .map(positionExtractor)
            .map(PositionExpandedManager::encodePosition)
            .filter(Objects::nonNull)
            .collect(Collectors.joining(KEY_VAL_SPLITTER_SYMBOL));
    }

    public void loadExpanded() {
        // Every row is set explicitly, so rows whose key is not in the set are collapsed rather
        // than left alone.
        positionsSupplier.get().forEach(dd -> dd.setExpanded(isExpanded(expanded, dd)));
    }

    /**
     * A position that encodes to null is never contained in the HashSet, so such rows always come
     * out collapsed.
     */
    private boolean isExpanded(Set<String> expanded, D dropdown) {
        return expanded.contains(encodePosition(positionExtractor.apply(dropdown)));
    }

    /**
     * Returns null when the position, its underlying symbol or its account key is missing.
     */
    private static String encodePosition(Position p) {
        if (p == null) {
            return null;
        }
        String symbol = p.getUnderlyingSymbol();
        AccountKey accoundKey = p.getAccountKey();
        if (symbol == null || accoundKey == null) {
            return null;
        }
        return symbol + "@" + accoundKey;
    }

}
