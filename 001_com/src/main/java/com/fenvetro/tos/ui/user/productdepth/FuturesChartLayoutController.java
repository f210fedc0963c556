/*
 * Keeps an ordered list of product-curve wrappers for a futures chart and pushes the curves that
 * have a symbol into a shared ProductCurveSettings, which the PdcController renders. The
 * constructor wires the context, the curve subscription service, the tick-size provider and a
 * look-and-feel delegate into that controller. It also registers this object for symbol,
 * visibility and listed-month notifications. Visibility status and the activeEventProcessing flag
 * together decide when curves subscribe and when updates are applied. loadConfiguration replaces
 * the chart flags and all curves from preferences, and storeConfiguration writes them back as
 * numbered child nodes plus a count.
 */
package com.fenvetro.tos.ui.user.productdepth;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.ListedMonthDate;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAwareUtil;
import com.fenvetro.tos.ui.user.config.ColorNode;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.productcurve.TosCurveServiceProvider;
import com.fenvetro.tos.ui.user.techchart.TosChartPlaceholderComponentProvider;
import com.fenvetro.tos.ui.user.util.Resettable;
import com.fenvetro.tos.ui.user.util.VisibilityStatus;
import com.fenvetro.tos.ui.user.util.VisibilityTracker;
import com.fenvetro.tos.ui.user.util.sselector.SymbolValidator;
import com.fenvetro.tos.util.FutureUtil;
import com.fenvetro.toschart.facade.productcurve.ApproximationType;
import com.fenvetro.toschart.facade.productcurve.Approximator;
import com.fenvetro.toschart.facade.productcurve.ListedMonthListener;
import com.fenvetro.toschart.facade.productcurve.ProductCurveCommands;
import com.fenvetro.toschart.productcurve.PdcController;
import com.fenvetro.toschart.productcurve.ProductCurve;
import com.fenvetro.toschart.productcurve.ProductCurveSettings;
import com.fenvetro.toschart.productcurve.mixin.PdcLookAndFeel;
import com.fenvetro.toschart.productcurve.subscription.ProductCurvesCentral;
import com.fenvetro.toschart.shortcuts.DefaultShortcutsService;
import com.fenvetro.toschart.stub.StubComponentMixin;
import com.fenvetro.toschart.ticksize.TickSizeProvider;
import com.dxfeed.event.candle.CandlePrice;
import com.torbevel.tos.ui.user.techchart.TosTickSizeProvider;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.UIManager;

import org.jetbrains.annotations.NonNls;

public class FuturesChartLayoutController implements PropertyListener, LAFAware, Resettable, ListedMonthListener {

  /**
   * Chart-wide flags stored at the top level of the layout node; loadConfiguration copies them
   * into settings and storeConfiguration reads them back out.
   */
  private static final Node<Boolean> HIGHLIGHT_TICKS_PROPERTY = Node.ofBoolean("HIGHLIGHT_TICKS");
  private static final Node<Boolean> DELTA_SUBGRAPH_PROPERTY = Node.ofBoolean("DELTA_SUBGRAPH");
  private static final Node<Boolean> LOCK_TIME_AXIS_PROPERTY = Node.ofBoolean("LOCK_TIME_AXIS");
  private static final Node<Boolean> PERCENT_AXIS_PROPERTY = Node.ofBoolean("PERCENT_AXIS");

  /**
   * Each curve gets its own "CURVE_<index>" child under this node, and CURVES_COUNT_PROPERTY
   * (default 0) records how many were written.
   */
  @NonNls
  private static final String CURVES_NODE_NAME = "FUTURES_CURVES";
  private static final Node<Integer> CURVES_COUNT_PROPERTY = Node.ofInteger("CURVES_COUNT", 0);

  private static final Node<Color> COLOR_PROPERTY = new ColorNode("COLOR");
  private static final Node<String> SYMBOL_PROPERTY = Node.ofString("SYMBOL");
  private static final Node<CandlePrice> PRICE_TYPE_PROPERTY = Node.ofCandlePrice("PRICE_TYPE");
  private static final Node<Long> DATE_PROPERTY = Node.ofLong("DATE", null);
  private static final Node<List<Long>> LISTED_MONTHS_PROPERTY = Node.list(Node.ofLong("LISTED_MONTHS"), ",");
  /**
   * A power of -1 is the default and means the curve has no approximator of that type.
   */
  private static final Node<Integer> APPROXIMATOR_BEZIER_PROPERTY = Node.ofInteger("APPROXIMATOR_BEZIER", -1);
  private static final Node<Integer> APPROXIMATOR_POLYNOMIAL_PROPERTY = Node.ofInteger("APPROXIMATOR_POLY", -1);
  private static final Node<Boolean> IS_HIDDEN_PROPERTY = Node.ofBoolean("IS_HIDDEN");

