/*
 * Supplies the symbols of one subscribed watch list, paired with instrument descriptions; the list
 * id must be in a fixed set that the constructor checks. initAgents must run after construction to
 * create both agents and subscribe to wlId. Each watch-list result rebuilds the symbol map,
 * subscribes to instruments not yet known and fires the listener. Later instrument events fill in
 * or update descriptions and fire only if one changed. If the list was deleted, the class records
 * a fallback list id instead of rebuilding.
 */
package com.fenvetro.tos.ui.user.util.slookup;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEvent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEventType;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentListener;
import com.fenvetro.tos.ui.user.centrals.watchlists.WatchListAgent;
import com.fenvetro.tos.ui.user.centrals.watchlists.WatchListListener;
import com.fenvetro.tos.ui.user.tface.WatchListGadget;
import com.fenvetro.tos.util.WatchListUtil;

import java.util.HashMap;
import java.util.HashSet;

public class WatchListRequester extends SymbolLookupRequester
    implements InstrumentListener, WatchListListener
{
    private InstrumentAgent instrument_agent;

    protected WatchListAgent wl_agent;

    /**
     * wlId is the list subscribed in initAgents; watchListId only records the fallback chosen
     * after a deletion and is not used to resubscribe here.
     */
    private int wlId;

    protected int watchListId = 0;

    WatchListRequester(int wlId) {
        this.wlId = wlId;
        // Any id outside the allowed set makes construction fail at once with
        // IllegalStateException.
        checkWlId();
    }

    void initAgents(ContextDescriptor cd) {
        instrument_agent = new InstrumentAgent(cd);
        instrument_agent.setListener(this);

        wl_agent = new WatchListAgent(cd);
        wl_agent.setListener(this);

        wl_agent.setSubscription(wlId);
    }

    protected void checkWlId() {
        // The allowed ids are 10, 11, 14, 15, 0 and the two FX list constants.
        if (wlId != 10 && wlId != 11 && wlId != 14
            && wlId != 15 && wlId != WatchListUtil.ALL_NON_COMMISSION_FX_ID
            && wlId != WatchListUtil.ALL_COMMISSION_FX_ID && wlId != 0)
        {
            throw new IllegalStateException("This method used only for indices and futures.");
        }
    }

    @Override
    public void onInstrumentEvent(InstrumentEvent e) {
        if (e.getType() == InstrumentEventType.ROOT_INSTRUMENT_UPDATE
            || e.getType() == InstrumentEventType.INSTRUMENT_CLASS_UPDATE) {
            boolean shouldFire = false;
            for (String symbol : e.getSymbols()) {
                Instrument instrument = instrument_agent.getInstrument(symbol);
                // Only symbols already in the current map are updated; events for other symbols
                // are ignored.
                if (instrument != null && symbols.keySet().contains(symbol)) {
                    String description = symbols.get(symbol);
                    String new_description = instrument.getDescription();
                    // A symbol stored with an empty description when the map was rebuilt gets its
                    // real description here once instrument data arrives.
                    if (description == null || !description.equals(new_description)) {
                        symbols.put(symbol, new_description);
                        shouldFire = true;
                    }
                }
            }
            if (shouldFire) {
                fire();
            }
        }
    }

    @Override
    public void watchListResultUpdated(boolean createdWatchListIdIsUpdated) {
        // After a deletion, the personal default favorites list is preferred, then the agent's
        // appropriate list, and 0 if neither exists.
        if (wl_agent.isWatchListDeleted()) {
            WatchList watch_list = wl_agent.getPersonalWatchList(WatchListGadget.DEFAULT_FAVORITES_WL_NAME);
            if (watch_list == null) {
                watch_list = wl_agent.getAppropriateWatchList();
            }
            setWatchListId(watch_list != null ? watch_list.getWatchListId() : 0);
        } else {
            // A fresh map replaces the old one, so symbols that left the list disappear and
            // instrument events only touch current members.
            symbols = new HashMap<>();
            HashSet<String> subscrite_to = new HashSet<>();
            for (String symbol : wl_agent.getResult(true).getSymbols()) {
                String description = "";
                Instrument instrument = instrument_agent.getInstrument(symbol);
                if (instrument == null) {
                    // A symbol with no instrument data yet keeps an empty description and is
                    // subscribed, so a later root or class update can fill it in.
                    subscrite_to.add(symbol);
                } else {
                    description = instrument.getDescription();
                }
                // todo: not right description if we do not yet have instrumentdata.
                symbols.put(symbol, description);
            }

            // The subscription call is skipped when every instrument is already known.
            if (!subscrite_to.isEmpty()) {
                instrument_agent.setSubscription(subscrite_to);
            }

            // Fires on every rebuild, even when the contents did not change.
            fire();
        }
    }

    protected void setWatchListId(int watchListId) {
        this.watchListId = watchListId;
    }
}
