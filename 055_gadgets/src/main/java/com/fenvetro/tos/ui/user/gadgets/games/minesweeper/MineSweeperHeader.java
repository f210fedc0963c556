/*
 * Draws the strip above a minesweeper field: a bomb counter at the left, a face button in the
 * middle and a time counter at the right, and turns a left-button press and release on the face
 * into a model restart. All shown values come from the model given to setModel, and sizing and
 * painting read it, so setModel has to come first. The update methods each repaint one element's
 * rectangle, and paintComponent recognises that exact clip to redraw only that element. The nested
 * dialog reads height, width and mine counts and starts a new game with them.
 */
package com.fenvetro.tos.ui.user.gadgets.games.minesweeper;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.gadgets.MineSweeper;
import com.fenvetro.tos.ui.user.gadgets.games.GameState;
import com.fenvetro.tos.ui.user.gadgets.games.PaintHelper;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.util.PreconfiguredDialog;
import com.fenvetro.tos.ui.user.util.text.Buttons;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NonNls;

/**
 * Mine sweeper game header.
 */
public class MineSweeperHeader extends JComponent implements MouseListener, MouseMotionListener {

	/**
	 * Size of one digit cell; the counter and face sizes below are derived from these two values.
	 */
	private static final int NUMBER_WIDTH = 13;
	private static final int NUMBER_HEIGHT = 26;
	@SuppressWarnings("deprecation")
	private static final String CUSTOM_FIELD = LocalizerHook.getString_u("usergames.gadgets.games.minesweeper." +
			"MineSweeperHeader.CustomField", "Custom Field"); // NON-NLS
	@SuppressWarnings("deprecation")
	private static final String HEIGHT_LABEL = LocalizerHook.getString_u("usergames.gadgets.games.minesweeper." +
			"MineSweeperHeader.HeightLabel", "Height: "); // NON-NLS
	@SuppressWarnings("deprecation")
	private static final String WIDTH_LABEL = LocalizerHook.getString_u("usergames.gadgets.games.minesweeper." +
			"MineSweeperHeader.WidthLabel", "Width: "); // NON-NLS
	@SuppressWarnings("deprecation")
	private static final String MINES_LABEL = LocalizerHook.getString_u("usergames.gadgets.games.minesweeper." +
			"MineSweeperHeader.MinesLabel", "Mines:"); // NON-NLS
	private static final Icon FACE_HAPPY = TosIconFactory.makeIcon(MineSweeperHeader.class, "icons/face_h.png"); // NON-NLS
	private static final Icon FACE_NORMAL = TosIconFactory.makeIcon(MineSweeperHeader.class, "icons/face_n.png"); // NON-NLS
	private static final Icon FACE_SAD = TosIconFactory.makeIcon(MineSweeperHeader.class, "icons/face_s.png"); // NON-NLS
	private static final Icon FACE_W = TosIconFactory.makeIcon(MineSweeperHeader.class, "icons/face_w.png"); // NON-NLS

	/**
	 * 3 * 13 + 2 = 41 px: three digits plus one pixel of border on each side, matching paintDigit
	 * drawing at bomb_x + 1.
	 */
	private static final int BOMB_WIDTH = 3 * NUMBER_WIDTH + 2;
	private static final int BOMB_HEIGHT = NUMBER_HEIGHT - 1;
	/**
	 * The face is a 26 x 26 square, so its width and height are equal.
	 */
	private static final int FACE_WIDTH = NUMBER_WIDTH * 2;
	private static final int FACE_HEIGHT = NUMBER_HEIGHT;
	private static final int TIME_WIDTH = 3 * NUMBER_WIDTH + 2;
	private static final int TIME_HEIGHT = NUMBER_HEIGHT - 1;
	/**
	 * Fixed header height; only the width depends on the model.
	 */
	private static final int HEIGHT = 37;

	private MineSweeperModel model;
	/**
	 * Queried only for isDeactivateArmed, which picks the face icon during a game.
	 */
	private final FieldMouseController fmc;

	// Positions of the header elements
	private int face_y = 6;
	/**
	 * Only the y positions are fixed; the time and face x positions are computed from the current
	 * width.
	 */
	private int time_y = 6;
	private int bomb_x = 7;
	private int bomb_y = 6;

