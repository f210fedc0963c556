/*
 * Earnings tab: a top bar built on a symbol selector holds the view toggle buttons, the next
 * earnings date, a market maker move indicator and a Trade now button, above a card panel that
 * shows the current earnings view. The panel, its toggles and the card panel share one
 * EarningsModel: toggles write the current view into it and follow it back through listeners, and
 * the date label follows its nearest-earning listener. All UI is built in init, which is handed to
 * delayTillShown, so the UI fields stay null until init runs. A context boolean key shows or hides
 * the symbol-dependent header parts, and settings are saved and restored through the model, the
 * selector and the card panel.
 */
package com.fenvetro.tos.ui.user.earnings;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.orders.template.OrderTemplate;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseHorizontalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatToggleButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.label.FlatLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.user.config.ConfigurationPointUtil;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.plaf.MenuButton;
import com.fenvetro.tos.ui.user.qsheet.MarketMakerMoveIndicator;
import com.fenvetro.tos.ui.user.qsheet.QuoteOrderLayout;
import com.fenvetro.tos.ui.user.regsheet.descsymbolselector.DescriptiveSymbolSelector;
import com.fenvetro.tos.ui.user.util.ConfigurableTab;
import com.fenvetro.tos.ui.user.util.DetachActionListener;
import com.fenvetro.tos.ui.user.util.DetachableComponent;
import com.fenvetro.tos.ui.user.util.LayoutType;
import com.fenvetro.tos.ui.user.util.PrintExport;
import com.fenvetro.tos.ui.user.util.Resettable;
import com.fenvetro.tos.ui.user.util.TitlePanel;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelector;
import com.fenvetro.tos.ui.user.util.sselector.SymbolValidator;
import com.fenvetro.tos.ui.user.util.text.Numeric;
import com.fenvetro.tos.ui.user.watchlist.WatchListMenuMode;

import java.awt.BorderLayout;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

public class EarningsPanel extends ConfigurableTab implements DetachableComponent, Resettable {
  /**
   * Formats the nearest earnings value, read as epoch milliseconds through new Date(long), as an
   * abbreviated month, a two-digit day and a four-digit year.
   */
  private static final SimpleDateFormat NEAREST_EARNING_FORMAT = new SimpleDateFormat("MMM dd, yyyy");

  /**
   * Each SHP_ and ORDER_ pair is passed to symbolSelector.addComponent for one header part; the
   * view tabs start from the base values and step by 10 per tab.
   */
  private static final int SHP_MARKET_MAKER_MOVE = 800;
  private static final int SHP_NEAREST_EARNING = 790;
  private static final int SHP_TRADE_NOW = 780;
  private static final int SHP_VIEW_TABS = 750;
  private static final int ORDER_VIEW_TABS = 600;
  private static final int ORDER_NEAREST_EARNING = 550;
  private static final int ORDER_MARKET_MAKER_MOVE = 540;
  private static final int ORDER_TRADE_NOW = 490;
  private static final String EARNINGS_SCHEDULED = LocalizerHook.getString_u("userbase.earnings.EarningsPanel.EarningsScheduled",
      "Earnings scheduled:");
  private static final String TRADE_NOW = LocalizerHook.getString_u("userbase.earnings.EarningsPanel.TradeNow", "Trade now");

  /**
   * Shared with the card panel and the view buttons; created in the constructor so it exists
   * before init runs.
   */
  private final EarningsModel model;

  /**
   * These UI fields are assigned only in init and createTopPanel.
   */
  private EarningsSwitchablePanel earningsSwitchablePanel;
  private FlatLabel nearestEarningLabel;
  private JPanel nearestEarningPanel;
  private FlatButton tradeNowButton;
  private JComponent marketMakerMovePanel;
  private List<JComponent> viewTabs;

  /**
   * Binds the symbol and the header-visibility key on this tab's context before the model is built
   * on that context; init is deferred through delayTillShown rather than run here.
   */
  public EarningsPanel(ContextDescriptor parentCD, boolean isLazy) {
    super(parentCD, LayoutType.EARNINGS, isLazy);
    SymbolProperty.bindKeyAndGroup(getContextDescriptor());
    getContextDescriptor().bind(SymbolDependentHeaderVisible.PROPERTY_KEY);
    model = new EarningsModel(getContextDescriptor());
    delayTillShown(this::init);
  }

