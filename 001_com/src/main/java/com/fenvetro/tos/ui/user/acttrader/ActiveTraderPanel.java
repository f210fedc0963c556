/*
 * Builds the Active Trader view: a position summary on top and the trader table panel below, both
 * working under one child context descriptor made from the parent's. The constructor creates that
 * descriptor first, then both children, then tooltips for the table's zoom buttons, then borders,
 * then adds the children to the layout. initShortcuts registers three zoom shortcuts that call
 * into the table panel. destroy tears the table panel down before detaching the shared descriptor.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseCompoundBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseMatteBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.user.acttrader.psummary.PositionSummaryPanel;
import com.fenvetro.tos.ui.user.oeditor.SymbolOrderActionItem;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutAction;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutFollowingToolTip;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutHint;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutId;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutKey;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutMap;
import com.fenvetro.tos.ui.user.tables.TosColumnList;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;
import javax.swing.border.Border;

public class ActiveTraderPanel extends JPanel {
	/**
	 * The outer color draws the edges that frame the whole component, and the inner color draws
	 * lines inside the table area; both are protected so subclasses can reuse them.
	 */
	protected static final ResourceGetter<Color> OUTER_BORDER_COLOR_GETTER = new SimpleColorGetter(ColorKey.D_104, ColorKey.B_212);
	protected static final ResourceGetter<Color> INNER_BORDER_COLOR_GETTER = new SimpleColorGetter(ColorKey.D_108, ColorKey.B_207);

	/**
	 * Owned by this panel and handed to both child panels and the tooltips; destroy detaches it
	 * from its parent.
	 */
	private final ContextDescriptor cd;
	private final PositionSummaryPanel summaryPanel;
	private final ActiveTraderTablePanel tablePanel;

	protected ActiveTraderPanel(ContextDescriptor parentCd, ModelReinitListener modelReinitListener, TosColumnList columnList) {
		super(new BorderLayout());

		// Must exist before the children are built, because each child receives it in its
		// constructor.
		cd = new ContextDescriptor(parentCd);

		summaryPanel = UIName.set(new PositionSummaryPanel(cd), "ActiveTraderPanel.2"); // NON-NLS
		tablePanel = UIName.set(new ActiveTraderTablePanel(cd, modelReinitListener, columnList), "ActiveTraderPanel.1"); // NON-NLS

		// Needs the table panel to exist already, since the zoom buttons come from its zoom
		// control.
		setupToolTips(cd, tablePanel.getZoomControl());
		setupBorders(summaryPanel, tablePanel.getGroupingPanel(), tablePanel.getTableAndHeaderPanel(), tablePanel.getScrollPanel());

		add(summaryPanel, BorderLayout.NORTH);
		add(tablePanel, BorderLayout.CENTER);
	}

	/**
	 * The table panel is destroyed while the descriptor is still attached; the descriptor is
	 * detached only after that.
	 */
	public void destroy() {
		tablePanel.destroy();
		cd.detachFromParent();
	}

	public ActiveTraderTablePanel getTablePanel() {
		return tablePanel;
	}

	public ContextDescriptor getContextDescriptor() {
		return cd;
	}

	/**
	 * Returns true only when Shift is held in the event and the ORDER_AUTO_SEND user property is
	 * on for the given context; either one alone gives false.
	 */
	public static boolean isSendImmediate(ContextDescriptor cd, ActionEvent actionEvent) {
		return SymbolOrderActionItem.isShiftPressed(actionEvent) && UserProperties.get(cd, UserProperty.ORDER_AUTO_SEND);
	}

	/**
	 * Registers reset, zoom-out and zoom-in actions under the same shortcut ids used by
	 * setupToolTips, so each key's tooltip and its action refer to the same button.
	 */
	public void initShortcuts(ShortcutMap shortcuts) {
		shortcuts.add(new ShortcutAction() {
			@Override
			public ShortcutId getShortcutId() {
				return ShortcutId.ACTIVE_TRADER_ZOOM_RESET;
			}

			@Override
			public void onShortcut(ShortcutKey shortcutKey) {
				tablePanel.zoomReset();
			}

			@Override
			public ShortcutHint getShortcutHint() {
				// The hint rectangle is read from the button each time it is asked for, so it
				// follows the button's current bounds after layout changes.
				return new ShortcutHint(tablePanel.getZoomControl().getZoomReset()) {
					@Override
					protected Rectangle getRectangle() {
						return tablePanel.getZoomControl().getZoomReset().getBounds();
					}
				};
			}
		});
		shortcuts.add(new ShortcutAction() {
			@Override
			public ShortcutId getShortcutId() {
				return ShortcutId.ACTIVE_TRADER_ZOOM_OUT;
			}

			@Override
			public void onShortcut(ShortcutKey shortcutKey) {
				tablePanel.zoomOut();
			}

			@Override
			public ShortcutHint getShortcutHint() {
				return new ShortcutHint(tablePanel.getZoomControl().getZoomOut()) {
					@Override
					protected Rectangle getRectangle() {
						return tablePanel.getZoomControl().getZoomOut().getBounds();
					}
				};
			}
		});
		shortcuts.add(new ShortcutAction() {
			@Override
			public ShortcutId getShortcutId() {
				return ShortcutId.ACTIVE_TRADER_ZOOM_IN;
			}

			@Override
			public void onShortcut(ShortcutKey shortcutKey) {
				tablePanel.zoomIn();
			}

			@Override
			public ShortcutHint getShortcutHint() {
				return new ShortcutHint(tablePanel.getZoomControl().getZoomIn()) {
					@Override
					protected Rectangle getRectangle() {
						return tablePanel.getZoomControl().getZoomIn().getBounds();
					}
				};
			}
		});
	}

	/**
	 * Each tooltip is tied to a shortcut id, which links it to the matching action added in
	 * initShortcuts.
	 */
	private static void setupToolTips(ContextDescriptor cd, ZoomControl zoomControl) {
		new ShortcutFollowingToolTip(cd, zoomControl.getZoomIn(), ShortcutId.ACTIVE_TRADER_ZOOM_IN).
				setToolTipText(ZoomControl.ZOOM_IN_TOOL_TIP);
		new ShortcutFollowingToolTip(cd, zoomControl.getZoomReset(), ShortcutId.ACTIVE_TRADER_ZOOM_RESET).
				setToolTipText(ZoomControl.ZOOM_RESET_TOOL_TIP);
		new ShortcutFollowingToolTip(cd, zoomControl.getZoomOut(), ShortcutId.ACTIVE_TRADER_ZOOM_OUT).
				setToolTipText(ZoomControl.ZOOM_OUT_TOOL_TIP);
	}

	/**
	 * Summary and grouping panels get single outer-colored edges; the table and scroll panels each
	 * get a compound of one outer-colored and one inner-colored matte border.
	 */
	private static void setupBorders(JPanel summaryPanel, JPanel groupingPanel, JPanel tableAndHeaderPanel, JPanel scrollBarPanel) {
		summaryPanel.setBorder(new SeahorseMatteBorder(0.1f, 0.1f, 0f, 0.1f, OUTER_BORDER_COLOR_GETTER));
		groupingPanel.setBorder(new SeahorseMatteBorder(0.1f, 0f, 0f, 0f, OUTER_BORDER_COLOR_GETTER));

		// For the table and header panel, the outer-colored border is the first part of the
		// compound and the inner-colored one the second.
		Border tableOuterBorder = new SeahorseMatteBorder(0f, 0.1f, 0.1f, 0f, OUTER_BORDER_COLOR_GETTER);
		Border tableInnerBorder = new SeahorseMatteBorder(0.1f, 0f, 0f, 0f, INNER_BORDER_COLOR_GETTER);
		tableAndHeaderPanel.setBorder(new SeahorseCompoundBorder(tableOuterBorder, tableInnerBorder));

		// For the scroll panel, the order is reversed: the inner-colored border is passed first
		// and the outer-colored one second.
		Border scrollBarPanelInnerBorder = new SeahorseMatteBorder(0.1f, 0f, 0f, 0f, INNER_BORDER_COLOR_GETTER);
		SeahorseMatteBorder scrollBarPanelOuterBorder = new SeahorseMatteBorder(0f, 0f, 0.1f, 0.1f, OUTER_BORDER_COLOR_GETTER);
		scrollBarPanel.setBorder(new SeahorseCompoundBorder(scrollBarPanelInnerBorder, scrollBarPanelOuterBorder));
	}
}
