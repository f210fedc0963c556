/*
 * Connects the chart engine's external UI hooks to the trading application's look-and-feel size,
 * context menus, keyboard shortcuts, messages, sounds, window titles and simplified-chart menu.
 * getMenuItems gathers the clicked orders, time frame, a quote entity, matching order-book orders
 * and alerts, and videos into one list. It passes that list to ActionRegistry, then prunes the
 * resulting popup and flattens it into a list with null entries where separators were.
 * initKeyboardShortcuts fills shortcutMap, so getShortcutMap returns an empty map until it has
 * run. The context descriptor may be swapped once for a copy in alert wizard mode, and every later
 * call uses that copy.
 */
package com.torbevel.tos.ui.user.techchart;

import com.fenvetro.gui.LookAndFeelSize;
import com.fenvetro.logging.Logging;
import com.fenvetro.tos.chartdata.NewsSource;
import com.fenvetro.tos.chartdata.NewsSummary;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.data.DefaultSound;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderBook;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.centrals.AlertAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.interaction.MessageCenter;
import com.fenvetro.tos.ui.user.centrals.interaction.MessageInfoLine;
import com.fenvetro.tos.ui.user.centrals.interaction.MessageInfoLineType;
import com.fenvetro.tos.ui.user.centrals.interaction.SoundAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.plaf.TosLookAndFeelSize;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutAction;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutHint;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutId;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutKey;
import com.fenvetro.tos.ui.user.techchart.ChartGadget;
import com.fenvetro.tos.ui.user.techchart.TosChartActionItem;
import com.fenvetro.tos.ui.user.tface.VideoNewsEntity;
import com.fenvetro.tos.ui.user.tvChart.TvChartTab;
import com.fenvetro.tos.ui.user.util.DetachActionListener;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.toschart.core.ZoomState;
import com.fenvetro.toschart.corporateactions.api.ChartedVideo;
import com.fenvetro.toschart.facade.ChartedOrder;
import com.fenvetro.toschart.facade.DefaultExternalUIService;
import com.fenvetro.toschart.model.TimeFrame;
import com.fenvetro.toschart.options.api.OptionInfo;
import com.fenvetro.toschart.shortcuts.Shortcuts;
import com.fenvetro.util.LongHashMap;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;

class TosChartExternalUIService extends DefaultExternalUIService {
    private static final String TV_CHART_MENU = LocalizerHook.getString_u("userbase.techchart.TosChartExternalUIService.TvChartMenu", "Simplified");
    private static final Logging log = Logging.getLogging(TosChartExternalUIService.class);
    /**
     * Not final because getMenuItems may replace it once with a copy; messages, titles, menus and
     * template orders all read the current value.
     */
    private ContextDescriptor cd;
    private final AlertAgent alertAgent;
    private final InstrumentAgent instrumentAgent;
    private final SoundAgent soundAgent;
    private final ChartGadget panel;
    /**
     * Filled by initKeyboardShortcuts; calling it again overwrites the entries for the same ids.
     */
    private final Map<ShortcutId, ShortcutAction> shortcutMap = new EnumMap<>(ShortcutId.class);
    private ZoomState initialZoomState = ZoomState.ZOOM_AUTO;
    /**
     * Returned by getMostRecentBarsCount; stays 10 unless setMostRecentBars is called.
     */
    private int mostRecentBars = 10;
    /**
     * Makes the alert wizard check in getMenuItems run only on the first menu request of this
     * instance.
     */
    private boolean contextOfPanelChecked;

    TosChartExternalUIService(ContextDescriptor cd, ChartGadget panel, AlertAgent alertAgent, InstrumentAgent instrumentAgent) {
        this.cd = cd;
        this.panel = panel;
        this.alertAgent = alertAgent;
        this.instrumentAgent = instrumentAgent;
        // Built from the constructor's descriptor, so it keeps that descriptor even after cd is
        // replaced.
        this.soundAgent = new SoundAgent(cd);
    }

    @Override
    public LookAndFeelSize takeLafSize() {
        // Maps each application size to the chart library size of the same name; a value matching
        // none of these cases reaches the final SMALL return.
        switch (TosLookAndFeelSize.getCurrent()) {
            case SMALL: return LookAndFeelSize.SMALL;
            case MEDIUM: return LookAndFeelSize.MEDIUM;
            case LARGE: return LookAndFeelSize.LARGE;
            case XL: return LookAndFeelSize.XL;
            case XXL: return LookAndFeelSize.XXL;
        }
        return LookAndFeelSize.SMALL;
    }