  /**
   * Ten palette colours read from UIManager when the controller is created; getDefaultCurveColor
   * cycles through them by curve index.
   */
  private final Color[] defaultCurveColors = {
      UIManager.getColor("ProductDepthCurveColor0"),
      UIManager.getColor("ProductDepthCurveColor1"),
      UIManager.getColor("ProductDepthCurveColor2"),
      UIManager.getColor("ProductDepthCurveColor3"),
      UIManager.getColor("ProductDepthCurveColor4"),
      UIManager.getColor("ProductDepthCurveColor5"),
      UIManager.getColor("ProductDepthCurveColor6"),
      UIManager.getColor("ProductDepthCurveColor7"),
      UIManager.getColor("ProductDepthCurveColor8"),
      UIManager.getColor("ProductDepthCurveColor9"),
  };

  /**
   * isValidSymbol accepts a symbol only when this validator's verifySymbol returns null.
   */
  static final SymbolValidator SYMBOL_VALIDATOR = SymbolValidator.FUTURE_INSTRUMENT_AND_OPTIONS;

  private final ContextDescriptor cd;
  private final ProductCurveSettings settings = new ProductCurveSettings();
  private final PdcLookAndFeel pdcLookAndFeel;
  private final PdcController pdcController;
  private final FuturesChartLayout chartLayout;
  /**
   * Last valid symbol received from the context; new curves start with it, and it stays null until
   * a valid symbol arrives.
   */
  private String symbol;
  /**
   * Starts invisible and unsubscribed, so nothing is subscribed or applied until the visibility
   * listener reports a different status.
   */
  private VisibilityStatus visibilityStatus = VisibilityStatus.INVISIBLE_UNSUBSCRIBED;

  private boolean activeEventProcessing = true; // If true - updates are being applied

  /**
   * Index 0 is the base curve, and the list order decides the CURVE_n node names used on save.
   */
  private final List<ProductCurveWrapper> curveWrappers = new ArrayList<>(5);

  FuturesChartLayoutController(ContextDescriptor parentCd) {
    cd = new ContextDescriptor(parentCd);
    cd.addAndFireListener(SymbolProperty.KEY, this);
    TosCurveServiceProvider serviceProvider = new TosCurveServiceProvider(cd);
    serviceProvider.init();
    ProductCurvesCentral central = new ProductCurvesCentral(serviceProvider);
    TickSizeProvider tickSizeProvider = new TosTickSizeProvider(cd);
    pdcLookAndFeel = new LAFAwarePdcLookAndFeel();
    LAFAwareUtil.updateToSeahorseIfNeeded(pdcLookAndFeel);
    // The anonymous subclass replaces the stub component with a placeholder from
    // TosChartPlaceholderComponentProvider bound to this controller's context.
    PdcController controller = new PdcController(central, settings, tickSizeProvider, new DefaultShortcutsService(), pdcLookAndFeel) {
      @Override
      protected StubComponentMixin<PdcLookAndFeel> createStubComponentMixin(PdcLookAndFeel pdcLookAndFeel) {
        return new StubComponentMixin<>(new TosChartPlaceholderComponentProvider(FuturesChartLayoutController.this.cd));
      }
    };
    // Both the settings and the subscription central report listed-month changes to
    // listedMonthChanged.
    settings.setListedMonthListener(this);
    central.setListedMonthListener(this);
    pdcController = controller;
    chartLayout = UIName.set(new FuturesChartLayout(cd, this), "FuturesChartLayoutController.1");
    VisibilityTracker.hook(cd, chartLayout);
    // This listener is registered last, after chartLayout exists and is hooked to the tracker, and
    // statusPropertyFired compares each new status with the previous one.
    cd.addAndFireListener(VisibilityStatus.KEY, this::statusPropertyFired);
  }

  @SuppressWarnings("unused")
  public FuturesChartLayout getChartLayout() {
    return chartLayout;
  }

  /**
   * Loading a fresh LayoutPreferences sets each flag from its node default and replaces the
   * current curves with whatever that node holds.
   */
  public void reset() {
    chartLayout.reset();
    loadConfiguration(new LayoutPreferences());
  }

