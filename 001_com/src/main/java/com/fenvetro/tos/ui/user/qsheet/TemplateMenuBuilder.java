/*
 * Builds Swing menus of order-strategy templates, each entry a TemplateMenuItem carrying a
 * template, an optional starting order and a click listener. Callers set fields through the
 * chained builder methods and then call one build method; the fields are read only when building.
 * buildOptionMenu lays out the main template list plus two submenus via addTemplates, then repeats
 * that layout for every month/strike multiplier pair in a 4 x 4 grid. buildFuturesMenu adds only
 * two templates with futures orders, and buildUnderlyingMenuItem makes a single item for the
 * anchor. Whether orders are created, and so whether items are enabled, depends on the instrument
 * class field.
 */
package com.fenvetro.tos.ui.user.qsheet;

import com.fenvetro.tos.analytics.order.OrderOriginPath;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.InstrumentClass;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderDataFactory;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.orders.template.OrderTemplate;
import com.fenvetro.tos.ui.user.oeditor.SymbolOrderActionItem;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.OrderDataNodeFactory;
import com.fenvetro.tos.ui.user.util.Util;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;

import org.jetbrains.annotations.Nullable;

public class TemplateMenuBuilder {
    public static final String DEEP_AND_WIDE = LocalizerHook.getString_u(
        "userbase.qsheet.TemplateMenuItem.DeepAndWide", "Deep and Wide"); //$NON-NLS-1$
    /**
     * Takes the month multiplier then the strike multiplier; with the default text,
     * format(MONTH_AND_STRIKE, 2, 3) gives "2 month x 3 strike". It titles each Deep and Wide
     * submenu and, followed by " / ", prefixes the GUI names of the items inside it.
     */
    public static final String MONTH_AND_STRIKE = LocalizerHook.getString_u(
        "userbase.qsheet.TemplateMenuItem.MonthAndStrike", "%1$d month x %2$d strike"); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Titles of the two nested submenus that addTemplates adds after the main list; each also
     * becomes part of the GUI-name prefix of the items inside.
     */
    private static final String DOUBLE_DIAGONAL = LocalizerHook.getString_u(
        "userbase.qsheet.TemplateMenuItem.DoubleDiagonal", "Double Diagonal"); //$NON-NLS-1$
    private static final String UNBALANCED = LocalizerHook.getString_u(
        "userbase.qsheet.TemplateMenuItem.Unbalanced", "Unbalanced"); //$NON-NLS-1$

    // main part of the menu is generated from this list, in this order
    private static final List<OrderTemplate> OPTIONS_ORDER_TEMPLATES = Lists.newArrayList(
            OrderTemplate.SINGLE,
            OrderTemplate.VERTICAL,
            OrderTemplate.BACKRATIO,
            OrderTemplate.CALENDAR,
            OrderTemplate.DIAGONAL,

            OrderTemplate.STRADDLE,
            OrderTemplate.STRANGLE,
            OrderTemplate.COVERED,
            OrderTemplate.COMBO,
            OrderTemplate.BUTTERFLY,

            OrderTemplate.CONDOR,
            OrderTemplate.IRON_CONDOR,
            OrderTemplate.VERTICAL_ROLL,
            OrderTemplate.COLLAR);

    // sub-level templates
    private static final List<OrderTemplate> DIAGONAL_MENU_ORDER_TEMPLATES = Lists.newArrayList(
            OrderTemplate.DOUBLE_DIAGONAL,
            OrderTemplate.DOUBLE_CALENDAR,
            OrderTemplate.DOUBLE_STRADDLE_STRANGLE_SWAP);

    private static final List<OrderTemplate> UNBALANCED_MENU_ORDER_TEMPLATES = Lists.newArrayList(
            OrderTemplate.UNBALANCED_BUTTERFLY,
            OrderTemplate.UNBALANCED_CONDOR,
            OrderTemplate.UNBALANCED_IRON_CONDOR,
            OrderTemplate.UNBALANCED_VERTICAL_ROLL);

