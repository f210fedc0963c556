/*
 * Base action for the simulation panel. It carries the chart model and an optional icon that is
 * set on the menu built by createActionMenu. It also declares the panel's action keys, all in the
 * LOCAL group, each with a distinct number that rises in declaration order. A menu item is made
 * only when the action context has a price slice entity.
 */
package com.fenvetro.tos.ui.user.simeditor;

import com.fenvetro.tos.ui.user.actions.AbstractActionItem;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.simeditor.chart.ChartModel;

import javax.swing.Icon;
import javax.swing.JMenuItem;

/**
 * Действие панели симуляции
 */
public class SimulationPanelActionItem extends AbstractActionItem {

    /**
     * Stays null until setIcon is called, and then createActionMenu leaves the menu's own icon
     * unchanged.
     */
    private Icon actionIcon;

    /**
     * Numbers run from 50 to 285 in declaration order; a new key needs a number of its own.
     */
    public static final ActionKey ADD_SLICE_KEY = new ActionKey("ADD_SLICE_KEY", ActionGroup.LOCAL, 50);
    public static final ActionKey ENTITY_COUNT_KEY = new ActionKey("ENTITY_COUNT_KEY", ActionGroup.LOCAL, 180);
    public static final ActionKey SORT_BY_PRICE_KEY = new ActionKey("SORT_BY_PRICE_KEY", ActionGroup.LOCAL, 185);
    public static final ActionKey SET_SLICES = new ActionKey("SET_SLICES", ActionGroup.LOCAL, 190);
    public static final ActionKey DELETE_ENTITY_KEY = new ActionKey("DELETE_ENTITY_KEY", ActionGroup.LOCAL, 200);
    public static final ActionKey RESET_SLICES_KEY = new ActionKey("RESET_SLICES_KEY", ActionGroup.LOCAL, 201);
    public static final ActionKey WIDE_RBM_KEY = new ActionKey("WIDE_RBM_KEY", ActionGroup.LOCAL, 205);
    public static final ActionKey THREE_ROW_KEY = new ActionKey("THREE_ROW_KEY", ActionGroup.LOCAL, 210);
    public static final ActionKey NARROW_RBM_KEY = new ActionKey("NARROW_RBM_KEY", ActionGroup.LOCAL, 215);
    public static final ActionKey SEVEN_ROW_KEY = new ActionKey("SEVEN_ROW_KEY", ActionGroup.LOCAL, 220);
    public static final ActionKey EIGHT_ROW_KEY = new ActionKey("EIGHT_ROW_KEY", ActionGroup.LOCAL, 222);
    public static final ActionKey ELEVEN_ROW_3_KEY = new ActionKey("ELEVEN_ROW_3_KEY", ActionGroup.LOCAL, 225);
    public static final ActionKey ELEVEN_ROW_2_KEY = new ActionKey("ELEVEN_ROW_2_KEY", ActionGroup.LOCAL, 227);
    public static final ActionKey FIVE_ROW_KEY = new ActionKey("FIVE_ROW_KEY", ActionGroup.LOCAL, 230);
    public static final ActionKey SET_BE_ENTITY_KEY = new ActionKey("SET_BE_ENTITY_KEY", ActionGroup.LOCAL, 250);
    public static final ActionKey THREE_ROW_ONE_SIGMA = new ActionKey("THREE_ROW_ONE_SIGMA", ActionGroup.LOCAL, 260);
    public static final ActionKey THREE_ROW_TWO_SIGMA = new ActionKey("THREE_ROW_TWO_SIGMA", ActionGroup.LOCAL, 270);
    public static final ActionKey THREE_ROW_THREE_SIGMA = new ActionKey("THREE_ROW_THREE_SIGMA", ActionGroup.LOCAL, 280);
    public static final ActionKey EPR_AND_PERCENT = new ActionKey("EPR_AND_PERCENT", ActionGroup.LOCAL, 281);
    public static final ActionKey UNIFORM_STRESS_TEST = new ActionKey("UNIFORM_STRESS_TEST", ActionGroup.LOCAL, 285);

    /**
     * Shared with subclasses, which run their actions against it.
     */
    protected final ChartModel chart_model;


    public SimulationPanelActionItem(String name, ChartModel chart_model) {
        super(name);
        this.chart_model = chart_model;
    }

    /**
     * Applies only to menus built after this call, because the icon is read inside
     * createActionMenu.
     */
    public void setIcon(Icon icon) {
        this.actionIcon = icon;
    }

    /**
     * Returns null when there is no price slice entity, so callers must be ready for a missing
     * item.
     */
    public JMenuItem createMenuItem(ActionContext action_context) {
        if (action_context.getPriceSliceEntity() == null) return null;
        return createSimpleActionMenu(action_context);
    }

    @Override
    public JMenuItem createActionMenu(ActionContext action_context) {
        // The superclass builds the menu first, and the icon is set on the result afterwards.
        JMenuItem menu = super.createActionMenu(action_context);
        if (actionIcon != null) {
            menu.setIcon(actionIcon);
        }
        return menu;
    }
}
