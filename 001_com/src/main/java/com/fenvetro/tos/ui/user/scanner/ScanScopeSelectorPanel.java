/*
 * Builds the Swing controls that pick a scan's scope: an optional spread combo box, one watch-list
 * selector per watch section of the model, and an exclude selector when the model reports the
 * stock-or-option-hacker case. User choices flow from these controls into the model's setters,
 * while the model pushes loaded or reset values back through the inner listener registered in the
 * constructor. The constructor creates the selectors, and createSearchPanelComponents then sets
 * their labels and options and gathers them in display order. resetGUI reverts every control and
 * is reached through the model's reset event.
 */
package com.fenvetro.tos.ui.user.scanner;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.common.LabeledFlatComboBox;
import com.fenvetro.tos.ui.controls.common.LabeledFlatDropDownButton;
import com.fenvetro.tos.ui.user.watchlist.WatchListMenuMode;
import com.fenvetro.tos.ui.user.watchlist.WatchListSelector;
import com.fenvetro.tos.util.TosSpecialList;

import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class ScanScopeSelectorPanel {

    /**
     * Key labels for the controls, filled once at class load by the static block below from
     * LocalizerHook keys, each lookup also given the English text.
     */
    private static final String SEARCH;

    private static final String SPREADS_FOR;

    private static final String SCAN_IN;

    private static final String INTERSECT_WITH;

    private static final String EXCLUDE;

    static {
        SEARCH = LocalizerHook.getString_u("userbase.scanner.ScanScopeSelectorPanel.Search", "Search: ");
        SPREADS_FOR = LocalizerHook.getString_u("userbase.scanner.ScanScopeSelectorPanel.SpreadsFor", "Spreads for: ");
        SCAN_IN = LocalizerHook.getString_u("userbase.scanner.ScanScopeSelectorPanel.ScanIn", "Scan in: ");
        INTERSECT_WITH = LocalizerHook.getString_u("userbase.scanner.ScanScopeSelectorPanel.IntersectWith", "Intersect with: ");
        EXCLUDE = LocalizerHook.getString_u("userbase.scanner.ScanScopeSelectorPanel.Exclude", "Exclude: ");
    }

    /**
     * Slot i mirrors the model's watch section i; slot 0 is the base scope and the later slots are
     * intersected with it.
     */
    private final WatchListSelector[] watchListSelectors;

    /**
     * Created only in the stock-or-option-hacker case and null otherwise, so the other methods of
     * this class check it before use.
     */
    private WatchListSelector excludeSelector;

    /**
     * Stays null when the model reports no supported spreads, because createSearchPanelComponents
     * then builds no combo box.
     */
    private JComboBox<String> spreadComboBox;

    private final ScanScopeSelectorPanelModel model;


    ScanScopeSelectorPanel(@NotNull ScanScopeSelectorPanelModel model, @NotNull JPanel errorRelativeTo) {
        this.model = model;
        // The model keeps one listener, so registering here makes the model's load and reset calls
        // update these controls and replaces any listener registered earlier.
        model.addModelListener(new ModelListener());

        int watchListCount = model.getWatchSectionsCount();
        this.watchListSelectors = new WatchListSelector[watchListCount];
        for (int i = 0; i < watchListCount; i++) {
            // The loop index is copied into an effectively final local so each selector's callback
            // reports changes under its own section position.
            final int index = i;
            this.watchListSelectors[i] = new WatchListSelector(model.getCd(), errorRelativeTo,
                    watchListId -> model.watchListSelectionChanged(index, watchListId), false);
            this.watchListSelectors[i].setShowCategoryMenu(true);
            this.watchListSelectors[i].setWatchListMenuMode(WatchListMenuMode.SIMPLE);
        }

        // The exclude selector reports its choice through excludedWatchListSelectionChanged
        // instead of an indexed section.
        if (model.isStockOrOptionHacker()) {
            this.excludeSelector = new WatchListSelector(model.getCd(), errorRelativeTo,
                    model::excludedWatchListSelectionChanged, false);
            this.excludeSelector.setShowCategoryMenu(true);
            this.excludeSelector.setWatchListMenuMode(WatchListMenuMode.SIMPLE);
        }
    }

    Collection<JComponent> createSearchPanelComponents() {
        Collection<JComponent> components = new ArrayList<JComponent>();

        List<String> spreads = model.getSupportedSpreads();
        if (!spreads.isEmpty()) {
            // The first supported spread is stored in the model before the combo box exists, which
            // also runs the model's scope-changed callback once.
            model.setSpread(spreads.get(0));

            spreadComboBox = UIName.set(new LabeledFlatComboBox<>(spreads.toArray(new String[spreads.size()]), SEARCH),
                    "ScanScopeSelectorPanel.1");
            spreadComboBox.addItemListener(e -> {
                // Swing sends an item event for the deselected item as well, so only SELECTED
                // updates the model and each user change yields one setSpread call.
                if (e.getStateChange() != ItemEvent.SELECTED) {
                    return;
                }
                model.setSpread(spreadComboBox.getItemAt(spreadComboBox.getSelectedIndex()));
            });
            components.add(UIName.set(spreadComboBox, "ScanScopeSelectorPanel.2"));
        }

        int watchListCount = model.getWatchSectionsCount();
        for (int i = 0; i < watchListCount; i++) {
            if (i == 0) {
                // The first selector is the base scope: its provider supplies the id of
                // ALL_OPTIONABLE or ALL_STOCKS, no undefined choice is allowed, and its label
                // depends on the scanner mode.
                TosSpecialList initial = model.getInitialWatchList();
                this.watchListSelectors[0].setWatchListProvider(initial::getWatchListId);
                this.watchListSelectors[0].setUndefinedWatchListAllowed(false);
                String keyLabelText = model.isStockOrOptionHacker() ? SCAN_IN : SPREADS_FOR;
                ((LabeledFlatDropDownButton) this.watchListSelectors[0].getSelectorComponent()).setKeyLabelText(keyLabelText);
            } else {
                // Later selectors offer a None item, so intersecting with another list stays
                // optional.
                this.watchListSelectors[i].setShowNoneItem(true);
                ((LabeledFlatDropDownButton) this.watchListSelectors[i].getSelectorComponent()).setKeyLabelText(INTERSECT_WITH);
            }
            components.add(UIName.set(this.watchListSelectors[i].getSelectorComponent(), "ScanScopeSelectorPanel.2"));
        }

        if (excludeSelector != null) {
            excludeSelector.setShowNoneItem(true);
            ((LabeledFlatDropDownButton) excludeSelector.getSelectorComponent()).setKeyLabelText(EXCLUDE);
            components.add(UIName.set(excludeSelector.getSelectorComponent(), "ScanScopeSelectorPanel.2"));
        }

        return components;
    }

    /**
     * Changing the combo box selection fires its item listener, so a reset to a different spread
     * also calls model.setSpread.
     */
    void resetGUI(String newSpread) {
        if (spreadComboBox != null) {
            spreadComboBox.setSelectedItem(newSpread);
        }
        if (excludeSelector != null) {
            excludeSelector.reset();
        }
        for (WatchListSelector selector : watchListSelectors) {
            selector.reset();
        }
    }

    /**
     * Routes model events to the controls; the index i from the model matches the position in
     * watchListSelectors.
     */
    private class ModelListener implements ScanScopeSelectorPanelModel.Listener {

        @Override
        public void watchSectionChanged(int i, int id) {
            watchListSelectors[i].setWatchListId(id);
        }

        @Override
        public void excludedWatchSectionChanged(int id) {
            excludeSelector.setWatchListId(id);
        }

        @Override
        public void reset(String newSpread) {
            resetGUI(newSpread);
        }
    }
}