    /**
     * The returned list mirrors the popup's top-level items in order, with null in place of each
     * separator, or is empty when the registry builds no menu.
     */
    protected Collection<JMenuItem> getMenuItems(Collection<ChartedOrder> orders, Collection<ChartedVideo> videos, OptionInfo optionInfo, double price, MouseEvent me) {
        List<Object> all = new ArrayList<Object>(orders);
        boolean containsOrders = false;
        // Any one entry of type ORDER is enough to select ActionGroup.ORDER for the menu;
        // otherwise ActionGroup.ALERT is used.
        for (ChartedOrder order: orders) {
            if (order.getType() == ChartedOrder.Type.ORDER) {
                containsOrders = true;
            }
        }

        // Read from the panel on every call, so the menu reflects the aggregation currently shown.
        TimeFrame timeFrame = panel.getContext().takeCurrentAggregationSettings().toTimeFrame();
        all.add(timeFrame);

        FullQuoteEntity fullQuoteEntity = null;
        // An option's quote is looked up by a dot plus its OPRA code; it gets a NaN chart value
        // instead of the clicked price, and if the quote has no instrument, the active-symbol
        // branch below runs instead.
        if (optionInfo != null) {
            String optionSymbol = getSymbolForOption(optionInfo);
            FullQuote fullQuote = FullQuoteAgent.getFullQuote(cd, optionSymbol);
            Instrument optionInstrument = fullQuote.getInstrument();
            if (optionInstrument != null) {
                fullQuoteEntity = new FullQuoteEntity(fullQuote, true);
                fullQuoteEntity.setTemplateOrder(getTemplateOrder(fullQuote));
                fullQuoteEntity.setChartValue(Double.NaN);
            }
        }
        // Fallback for no option or an option without an instrument: uses the active symbol's
        // quote, hides the option submenu and records the clicked price.
        if (fullQuoteEntity == null) {
            FullQuote fullQuote = FullQuoteAgent.getFullQuote(cd, TosChartUtils.getActiveSymbol(cd));
            fullQuoteEntity = new FullQuoteEntity(fullQuote, true);
            fullQuoteEntity.setTemplateOrder(getTemplateOrder(fullQuote));
            fullQuoteEntity.setShowOptionMenu(false);
            fullQuoteEntity.setChartValue(price);
        }
        all.add(fullQuoteEntity);

        Collection<AlertData> alerts = alertAgent.getAlerts();
        // Indexes alerts by id so each charted alert resolves with one lookup; if two alerts share
        // an id, the later one wins.
        LongHashMap<AlertData> id_al = new LongHashMap<>();
        for (AlertData al: alerts) {
            id_al.put(al.getAlertId(), al);
        }

        Account account = AccountAgent.getCurrentAccount(cd);
        // With no current account, ob is null and charted orders are skipped, while charted alerts
        // are still added.
        OrderBook ob = (account == null) ? null : account.getOrderBook();

        for (ChartedOrder co: orders) {
            long chartedOrderId = co.getChartedOrderId();
            // Only ids that resolve to a live order or a known alert are added; unmatched ids are
            // dropped without notice.
            if (co.getType() == ChartedOrder.Type.ORDER && ob != null) {
                if (ob.getOrder(chartedOrderId) != null) {
                    all.add(ob.getOrder(chartedOrderId));
                }
            }
            if (co.getType() == ChartedOrder.Type.ALERT) {
                if (id_al.get(chartedOrderId) != null) {
                    all.add(OrderDataNode.valueOf(id_al.get(chartedOrderId)));
                }
            }
        }
        // Each video becomes a news summary with id 0, a fixed source, no tags and empty text
        // fields, carrying only its code, time and title.
        for (ChartedVideo video: videos) {
            all.add(new VideoNewsEntity(new NewsSummary(0, video.getCode(), video.getTime(), video.getTitle(),
                Collections.emptySet(), Collections.emptySet(), NewsSource.CNBC, "", ""), null));
        }

        if (!this.contextOfPanelChecked) {
            this.contextOfPanelChecked = true;
            if (this.panel.getContext().isAlertWizardMode()) {
                // The registry changes below are made against this new copy, which then serves as
                // this instance's descriptor for all later calls.
                this.cd = new ContextDescriptor(this.cd);
                ActionRegistry.disableActionGroup(cd, ActionGroup.ALERT);
                ActionRegistry.hideAction(cd, SymbolActionItem.LAST);
                ActionRegistry.hideAction(cd, SymbolActionItem.CLOSE);
                ActionRegistry.hideAction(cd, SymbolActionItem.STUDY_ALERTS);
                ActionRegistry.hideAction(cd, SymbolActionItem.VOL_INDEX);
                ActionRegistry.hideAction(cd, SymbolActionItem.FRONT_VOL);
                ActionRegistry.hideAction(cd, SymbolActionItem.BACK_VOL);
                ActionRegistry.hideAction(cd, SymbolActionItem.VOL_DIFF);
                ActionRegistry.hideAction(cd, SymbolActionItem.SIZZLE);
            }
        }

        // The menu group depends on containsOrders, and all context objects travel in one list for
        // the registry to interpret.
        JPopupMenu menu = ActionRegistry.createActionMenu(new ActionContext
            (cd, containsOrders ? ActionGroup.ORDER : ActionGroup.ALERT, null, all, null, me));
        if (menu == null) {
            return Collections.emptyList();
        }
        // Pruning runs before flattening so level-0 separators have already become placeholder
        // items that asJMenuItems turns into nulls.
        filterActions(menu, 0);
        return asJMenuItems(menu.getSubElements());
    }