  static boolean isValidSymbol(String s) {
    return SYMBOL_VALIDATOR.verifySymbol(s) == null;
  }

  /**
   * Invalid symbols are ignored. The symbol field is set before getBaseCurveWrapper runs, so a
   * base curve created there already carries the new symbol. Every curve sharing the base curve's
   * old symbol is retargeted, and other roots keep theirs. For example, curves [ES, NQ, ES] with
   * new symbol CL become [CL, NQ, CL].
   */
  public void propertyFired(PropertyKey<?> key) {
    if (SymbolProperty.KEY == key) {
      String newSymbol = SymbolProperty.KEY.getValue(cd);
      if (isValidSymbol(newSymbol)) {
        symbol = newSymbol;
        String mainSymbol = getBaseCurveWrapper().getSymbol();
        for (ProductCurveWrapper wrapper : curveWrappers) {
          if (Objects.equals(wrapper.getSymbol(), mainSymbol)) {
            wrapper.setSymbol(newSymbol);
          }
        }
      }
    }
  }

  /**
   * The flags are set on settings before chartLayout.applyConfiguration runs, and the curves are
   * replaced last.
   */
  void loadConfiguration(Preferences node) {
    settings.setPointHighlightEnabled(node.get(HIGHLIGHT_TICKS_PROPERTY));
    settings.setDeltaSubgraphEnabled(node.get(DELTA_SUBGRAPH_PROPERTY));
    settings.setFixedXAxisEnabled(node.get(LOCK_TIME_AXIS_PROPERTY));
    settings.setPercentYAxisEnabled(node.get(PERCENT_AXIS_PROPERTY));
    chartLayout.applyConfiguration();
    loadCurves(node);
  }

  /**
   * Writes the same four flags that loadConfiguration reads, then the curves.
   */
  void storeConfiguration(Preferences node) {
    node.put(HIGHLIGHT_TICKS_PROPERTY, settings.isPointHighlightEnabled());
    node.put(DELTA_SUBGRAPH_PROPERTY, settings.isDeltaSubgraphEnabled());
    node.put(LOCK_TIME_AXIS_PROPERTY, settings.isFixedXAxisEnabled());
    node.put(PERCENT_AXIS_PROPERTY, settings.isPercentYAxisEnable());
    saveCurves(node);
  }

  /**
   * Pushes the curves only while the chart is visible and event processing is active;
   * statusPropertyFired calls this again when visibility flips.
   */
  protected void update() {
    if (isEnableEventProcessing()) {
      settings.applyProductCurves(getCurves());
    }
  }

  /**
   * Curves with a null symbol are left out. The list is a new read-only one, but the curve objects
   * in it are the wrappers' own.
   */
  @SuppressWarnings("WeakerAccess")
  public List<ProductCurve> getCurves() {
    List<ProductCurve> curves = new ArrayList<>(curveWrappers.size());
    for (ProductCurveWrapper curveWrapper : curveWrappers) {
      ProductCurve curve = curveWrapper.getCurve();
      if (curve.getSymbol() != null) {
        curves.add(curve);
      }
    }
    return Collections.unmodifiableList(curves);
  }

  /**
   * The colour search starts at the palette slot for the new index. The date is set to -1 and the
   * current context symbol is used.
   */
  ProductCurveWrapper addNewCurveWrapper() {
    ProductCurve newCurve = new ProductCurve();
    newCurve.setColor(getDefaultCurveColor(curveWrappers.size()));
    newCurve.setDate(-1L);
    newCurve.setSymbol(symbol);
    return addCurveWrapperFor(newCurve);
  }

  /**
   * The wrapper is added to the list before its symbol is set, and that symbol is converted to
   * two-digit notation.
   */
  private ProductCurveWrapper addCurveWrapperFor(ProductCurve curve) {
    ProductCurveWrapper wrapper = new ProductCurveWrapper(cd, curve, this);
    curveWrappers.add(wrapper);
    wrapper.setSymbol(FutureUtil.toTwoDigitNotation(curve.getSymbol()));
    return wrapper;
  }

  /**
   * Returns the live list, not a copy, so changes made by callers alter the controller's curves.
   */
  List<ProductCurveWrapper> getCurveWrappers() {
    return curveWrappers;
  }

  /**
   * The wrapper is cleared before it is removed from the list.
   */
  public void deleteCurve(ProductCurveWrapper curveWrapper) {
    curveWrapper.clear();
    curveWrappers.remove(curveWrapper);
  }

