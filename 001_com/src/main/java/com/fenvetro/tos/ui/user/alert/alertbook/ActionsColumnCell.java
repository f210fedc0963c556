/*
 * Renders and edits one alert row's action cell. The left slot is a card panel showing a
 * create-similar icon, a cancel icon or nothing, and the right side holds a menu icon. updateData
 * picks the card from the alert's status and the action items' availability checks, and stores the
 * alert and table in fields that the mouse listeners read later. A null cell value hides both
 * slots. Each click runs an action against the stored alert, and editing ends once that action or
 * the popup it opens is done.
 */
package com.fenvetro.tos.ui.user.alert.alertbook;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Composite;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.commonui.dropdown.PointOfInterestResolver;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorsePopupUtil;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.centrals.AlertCentral;
import com.fenvetro.tos.ui.user.columns.AbstractCellRendererEditorWithPanel;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.util.AlertActionItem;
import com.fenvetro.tos.ui.user.util.AlertCancelActionItem;
import com.fenvetro.tos.ui.user.util.AlertDuplicateActionItem;
import com.fenvetro.tos.ui.user.util.OrderDataNode;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Table cell showing a replace/cancel icon on the left and an alert menu icon on the right.
 */
public class ActionsColumnCell extends AbstractCellRendererEditorWithPanel {

	private static final long serialVersionUID = 28032016L;

	/**
	 * Subclassing is required to gain access to the protected methods.
	 */
	private static final PublicMethodDuplicateActionItem DUPLICATE_ACTION_ITEM =
			new PublicMethodDuplicateActionItem();

	/**
	 * Subclassing is required to gain access to the protected methods.
	 */
	private static final PublicMethodCancelActionItem CANCEL_ACTION_ITEM =
			new PublicMethodCancelActionItem();

	/**
	 * These localized texts are also the CardLayout card names, so the three values must stay
	 * distinct for layout.show to pick the intended card.
	 */
	private static final String REPLACE = LocalizerHook.getString_u("userbase.alert.alertbook.ActionsColumnCell.Replace", "REPLACE");

	private static final String CANCEL = LocalizerHook.getString_u("userbase.alert.alertbook.ActionsColumnCell.Cancel", "CANCEL");

	private static final String NONE = LocalizerHook.getString_u("userbase.alert.alertbook.ActionsColumnCell.None", "NONE");

	private static final String CANCEL_TOOLTIP = LocalizerHook.getString_u("userbase.alert.alertbook.ActionsColumnCell.CancelTooltip", "Cancel alert");

	private static final String CREATE_SIMILAR_TOOLTIP = LocalizerHook.getString_u("userbase.alert.alertbook.ActionsColumnCell.CreateSimilarAlert", "Create similar alert");

	private static final String ALERT_MENU_TOOLTIP = LocalizerHook.getString_u("userbase.alert.alertbook.ActionsColumnCell.AlertMenuTooltip", "Alert menu");

	private final JLabel cancel;

	private final JLabel duplicate;

	private final JLabel menu;

	private final JPanel replaceCancelPanel;

	/**
	 * Manages visibility of {@link #duplicate} and {@link #cancel} components.
	 */
	private final CardLayout layout;

	/**
	 * Alert to which target cell belongs.
	 */
	private OrderDataNode alert;

	/**
	 * Set on every updateData call, and used by the listeners to convert mouse coordinates and to
	 * build action contexts.
	 */
	private TosNodeTable<?> table;

	public ActionsColumnCell() {
		cancel = UIName.set(new JLabel(SeahorseIconsCache.getIcon(IconFontCharacter.CANCEL)), "ActionsColumnCell.3");
		cancel.setToolTipText(CANCEL_TOOLTIP);
		duplicate = UIName.set(new JLabel(SeahorseIconsCache.getIcon(IconFontCharacter.REFRESH)), "ActionsColumnCell.2");
		duplicate.setToolTipText(CREATE_SIMILAR_TOOLTIP);
		menu = UIName.set(new JLabel(SeahorseIconsCache.getIcon(IconFontCharacter.MENU)), "ActionsColumnCell.1");
		menu.setToolTipText(ALERT_MENU_TOOLTIP);


		// The first card added, the duplicate icon, is the one shown until show is called.
		// CardLayout sizes the slot to its largest card, so the empty NONE card does not shrink
		// the cell.
		layout = new CardLayout();
		replaceCancelPanel = UIName.set(new JPanel(layout), "ActionsColumnCell.4");
		replaceCancelPanel.add(duplicate, REPLACE);
		replaceCancelPanel.add(cancel, CANCEL);
		replaceCancelPanel.add(UIName.set(new JPanel(), "ActionsColumnCell.5"), NONE);

		// These strings match BorderLayout's WEST and EAST constraints.
		panel.add(replaceCancelPanel, "West");
		panel.add(menu, "East");

		// Listeners are added once, but they read alert and table only when an event arrives. They
		// therefore act on whichever row was last passed to updateData.
		installListeners();
	}

	@Override
	public Component getTableCellRendererComponent(final JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		// A null value means there is no alert for this row, so both the left card and the menu
		// icon are hidden before the superclass prepares the component.
		if (value == null) {
			turnOff();
		}
		return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
			int row, int column) {
		if (value == null) {
			turnOff();
		}
		return super.getTableCellEditorComponent(table, value, isSelected, row, column);
	}

