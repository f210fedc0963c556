/*
 * Validates a symbol typed for a book map and reports the outcome to registered listeners. A
 * symbol must parse as a single component of weight 1. It is then looked up through an
 * InstrumentAgent; if the instrument is not known yet, the lookup is parked in a pending consumer
 * and finished from onInstrumentEvent. The resolved instrument is judged by type, quote-source
 * permission and the demo-symbol list. errorState records whether the last outcome was a failure,
 * and getCheckedSymbol hides the symbol while it is set. Symbol and group live on a child context
 * descriptor, which is also what configuration is stored from and restored to.
 */
package com.fenvetro.tos.ui.user.bookmap.model;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.bookmap.utils.BookMapLogging;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEvent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEventType;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentListener;
import com.fenvetro.tos.ui.user.config.Configurable;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.oeditor.SymbolOrderActionItem;
import com.fenvetro.tos.ui.user.pcontext.SymbolGroupProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.util.ClientInstrumentUtil;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelector;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelectorState;
import com.fenvetro.tos.util.CompositeSymbol;
import com.dxfeed.ipf.InstrumentProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Acts both as the agent's InstrumentListener and as Configurable, so one object owns symbol
 * lookup, validation state and persistence for its descriptor.
 */
@NonNls
public class BookMapSymbolSelectorModel implements InstrumentListener, Configurable {

    private static final BookMapLogging log = new BookMapLogging(BookMapSymbolSelectorModel.class);

    /**
     * Types accepted directly. PRODUCT is handled separately through its reference symbol, and
     * every other type is reported as invalid.
     */
    private static final Set<InstrumentType> VALID_TYPES = EnumSet.of(InstrumentType.STOCK,
        InstrumentType.ETF, InstrumentType.FUTURE);

    private final ContextDescriptor cd;
    private final InstrumentAgent agent;
    /**
     * Evaluated against cd on every call rather than cached, so the answer can change between
     * checks.
     */
    private final Function<ContextDescriptor, Boolean> allSymbolsAllowed;

    /**
     * A set, so adding the same listener twice has no effect; the order of notification is not
     * defined.
     */
    private final Set<Listener> listeners = new HashSet<>();
    /**
     * Symbols taken from the last setDemoProfiles call. When not all symbols are allowed, an
     * instrument is available only if its symbol or product symbol is listed here.
     */
    private final List<String> demoSymbols = new ArrayList<>();

    /**
     * Set by every failed check and by subscriptionsExceeded. Only a fully valid instrument in
     * checkInstrument clears it again.
     */
    private boolean errorState;

    /**
     * Last symbol passed to verifySymbol, compared on the next call to detect an unchanged symbol.
     */
    @Nullable
    private String verifiedSymbol;
    /**
     * At most one lookup is pending. A newer resolveSymbol replaces it, so callbacks for an older
     * symbol are dropped.
     */
    @Nullable
    private SymbolConsumer consumer;

    //----------------------------------- constructors -----------------------------------

    public BookMapSymbolSelectorModel(@NotNull ContextDescriptor parentCd) {
        this(parentCd, BookMapModel::isAllSymbolsAllowed);
    }

    /**
     * Takes the all-symbols predicate as a parameter. The child descriptor binds symbol and group
     * before the agent is built on it, and the agent reports to this object.
     */
    BookMapSymbolSelectorModel(@NotNull ContextDescriptor parentCd, @NotNull Function<ContextDescriptor, Boolean> allSymbolsAllowed) {
        cd = new ContextDescriptor(parentCd);
        cd.bind(SymbolProperty.KEY);
        cd.bind(SymbolGroupProperty.KEY);
        agent = new InstrumentAgent(cd);
        agent.setListener(this);
        this.allSymbolsAllowed = allSymbolsAllowed;

        registerActions();
    }

    //----------------------------------- public methods -----------------------------------

    @NotNull
    public ContextDescriptor getContextDescriptor() {
        return cd;
    }