    /**
     * Multipliers of 1 mean an unscaled template: createScaledTemplate only rejects a template
     * when a multiplier is above 1, so these defaults never drop an item by that check.
     */
    private static final int DEFAULT_MONTH_MULTIPLIER = 1;
    private static final int DEFAULT_STRIKE_MULTIPLIER = 1;

    private static final String EMPTY_GUI_PREFIX = "";

    /**
     * Text of the top-level menu or of the underlying item; stays empty unless name() is called.
     */
    private String name = EMPTY_GUI_PREFIX;
    /**
     * When null, no orders are built and every template item is enabled; when set, an item is
     * enabled only if its order was created.
     */
    private InstrumentClass ic;
    private Instrument anchor;
    private List<Instrument> instruments;
    private List<String> spreads;
    private SymbolOrderActionItem.MenuCommand listener;
    /**
     * Maps a one-element list holding the lower-cased template name to the origin path stored on
     * each futures order; by default every such order gets OrderOriginPath.EMPTY.
     */
    private Function<List<String>, OrderOriginPath> pathCollectorWithOptions = any -> OrderOriginPath.EMPTY;

    /**
     * Factory method that produces an option menu with the given listener and returns its popup.
     * It is a simple single-method implementation given for convenience.
     *
     * @param listener the click listener that performs necessary action for the passed template
     * @return fully-initiated menu popup
     */
    public static JPopupMenu createOptionMenuPopup(SymbolOrderActionItem.MenuCommand listener) {
        // No instrument class is set here, so every item in the returned popup carries a null
        // order and stays enabled unless the listener reports its command disabled.
        return TemplateMenuBuilder.builder()
            .listener(listener)
            .buildOptionMenu()
            .getPopupMenu();
    }

    /**
     * Creates futures menu, all instantiation for menu is configured in builder.
     * For more details see builder methods
     * <code>name</code>, <code>instrumentClass</code>, <code>anchor</code>, <code>spreads</code>,
     * <code>instruments</code>, <code>listener</code> and <code>orderOriginPathCollector</code>.
     *
     * @return instantiated menu
     */
    public JMenu buildFuturesMenu() {
        // Only SINGLE and CALENDAR are offered, each unscaled, with an order built from the
        // anchor, instruments and spreads.
        JMenu menu = addFuturesTemplates(UIName.set(new JMenu(name), "TemplateMenuItem.6"));
        Util.disableInactiveMenuRecursively(menu);
        return menu;
    }

    /**
     * Creates templated underlying menu item, all instantiation for menu is configured in builder.
     * <p>
     * For more details see builder methods
     * <code>name</code>, <code>anchor</code> and <code>listener</code>.
     *
     * @return instantiated menu item
     */
    public TemplateMenuItem buildUnderlyingMenuItem() {
        // Reads anchor directly, so anchor() must be called first; the template is looked up from
        // the anchor rather than taken from the template lists above.
        OrderTemplate template = OrderTemplate.findTemplate(anchor);
        OrderData order = OrderDataFactory.createOrderForInstrument(anchor);

        TemplateMenuItem tmi = UIName.set(new TemplateMenuItem(name, template.getGuiName(), template, order),
            "TemplateMenuItem.1"); //$NON-NLS-1$

        // Enabled before the listener is attached, so setMenuCommand can still disable the item
        // when the listener's command is off.
        tmi.setEnabled(true);
        tmi.setMenuCommand(listener);

        return tmi;
    }

