/*
 * Holds the scanner's scope: a fixed-length array of watch-section references, an optional
 * excluded watch list and the chosen spread, and each setter runs scopeChangedListener after
 * storing its value. The constructor publishes the instance under KEY in the context descriptor
 * and sizes the array from the watch-list model. load copies the sections of a saved
 * WatchListModel into the array, skipping ids whose watch list is missing or deleted, and reports
 * them to the single registered Listener so the panel can show them. For sections whose id
 * WatchListUtil.isCustomCategory accepts, it also subscribes an agent and loads again when that
 * agent's listener fires. checkCircularRef follows formula references outward from the current
 * scope to tell whether a given watch list id is already reachable.
 */
package com.fenvetro.tos.ui.user.scanner;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.qdext.scanner.formula.TosFormulaParser;
import com.fenvetro.tos.qdext.scanner.formula.WatchSectionContainer;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.watchlists.WatchListAgent;
import com.fenvetro.tos.util.TosSpecialList;
import com.fenvetro.tos.util.WatchListModel;
import com.fenvetro.tos.util.WatchListUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * The model describes scanner scope.
 */
public class ScanScopeSelectorPanelModel {

    /**
     * Property key under which the constructor stores this model in its context descriptor, so
     * other code holding the descriptor can look the model up.
     */
    public static final PropertyKey<ScanScopeSelectorPanelModel> KEY =
            new PropertyKey<>(ScanScopeSelectorPanelModel.class);

    @NonNls
    private static final Logging log = Logging.getLogging(ScanScopeSelectorPanelModel.class);

    // length of array is constant, some of items can be null
    private final WatchSectionContainer[] watchSections;

    /**
     * Null until the user picks an exclude list or load finds one; getExcludedWatchLists then
     * returns a one-element list holding null.
     */
    private WatchSectionContainer excludedWatchSection;

    /**
     * Null until setSpread is first called.
     */
    private String spread;

    private final ContextDescriptor cd;

    private final WatchListModel watchListModel;

    private final Runnable scopeChangedListener;

    private final boolean isStockOrOptionHacker;

    private Listener modelListener;

    ScanScopeSelectorPanelModel(@NotNull ContextDescriptor cd, @NotNull WatchListModel watchListModel,
                                @NotNull Runnable scopeChangedListener)
    {
        this.cd = cd;
        this.watchListModel = watchListModel;
        this.scopeChangedListener = scopeChangedListener;
        // The mode is read once here, so later changes to the watch-list model do not switch it.
        this.isStockOrOptionHacker = watchListModel.isStockOrOptionHacker();

        // The key is bound on the descriptor before its value is set.
        this.cd.bind(KEY);
        KEY.setValue(this.cd, this);

        int watchSectionCount = watchListModel.getWatchSections().size();
        // The array length is the section count at construction, while getWatchSectionsCount reads
        // the model on every call.
        this.watchSections = new WatchSectionContainer[watchSectionCount];
    }

    public List<WatchSectionContainer> getWatchSectionContainers() {
        // Copies into a new list so callers can change it without touching the array; empty slots
        // stay as null entries.
        return new ArrayList<>(Arrays.asList(watchSections));
    }

    public void watchListSelectionChanged(int index, int watchListId) {
        // The index must lie within the array; the slot is overwritten with a reference section
        // for the chosen id.
        watchSections[index] = WatchSectionContainer.createWatchListReferenceSection(watchListId);
        this.scopeChangedListener.run();
    }

    public List<WatchSectionContainer> getExcludedWatchLists() {
        if (isStockOrOptionHacker) {
            return Collections.singletonList(excludedWatchSection);
        }
        return Collections.emptyList();
    }

    public void excludedWatchListSelectionChanged(int watchListId) {
        excludedWatchSection = WatchSectionContainer.createWatchListReferenceSection(watchListId);
        this.scopeChangedListener.run();
    }

    public String getSelectedSpread() {
        return spread;
    }

    public void setSpread(String spread) {
        this.spread = spread;
        this.scopeChangedListener.run();
    }

    public boolean isStockOrOptionHacker() {
        return isStockOrOptionHacker;
    }

    public ContextDescriptor getCd() {
        return cd;
    }

    public List<String> getSupportedSpreads() {
        List<String> spreads = watchListModel.getSupportedSpreads();
        if (spreads.isEmpty()) {
            log.debug("Spreads are not supported in this WatchListModel.");
        }
        return spreads;
    }

    public TosSpecialList getInitialWatchList() {
        // A single-option-hacker watch list starts from all optionable symbols; every other type
        // starts from all stocks.
        return (watchListModel.getWatchListType() == WatchList.Type.SINGLE_OPTION_HACKER) ?
                TosSpecialList.ALL_OPTIONABLE :
                TosSpecialList.ALL_STOCKS;
    }

    public int getWatchSectionsCount() {
        return watchListModel.getWatchSections().size();
    }

    /**
     * Only notifies the listener; the stored sections, exclude list and spread are not cleared
     * here.
     */
    public void reset(String spread) {
        this.fireResetEvent(spread);
    }

