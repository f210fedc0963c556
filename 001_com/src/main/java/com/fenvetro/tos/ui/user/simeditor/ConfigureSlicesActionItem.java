/*
 * Builds the "Set slices" menu for the simulation chart out of the action items registered under a
 * fixed list of slice preset keys. The same item list is shown as a popup at the mouse through
 * executeAction, or returned as a submenu through createActionMenu. Sigma-based presets are left
 * out when the context's price slice is forex.
 */
package com.fenvetro.tos.ui.user.simeditor;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionItem;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.simeditor.chart.ChartModel;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class ConfigureSlicesActionItem extends SimulationPanelActionItem {
  /**
   * Menu entries appear in this order, minus keys that resolve to no item or are filtered for
   * forex.
   */
  private static final ActionKey[] KEYS = {
    WIDE_RBM_KEY,
    THREE_ROW_KEY,
    NARROW_RBM_KEY,
    UNIFORM_STRESS_TEST,
    SEVEN_ROW_KEY,
    EIGHT_ROW_KEY,
    ELEVEN_ROW_3_KEY,
    ELEVEN_ROW_2_KEY,
    FIVE_ROW_KEY,
    THREE_ROW_ONE_SIGMA,
    THREE_ROW_TWO_SIGMA,
    THREE_ROW_THREE_SIGMA,
    EPR_AND_PERCENT,
    SET_BE_ENTITY_KEY,
    SymbolActionItem.TOS_CHARTS_SLICES
  };

  public ConfigureSlicesActionItem(ChartModel chart_model) {
    super(SET_SLICES, chart_model);
  }

  @Override
  public void executeAction(ActionContext action_context) {
    // The popup is placed from the mouse event, so without one nothing is shown.
    if (action_context.getMouseEvent() == null)
      return;
    JPopupMenu popup = UIName.set(new JPopupMenu(), "ConfigureSlicesActionItem.2");
    List<JMenuItem> items = getMenuItems(action_context);
    for (JMenuItem item : items)
      popup.add(item);
    MouseEvent me = action_context.getMouseEvent();
    // Popup coordinates come from the event, so they are relative to its source component.
    popup.show((Component) me.getSource(), me.getX(), me.getY());
  }

  @Override
  public JMenuItem createActionMenu(ActionContext action_context) {
    // Each call builds new menu items, so the submenu does not share components with any popup.
    JMenu menu = UIName.set(new JMenu(name), "ConfigureSlicesActionItem.1");
    List<JMenuItem> items = getMenuItems(action_context);
    for (JMenuItem item : items)
      menu.add(item);
    return menu;
  }

  private List<JMenuItem> getMenuItems(ActionContext action_context) {
    PriceSliceEntity priceSlice = action_context.getPriceSliceEntity();
    // With no price slice in the context the slice is treated as non-forex and all presets are
    // offered.
    boolean forex = priceSlice != null && priceSlice.isForex();
    List<JMenuItem> items = new ArrayList<>();
    for (ActionKey key : KEYS) {
      // sigma-based slices are not offered for forex
      if (forex && (key == THREE_ROW_ONE_SIGMA || key == THREE_ROW_TWO_SIGMA || key == THREE_ROW_THREE_SIGMA))
        continue;
      // A key with no registered item yields null and is skipped. A SimulationPanelActionItem
      // supplies a plain menu item, while any other item supplies its own action menu.
      ActionItem ai = key.getValue(action_context.getContextDescriptor());
      JMenuItem mi = ai == null ? null :
          ai instanceof SimulationPanelActionItem ?
              ((SimulationPanelActionItem) ai).createMenuItem(action_context) :
              ai.createActionMenu(action_context);
      if (mi != null)
        items.add(mi);
    }
    // May be empty, in which case the popup or submenu has no entries.
    return items;
  }

  private static final String SET_SLICES =
      LocalizerHook.getString_u("userbase.simeditor.ConfigureSlicesActionItem.SetSlices", "Set slices");
}
