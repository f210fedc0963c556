/*
 * Builds context menu entries that place a buy or sell order at the value of each study price
 * marker on the clicked price row. createActionMenu returns null when the context data is not a
 * PriceStat or has no markers. One marker yields a single labeled item and several yield a
 * submenu. Each item builds its own order context and hands it to a shared order action item on
 * click.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.OrderSide;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionItem;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.acttrader.studymarkers.StudyIndicator;
import com.fenvetro.tos.ui.user.acttrader.studymarkers.StudyPriceMarker;
import com.fenvetro.tos.ui.user.oeditor.SymbolOrderActionItem;

import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * {@link ActionItem} that is invoked when corresponding {@link ActionContext} contains {@link PriceStat}.
 * <br>
 * It offers BUY or SELL items at the prices of the study markers of that {@link PriceStat}.
 */
public class StudyPriceMarkerActionItem implements ActionItem {

    public StudyPriceMarkerActionItem(ContextDescriptor cd, boolean sell) {
        this.sell = sell;
        OrderSide orderSide = sell ? OrderSide.SELL : OrderSide.BUY;
        // Shared by every menu item this instance builds; the side is fixed at construction.
        orderActionItem = new ActiveTraderActionItemWithOrderGroupTemplateNoOrderEntry(cd, orderSide);
    }

    @Override
    public JMenuItem createActionMenu(ActionContext actionContext) {
        Object data = actionContext.getData();
        if (data == null || !(data instanceof PriceStat)) {
            return null;
        }

        PriceStat entity = (PriceStat) actionContext.getData();
        List<StudyPriceMarker> studyPriceMarkers = entity.getStudyPriceMarkers();
        if (studyPriceMarkers.isEmpty()) {
            return null;
        }

        // One marker gives "BUY at ..." directly in the parent menu; more give a "BUY" submenu
        // whose items start with "at".
        boolean singleItem = studyPriceMarkers.size() == 1;
        return singleItem
            ? createSingleMarkerMenu(studyPriceMarkers.get(0), actionContext, entity)
            : createMultiMarkerMenu(studyPriceMarkers, actionContext, entity);
    }

    private static final String BUY = LocalizerHook.getString_u("userbase.acttrader.StudyPriceMarkerActionItem.Buy", "BUY");
    private static final String SELL = LocalizerHook.getString_u("userbase.acttrader.StudyPriceMarkerActionItem.Sell", "SELL");
    private static final String AT_TEXT = LocalizerHook.getString_u("userbase.acttrader.StudyPriceMarkerActionItem.AtText", "at");

    private final SymbolOrderActionItem orderActionItem;
    private final boolean sell;

    private JMenuItem createSingleMarkerMenu(StudyPriceMarker marker, ActionContext context, PriceStat entity) {
        ActionContext markerActionContext = createMarkerActionContext(context, entity, marker, sell);
        String text = createMenuItemText(marker, sell, true);
        return createMarkerMenuItem(text, markerActionContext);
    }

    private JMenuItem createMultiMarkerMenu(List<StudyPriceMarker> markers, ActionContext context, PriceStat entity) {
        JMenu menu = UIName.set(new JMenu(getOperationName(sell)), "StudyPriceMarkerActionItem.1");
        for (StudyPriceMarker marker : markers) {
            ActionContext markerActionContext = createMarkerActionContext(context, entity, marker, sell);
            String text = createMenuItemText(marker, sell, false);
            menu.add(createMarkerMenuItem(text, markerActionContext));
        }
        return menu;
    }

    private JMenuItem createMarkerMenuItem(String text, ActionContext context) {
        JMenuItem menuItem = UIName.set(new JMenuItem(text), "StudyPriceMarkerActionItem.2");
        // The context is built when the menu is, so the order uses the marker price captured at
        // that moment.
        menuItem.addActionListener(e -> orderActionItem.executeAction(context));
        return menuItem;
    }

    private static String createMenuItemText(StudyPriceMarker marker, boolean sell, boolean singleItem) {
        StudyIndicator study = marker.getStudyIndicator();
        // Yields, for example, "at <study>  (<plot> : <value>)"; the double space before the
        // parenthesis is part of the label.
        String text = AT_TEXT + " "
            + study.getName()
            + "  (" + marker.getPlotName() + " : " + marker.getFormattedValue() + ")";

        if (singleItem) {
            text = getOperationName(sell) + " " + text;
        }
        return text;
    }

    private static ActionContext createMarkerActionContext(ActionContext context, PriceStat entity, StudyPriceMarker marker, boolean sell) {
        InstrumentResolver resolver = entity.getModel().getSymbolAndRef();
        // A sell targets the bid side and a buy the ask. The marker's raw value becomes the order
        // price, and the mouse event and resolver come from the clicked row.
        ActionKey actionKey = sell ? SymbolActionItem.BID : SymbolActionItem.ASK;
        OrderType orderType = entity.getOrderType(sell, context.getContextDescriptor());
        return ActiveTraderUtil.getOrderContext(context.getContextDescriptor(), actionKey, orderType, marker.getValue(), context.getMouseEvent(), entity, resolver);
    }

    private static String getOperationName(boolean sell) {
        return sell ? SELL : BUY;
    }
}