    /**
     * Creates option menu, all instantiation for menu is configured in builder.
     * For more details see builder methods
     * <code>name</code>, <code>instrumentClass</code>, <code>anchor</code> and <code>listener</code>.
     *
     * @return instantiated menu
     */
    public JMenu buildOptionMenu() {
        JMenu menu = addTemplates(UIName.set(new JMenu(name), "TemplateMenuItem.5"),
            EMPTY_GUI_PREFIX, DEFAULT_MONTH_MULTIPLIER, DEFAULT_STRIKE_MULTIPLIER);
        // Separates the unscaled templates from the Deep and Wide grid.
        menu.addSeparator();
        JMenu deep_wide = UIName.set(new JMenu(DEEP_AND_WIDE), "TemplateMenuItem.8"); //$NON-NLS-1$
        // Four month multipliers, each a row of four strike multipliers, with a separator between
        // rows: 16 submenus in all. Each submenu repeats the full addTemplates layout scaled by
        // (i, j); for i=2, j=3 its items get the prefix "2 month x 3 strike / ", while the 1 x 1
        // submenu gets no prefix, like the unscaled top level.
        for (int i = 1; i <= 4; i++) {
            if (i > 1) {
                deep_wide.addSeparator();
            }
            for (int j = 1; j <= 4; j++) {
                deep_wide.add(addTemplates(UIName.set(new JMenu(String.format(MONTH_AND_STRIKE, i, j)),
                    "TemplateMenuItem.7"), //$NON-NLS-1$
                    i == 1 && j == 1 ? EMPTY_GUI_PREFIX : String.format(MONTH_AND_STRIKE, i, j) + " / ", i, j)); //$NON-NLS-1$
            }
        }
        menu.add(deep_wide);

        // Runs after all items exist, so the whole tree, nested submenus included, is passed
        // through.
        Util.disableInactiveMenuRecursively(menu);
        return menu;
    }

    /* private members */

    private JMenu addFuturesTemplates(JMenu menu) {
        addFuturesTemplate(menu, OrderTemplate.SINGLE);
        addFuturesTemplate(menu, OrderTemplate.CALENDAR);

        return menu;
    }

    private void addFuturesTemplate(JMenu menu, OrderTemplate template) {

        // Scaling by 1 x 1 passes both step checks; the null check still covers a null result from
        // OrderTemplate.createScaledTemplate.
        template = createScaledTemplate(DEFAULT_MONTH_MULTIPLIER, DEFAULT_STRIKE_MULTIPLIER, template);

        if (template == null) {
            return;
        }
        addMenuTemplate(menu, EMPTY_GUI_PREFIX, template, createTrackedOrder(template));
    }

    private OrderDataNode createTrackedOrder(OrderTemplate template) {
        // Optional.ofNullable(ic) makes the result null when no instrument class is set; otherwise
        // the template builds a futures order, and a null order also yields an empty Optional
        // because map treats a null result as empty. A present order is wrapped as an
        // OrderDataNode.
        Optional<OrderDataNode> trackedOrder = Optional.ofNullable(ic)
            .map(clazz -> template.createFuturesOrder(anchor, instruments, spreads))
            .map(OrderDataNodeFactory::fromOrder);
        // Only a created order gets an origin path; the collector receives a list holding only
        // template.getName() in lower case.
        trackedOrder
            .ifPresent(order -> order.setOrderOriginPath(pathCollectorWithOptions.apply(
                Collections.singletonList(template.getName().toLowerCase()))));
        return trackedOrder.orElse(null);
    }

    private void addMenuTemplate(JMenu menu, String guiPrefix, OrderTemplate template,
        @Nullable OrderData order)
    {
        // The item's text is the plain template GUI name, while the GUI name it stores carries the
        // prefix path, e.g. "Double Diagonal / " followed by the name of an item in that submenu.
        TemplateMenuItem tmi = UIName.set(new TemplateMenuItem(template.getGuiName(), guiPrefix + template.getGuiName(),
            template, order), "TemplateMenuItem.4"); //$NON-NLS-1$

        // A null order disables the item only when an instrument class is set, i.e. when order
        // creation was attempted and gave nothing.
        tmi.setEnabled(ic == null || order != null); // it may be possible that order creation failed
        tmi.setMenuCommand(listener);
        menu.add(tmi);
    }

