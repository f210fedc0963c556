/*
 * Draws a record row with the datapoint name on the left and a score panel on the right. A help
 * icon follows the name only when the datapoint has a description and the mouse is over that row.
 * RecordCellEditor reuses update and getHintIconBounds to hit-test clicks, so the icon geometry
 * must match how the label lays out. Tooltips come only from the score panel.
 */
package com.fenvetro.tos.ui.user.phasescores;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.table.SeahorseTableDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseCharacterIcon;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseColoredCharacterIcon;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LabelSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LabelSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontFace;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.GlobalMouseTracker;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresDatapoint;
import com.fenvetro.tos.ui.user.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

class RecordCellRenderer extends JPanel implements TableCellRenderer {

	private static final FontSettings HINT_ICON_FONT_SETTINGS =
			new FontSettings(FontFace.ICON, FontSize.SMALL);
	/**
	 * Narrows the gap between the name and the icon to 0.5.
	 */
	private static final ResourceGetter<LabelSizeScheme> NAME_LABEL_SIZE_SCHEME_GETTER =
			new SingleResourceGetter(laf -> new LabelSizeSchemeImpl(laf.getControlsSizeScheme().getLabelSizeScheme()) {
				@Override
				public Float getIconTextGap() {
					return 0.5f;
				}
			}
	);
	/**
	 * Dark and bright schemes use different palette keys with alpha 0.7 and 0.6.
	 */
	private static final ResourceGetter<Color> HINT_ICON_COLOR_GETTER =
			new ResourceGetter<Color>() {
				@Override
				public Color getDarkResource(SeahorseLookAndFeel laf) {
					return laf.getColorPalette().getColor(ColorKey.D_102, 0.7f);
				}

				@Override
				public Color getBrightResource(SeahorseLookAndFeel laf) {
					return laf.getColorPalette().getColor(ColorKey.B_202, 0.6f);
				}
			};

	private final ScorePanel scorePanel;
	private final CustomLabel nameLabel = new CustomLabel();
	private final SeahorseCharacterIcon hintIcon;

	public RecordCellRenderer() {
		// Puts the text before the icon, which getHintIconBounds assumes when it takes the icon
		// from the label's right end.
		nameLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		nameLabel.setColorSchemeGetter(SeahorseTableDefaults.TABLE_CELL_RENDERER_COLOR_SCHEME_GETTER);
		nameLabel.setSizeSchemeGetter(NAME_LABEL_SIZE_SCHEME_GETTER);
		hintIcon = new SeahorseColoredCharacterIcon(
				IconFontCharacter.HELP_TAG,
				HINT_ICON_FONT_SETTINGS,
				HINT_ICON_COLOR_GETTER);
		scorePanel = new ScorePanel(SeahorseTableDefaults.TABLE_CELL_RENDERER_COLOR_SCHEME_GETTER);
		setLayout(new BorderLayout());
		add(scorePanel, BorderLayout.EAST);
		// BorderLayout gives the WEST label its preferred width, so the icon ends exactly at the
		// label's right edge.
		add(nameLabel, BorderLayout.WEST);
	}

	@Override
	public Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		update(table, value, row);
		return this;
	}

	/**
	 * Shared by the renderer and the editor; the value must be a RecordColumnValue.
	 */
	void update(JTable table, Object value, int row) {
		RecordColumnValue recordColumnValue = (RecordColumnValue) value;
		PhaseScoresDatapoint datapoint = recordColumnValue.getDatapoint();
		nameLabel.setText(datapoint.getGuiName());
		nameLabel.setIcon(
				datapoint.getDescription() != null && isHover(table, row)
						? hintIcon
						: null);
		scorePanel.setValue(recordColumnValue.getValue());
	}

	boolean hasHintIcon() {
		return nameLabel.getIcon() != null;
	}

	/**
	 * Gives the icon's bounds relative to this panel, right-aligned and vertically centred in the
	 * label. A label at (0,0) sized 120x20 with a 12x12 icon gives (108,4,12,12). An empty
	 * rectangle is returned when there is no icon, so contains() is false.
	 */
	Rectangle getHintIconBounds() {
		if (!hasHintIcon()) {
			return new Rectangle(0, 0, 0, 0);
		}
		int height = hintIcon.getIconHeight();
		int width = hintIcon.getIconWidth();
		int x = nameLabel.getX() + nameLabel.getWidth() - width;
		int y = nameLabel.getY() + (nameLabel.getHeight() - height) / 2;
		return new Rectangle(x, y, width, height);
	}

	/**
	 * False when the tracker has no position for the table; rowAtPoint yields -1 outside all rows.
	 */
	private static boolean isHover(JTable table, int row) {
		Point mousePosition = GlobalMouseTracker.getMousePosition(table);
		if (mousePosition == null) {
			return false;
		}
		return table.rowAtPoint(mousePosition) == row;
	}

	@Override
	public String getToolTipText(MouseEvent me) {
		// Converts the event point from its source component into scorePanel coordinates before
		// the containment test.
		Point point = Util.convertPointFromAncestor(me.getComponent(), me.getPoint(), scorePanel);
		if (scorePanel.contains(point)) {
			return scorePanel.getToolTipText(me);
		}
		return null;
	}

}
