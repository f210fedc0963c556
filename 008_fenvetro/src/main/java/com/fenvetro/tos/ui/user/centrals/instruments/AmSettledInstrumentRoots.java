package com.fenvetro.tos.ui.user.centrals.instruments;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.data.SettlementType;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.util.SymbolUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Set of option roots whose options are AM-settled.
 */
public class AmSettledInstrumentRoots {
    private static final PropertyKey<AmSettledInstrumentRoots> KEY = new PropertyKey<>(AmSettledInstrumentRoots.class, false);
    /**
     * Shared instance that get() returns when nothing is bound, and set() stores for null or empty
     * input, so callers never receive null.
     */
    private static final AmSettledInstrumentRoots EMPTY = new AmSettledInstrumentRoots();

    private final Set<String> roots;

    /** default empty instance. */
    private AmSettledInstrumentRoots() {
        roots = Collections.emptySet();
    }

    /**
     * initialize a new instance with given roots
     *
     * @param roots the AM-settled option roots
     */
    private AmSettledInstrumentRoots(@NotNull Collection<String> roots) {
        // Copies the roots so later changes to the caller's collection do not change lookups.
        this.roots = new HashSet<>(roots);
    }

    /**
     * bind {@link #KEY} to the context descriptor
     * @param cd the descriptor to bind {@link #KEY} to
     */
    public static void init(@NotNull ContextDescriptor cd) {
        cd.bind(KEY);
    }

    /**
     * lookup the instance of AmSettledInstrumentRoots
     * @param cd the context descriptor to look up {@link #KEY}.
     * @return instance of AmSettledInstrumentRoots or the default one if null
     */
    @NotNull
    public static AmSettledInstrumentRoots get(@NotNull ContextDescriptor cd) {
        AmSettledInstrumentRoots amSettledInstrumentRoots = KEY.getValue(cd);
        return null != amSettledInstrumentRoots ? amSettledInstrumentRoots : EMPTY;
    }

    /**
     * set the instance with given roots
     * @param cd the descriptor to set to
     * @param roots the AM-settled option roots; null or empty sets the default empty instance
     */
    public static void set(@NotNull ContextDescriptor cd, @Nullable Collection<String> roots) {
        // Null and empty both store EMPTY rather than allocating an instance with no roots.
        if (null == roots || roots.isEmpty())
            KEY.setValue(cd, EMPTY);
        else
            KEY.setValue(cd, new AmSettledInstrumentRoots(roots));
    }


    /**
     * lookup the settlement type of option symbol.
     * @param optionSymbol any option symbol
     * @return AM settlement, if the symbol's root is in this set. Null, otherwise
     */
    @Nullable
    public SettlementType getOptionSettlementType(@NotNull String optionSymbol) {
        // With no roots nothing can match, so the symbol is not parsed at all.
        if (roots.isEmpty())
            return null;

        String optionRoot = SymbolUtil.getOptionRoot(optionSymbol);

        // A symbol whose root cannot be found (null) gets null, the same as a root not in the set.
        if (null != optionRoot && roots.contains(optionRoot)) {
            return SettlementType.AM;
        }

        return null;
    }
}