    public void addListener(@NotNull Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(@NotNull Listener listener) {
        listeners.remove(listener);
    }

    public boolean isAllSymbolsAllowed() {
        return allSymbolsAllowed.apply(cd);
    }

    /**
     * After this, getCheckedSymbol returns null until a later check finds a valid, available
     * instrument.
     */
    public void subscriptionsExceeded() {
        errorState = true;
        listeners.forEach(Listener::subscriptionsExceeded);
    }

    /**
     * Does nothing when no lookup is pending. An unknown-symbol error only counts if it lists the
     * pending symbol. Any other event retries the lookup. The consumer is cleared before resolved
     * runs, because the callback can start a new lookup (a PRODUCT's reference symbol) that must
     * not be wiped afterwards.
     */
    @Override
    public void onInstrumentEvent(InstrumentEvent e) {
        if (consumer == null) {
            return;
        }

        if (e.getType() == InstrumentEventType.UNKNOWN_SYMBOL_ERROR) {
            if (e.getSymbols().contains(consumer.getSymbol())) {
                log.debug(this, "onInstrumentEvent not found " + consumer.getSymbol());
                consumer.symbolNotFound();
                consumer = null;
            }
        } else {
            Instrument instrument = getInstrument(consumer.getSymbol());
            if (instrument != null) {
                SymbolConsumer resolvedConsumer = consumer;
                consumer = null;
                resolvedConsumer.resolved(instrument);
            }
        }
    }

    //----------------------------------- Configurable -----------------------------------

    @Override
    public void loadConfiguration(@NotNull Preferences node) {
        SymbolSelector.restoreSymbolAndGroup(cd, node);
    }

    @Override
    public void storeConfiguration(@NotNull Preferences node) {
        SymbolSelector.storeSymbolAndGroup(cd, node);
    }

    //----------------------------------- Symbol Selector part -----------------------------------

    @Nullable
    public String getSymbol() {
        return SymbolProperty.KEY.getValue(cd);
    }

    @Nullable
    public String getCheckedSymbol() {
        // Null while errorState is set, even if a symbol is stored on the descriptor.
        return errorState ? null : getSymbol();
    }

    public void setSymbol(@Nullable String symbol) {
        SymbolProperty.KEY.setValue(cd, symbol);
    }

    @NotNull
    public List<String> getDemoSymbols() {
        return Collections.unmodifiableList(demoSymbols);
    }

    /**
     * Replaces the whole list; the current symbol is not re-checked here. allSymbolsAllowed is
     * fired only when the predicate holds for cd.
     */
    public void setDemoProfiles(@NotNull List<InstrumentProfile> profiles) {
        demoSymbols.clear();
        profiles.forEach(profile -> demoSymbols.add(profile.getSymbol()));
        if (isAllSymbolsAllowed()) {
            listeners.forEach(Listener::allSymbolsAllowed);
        }
    }

    /**
     * A null symbol is ignored without any notification. Composite or unparsable symbols are
     * reported inside checkCompositeSymbol. A known instrument is checked synchronously; otherwise
     * checking waits for an agent event.
     */
    public void checkSymbol(@Nullable String symbol) {
        if (symbol == null || !checkCompositeSymbol(symbol)) {
            return;
        }

        resolveSymbol(symbol,
            this::checkInstrument,
            () -> {
                errorState = true;
                listeners.forEach(Listener::symbolNotFound);
            });
    }

    /**
     * The stored symbol is always updated, but a check runs only on a repeat. For example, a first
     * call with "AAPL" just records it; a second call with "AAPL" while errorState is true and the
     * state is LOADED_SUCCESS runs checkSymbol("AAPL") again.
     */
    public void verifySymbol(@Nullable String symbol, @NotNull Supplier<SymbolSelectorState> stateProvider) {
        boolean equals = Objects.equals(verifiedSymbol, symbol);
        verifiedSymbol = symbol;
        // re-check an unchanged symbol that is in error state to report the error again
        if (equals && errorState && stateProvider.get() == SymbolSelectorState.LOADED_SUCCESS) {
            checkSymbol(symbol);
        }
    }

    /**
     * A null state is ignored. For states other than LOADED_SUCCESS, the state is forwarded
     * unchanged and no check runs.
     */
    public void setData(@Nullable SymbolSelectorState state, @Nullable String symbol) {
        if (state == null) {
            return;
        }
        if (state == SymbolSelectorState.LOADED_SUCCESS) {
            // it will notify listeners
            checkSymbol(symbol);
        } else {
            listeners.forEach(listener -> listener.stateChanged(state));
        }
    }

    /**
     * Pairs ASK with BUY and BID with SELL on this model's descriptor.
     */
    private void registerActions() {
        ActionRegistry.registerAction(cd,
            SymbolActionItem.ASK, SymbolOrderActionItem.BUY);

        ActionRegistry.registerAction(cd,
            SymbolActionItem.BID, SymbolOrderActionItem.SELL);

    }

    //----------------------------------- check methods -----------------------------------

    private boolean checkCompositeSymbol(@NotNull String symbol) {
        // Returns true only for one component with weight 1. A symbol that parses into two
        // components notifies symbolIsInvalid, and a parse failure notifies symbolNotFound. Either
        // way errorState is set. Success does not clear errorState; that is left to
        // checkInstrument.
        try {
            final CompositeSymbol compositeSymbol = CompositeSymbol.parseSymbol(symbol);

            // a plain symbol is a single component with weight 1
            if (compositeSymbol.getComponentCount() == 1 && compositeSymbol.getWeight(0) == 1d) {
                return true;
            }
            log.debug(this, String.format("Symbol %s is treated as composite, showing a balloon", symbol));
            errorState = true;
            listeners.forEach(Listener::symbolIsInvalid);
        } catch (IllegalArgumentException e) {
            log.warn(this, "Cannot parse composite symbol", e);
            errorState = true;
            listeners.forEach(Listener::symbolNotFound);
        }
        return false;
    }

    /**
     * A valid type is checked for quote-source permission before availability, so a symbol that is
     * both denied and unavailable is reported as denied. PRODUCT recurses through checkSymbol on
     * its reference symbol, repeating parsing and lookup, and leaves errorState untouched until
     * that finishes.
     */
    private void checkInstrument(@NotNull Instrument instrument) {
        InstrumentType type = instrument.getType();
        if (type == null) {
            errorState = true;
            listeners.forEach(Listener::symbolIsInvalid);
            log.debug(this, "Type is null for " + instrument);
            return;
        }

        if (VALID_TYPES.contains(type)) {
            if (!isSymbolAllowedByQuoteSource(instrument)) {
                errorState = true;
                listeners.forEach(listener -> listener.symbolIsDenied(type));
                log.debug(this, "Denied: " + instrument);
            } else if (!isInstrumentAvailable(instrument)) {
                errorState = true;
                listeners.forEach(listener -> listener.symbolIsUnavailable(instrument));
                log.debug(this, "Unavailable: " + instrument);
            } else {
                errorState = false;
                listeners.forEach(listener -> listener.symbolIsValid(instrument));
                log.debug(this, "Valid: " + instrument);
            }
        } else if  (type == InstrumentType.PRODUCT) {
            String refSymbol = instrument.getRefSymbol();
            if (refSymbol == null) {
                errorState = true;
                listeners.forEach(Listener::symbolIsInvalid);
                log.debug(this, "Ref symbol is null for " + instrument);
            } else {
                checkSymbol(refSymbol);
            }
        } else {
            errorState = true;
            listeners.forEach(Listener::symbolIsInvalid);
            log.debug(this, "Type is invalid: " + type);
        }
    }

    /**
     * True if all symbols are allowed, or if either the instrument's symbol or its product symbol
     * appears among the demo symbols.
     */
    private boolean isInstrumentAvailable(@NotNull Instrument instrument) {
        return isAllSymbolsAllowed() ||
            demoSymbols.contains(instrument.getSymbol()) ||
            demoSymbols.contains(instrument.getProductSymbol());
    }

    private boolean isSymbolAllowedByQuoteSource(@NotNull Instrument instrument) {
        return ClientInstrumentUtil.isInstrumentAllowedByQuoteSource(cd, instrument);
    }

    /**
     * Either way the previous pending lookup is discarded. The consumer is cleared before
     * onResolve runs, so a lookup started inside the callback survives.
     */
    private void resolveSymbol(@NotNull String symbol,
                               @NotNull Consumer<Instrument> onResolve,
                               @NotNull Runnable onSymbolNotFound) {
        Instrument instrument = getInstrument(symbol);
        if (instrument == null) {
            consumer = new SymbolConsumer(symbol, onResolve, onSymbolNotFound);
        } else {
            consumer = null;
            onResolve.accept(instrument);
        }
    }

    /**
     * Null means the agent does not yet know the symbol. The caller then waits for an instrument
     * event.
     */
    @Nullable
    private Instrument getInstrument(@NotNull String symbol) {
        Instrument instrument = agent.getInstrument(symbol);
        if (instrument == null) {
            log.debug(this, "Instrument is null for " + symbol);
        } else {
            log.debug(this, "Instrument resolved " + instrument);
        }
        return instrument;
    }

    //----------------------------------- inner classes -----------------------------------

    public interface Listener {
        void symbolNotFound();
        void symbolIsInvalid();
        void symbolIsUnavailable(@NotNull Instrument instrument);
        void symbolIsDenied(@NotNull InstrumentType type);
        void symbolIsValid(@NotNull Instrument instrument);
        void allSymbolsAllowed();
        void subscriptionsExceeded();
        void stateChanged(@NotNull SymbolSelectorState state);
    }

    /**
     * No-op defaults, so a listener overrides only the outcomes it needs.
     */
    public interface Adapter extends Listener {
        @Override default void symbolNotFound() {}
        @Override default void symbolIsInvalid() {}
        @Override default void symbolIsUnavailable(@NotNull Instrument instrument) {}
        @Override default void symbolIsDenied(@NotNull InstrumentType type) {}
        @Override default void symbolIsValid(@NotNull Instrument instrument) {}
        @Override default void allSymbolsAllowed() {}
        @Override default void subscriptionsExceeded() {}
        @Override default void stateChanged(@NotNull SymbolSelectorState state) {}
    }

    /**
     * Holds a pending symbol together with the callbacks to run once the agent resolves it or
     * reports it unknown.
     */
    private static final class SymbolConsumer {

        private final String symbol;
        private final Consumer<Instrument> onResolve;
        private final Runnable onSymbolNotFound;

        SymbolConsumer(@NotNull String symbol,
                       @NotNull Consumer<Instrument> onResolve,
                       @NotNull Runnable onSymbolNotFound) {
            this.symbol = symbol;
            this.onResolve = onResolve;
            this.onSymbolNotFound = onSymbolNotFound;
        }

        @NotNull
        String getSymbol() {
            return symbol;
        }

        void resolved(@NotNull Instrument instrument) {
            onResolve.accept(instrument);
        }

        void symbolNotFound() {
            onSymbolNotFound.run();
        }

    }
}