  /**
   * Always removes index 0, which avoids changing the list while iterating it; the loop ends with
   * an empty list.
   */
  private void deleteAllCurves() {
    while (!curveWrappers.isEmpty()) {
      deleteCurve(curveWrappers.get(0));
    }
  }

  /**
   * Subscription needs a subscribed status, while event processing needs a visible one; both also
   * require activeEventProcessing.
   */
  boolean isEnableSubscription() {
    return visibilityStatus.isSubscribed() && activeEventProcessing;
  }

  boolean isEnableEventProcessing() {
    return visibilityStatus.isVisible() && activeEventProcessing;
  }

  @SuppressWarnings("unused")
  public boolean isActiveEventProcessing() {
    return activeEventProcessing;
  }
  public void setActiveEventProcessing(boolean activeEventProcessing) {
    this.activeEventProcessing = activeEventProcessing;
  }

  /**
   * Every wrapper is resubscribed only when the subscribed part of the status changes, and update
   * runs only when visibility changes. A repeated event with the same status therefore does
   * nothing. Going from INVISIBLE_UNSUBSCRIBED to a visible, subscribed status triggers both
   * steps.
   */
  @SuppressWarnings("Duplicates")
  private void statusPropertyFired(PropertyKey<?> propertyKey) {
    VisibilityStatus prevStatus = visibilityStatus;
    visibilityStatus = VisibilityStatus.KEY.getValue(cd);
    if (prevStatus.isSubscribed() != visibilityStatus.isSubscribed()) {
      for (ProductCurveWrapper wrapper : curveWrappers) {
        wrapper.resubscribeIfNeed();
      }
    }
    if (prevStatus.isVisible() != visibilityStatus.isVisible()) {
      update();
    }
  }

  /**
   * Creates a base curve lazily, so propertyFired and getBaseSymbol can add a curve as a side
   * effect.
   */
  ProductCurveWrapper getBaseCurveWrapper() {
    if (curveWrappers.isEmpty()) {
      addNewCurveWrapper();
    }
    return curveWrappers.get(0);
  }

  String getBaseSymbol() {
    return getBaseCurveWrapper().getCurve().getSymbol();
  }

  /**
   * Curves are written in list order, and the count is written after them. Nodes beyond the count
   * left by an earlier, longer save are not removed; loadCurves reads only the first count of
   * them.
   */
  private void saveCurves(Preferences node) {
    Preferences curveNodes = node.node(CURVES_NODE_NAME);
    for (int curveIndex = 0; curveIndex < curveWrappers.size(); curveIndex++) {
      ProductCurveWrapper curveWrapper = curveWrappers.get(curveIndex);
      saveCurve(curveNodes.node(curveId(curveIndex)), curveWrapper.getCurve());
    }
    curveNodes.put(CURVES_COUNT_PROPERTY, curveWrappers.size());
  }

  /**
   * All existing curves are deleted first. If any expected CURVE_<i> node below count is missing,
   * the whole saved list is dropped and no curves are loaded. With count 3 and only CURVE_0 and
   * CURVE_2 present, reading stops at index 1 and leaves zero curves. Wrappers are created only
   * after every node has been read.
   */
  private void loadCurves(Preferences node) {
    deleteAllCurves();
    Preferences curveNodes = node.node(CURVES_NODE_NAME);
    Set<String> allNodes = new HashSet<>(Arrays.asList(curveNodes.childrenNames()));
    int count = curveNodes.get(CURVES_COUNT_PROPERTY);
    List<ProductCurve> loadedCurves = new ArrayList<>(count);
    for (int curveIndex = 0; curveIndex < count; curveIndex++) {
      String nodeName = curveId(curveIndex);
      if (!allNodes.contains(nodeName)) {
        loadedCurves = Collections.emptyList();
        break;
      }
      loadedCurves.add(loadCurve(curveNodes.node(nodeName)));
    }
    for (ProductCurve loadedCurve : loadedCurves) {
      addCurveWrapperFor(loadedCurve);
    }
  }

  /**
   * Each missing property falls back to the value of a fresh ProductCurve. Approximators are added
   * only for stored powers other than -1.
   */
  private static ProductCurve loadCurve(Preferences node) {
    ProductCurve curve = new ProductCurve();
    curve.setColor(node.get(COLOR_PROPERTY, curve.getColor()));
    curve.setSymbol(node.get(SYMBOL_PROPERTY, curve.getSymbol()));
    curve.setPriceType(node.get(PRICE_TYPE_PROPERTY, curve.getPriceType()));
    curve.setDate(node.get(DATE_PROPERTY, curve.getDate()));
    curve.setAllowedListedMonths(node.get(LISTED_MONTHS_PROPERTY, curve.getAllowedListedMonths()));
    loadApproximatorProperty(node, APPROXIMATOR_BEZIER_PROPERTY, curve, ApproximationType.BEZIER);
    loadApproximatorProperty(node, APPROXIMATOR_POLYNOMIAL_PROPERTY, curve, ApproximationType.POLYNOMIAL);
    curve.setHidden(node.get(IS_HIDDEN_PROPERTY, curve.isHidden()));
    return curve;
  }

