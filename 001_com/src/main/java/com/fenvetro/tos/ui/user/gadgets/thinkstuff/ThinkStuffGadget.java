/*
 * Shows a stack of messages from ThinkStuffAgent, filtered by symbol and by category, with a
 * symbol selector bar above the stack and a status placeholder wrapped around both. The agent's
 * current symbol set drives a full-quote subscription. Instrument-type quote updates rebuild the
 * symbol filter, because that filter resolves instruments through those quotes, and every quote
 * update refreshes the placeholder text. Changes to the general symbol property, the selector or
 * the category button push a new filter into filterModel. Changes to the watchlist properties only
 * refresh the placeholder. Configuration is loaded and stored by delegating, in the same order, to
 * the stack panel, selector, category button and the symbol/watchlist properties.
 */
package com.fenvetro.tos.ui.user.gadgets.thinkstuff;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.placeholder.tos.TosPlaceholderStatusKeyUtil;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteUpdateType;
import com.fenvetro.tos.ui.user.centrals.thinkstuff.ThinkStuffAgent;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.gadgets.AbstractGadget;
import com.fenvetro.tos.ui.user.gadgets.GadgetType;
import com.fenvetro.tos.ui.user.pcontext.GeneralSymbolProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolFilterProperty;
import com.fenvetro.tos.ui.user.thinkstuff.ThinkStuffStackPanel;
import com.fenvetro.tos.ui.user.thinkstuff.ThinkStuffSymbolSelector;
import com.fenvetro.tos.ui.user.thinkstuff.UnreadCountBadge;
import com.fenvetro.tos.ui.user.thinkstuff.filters.ThinkStuffFilterModel;
import com.fenvetro.tos.ui.user.thinkstuff.filters.ThinkStuffSymbolFilter;
import com.fenvetro.tos.ui.user.thinkstuff.filters.category.ThinkStuffCategoryFilterButton;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelector;
import com.fenvetro.tos.ui.user.watchlist.AbstractWatchListPanel;
import com.fenvetro.tos.widgets.ViewWithTrailingIconFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * @navassoc 1 - 1 ThinkStuffStackPanel
 * @navassoc 1 - 1 ThinkStuffSymbolSelector
 */
public class ThinkStuffGadget extends AbstractGadget implements PropertyListener {

  private static final String CATEGORY_BUTTON_TOOLTIP =
      LocalizerHook.getString_u("userbase.gadgets.thinkstuff.ThinkStuffGadget.CategoryButtonTooltip",
          "Select categories");

  private static final String NO_MESSAGES_AVAILABLE_FOR_FILTER =
      LocalizerHook.getString_u("userbase.gadgets.thinkstuff.ThinkStuffGadget.NoMessagesAvailableForFilter",
          "No messages available for the selected filter.");

  /**
   * Heights are font sizes, not pixels; calcMinimumSize and calcDefaultHeight convert them with
   * the caller's FontSizeResolver.
   */
  private static final float MINIMUM_HEIGHT_FS = 8;
  private static final float DEFAULT_HEIGHT_FS = 20;

  private final ThinkStuffCategoryFilterButton categoryButton;
  private final ThinkStuffSymbolSelector symbolSelector;
  private final ThinkStuffStackPanel stackPanel;
  private final UnreadCountBadge unreadCountBadge;

  private final ThinkStuffFilterModel filterModel;
  /**
   * A field initializer, so it runs after the super constructor returns; the constructor body can
   * therefore already register listeners on it.
   */
  private final ThinkStuffAgent agent = new ThinkStuffAgent(cd);
  private final FullQuoteAgent fqAgent;
  private final ContextDescriptor statusCd;

  public ThinkStuffGadget(ContextDescriptor parentCD) {
    super(parentCD, GadgetType.THINKSTUFF);

    // Whenever the agent's symbol set changes, the quote subscription is replaced with the new
    // set.
    agent.setSymbolsListener(symbols -> updateFullQuoteSubscription());
    fqAgent = new FullQuoteAgent(cd);
    fqAgent.setListener(this::fullQuotesUpdated);

    filterModel = new ThinkStuffFilterModel(agent);

    GeneralSymbolProperty.bind(cd);
    cd.addListener(GeneralSymbolProperty.KEY, key -> updateSymbolFilter());

    // Both watchlist keys are routed to propertyFired, which only recomputes the placeholder text
    // and leaves the filters unchanged.
    cd.addListener(SymbolFilterProperty.SYMBOLS, this);
    cd.addListener(SymbolFilterProperty.WATCHLIST, this);

    categoryButton = new ThinkStuffCategoryFilterButton(agent);
    categoryButton.setToolTipText(CATEGORY_BUTTON_TOOLTIP);
    categoryButton.setFilterChangeListener(e -> updateCategoryFilter());

    symbolSelector = new ThinkStuffSymbolSelector(cd, this::updateSymbolFilter);
    symbolSelector.addComponent(categoryButton, 1, 101);

    stackPanel = ThinkStuffStackPanel.createForGadget(cd, agent, fqAgent);
    unreadCountBadge = (UnreadCountBadge) UIName.set(new UnreadCountBadge(agent), "ThinkStuffGadget.1");

    JPanel content = new JPanel(new BorderLayout());
    content.add(symbolSelector, BorderLayout.NORTH);
    content.add(stackPanel, BorderLayout.CENTER);
    // Child descriptor that carries only the placeholder status. It starts with the
    // waiting-for-data text until the first quote update or watchlist change calls
    // updatePlaceholder.
    statusCd = new ContextDescriptor(cd);
    TosPlaceholderStatusKeyUtil.bind(statusCd, true);
    TosPlaceholderStatusKeyUtil.setText(statusCd, AbstractWatchListPanel.WAITING_FOR_DATA);
    JComponent wrapper =
        UIName.set(ViewWithTrailingIconFactory.wrapWithProgress(statusCd, content),
            "ThinkStuffGadget.2");
    wrapper.setBorder(BorderFactory.createEmptyBorder());
    setContent(wrapper);

    // The listeners only react to later changes, so the initial filter and subscription are built
    // here once the components exist.
    updateSymbolFilter();
    updateFullQuoteSubscription();
  }

