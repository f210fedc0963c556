/*
 * Keeps one process-wide list of the most recently used non-option symbols, capped at twenty and
 * ordered oldest first, and persists it as a comma-separated preference. init must run before
 * getInstance, and later init calls keep the first context. Each update resubscribes the
 * instrument agent to the whole list, and unknown-symbol errors from that agent remove symbols
 * from the list. getSymbols exposes a map whose descriptions are always empty strings.
 */
package com.fenvetro.tos.ui.user.util.sselector;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEvent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEventType;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentListener;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.util.SymbolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;

public class MRUSymbolProvider implements InstrumentListener, ConfigurableLayout, SymbolProvider {

    /**
     * Preference key MRU_SYMBOLS, whose value is the symbol list joined with commas.
     */
    private static final Node<List<String>> NODE = Node.list(Node.ofString("MRU_SYMBOLS"), ",");

    private static final int MAX_MRU_SIZE = 20;

    /**
     * Set once by init; getInstance throws until then.
     */
    private static MRUSymbolProvider instance;
    private final InstrumentAgent instrument_agent;

    public static void init(ContextDescriptor cd) {
        if (instance == null) {
            instance = new MRUSymbolProvider(cd);
        }
    }

    public static MRUSymbolProvider getInstance() {
        if (instance == null) {
            throw new IllegalStateException("not yet init");
        }
        return instance;
    }

    private final List<String> mru_list = new ArrayList<>();
    /**
     * Holds the same symbols as mru_list, each with an empty description; both must be changed
     * together.
     */
    private final Map<String, String> mru_map = new HashMap<>();

    private MRUSymbolProvider(ContextDescriptor cd) {
        instrument_agent = new InstrumentAgent(cd);
        instrument_agent.setListener(this);
    }

    public void updateMRUList(String symbol) {
        if (symbol == null || symbol.isEmpty() || SymbolUtil.isOptionSymbol(symbol)) {
            return;
        }
        // Removing and then appending moves a repeated symbol to the newest end without a
        // duplicate, so using A on [A, B, C] gives [B, C, A].
        mru_list.remove(symbol);
        mru_list.add(symbol);
        mru_map.put(symbol, "");
        // Each call adds at most one symbol, so one eviction is enough; the 21st symbol pushes out
        // index 0, the oldest.
        if (mru_list.size() > MAX_MRU_SIZE) {
            mru_map.remove(mru_list.remove(0));
        }
        instrument_agent.setSubscription(new HashSet<>(mru_list));
    }

    @Override
    public Map<String, String> getSymbols() {
        // Returns the internal map itself, so callers see later changes.
        return mru_map;
    }

    @Override
    public void onInstrumentEvent(InstrumentEvent e) {
        if (e.getType() == InstrumentEventType.UNKNOWN_SYMBOL_ERROR) {
            // The subscription is not reset here; the next updateMRUList resubscribes without the
            // removed symbols.
            mru_list.removeAll(e.getSymbols());
            mru_map.keySet().removeAll(e.getSymbols());
        }
    }

    @Override
    public void configure(Preferences node) {
        loadConfiguration(node);
    }

    
    public void loadConfiguration(Preferences prefs) {
        // Each stored symbol is replayed through updateMRUList, so order is kept, options and
        // empty entries are skipped, the cap applies, and entries already present are merged
        // rather than cleared.
        prefs.get(NODE).forEach(this::updateMRUList);
    }

    @Override
    public void storeConfiguration(Preferences preferences) {
        // Stored oldest first, matching the order loadConfiguration replays them.
        preferences.put(NODE, mru_list);
    }

    @NonNls
    @Override
    public String getLayoutName() {
        return "MRUSymbolProvider";
    }
}