    /**
     * Adds the main list in its fixed order, then the Double Diagonal and Unbalanced submenus, all
     * scaled by the same multipliers; templates that cannot be scaled are left out, so a submenu
     * can end up with fewer items or none.
     */
    private JMenu addTemplates(JMenu menu, String guiPrefix, int monthMultiplier, int strikeMultiplier) {
        OPTIONS_ORDER_TEMPLATES.forEach(template ->
            addTemplate(menu, guiPrefix, template, monthMultiplier, strikeMultiplier));

        JMenu diagonalMenu = UIName.set(new JMenu(DOUBLE_DIAGONAL), "TemplateMenuItem.2"); //$NON-NLS-1$
        // The nested prefix builds on the caller's prefix: inside the 2 x 3 grid submenu it is "2
        // month x 3 strike / Double Diagonal / ".
        String diagonalMenuPrefix = guiPrefix + DOUBLE_DIAGONAL + " / ";
        DIAGONAL_MENU_ORDER_TEMPLATES.forEach(template ->
            addTemplate(diagonalMenu, diagonalMenuPrefix, template, monthMultiplier, strikeMultiplier));
        menu.add(diagonalMenu);

        JMenu unbalancedMenu = UIName.set(new JMenu(UNBALANCED), "TemplateMenuItem.3"); //$NON-NLS-1$
        String unbalancedMenuPrefix = guiPrefix + UNBALANCED + " / ";
        UNBALANCED_MENU_ORDER_TEMPLATES.forEach(template ->
            addTemplate(unbalancedMenu, unbalancedMenuPrefix, template, monthMultiplier, strikeMultiplier));
        menu.add(unbalancedMenu);

        return menu;
    }

    /**
     * Returns null, meaning the template is left out, when a multiplier above 1 asks for a month
     * or strike step the template does not have; otherwise asks the template for its scaled copy.
     */
    private static OrderTemplate createScaledTemplate(int monthMultiplier, int strikeMultiplier,
        OrderTemplate template)
    {
        if (monthMultiplier > 1 && !template.hasMonthStep()) {
            return null;
        }
        if (strikeMultiplier > 1 && !template.hasStrikeStep()) {
            return null;
        }
        return template.createScaledTemplate(monthMultiplier, strikeMultiplier);
    }

    private void addTemplate(JMenu menu, String guiPrefix, OrderTemplate template, int monthMultiplier,
        int strikeMultiplier)
    {
        template = createScaledTemplate(monthMultiplier, strikeMultiplier, template);
        if (template == null) {
            return;
        }
        // Option orders are built from the instrument class and the anchor; without an instrument
        // class the item carries no order.
        OrderData order = ic != null ? template.createOrder(ic, anchor) : null;
        addMenuTemplate(menu, guiPrefix, template, order);
    }

    /* builder methods */

    public static TemplateMenuBuilder builder() {
        // Each call gives a fresh builder; a builder keeps its settings, so building again from
        // the same one reuses them.
        return new TemplateMenuBuilder();
    }

    public TemplateMenuBuilder name(String name) {
        this.name = name;
        return this;
    }

    public TemplateMenuBuilder instrumentClass(InstrumentClass ic) {
        this.ic = ic;
        return this;
    }

    public TemplateMenuBuilder anchor(Instrument anchor) {
        this.anchor = anchor;
        return this;
    }

    public TemplateMenuBuilder instruments(List<Instrument> instruments) {
        this.instruments = instruments;
        return this;
    }

    public TemplateMenuBuilder spreads(List<String> spreads) {
        this.spreads = spreads;
        return this;
    }

    public TemplateMenuBuilder listener(SymbolOrderActionItem.MenuCommand listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Replaces the default collector that returns OrderOriginPath.EMPTY; only the futures orders
     * made for buildFuturesMenu use it.
     */
    public TemplateMenuBuilder orderOriginPathCollector(Function<List<String>, OrderOriginPath> pathCollectorWithOptions) {
        this.pathCollectorWithOptions = pathCollectorWithOptions;
        return this;
    }
}
