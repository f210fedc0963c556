/*
 * Edits a record cell without changing its value: the editor exists only to catch clicks on the
 * hint icon. It wraps a renderer in a JLayer; a mouse release on the icon opens a balloon with the
 * datapoint description, and a release anywhere else ends editing. The row and column saved in
 * getTableCellEditorComponent place the icon in table coordinates. The balloon is hidden whenever
 * editing stops, including when the table loses focus.
 */
package com.fenvetro.tos.ui.user.phasescores;

import com.fenvetro.tos.ui.seahorselaf.commonui.dropdown.PointOfInterestResolver;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTipController;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.InfoBalloonTip;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JLayer;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.plaf.LayerUI;
import javax.swing.table.TableCellEditor;

class RecordCellEditor extends AbstractCellEditor implements TableCellEditor {

	private final RecordCellRenderer renderer;

	private final BalloonTip balloon;
	private final BalloonTipController balloonController;

	private final JLayer<RecordCellRenderer> jLayer;
	private final JTable table;

	/**
	 * Set by each getTableCellEditorComponent call; the hint methods read these.
	 */
	private RecordColumnValue value;
	private int row;
	private int column;

	public RecordCellEditor(JTable table) {
		this.table = table;
		renderer = new RecordCellRenderer();
		jLayer = new JLayer<>(renderer, new LayerUI<RecordCellRenderer>() {
			@Override
			protected void processMouseEvent(MouseEvent e, JLayer<? extends RecordCellRenderer> l) {
				// Only releases are handled; the event mask below limits the layer to mouse button
				// events.
				if (e.getID() == MouseEvent.MOUSE_RELEASED) {
					if (renderer.hasHintIcon() &&
							renderer.getHintIconBounds().contains(e.getPoint())) {
						showHintPopup();
					} else {
						stopCellEditing();
					}
				}
			}
		});
		jLayer.setLayerEventMask(AWTEvent.MOUSE_EVENT_MASK);

		balloon = new InfoBalloonTip(null);
		// The balloon is anchored on the table, and getHintPopupPoint supplies its position.
		balloonController =
				new BalloonTipController(balloon, table, null, false, this::getHintPopupPoint, true);

		table.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				stopCellEditing();
			}
		});
	}

	/**
	 * Gives the middle of the icon's right edge in screen coordinates; an icon at (100,20) sized
	 * 12x10 yields (112,25) in the table before the conversion.
	 */
	private Point getHintPopupPoint() {
		Rectangle iconBounds = getHintIconBoundsInTableCoordinates();
		Point centerOfRight = new Point(
				iconBounds.x + iconBounds.width,
				iconBounds.y + iconBounds.height / 2);
		SwingUtilities.convertPointToScreen(centerOfRight, table);
		return centerOfRight;
	}

	private void showHintPopup() {
		balloon.setMessage("<html>" + value.getDatapoint().getDescription());
		PointOfInterestResolver.overrideActiveArea(table, getHintIconBoundsInTableCoordinates());
		balloonController.show(SwingConstants.RIGHT);
	}

	/**
	 * Renderer icon bounds are relative to the cell, so the cell origin is added; a cell at (0,40)
	 * and an icon at (80,4) give (80,44).
	 */
	private Rectangle getHintIconBoundsInTableCoordinates() {
		Rectangle cellRect = table.getCellRect(row, column, false);
		Rectangle iconBounds = new Rectangle(renderer.getHintIconBounds());
		iconBounds.translate(cellRect.x, cellRect.y);
		return iconBounds;
	}

	@Override
	public Component getTableCellEditorComponent(
			JTable table, Object value, boolean isSelected, int row, int column) {
		// Any value that is not a RecordColumnValue throws ClassCastException here.
		this.value = (RecordColumnValue) value;
		this.row = row;
		this.column = column;
		// Refreshes the name, hover icon and score before the layer is shown.
		renderer.update(table, value, row);
		return jLayer;
	}

	@Override
	public Object getCellEditorValue() {
		return this.value;
	}

	/**
	 * A single click starts editing; non-mouse events always do.
	 */
	@Override
	public boolean isCellEditable(EventObject anEvent) {
		if (anEvent instanceof MouseEvent) {
			return ((MouseEvent) anEvent).getClickCount() >= 1;
		}
		return true;
	}

	@Override
	public boolean stopCellEditing() {
		// The balloon is hidden before editing ends so that it does not outlive the editor.
		balloonController.hide();
		return super.stopCellEditing();
	}

	/**
	 * Pushes look-and-feel changes to the layer and the renderer it wraps.
	 */
	public void updateUI() {
		LAFUtil.updateComponentTreeUI(jLayer);
	}

}