  private void init() {
    setLayout(new BorderLayout());
    earningsSwitchablePanel = UIName.set(new EarningsSwitchablePanel(getContextDescriptor(), model),
        "EarningsPanel.7");
    // createTopPanel must run before the visibility listener below is added, because that listener
    // fires at once and uses the header fields createTopPanel assigns.
    add(createTopPanel(getContextDescriptor()), BorderLayout.NORTH);
    add(earningsSwitchablePanel, BorderLayout.CENTER);

    getContextDescriptor().addAndFireListener(SymbolDependentHeaderVisible.PROPERTY_KEY,
        key -> symbolDependentVisibleChanged());

    // Calling nearestEarningChanged right after registering fills the label with the current value
    // instead of waiting for the first change.
    model.addNearestEarningListener(this::nearestEarningChanged);
    nearestEarningChanged();
  }

  private void symbolDependentVisibleChanged() {
    // One flag drives all symbol-dependent header parts together; the symbol selector itself is
    // not toggled.
    boolean visible = SymbolDependentHeaderVisible.PROPERTY_KEY.getValue(getContextDescriptor());
    nearestEarningPanel.setVisible(visible);
    tradeNowButton.setVisible(visible);
    marketMakerMovePanel.setVisible(visible);
    viewTabs.forEach(tab -> tab.setVisible(visible));
  }

  private void nearestEarningChanged() {
    // A null nearest earning shows Numeric.N_A instead of a date.
    Long nearestEarning = model.getNearestEarning();
    nearestEarningLabel.setText(nearestEarning != null
        ? NEAREST_EARNING_FORMAT.format(new Date(nearestEarning))
        : Numeric.N_A);
  }

  private JComponent createTopPanel(ContextDescriptor cd) {
    DescriptiveSymbolSelector symbolSelector = UIName.set(new DescriptiveSymbolSelector(cd, SymbolValidator.COMPOSITE,
            true, WatchListMenuMode.NO_MENU, false, false, true),
        "EarningsPanel.10");

    // With the three EarningsView values, tab i gets order 600, 590 and 580 and shp 750, 760 and
    // 770, in declaration order.
    viewTabs = createViewTabs();
    for (int i = 0; i < viewTabs.size(); i++) {
      JComponent viewTab = viewTabs.get(i);
      symbolSelector.addComponent(viewTab, ORDER_VIEW_TABS - i * 10, SHP_VIEW_TABS + i * 10);
    }

    // Starts as N_A until nearestEarningChanged sets the date.
    nearestEarningLabel = UIName.set(new FlatLabel(Numeric.N_A), "EarningsPanel.2");
    nearestEarningLabel.setFontSettings(FontSettings.BOLD_FONT_SETTINGS);
    nearestEarningPanel = UIName.set(new CustomPanel(new SeahorseHorizontalLineLayout(0.0F)), "EarningsPanel.3");
    nearestEarningPanel.add(UIName.set(new FlatLabel(EARNINGS_SCHEDULED), "EarningsPanel.9"));
    nearestEarningPanel.add(nearestEarningLabel);
    symbolSelector.addComponent(nearestEarningPanel, ORDER_NEAREST_EARNING, SHP_NEAREST_EARNING);

    marketMakerMovePanel = UIName.set(new JPanel(new BorderLayout()), "EarningsPanel.4");
    marketMakerMovePanel.add(UIName.set(new MarketMakerMoveIndicator(cd), "EarningsPanel.5"),
        BorderLayout.CENTER);
    symbolSelector.addComponent(marketMakerMovePanel, ORDER_MARKET_MAKER_MOVE, SHP_MARKET_MAKER_MOVE);

    tradeNowButton = UIName.set(new FlatButton(TRADE_NOW), "EarningsPanel.11");
    // Acts only when the ALL_PRODUCTS layout value in the context is a QuoteOrderLayout; otherwise
    // the click does nothing.
    tradeNowButton.addActionListener(e -> {
      ConfigurableTab layoutValue = LayoutType.ALL_PRODUCTS.getKey().getValue(cd);
      if (layoutValue instanceof QuoteOrderLayout) {
        QuoteOrderLayout tradeLayout = (QuoteOrderLayout) layoutValue;
        Util.toFront(tradeLayout);
        // The symbol is read at click time, so the later task uses that value even if the selector
        // changes in the meantime.
        String symbol = symbolSelector.getSymbol();
        // After the layout is brought to front, this task sets the symbol on the trade layout's
        // own context first and then applies the straddle template.
        Threads.invokeLater(() -> {
          SymbolProperty.KEY.setValue(tradeLayout.getContextDescriptor(), symbol);
          tradeLayout.setOptionTemplate(OrderTemplate.STRADDLE);
        });
      }
    });
    symbolSelector.addComponent(tradeNowButton, ORDER_TRADE_NOW, SHP_TRADE_NOW);
    return symbolSelector;
  }

