/*
 * Drop-down toolbar button that lets the user choose which Think Stuff categories to show and
 * keeps the chosen category filter. Each time the button is activated, it builds a new
 * multi-selection popup from the agent's active scanner titles plus a fixed Trade Flash insights
 * entry, preselected from the current filter. Every selection change turns the whole menu state
 * into a new filter, updates the selected look and notifies the single optional listener. The
 * filter is saved and restored through a preferences node.
 */
package com.fenvetro.tos.ui.user.thinkstuff.filters.category;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatDropDownButton;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.centrals.thinkstuff.ThinkStuffAgent;
import com.fenvetro.tos.ui.user.config.Configurable;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.util.selection.DefaultLabelBuilder;
import com.fenvetro.tos.ui.user.util.selection.LabelBuilder;
import com.fenvetro.tos.ui.user.util.selection.MultiSelectionModel;
import com.fenvetro.tos.ui.user.util.selection.MultiSelectionPopupMenu;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ThinkStuffCategoryFilterButton extends FlatDropDownButton implements Configurable {
    @NonNls
    private final Node<ThinkStuffCategoryFilter> categoryFilterNode = new ThinkStuffCategoryFilterNode("CATEGORY_FILTER");

    /**
     * Label of the menu entry for native messages. createFilter treats any selected item with this
     * text as the Trade Flash flag, so a scanner title with the same text could not be kept as a
     * scanner category.
     */
    private static final String TRADE_FLASH_INSIGHTS_CATEGORY = LocalizerHook.getString_u("userbase.thinkstuff.filters.category.ThinkStuffCategoryFilterButton.TradeFlashInsightsCategory", "Trade Flash insights");

    private final ThinkStuffAgent agent;

    @NotNull
    private ThinkStuffCategoryFilter currentFilter = ThinkStuffCategoryFilter.ALL_ACCEPTED;

    @Nullable
    private FilterChangeListener filterChangeListener;

    public ThinkStuffCategoryFilterButton(ThinkStuffAgent agent) {
        super(SeahorseIconsCache.getIcon(IconFontCharacter.CATEGORIES));
        this.agent = agent;

        // The popup is rebuilt before each action, so its entries match the scanner titles that
        // are active at that moment.
        setBeforeAction(this::createAndSetPopupMenu);
        setRemoveMenuAfterAction(true);
    }

    @NotNull
    public ThinkStuffCategoryFilter getCurrentFilter() {
        return currentFilter;
    }

    /**
     * The listener is notified on every call, even when the filter has not changed;
     * loadConfiguration goes through here too, so a restored filter is announced like a user
     * change.
     */
    public void setCurrentFilter(ThinkStuffCategoryFilter currentFilter) {
        this.currentFilter = currentFilter;
        updateView();
        fireFilterChanged(currentFilter);
    }

    private void updateView() {
        // The button looks selected whenever the filter narrows the messages, that is, whenever
        // not everything is accepted.
        setSelected(!currentFilter.isAllAccepted());
    }

    @Nullable
    public FilterChangeListener getFilterChangeListener() {
        return filterChangeListener;
    }

    public void setFilterChangeListener(@Nullable FilterChangeListener filterChangeListener) {
        this.filterChangeListener = filterChangeListener;
    }

    private void fireFilterChanged(ThinkStuffCategoryFilter newFilter) {
        if (filterChangeListener != null) {
            FilterChangeEvent event = new FilterChangeEvent(this, newFilter);
            filterChangeListener.filterChanged(event);
        }
    }

    private void createAndSetPopupMenu() {
        List<String> allScannerCategories = agent.getScannerActiveTitles().stream()
                .sorted()
                .collect(Collectors.toList());

        // Trade Flash insights always comes first, followed by the scanner titles in sorted order;
        // for example, the titles Gap and Breakout give [Trade Flash insights, Breakout, Gap]. The
        // capacity is the number of titles plus one for that entry.
        List<String> allCategories = new ArrayList<>(allScannerCategories.size() + 1);
        allCategories.add(TRADE_FLASH_INSIGHTS_CATEGORY);
        allCategories.addAll(allScannerCategories);

        MultiSelectionModel<String> menuModel = createMenuModel(allCategories, currentFilter);
        // On each change, the listener builds a new filter from the full model state, so the
        // filter always mirrors the menu rather than the single item that changed.
        menuModel.addSelectionChangeListener(() -> setCurrentFilter(createFilter(menuModel)));

        LabelBuilder<String> labelBuilder = new DefaultLabelBuilder<>();
        MultiSelectionPopupMenu<String> popupMenu = new MultiSelectionPopupMenu<>(menuModel, labelBuilder, true);
        setPopupMenu(popupMenu);
    }

    /**
     * Only items in the current list can be selected, so saved categories that are no longer
     * active titles are left out of the menu. For example, a saved set {A, Z} with active titles
     * [A, B] selects only A, while the current filter keeps Z until the selection changes.
     */
    private static MultiSelectionModel<String> createMenuModel(List<String> categories, ThinkStuffCategoryFilter initialFilter) {
        MultiSelectionModel<String> menuModel = new MultiSelectionModel<>(categories);

        boolean allAccepted = initialFilter.isAllAccepted();
        menuModel.setAllSelected(allAccepted);

        if (!allAccepted) {
            Set<String> filterCategories = new HashSet<>();
            if (initialFilter.isTradeFlashInsightsAccepted()) {
                filterCategories.add(TRADE_FLASH_INSIGHTS_CATEGORY);
            }
            filterCategories.addAll(initialFilter.getScannerCategories());

            List<String> validFilterCategories = categories.stream()
                    .filter(filterCategories::contains)
                    .collect(Collectors.toList());

            menuModel.setSelectedItems(validFilterCategories);
        }

        return menuModel;
    }

    /**
     * The Trade Flash entry becomes the flag and is removed from the set, and the remaining items
     * become scanner categories. When every item is selected, the filter becomes all-accepted and
     * its constructor discards the rest, so scanner titles that appear later also pass.
     */
    private static ThinkStuffCategoryFilter createFilter(MultiSelectionModel<String> menuModel) {
        boolean allSelected = menuModel.isAllSelected();
        boolean tradeFlashInsightsAccepted = menuModel.isSelected(TRADE_FLASH_INSIGHTS_CATEGORY);

        Set<String> scannerCategories = new HashSet<>(menuModel.getSelectedItems());
        if (tradeFlashInsightsAccepted) {
            scannerCategories.remove(TRADE_FLASH_INSIGHTS_CATEGORY);
        }

        return new ThinkStuffCategoryFilter(allSelected, tradeFlashInsightsAccepted, scannerCategories);
    }

    @Override
    public void loadConfiguration(Preferences node) {
        // The saved filter is read through ThinkStuffCategoryFilterNode, which returns
        // ALL_ACCEPTED when nothing is stored.
        setCurrentFilter(node.get(categoryFilterNode));
    }

    @Override
    public void storeConfiguration(Preferences node) {
        node.put(categoryFilterNode, currentFilter);
    }

    public interface FilterChangeListener extends EventListener {
        void filterChanged(FilterChangeEvent event);
    }

    /**
     * Carries the filter that was just set; the source is the button that fired the event.
     */
    public static class FilterChangeEvent extends EventObject {
        private final ThinkStuffCategoryFilter newFilter;

        public FilterChangeEvent(Object source, ThinkStuffCategoryFilter newFilter) {
            super(source);
            this.newFilter = newFilter;
        }

        public ThinkStuffCategoryFilter getNewFilter() {
            return newFilter;
        }
    }
}
