/*
 * Builds one "Buy custom" or "Sell custom" context-menu entry for a quoted symbol. Its submenu
 * holds the predefined bracket and stop entries from the shared static items, then the user's
 * custom templates listed through a cataloguer, then a Delete submenu that removes a custom
 * template after the user confirms. createActionMenu drives the whole build and returns null when
 * there is no symbol or nothing was added. The sell flag set at construction picks the static
 * items and is passed on to each custom template entry. Both template lists read the context-menu
 * custom templates again on every build.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.analytics.order.OrderOriginAction;
import com.fenvetro.tos.analytics.order.OrderOriginActionOptions;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.orders.template.PredefinedOrderGroupTemplates;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionItem;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.qsheet.OrderTemplateEntity;
import com.fenvetro.tos.ui.user.util.cataloguer.CatalogueEntry;
import com.fenvetro.tos.ui.user.util.cataloguer.Cataloguer;
import com.fenvetro.tos.ui.user.util.cataloguer.JMenuCatalogueProcessor;
import com.fenvetro.tos.ui.user.util.cataloguer.SimpleCataloguer;
import com.fenvetro.tos.ui.user.util.text.Actions;
import com.fenvetro.tos.util.SymbolUtil;

import java.awt.Cursor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * Context action item that has single BUY or SELL CUSTOM context menu entry whose submenu contains
 * a number of order templates along with custom templates which were created by user.
 */
public class TemplatesActionItem implements ActionItem {

    /**
     * Labels are resolved once at class load through the localizer, with English fallbacks, and
     * the buy and sell variants share them.
     */
    private static final String WITH_OCO_BRACKET =
        LocalizerHook.getString_u("userbase.oeditor.TemplatesActionItem.WithOcoBracket", "with OCO Bracket");
    private static final String WITH_STOPLIMIT =
        LocalizerHook.getString_u("userbase.oeditor.TemplatesActionItem.WithStoplimit", "with STOPLIMIT");
    private static final String WITH_STOP =
        LocalizerHook.getString_u("userbase.oeditor.TemplatesActionItem.WithStop", "with STOP");

    private static final String SELL_CUSTOM =
        LocalizerHook.getString_u("userbase.oeditor.TemplatesActionItem.SellCustom", "Sell custom");
    private static final String BUY_CUSTOM =
        LocalizerHook.getString_u("userbase.oeditor.TemplatesActionItem.BuyCustom", "Buy custom");

    /**
     * Format string with a single %s, filled with the template name in the delete confirmation.
     */
    private static final String REMOVE_TEMPLATE_PROMPT = LocalizerHook.getString_u(
        "userbase.oeditor.TemplatesActionItem.RemoveTemplatePrompt",
        "Do you want to remove custom order template '%s'?");