    /**
     * The sections come from the passed model, whereas doLoad reads the exclude list from this
     * instance's own watchListModel field.
     */
    void load(ContextDescriptor cd, WatchListModel model, WatchListAgent agent, boolean loadingConfiguration) {
        List<WatchSectionContainer> sections = model.getWatchSections();
        if (loadingConfiguration) {
            for (WatchSectionContainer section : sections) {
                // A separate agent is made per custom-category section; its listener reruns doLoad
                // with the passed agent and then sets that agent's subscription to 0.
                WatchListAgent a = new WatchListAgent(cd);
                int id = getSectionId(section);
                if (!WatchListUtil.isCustomCategory(id)) {
                    continue;
                }
                a.setListener(createdWatchListIdIsUpdated -> {
                    doLoad(agent, sections);
                    a.setSubscription(0);
                });
                a.setSubscription(id);
            }
        }
        // The immediate load always runs, even while the subscriptions above are still pending.
        doLoad(agent, sections);
    }

    private void doLoad(WatchListAgent agent, List<WatchSectionContainer> watchSections) {
        // j counts only the sections that were kept, so kept sections are packed to the front:
        // saved ids 5, 7 and 9 with 7 deleted fill slot 0 with 5 and slot 1 with 9.
        int j = 0;
        for (WatchSectionContainer section : watchSections) {
            if (!section.getSymbols().isEmpty()) {
                log.warn("Unexpectedly watch section has symbols.");
            }
            int id = getSectionId(section);
            WatchList watchList = agent.getWatchList(id);
            if (watchList == null || watchList.isDeleted()) {
                log.debug("Skipping non-existent " + id);
                continue;
            }
            this.watchSections[j] = WatchSectionContainer.createWatchListReferenceSection(id);
            fireWatchSectionChangedInternally(j, id);
            j++;
        }
        // Only the first excluded watch list of the model is used.
        if (isStockOrOptionHacker && !watchListModel.getExcludedWatchlists().isEmpty()) {
            WatchSectionContainer exclude = watchListModel.getExcludedWatchlists().get(0);
            if (!exclude.getSymbols().isEmpty()) {
                log.warn("Unexpectedly exclude watchlist has symbols.");
            }
            int id = getSectionId(exclude);
            WatchList watchList = agent.getWatchList(id);
            if (watchList == null || watchList.isDeleted()) {
                log.debug("Skipping non-existent " + id);
                return;
            }
            excludedWatchSection = WatchSectionContainer.createWatchListReferenceSection(id);
            fireExcludedWatchSectionChangedInternally(id);

        }
    }

    /**
     * Returns the first referenced id parsed as an int, or 0 when the section references none;
     * parseInt throws NumberFormatException on a non-numeric id.
     */
    private static int getSectionId(WatchSectionContainer section) {
        List<String> ids = section.getWatchListIds();
        int size = ids.size();
        if (size > 1) {
            log.warn("Unexpectedly section references more than one watchlist.");
        }
        return size > 0 ? Integer.parseInt(ids.get(0)) : 0;
    }

    /**
     * Breadth-first search seeded with the non-zero ids of the current sections and the exclude
     * list. Example: the scope holds list 3, a complex list whose formula references 8; checking 8
     * takes 3 from the queue, enqueues 8 from its formula, then takes 8 and returns true.
     */
    boolean checkCircularRef(int watchListId) {
        Collection<Integer> checked = new HashSet<>();
        List<Integer> unchecked = new ArrayList<>();

        for (WatchSectionContainer watchSection: watchSections) {
            if (watchSection == null) {
                continue;
            }
            int id = getSectionId(watchSection);
            // Id 0 means the section references no watch list, so it is not followed.
            if (id != 0) {
                unchecked.add(id);
            }
        }

        if (isStockOrOptionHacker && excludedWatchSection != null) {
            int id = getSectionId(excludedWatchSection);
            if (id != 0) {
                unchecked.add(id);
            }
        }

        while (!unchecked.isEmpty()) {
            int id = unchecked.remove(0);
            if (watchListId == id) {
                return true;
            }
            checked.add(id);
            WatchList watchList = WatchListAgent.getWatchList(cd, id);
            // Only existing, non-deleted complex lists have formulas whose references are
            // followed; other ids are dead ends.
            if (watchList == null || watchList.isDeleted() || !watchList.isComplex()) {
                continue;
            }
            Collection<Integer> ids = new HashSet<>();
            for (WatchSectionContainer section : TosFormulaParser.parseFormula(watchList.getFormula()).getWatchSections())
            {
                for (String idString : section.getWatchListIds()) {
                    ids.add(Integer.valueOf(idString));
                }
            }
            // Dropping ids already checked or already queued means each id is visited once, so
            // lists that reference each other in a loop still let the search end.
            ids.removeAll(checked);
            ids.removeAll(unchecked);
            unchecked.addAll(ids);
        }

        return false;
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void addModelListener(Listener modelListener) {
        this.modelListener = modelListener;
    }

    /**
     * Events are dropped when no listener has been registered.
     */
    private void fireWatchSectionChangedInternally(int i, int id) {
        if (modelListener != null) {
            modelListener.watchSectionChanged(i, id);
        }
    }

    private void fireExcludedWatchSectionChangedInternally(int id) {
        if (modelListener != null) {
            modelListener.excludedWatchSectionChanged(id);
        }
    }

    private void fireResetEvent(String spread) {
        if (modelListener != null) {
            modelListener.reset(spread);
        }
    }

    /**
     * Callbacks through which the model pushes a loaded section id at position i, a loaded exclude
     * id, or a reset spread to the panel.
     */
    public interface Listener {
        void watchSectionChanged(int i, int id);

        void excludedWatchSectionChanged(int id);

        void reset(String spread);
    }
}