  private List<JComponent> createViewTabs() {
    // One ButtonGroup makes the toggles mutually exclusive; buttons follow EarningsView
    // declaration order.
    ButtonGroup buttonGroup = new ButtonGroup();
    return Arrays.stream(EarningsView.values())
        .map(view -> createViewButton(view, model, buttonGroup))
        .collect(Collectors.toList());
  }

  private static JToggleButton createViewButton(EarningsView earningsView,
      EarningsModel model, ButtonGroup buttonGroup) {
    FlatToggleButton button = UIName.set(new FlatToggleButton(earningsView.getLabel()),
        "EarningsPanel.1");
    buttonGroup.add(button);
    button.setFocusPainted(false);
    // Clicks only update the model; the listener below sets the selection, so view changes made
    // elsewhere, such as zooming from the fit-all card, also move it. That listener fires once on
    // registration, so the initial selection matches the model.
    button.addActionListener(e -> model.setCurrentView(earningsView));
    model.addAndFireCurrentViewListener(() -> button.setSelected(model.getCurrentView() == earningsView));
    return button;
  }

  @Override
  public EarningsPanel detachComponent(ContextDescriptor cd) {
    // The copy is built non-lazy on the given context, and then this tab's configuration is copied
    // into it.
    EarningsPanel detached = UIName.set(new EarningsPanel(cd, false), "EarningsPanel.6");
    ConfigurationPointUtil.copyConfiguration(getContextDescriptor(), detached.getContextDescriptor());
    return detached;
  }

  @Override
  public void reset() {
    // Relies on init having run, since earningsSwitchablePanel is created there.
    earningsSwitchablePanel.reset();
  }

  @Override
  public void loadConfiguration(Preferences node) {
    // Restores base settings, then the symbol and group, then the card panel's settings and last
    // the model's, which is the reverse of the order storeConfiguration writes them.
    super.loadConfiguration(node);
    SymbolSelector.restoreSymbolAndGroup(getContextDescriptor(), node, "");
    earningsSwitchablePanel.loadConfig(node);
    model.load(node);
  }

  @Override
  public void storeConfiguration(Preferences node) {
    model.save(node);
    SymbolSelector.storeSymbolAndGroup(getContextDescriptor(), node);
    earningsSwitchablePanel.storeConfig(node);
    super.storeConfiguration(node);
  }

  @Override
  public boolean isShowDetachButton() {
    return false;
  }

  @Override
  public boolean isShowMenuButton() {
    return true;
  }

  @Override
  public boolean isShowResetButton() {
    return false;
  }

  @Override
  public JComponent createMenuButton(DetachActionListener detachActionListener) {
    // The menu holds reset, then detach, then all print/export groups; the standalone detach and
    // reset buttons are switched off above.
    MenuButton menuButton = UIName.set(new MenuButton(), "EarningsPanel.8");
    menuButton.addGroup(TitlePanel.createResetMenuItem(this, menuButton));
    menuButton.addGroup(TitlePanel.createDetachMenuItem(detachActionListener));
    PrintExport printExport = new PrintExport(getContextDescriptor(), this, menuButton, null, false);
    menuButton.addAllGroups(printExport.getAllMenuItemGroups());
    return menuButton;
  }
}