  private static void saveCurve(Preferences node, ProductCurve curve) {
    node.put(COLOR_PROPERTY, curve.getColor());
    node.put(SYMBOL_PROPERTY, curve.getSymbol());
    node.put(PRICE_TYPE_PROPERTY, curve.getPriceType());
    node.put(DATE_PROPERTY, curve.getDate());
    node.put(LISTED_MONTHS_PROPERTY, curve.getAllowedListedMonths());
    saveApproximator(node, APPROXIMATOR_BEZIER_PROPERTY, curve, ApproximationType.BEZIER);
    saveApproximator(node, APPROXIMATOR_POLYNOMIAL_PROPERTY, curve, ApproximationType.POLYNOMIAL);
    node.put(IS_HIDDEN_PROPERTY, curve.isHidden());
  }

  /**
   * A type the curve lacks writes nothing, so on a node without that key loading falls back to the
   * -1 default.
   */
  private static void saveApproximator(Preferences node, Node<Integer> property, ProductCurve curve,
      ApproximationType approximationType)
  {
    Approximator approximator = curve.getApproximator(approximationType);
    if (approximator != null) {
      node.put(property, approximator.getPower());
    }
  }

  private static void loadApproximatorProperty(Preferences node, Node<Integer> property, ProductCurve curve,
      ApproximationType approximationType)
  {
    // Any value other than -1, including 0, creates a new approximator of this type with that
    // power.
    int power = node.get(property);
    if (power != -1) {
      Approximator approximator = approximationType.createApproximator();
      approximator.setPower(power);
      curve.setApproximator(approximator);
    }
  }

  @NonNls
  private static String curveId(int curveIndex) {
    return "CURVE_" + curveIndex;
  }

  /**
   * Starts at slot curveIndex modulo 10 and walks forward with wraparound to the first colour no
   * curve uses. If slots 2 and 3 are in use and curveIndex is 2, slot 4 is returned. When all ten
   * are taken, a fresh ProductCurve's default colour is used.
   */
  private Color getDefaultCurveColor(int curveIndex) {
    for (int i = 0; i < defaultCurveColors.length; i++) {
      Color defaultColor = defaultCurveColors[(curveIndex + i) % defaultCurveColors.length];
      if (!isUsed(defaultColor)) {
        return defaultColor;
      }
    }
    return new ProductCurve().getColor();
  }

  private boolean isUsed(Color color) {
    for (ProductCurveWrapper curveWrapper : curveWrappers) {
      if (color.equals(curveWrapper.getCurve().getColor())) return true;
    }
    return false;
  }

  /**
   * Only curves whose symbol equals rootFutures exactly and whose date matches get the new list.
   * Each Long is wrapped in a ListedMonthDate, and a null or empty input yields an empty list.
   */
  @Override
  public void listedMonthChanged(String rootFutures, long date, List<Long> newListedMonth) {
      for (ProductCurveWrapper cw : getCurveWrappers()) {
        ProductCurve curve = cw.getCurve();
        if (curve != null && curve.getSymbol() != null && curve.getSymbol().equals(rootFutures) && curve.getDate() == date) {
          List<ListedMonthDate> dates = Collections.emptyList();
          if (newListedMonth != null && !newListedMonth.isEmpty()) {
            dates = new ArrayList<>(newListedMonth.size());
            for (Long l : newListedMonth) {
              dates.add(new ListedMonthDate(l));
            }
          }
          cw.setMonthList(dates);
        }
      }
  }

  /**
   * The settings object also serves as the command target for the chart.
   */
  public ProductCurveCommands getCommands() {
    return settings;
  }

  public JComponent getView() {
    return pdcController.getView();
  }

  /**
   * Rebuilds the look-and-feel delegate, then flags the controller's buffer for update.
   */
  @Override
  public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
    LAFAwareUtil.updateIfNeeded(pdcLookAndFeel, laf);
    pdcController.needBufferUpdate();
  }
}