    @Override
    public ZoomState getInitialZoomState() {
        return initialZoomState;
    }

    @Override
    public int getMostRecentBarsCount() {
        return mostRecentBars;
    }

    @Override
    public void initKeyboardShortcuts(Map<Shortcuts, AbstractAction> actions, JPanel chartPanel) {
        // Each call wraps one chart action in a ShortcutAction keyed by the application's shortcut
        // id, so application key handling reaches the chart.
        delegateAction(actions, shortcutMap, ShortcutId.CHART_UNDO, Shortcuts.UNDO);
        delegateAction(actions, shortcutMap, ShortcutId.CHART_REDO, Shortcuts.REDO);
        delegateAction(actions, shortcutMap, ShortcutId.CHART_DUPLICATE_DRAWING, Shortcuts.DUPLICATE_DRAWING);
        delegateAction(actions, shortcutMap, ShortcutId.CHART_SETTINGS_DIALOG, Shortcuts.SETTINGS_DIALOG);
        delegateAction(actions, shortcutMap, ShortcutId.CHART_TIMEFRAMES_DIALOG, Shortcuts.TIMEFRAME_SETTINGS_DIALOG);
        delegateAction(actions, shortcutMap, ShortcutId.CHART_STUDIES_DIALOG, Shortcuts.STUDIES_DIALOG);
        delegateAction(actions, shortcutMap, ShortcutId.CHART_ZOOM_IN, Shortcuts.ZOOM_IN);
        delegateAction(actions, shortcutMap, ShortcutId.CHART_ZOOM_OUT, Shortcuts.ZOOM_OUT);
    }

    @Override
    public void sendMessage(String body) {
        MessageCenter.addMessage(cd, new MessageInfoLine(MessageInfoLineType.ALERT, null, body));
    }

    @Override
    public void playSound(String sound) {
        DefaultSound s = DefaultSound.findByName(sound);
        if (s != null) {
            soundAgent.playSound(s);
        }
    }

    public List<BufferedImage> getApplicationTitleImages() {
        return DetachedFrame.getTitleImages(cd);
    }

    public String getWindowTitle(String prefix) {
        return DetachedFrame.getTitle(cd, prefix, false);
    }

    public void setInitialZoomState(ZoomState initialZoomState) {
        this.initialZoomState = initialZoomState;
    }

    public Map<ShortcutId, ShortcutAction> getShortcutMap() {
        return shortcutMap;
    }

    public void setMostRecentBars(int mostRecentBars) {
        this.mostRecentBars = mostRecentBars;
    }