	/**
	 * Chooses the left card. A non-final alert shows CANCEL if the cancel item is available, else
	 * NONE. A final alert drops that result: it shows REPLACE only when an AlertCentral is found
	 * and the duplicate item is both enabled and available, else NONE.
	 */
	@Override
	protected void updateData(Object value, JTable table) {
		this.alert = (OrderDataNode) value;
		this.table = (TosNodeTable<?>) table;
		boolean isFinal = alert.getAlertStatus().isFinal();
		String constraint;
		// Availability checks need a context, so one is built from a synthetic zero-valued mouse
		// event on the table rather than a real click.
		ActionContext fake = createActionContext();
		constraint = CANCEL_ACTION_ITEM.checkAvailability(fake, alert) ? CANCEL : NONE;
		if (isFinal) {
			AlertCentral central = AlertCentral.lookup(cd);
			boolean isAllowed = DUPLICATE_ACTION_ITEM.isEnabledFor(fake, alert);
			boolean isAvailable = DUPLICATE_ACTION_ITEM.checkAvailability(fake, alert);

			if (central != null && isAllowed && isAvailable) {
				constraint = REPLACE;
			} else {
				constraint = NONE;
			}
		}
		layout.show(replaceCancelPanel, constraint);

		// The same component is reused for every row, so the menu icon is shown again after
		// turnOff hid it for a null row.
		menu.setVisible(true);
	}

	private void turnOff() {
		layout.show(replaceCancelPanel, NONE);
		menu.setVisible(false);
	}

	private void installListeners() {
		menu.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(final MouseEvent e) {
					runIfNotNull(() -> {
						// The click is converted from the label's coordinates into the table's, so
						// rowAtPoint and columnAtPoint find the cell under the pointer.
						MouseEvent converted = SwingUtilities.convertMouseEvent(menu, e, table);

						int row = table.rowAtPoint(converted.getPoint());
						int column = table.columnAtPoint(converted.getPoint());
						// The bounds of the clicked cell are given to PointOfInterestResolver as
						// the table's active area before the popup opens.
						PointOfInterestResolver.overrideActiveArea(table, table.getCellRect(row, column, false));

						JPopupMenu popupMenu = ActionRegistry.createActionMenu(new ActionContext(cd, ActionGroup.ORDER, alert, converted));

						// When the registry builds no menu, nothing is shown and no popup listener
						// is attached.
						if (popupMenu != null) {
							SeahorsePopupUtil.popup(addMenuListener(popupMenu), table);
						}

					});
			}
		});
		cancel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(final MouseEvent e) {
				execute(CANCEL_ACTION_ITEM, e);
			}
		});
		duplicate.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(final MouseEvent e) {
				execute(DUPLICATE_ACTION_ITEM, e);
			}
		});

		// Because the icons have their own listeners, only clicks on the panel outside them reach
		// this one, and they just end editing.
		panel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				stopCellEditing();
			}
		});
	}

	/**
	 * alert stays null until updateData has run, so events arriving before then do nothing.
	 */
	private void runIfNotNull(final Runnable runnable) {
		if (alert != null) {
			runnable.run();
		}
	}

	private ActionContext createActionContext() {
		// MouseEvent arguments are: source table, then zero id, time, modifiers, x, y and click
		// count, and no popup trigger.
		return createActionContext(new MouseEvent(table, 0, 0, 0, 0, 0, 0, false));
	}

	private ActionContext createActionContext(MouseEvent e) {
		return new ActionContext(cd, ActionGroup.ORDER, alert, e);
	}

	/**
	 * The action runs only when an alert is set, but editing is stopped either way so the table
	 * leaves edit mode.
	 */
	private void execute(final AlertActionItem item, final MouseEvent e) {
		runIfNotNull(() -> item.executeAction(createActionContext(e)));
		stopCellEditing();
	}

	/**
	 * The same menu is returned so that the call can be passed straight to the popup helper.
	 */
	private JPopupMenu addMenuListener(JPopupMenu menu) {
		menu.addPopupMenuListener(new PopupMenuListener() {

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				stopCellEditing();
			}

			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				// NOP
			}

			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
				stopCellEditing();
			}
		});
		return menu;
	}

	/**
	 * Makes the {@code checkAvailability(ActionContext, Composite)} method publicly accessible.
	 */
	private static class PublicMethodDuplicateActionItem extends AlertDuplicateActionItem {

		/**
		 * Called from updateData with the synthetic context to decide whether the REPLACE card may
		 * show.
		 */
		@Override
		public boolean checkAvailability(ActionContext actionContext, Composite<?> composite) {
			return super.checkAvailability(actionContext, composite);
		}
	}

	/**
	 * Makes the {@code checkAvailability(ActionContext, Composite)} method publicly accessible.
	 */
	private static class PublicMethodCancelActionItem extends AlertCancelActionItem {

		@Override
		public boolean checkAvailability(ActionContext actionContext, Composite<?> member) {
			return super.checkAvailability(actionContext, member);
		}
	}
}