    /**
     * Shared items, each pairing a side with a predefined group template and with the origin
     * action and options passed to analytics. The buy and sell items of a pair use the same label.
     */
    public static final SymbolOrderActionItem BUY_OCO =
        SymbolOrderActionItem.builder()
            .setName(WITH_OCO_BRACKET)
            .setBuy()
            .setOrderGroupTemplate(PredefinedOrderGroupTemplates.OCO)
            .setOrderOriginAction(OrderOriginAction.BUY_CUSTOM_ORDER)
            .setOrderOriginActionOptions(OrderOriginActionOptions.WITH_OCO)
            .build();
    public static final SymbolOrderActionItem SELL_OCO =
        SymbolOrderActionItem.builder()
            .setName(WITH_OCO_BRACKET)
            .setSell()
            .setOrderGroupTemplate(PredefinedOrderGroupTemplates.OCO)
            .setOrderOriginAction(OrderOriginAction.SELL_CUSTOM_ORDER)
            .setOrderOriginActionOptions(OrderOriginActionOptions.WITH_OCO)
            .build();
    public static final SymbolOrderActionItem BUY_LMT_STP =
        SymbolOrderActionItem.builder()
            .setName(WITH_STOPLIMIT)
            .setBuy()
            .setOrderGroupTemplate(PredefinedOrderGroupTemplates.STOPLIMIT)
            .setOrderOriginAction(OrderOriginAction.BUY_CUSTOM_ORDER)
            .setOrderOriginActionOptions(OrderOriginActionOptions.WITH_STOPLIMIT)
            .build();
    public static final SymbolOrderActionItem SELL_LMT_STP =
        SymbolOrderActionItem.builder()
            .setName(WITH_STOPLIMIT)
            .setSell()
            .setOrderGroupTemplate(PredefinedOrderGroupTemplates.STOPLIMIT)
            .setOrderOriginAction(OrderOriginAction.SELL_CUSTOM_ORDER)
            .setOrderOriginActionOptions(OrderOriginActionOptions.WITH_STOPLIMIT)
            .build();
    public static final SymbolOrderActionItem BUY_STP =
        SymbolOrderActionItem.builder()
            .setName(WITH_STOP)
            .setBuy()
            .setOrderGroupTemplate(PredefinedOrderGroupTemplates.STOP)
            .setOrderOriginAction(OrderOriginAction.BUY_CUSTOM_ORDER)
            .setOrderOriginActionOptions(OrderOriginActionOptions.WITH_STOP)
            .build();
    public static final SymbolOrderActionItem SELL_STP =
        SymbolOrderActionItem.builder()
            .setName(WITH_STOP)
            .setSell()
            .setOrderGroupTemplate(PredefinedOrderGroupTemplates.STOP)
            .setOrderOriginAction(OrderOriginAction.SELL_CUSTOM_ORDER)
            .setOrderOriginActionOptions(OrderOriginActionOptions.WITH_STOP)
            .build();

    /**
     * Chooses the menu title, which static items go in, and the side given to custom template
     * entries.
     */
    private final boolean sell;

    /**
     * Creates action item with given buy/sell specificity.
     * @param sell {@code true} for SELL and {@code false} for BUY
     */
    public TemplatesActionItem(boolean sell) {
        this.sell = sell;
    }

    @Override
    public Cursor getActionCursor(ActionContext action_context) {
        return null;
    }

    @Override
    public void executeAction(ActionContext action_context) {
        // This item only acts as a container; the entries in its submenu carry the real actions,
        // so running it directly is treated as an error.
        throw new IllegalStateException("Unexpected state");
    }

    @Override
    public JMenuItem createActionMenu(ActionContext action_context) {
        // Without a quote entity that has a symbol, null is returned and no entry appears.
        FullQuoteEntity fqe = SymbolOrderActionItem.getFullQuoteEntity(action_context);
        if (fqe == null || fqe.getSymbol() == null)
            return null;

        JMenu menu = UIName.set(new JMenu(sell ? SELL_CUSTOM : BUY_CUSTOM), "TemplatesActionItem.2");
        String symbol = fqe.getSymbol();
        // Forex symbols get no STOPLIMIT entry; a sell menu for a forex symbol gets only the OCO
        // and STOP entries.
        boolean forex = SymbolUtil.isForexSymbol(symbol);

        if (sell) {
            // Child items may return null from createActionMenu, so they go through add, which
            // skips nulls.
            add(menu, SELL_OCO.createActionMenu(action_context));
            add(menu, SELL_STP.createActionMenu(action_context));
            if (!forex)
                add(menu, SELL_LMT_STP.createActionMenu(action_context));
        } else {
            add(menu, BUY_OCO.createActionMenu(action_context));
            add(menu, BUY_STP.createActionMenu(action_context));
            if (!forex)
                add(menu, BUY_LMT_STP.createActionMenu(action_context));
        }
        // Custom templates come after the predefined entries, behind a separator if anything is
        // already in the menu.
        addCustomTemplatesMenu(menu, action_context);

        ContextDescriptor cd = action_context.getContextDescriptor();
        // The Delete submenu is filled first and attached only if it got at least one item, so an
        // empty submenu is never shown.
        JMenu delete = UIName.set(new JMenu(Actions.DELETE), "TemplatesActionItem.1");
        addDeleteCustomTemplatesSubMenu(delete, cd);
        if (delete.getItemCount() > 0) {
            menu.addSeparator();
            menu.add(delete);
        }

        // If nothing at all was added, null is returned instead of an empty menu.
        if (isEmptyMenu(menu)) {
            return null;
        }
        return menu;
    }