  private void fullQuotesUpdated(
      OrderManagementSystem oms,
      FullQuoteUpdateType updateType,
      Map<String, FullQuote> updates
  ) {
    // The symbol filter looks up instruments through fqAgent, so new instrument data can change
    // which messages pass. It is rebuilt in that case only.
    if (updateType == FullQuoteUpdateType.INSTRUMENT) {
      updateSymbolFilter();
    }
    updatePlaceholder();
  }

  private void updatePlaceholder() {
    // Listeners on fqAgent and cd are registered before stackPanel is assigned, so an early
    // callback can arrive while it is still null.
    if (stackPanel == null) {
      // the gadget is not initialized yet, there will be another triggering of this method
      return;
    }
    if (stackPanel.getMessageCount() == 0) {
      Integer watchListValue = SymbolFilterProperty.WATCHLIST.getValue(cd);
      // A null or zero WATCHLIST value means no watchlist filter. For example, WATCHLIST 3 with
      // SYMBOLS null shows the no-symbols text, while WATCHLIST 0 shows the no-messages text.
      boolean isWatchListFilterOn = watchListValue != null && watchListValue != 0;
      if (isWatchListFilterOn && getWatchlistSymbols().isEmpty()) {
        TosPlaceholderStatusKeyUtil.setText(statusCd, AbstractWatchListPanel.THIS_WATCHLIST_HAS_NO_SYMBOLS);
      } else {
        TosPlaceholderStatusKeyUtil.setText(statusCd, NO_MESSAGES_AVAILABLE_FOR_FILTER);
      }
    } else {
      TosPlaceholderStatusKeyUtil.clearText(statusCd);
    }
  }

  private Set<String> getWatchlistSymbols() {
    Set<String> result = SymbolFilterProperty.SYMBOLS.getValue(cd);
    // Null SYMBOLS is treated as an empty set, so the emptiness check cannot fail.
    return result != null ? result : Collections.emptySet();
  }

  private void updateSymbolFilter() {
    // Each call builds a fresh filter from the current general symbol, the selector's
    // options-trades flag and a quote-based instrument lookup.
    filterModel.setSymbolFilter(new ThinkStuffSymbolFilter(
        GeneralSymbolProperty.KEY.getValue(cd),
        symbolSelector.isIncludeOptionsTrades(),
        this::getInstrument
    ));
  }

  private void updateCategoryFilter() {
    filterModel.setCategoryFilter(categoryButton.getCurrentFilter());
  }

  private void updateFullQuoteSubscription() {
    fqAgent.setSubscription(agent.getSymbols());
  }

  /**
   * Returns null for a symbol with no quote received yet, so the filter must cope with a missing
   * instrument.
   */
  private Instrument getInstrument(String symbol) {
    FullQuote fullQuote = fqAgent.getFullQuote(symbol);
    if (fullQuote == null) {
      return null;
    }
    return fullQuote.getInstrument();
  }

  public Dimension calcMinimumSize(FontSizeResolver fontSizeResolver) {
    // Width 0 leaves the width unconstrained; only the height has a floor.
    return new Dimension(0, fontSizeResolver.convertFontSizeToPixels(MINIMUM_HEIGHT_FS));
  }

  public int calcDefaultHeight(FontSizeResolver fontSizeResolver) {
    return fontSizeResolver.convertFontSizeToPixels(DEFAULT_HEIGHT_FS);
  }

  @Override
  public Component[] getLeftManagementControls() {
    // The unread-count badge is the only control shown at the left of the gadget's management
    // area.
    return new JComponent[]{unreadCountBadge};
  }

  @Override
  public boolean isLeftManagementControlsWithoutSeparators() {
    return true;
  }

  @Override
  public void loadConfiguration(Preferences node) {
    stackPanel.loadConfiguration(node);
    symbolSelector.loadConfiguration(node);
    categoryButton.loadConfiguration(node);
    // Restores symbol and group together with the watchlist from the same node that
    // storeConfiguration writes.
    SymbolSelector.restoreSymbolAndGroupWithWatchlist(cd, node);
  }

  @Override
  public void storeConfiguration(Preferences node) {
    stackPanel.storeConfiguration(node);
    symbolSelector.storeConfiguration(node);
    categoryButton.storeConfiguration(node);
    SymbolSelector.storeSymbolAndGroupWithWatchlist(cd, node);
  }

  public ThinkStuffStackPanel getStackPanel() {
    return stackPanel;
  }

  @Override
  public void propertyFired(PropertyKey<?> key) {
    // Called only for the SYMBOLS and WATCHLIST keys registered in the constructor.
    updatePlaceholder();
  }
}