	/**
	 * face_pressed is set by a left press on the face and cleared on release; over_face tracks
	 * whether a drag is still over the face, and the pressed look needs both.
	 */
	private boolean face_pressed;
	private boolean over_face;

	public MineSweeperHeader(FieldMouseController fmc) {
		this.fmc = fmc;
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	public void setModel(MineSweeperModel model) {
		this.model = model;
	}

	@Override
	public Dimension getPreferredSize() {
		// Matches the field width: 2 px of border per side plus 16 px per column, e.g. 9 columns
		// give 4 + 144 = 148.
		return new Dimension(4 + model.getColumns() * 16, HEIGHT);
	}

	@Override
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	public void update() {
		repaint();
	}

	/**
	 * The repaint rectangle must stay identical to the one tested in paintComponent, or the
	 * partial redraw falls through to a full repaint.
	 */
	public void updateTimeCounter() {
		repaint(getTimeXPos(), time_y, TIME_WIDTH, TIME_HEIGHT);
	}

	public void updateBombCounter() {
		repaint(bomb_x, bomb_y, BOMB_WIDTH, BOMB_HEIGHT);
	}

	public void updateFace() {
		repaint(getFaceXPos(), face_y, FACE_WIDTH, FACE_HEIGHT);
	}

	@Override
	protected void paintComponent(Graphics g) {
		// A single-element repaint arrives with a clip equal to that element's rectangle. If Swing
		// merges several requests into one larger clip, none of these tests match and the whole
		// header is repainted below.
		Rectangle clip = g.getClipBounds();
		if (clip.x == getTimeXPos() && clip.y == time_y && clip.width == TIME_WIDTH &&
				clip.height == TIME_HEIGHT) {
			paintTimeCounter(g);
			return;
		}
		if (clip.x == bomb_x && clip.y == bomb_y && clip.width == BOMB_WIDTH &&
				clip.height == BOMB_HEIGHT) {
			paintBombCounter(g);
			return;
		}
		if (clip.x == getFaceXPos() && clip.y == face_y && clip.width == FACE_WIDTH &&
				clip.height == FACE_HEIGHT) {
			paintFace(g);
			return;
		}

		// Full repaint: background first, then the three elements drawn on top.
		g.setColor(MineSweeper.COLOR_FIELD);
		g.fillRect(0, 0, getWidth(), getHeight());
		paintBombCounter(g);
		paintTimeCounter(g);
		paintFace(g);
	}

	@Override
	protected void paintBorder(Graphics g) {
		// Two-pixel beveled frame around the whole header, dark on top and left, light on the
		// other sides.
		PaintHelper.paint2DCell(g, 0, 0, getWidth(), getHeight(), 2, MineSweeper.COLOR_BORDER_DARK,
				MineSweeper.COLOR_BORDER_LIGHT);
	}

	private void paintFace(Graphics g) {
		int face_x = getFaceXPos();
		g.setColor(MineSweeper.COLOR_FIELD);
		g.fillRect(face_x, face_y, FACE_WIDTH, FACE_HEIGHT);

		g.setColor(MineSweeper.COLOR_BORDER_DARK);
		// Dark top and left edges are drawn in both states; the branches differ only in how the
		// rest of the button looks.
		g.drawLine(face_x, face_y, face_x + FACE_WIDTH - 2, face_y);
		g.drawLine(face_x, face_y, face_x, face_y + FACE_WIDTH - 2);
		// Pressed look: a flat dark frame and the icon shifted one pixel further right and down
		// (offset 4 instead of 3). Releasing outside or dragging away shows the raised bevel
		// again.
		if (face_pressed && over_face) {
			g.drawRect(face_x + 1, face_y + 1, FACE_WIDTH - 2, FACE_HEIGHT - 2);
			getFaceIcon(face_pressed && over_face, fmc.isDeactivateArmed()).
					paintIcon(null, g, face_x + 1 + 3, face_y + 1 + 3);
		} else {
			g.drawLine(face_x + FACE_WIDTH - 1, face_y + 1, face_x + FACE_WIDTH - 1, face_y + FACE_HEIGHT - 1);
			g.drawLine(face_x + 1, face_y + FACE_HEIGHT - 1, face_x + FACE_WIDTH - 1, face_y + FACE_HEIGHT - 1);
			PaintHelper.paint2DCell(g, face_x + 1, face_y + 1, FACE_WIDTH - 2,
					FACE_HEIGHT - 2, 2, MineSweeper.COLOR_BORDER_LIGHT, MineSweeper.COLOR_BORDER_DARK);
			getFaceIcon(face_pressed && over_face, fmc.isDeactivateArmed()).
					paintIcon(null, g, face_x + 1 + 2, face_y + 1 + 2);
		}
	}

	/**
	 * Lost shows the sad face and won the happy face, both replaced by the normal face while
	 * pressed. During STARTED, RUNNING or PAUSED the FACE_W icon appears while fmc reports armed;
	 * any other state shows the normal face.
	 */
	private Icon getFaceIcon(boolean face_pressed, boolean armed) {
		if (model.getGameState() == GameState.LOST) {
			return face_pressed ? FACE_NORMAL : FACE_SAD;
		} else if (model.getGameState() == GameState.WON) {
			return face_pressed ? FACE_NORMAL : FACE_HAPPY;
		} else if (model.getGameState() == GameState.STARTED || model.getGameState() == GameState.RUNNING ||
				model.getGameState() == GameState.PAUSED) {
			return armed ? FACE_W : FACE_NORMAL;
		} else {
			return FACE_NORMAL;
		}
	}

	private void paintTimeCounter(Graphics g) {
		int time_x = getTimeXPos();
		g.setColor(MineSweeper.COLOR_FIELD);
		g.fillRect(time_x, time_y, TIME_WIDTH, TIME_HEIGHT);
		PaintHelper.paint2DCell(g, time_x, time_y, TIME_WIDTH, TIME_HEIGHT, 1,
				MineSweeper.COLOR_BORDER_DARK, MineSweeper.COLOR_BORDER_LIGHT);
		// Draws the model's elapsed time one pixel inside the counter's bevel.
		paintDigit(g, time_x + 1, time_y + 1, model.getTime());
	}

	private void paintBombCounter(Graphics g) {
		g.setColor(MineSweeper.COLOR_FIELD);
		g.fillRect(bomb_x, bomb_y, BOMB_WIDTH, BOMB_HEIGHT);
		PaintHelper.paint2DCell(g, bomb_x, bomb_y, BOMB_WIDTH, BOMB_HEIGHT, 1,
				MineSweeper.COLOR_BORDER_DARK, MineSweeper.COLOR_BORDER_LIGHT);
		// Shows getActiveBombs from the model, in the same three-digit form as the timer.
		paintDigit(g, bomb_x + 1, bomb_y + 1, model.getActiveBombs());
	}

	private static void paintDigit(Graphics g, int x, int y, int number) {
		// Always three digits, which is why both counters are sized for three NUMBER_WIDTH cells.
		PaintHelper.paintArabicNumeral(g, x, y, number, 3);
	}

	private boolean overFace(int x, int y) {
		int face_x = getFaceXPos();
		// Half-open bounds: the right and bottom edge pixels lie outside the face.
		return x >= face_x && x < face_x + FACE_WIDTH && y >= face_y && y < face_y + FACE_HEIGHT;
	}

	private int getFaceXPos() {
		// Centres the face; with width 148 it starts at 74 - 13 = 61.
		return getWidth() / 2 - FACE_WIDTH / 2;
	}

	private int getTimeXPos() {
		// Width minus 48: with width 148 the counter starts at 100 and ends at 141, leaving 7 px
		// on the right, the same as bomb_x on the left.
		return getWidth() - 2 - 5 - 39 - 2;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		int mod = e.getModifiers();
		// this button press must be caught in all it's forms
		if (overFace(e.getX(), e.getY()) && (mod & MouseEvent.BUTTON1_MASK) != 0) {
			face_pressed = true;
			over_face = true;
			updateFace();
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		int mod = e.getModifiers();
		// this button release must be caught in all it's forms
		if (face_pressed && ((mod & MouseEvent.BUTTON1_MASK) != 0 ||
				(mod & MouseEvent.BUTTON3_MASK) != 0)) {
			face_pressed = false;
			updateFace();
			if (overFace(e.getX(), e.getY())) {
				model.start();
			}
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mouseMoved(MouseEvent e) {
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		// Flips over_face only when the pointer crosses the face boundary, and repaints only while
		// a press is active, so ordinary drags cause no redraws.
		if (over_face != overFace(e.getX(), e.getY())) {
			over_face = !over_face;
			if (face_pressed) {
				updateFace();
			}
		}
	}

	/**
	 * Custom mine sweeper size dialog
	 */
	public static class CustomDialog extends PreconfiguredDialog implements ActionListener {

		/**
		 * Action commands that tell the OK and Cancel buttons apart in actionPerformed.
		 */
		@NonNls
		private static final String CUSTOM_OK = "CUSTOM_OK";
		@NonNls
		private static final String CUSTOM_CANCEL = "CUSTOM_CANCEL";
		private MineSweeperModel model;
		private JTextField minesField;
		private JTextField widthField;
		private JTextField heightField;

		public CustomDialog(MineSweeperModel model, int x, int y) {
		    // Modal dialog titled with CUSTOM_FIELD, owned by the shared owner frame and placed at
		    // the given screen position.
		    super(Dialogs.getSharedOwnerFrame(), CUSTOM_FIELD, true);
			this.model = model;
			Dialogs.addTopmostWindow(this);
			setResizable(false);
			setLocation(x, y);
			JPanel customPanel =
					UIName.set(new JPanel(new GridBagLayout()), "MineSweeperHeader.2");
			GridBagConstraints gbc = new GridBagConstraints();
			// Three rows: height label, field and OK; width label and field; mines label, field
			// and Cancel. A REMAINDER gridwidth ends each row, so the order of the adds and
			// constraint changes sets the layout.
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets.top = 20;
			gbc.insets.left = 10;
			JLabel height = UIName.set(new JLabel(HEIGHT_LABEL), "MineSweeperHeader.3");
			customPanel.add(height, gbc);
			heightField = UIName.set(new JTextField(String.valueOf(model.getRows())),
                    "MineSweeperHeader.5");
			// All three fields share this 40 px width and the text field's natural height.
			Dimension dim = new Dimension(40, heightField.getPreferredSize().height);
			heightField.setPreferredSize(dim);
			customPanel.add(heightField, gbc);
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets.right = 10;
			JButton ok_button = UIName.set(new JButton(Buttons.OKAY), "MineSweeperHeader.8");
			ok_button.addActionListener(this);
			ok_button.setActionCommand(CUSTOM_OK);
			customPanel.add(ok_button, gbc);
			gbc.gridwidth = 1;
			gbc.fill = GridBagConstraints.NONE;
			gbc.insets.top = 5;
			gbc.insets.right = 0;
			customPanel.add(UIName.set(new JLabel(WIDTH_LABEL), "MineSweeperHeader.7"), gbc);
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			widthField =  UIName.set(new JTextField(String.valueOf(model.getColumns())), "MineSweeperHeader.1");
			widthField.setPreferredSize(dim);
			customPanel.add(widthField, gbc);
			gbc.gridwidth = 1;
			// The bottom inset applies only to the last row, adding space under the mines row and
			// Cancel.
			gbc.insets.bottom = 20;
			customPanel.add(UIName.set(new JLabel(MINES_LABEL), "MineSweeperHeader.9"), gbc);
			minesField = UIName.set(new JTextField(String.valueOf(model.getBombs())), "MineSweeperHeader.6");
			minesField.setPreferredSize(dim);
			customPanel.add(minesField, gbc);
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			gbc.insets.right = 10;
			JButton cancelButton = UIName.set(new JButton(Buttons.CANCEL), "MineSweeperHeader.4");
			cancelButton.addActionListener(this);
			cancelButton.setActionCommand(CUSTOM_CANCEL);
			customPanel.add(cancelButton, gbc);
			getContentPane().add(customPanel);
		    pack();
		}

		@Override
        public void actionPerformed(ActionEvent e) {
			// All three fields are parsed before the dialog closes. Any non-integer text throws,
			// so the dialog stays open and the model is left unchanged. The values are not
			// range-checked here and go to model.start as entered.
			if (e.getActionCommand().equals(CUSTOM_OK)) {
		        try {
		            int rows = Integer.parseInt(heightField.getText());
		            int columns = Integer.parseInt(widthField.getText());
		            int bombs = Integer.parseInt(minesField.getText());
		            hide();
		            model.start(rows, columns, bombs);
		        } catch (NumberFormatException e1) {
		            e1.printStackTrace();
		        }
			} else if (e.getActionCommand().equals(CUSTOM_CANCEL)) {
			    // Cancel closes the dialog and leaves the model unchanged.
			    hide();
			}
        }
	}
}