    private static void add(JMenu menu, JMenuItem actionMenu) {
        if (actionMenu != null) {
            menu.add(actionMenu);
        }
    }


    /**
     * Adds custom templates or custom orders menu to an existing menu.
     * @param menu resulting JMenu
     */
    public void addCustomTemplatesMenu(JMenu menu, final ActionContext actionContext) {
        // Only templates marked for context-menu use are listed; an empty list leaves the menu
        // unchanged, with no separator added.
        List<OrderTemplateEntity> entities = OrderTemplateEntity.getCustomTemplateEntities(
            new OrderTemplateEntity.UsageContext[]{ OrderTemplateEntity.UsageContext.CONTEXT_MENU });
        if (entities.isEmpty()) {
            return;
        }

        if (menu.getItemCount() > 0) {
            menu.addSeparator();
        }
        // The cataloguer gets only the names; the JMenuCatalogueProcessor puts the created items
        // into the given menu.
        Cataloguer cataloguer = new SimpleCataloguer(10, 10);
        // Keyed by name so each catalogue entry can be mapped back to its entity; entities with
        // the same name collapse to the last one in the list.
        final Map<String, OrderTemplateEntity> names = new HashMap<>();
        for (OrderTemplateEntity entity : entities) {
            names.put(entity.getName(), entity);
        }
        cataloguer.init(new ArrayList<>(names.keySet()));
        cataloguer.process(new JMenuCatalogueProcessor(menu) {
            @Override
            protected JMenuItem createMenuItem(CatalogueEntry entry) {
                OrderTemplateEntity entity = names.get(entry.getName());
                // Each template entry uses this item's side, so the same template opens as a buy
                // or a sell depending on the menu it sits in.
                return new CustomTemplateActionItem(entity.getName(), sell, entity.getOrderGroupTemplate())
                    .createActionMenu(actionContext);
            }
        });
    }

    /**
     * Follows the same steps as addCustomTemplatesMenu, but each item deletes a template. It adds
     * no separator because it fills its own submenu.
     */
    private static void addDeleteCustomTemplatesSubMenu(JMenu menu, ContextDescriptor cd) {
        List<OrderTemplateEntity> entities = OrderTemplateEntity.getCustomTemplateEntities(
            new OrderTemplateEntity.UsageContext[]{ OrderTemplateEntity.UsageContext.CONTEXT_MENU });
        if (entities.isEmpty()) {
            return;
        }

        Cataloguer cataloguer = new SimpleCataloguer(10, 10);
        final Map<String, OrderTemplateEntity> names = new HashMap<>();
        for (OrderTemplateEntity entity : entities) {
            names.put(entity.getName(), entity);
        }
        cataloguer.init(new ArrayList<>(names.keySet()));
        cataloguer.process(new JMenuCatalogueProcessor(menu) {
            @Override
            protected JMenuItem createMenuItem(CatalogueEntry entry) {
                OrderTemplateEntity entity = names.get(entry.getName());
                final String templateName = entity.getName();
                JMenuItem item = UIName.set(new JMenuItem(templateName), "TemplatesActionItem.3");
                // The listener captures the name, so the prompt and the removal act on the
                // template that was clicked.
                item.addActionListener(event -> onMenuItemAction(templateName));
                return item;
            }

            private void onMenuItemAction(String templateName) {
                String message = String.format(REMOVE_TEMPLATE_PROMPT, templateName);
                // Asks with no parent window; only a YES answer removes the template, and any
                // other answer leaves it in place.
                if (Dialogs.showConfirm(null, message, Dialogs.CONFIRM_TITLE, JOptionPane.YES_NO_OPTION)
                    == JOptionPane.YES_OPTION) {
                    // Removal is keyed by the context descriptor and the template name.
                    SavedOrderTypes.remove(cd, templateName);
                }
            }
        });
    }

    private static boolean isEmptyMenu(JMenu menu) {
        // A null popup, or a popup with no components, counts as empty; separators count as
        // components.
        return menu.getPopupMenu() == null || menu.getPopupMenu().getComponentCount() == 0;
    }
}