    private static void delegateAction(Map<Shortcuts, AbstractAction> actions, Map<ShortcutId, ShortcutAction> map, ShortcutId id, Shortcuts shortcut) {
        // Looked up once, at registration; later changes to the actions map are not seen by the
        // wrapper.
        final AbstractAction action = actions.get(shortcut);
        ShortcutAction shortcutAction = new ShortcutAction() {
            @Override
            public ShortcutId getShortcutId() {
                return id;
            }

            @Override
            public void onShortcut(ShortcutKey shortcutKey) {
                log.info("delegating into charts: " + shortcut + ", " + action);
                // The chart action receives a null event, so it cannot rely on event details.
                action.actionPerformed(null);
            }

            @Override
            public ShortcutHint getShortcutHint() {
                // No hint is supplied for delegated chart shortcuts.
                return null;
            }
        };
        map.put(id, shortcutAction);
    }

    private OrderData getTemplateOrder(FullQuote fullQuote) {
        // Uses the current cd, which may already be the alert wizard copy.
        return TosChartUtils.getTemplateOrder(fullQuote, cd, instrumentAgent);
    }

    private static String getSymbolForOption(OptionInfo optionInfo) {
        // For an OPRA code ABC this yields ".ABC", the symbol passed to FullQuoteAgent.
        return "." + optionInfo.getOpraCode();
    }

    // Placeholder "Separator" items become null entries in the result.
    private static List<JMenuItem> asJMenuItems(MenuElement... subElements) {
        List<JMenuItem> result = new ArrayList<JMenuItem>();
        for (MenuElement element: subElements) {
            // Every top-level element is cast to JMenuItem, and only the exact text "Separator"
            // counts as a placeholder.
            if (((JMenuItem)element).getText().equals("Separator")) {
                result.add(null);
            } else {
                result.add((JMenuItem) element);
            }
        }
        return result;
    }

    /**
     * Recursively walks the menu tree; level counts depth, with the popup itself at 0, so items
     * named in TO_DELETE are removed only from submenus, never from the top level.
     */
    private static void filterActions(MenuElement mi, int level) {
        MenuElement[] mes = mi.getSubElements();
        for(MenuElement me: mes) {
            if (me instanceof JMenuItem) {
                // Plain items and nested popups are checked separately, by button text and by
                // popup label; a removed node is not descended into.
                if (TosChartActionItem.TO_DELETE.contains(((AbstractButton)me).getText()) && level > 0) {
                    ((Container)mi.getComponent()).remove(me.getComponent());
                } else {
                    filterActions(me, level + 1);
                }
            }
            if (me instanceof JPopupMenu) {
                if (TosChartActionItem.TO_DELETE.contains(((JPopupMenu)me).getLabel()) && level > 0) {
                    ((Container)mi.getComponent()).remove(me.getComponent());
                } else {
                    filterActions(me, level + 1);
                }
            }
        }
        // Top-level separators are replaced in place by named placeholder items; for components
        // [A, Sep, B], the separator at i=1 is removed and a placeholder is inserted at index 1,
        // giving [A, Separator, B], while a separator at i=0 is dropped without replacement.
        if (level == 0) {
            Component[] cc = ((Container)mi.getComponent()).getComponents();
            for (int i = 0; i < cc.length; i++) {
                Component component = cc[i];
                if (component instanceof JPopupMenu.Separator) {
                    ((Container)mi.getComponent()).remove(component);
                    if (i != 0) {
                        ((Container)mi.getComponent()).add(UIName.set(new JMenuItem("Separator"), "TosChartExternalUIService.1"), i);
                    }
                }
            }
        }
    }

    @Override
    public Optional<JMenuItem> getTvChartMenu() {
        // Without the simplified-chart permission no menu item is offered.
        if (UserPassportProperty.isAllowed(cd, FeaturePermission.SHOW_SIMPLIFIED_CHART)) {
            JMenuItem tvChartMenu = UIName.set(new JMenuItem(new AbstractAction(TV_CHART_MENU, TosIconFactory.getDetachIcon()) {
                // Created each time this action object is built, so every call to getTvChartMenu
                // gets a fresh TvChartTab and listener, and clicks are forwarded to that listener.
                DetachActionListener detachActionListener = new DetachActionListener(cd, new TvChartTab(cd, false));
                @Override
                public void actionPerformed(ActionEvent e) {
                    detachActionListener.actionPerformed(e);
                }
            }), null);
            return Optional.of(tvChartMenu);
        }

        return Optional.empty();
    }
}
