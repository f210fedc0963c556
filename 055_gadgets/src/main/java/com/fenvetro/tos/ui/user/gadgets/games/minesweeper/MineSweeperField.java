/*
 * A Swing component that draws the minesweeper grid from the model. The grid is a 2-pixel border
 * around 16-pixel square cells, each painted from its state, bomb flag, neighbour value and game
 * result. It registers the given mouse controller and asks it during painting which cells to draw
 * sunken. The controller converts pixels to cells with getRowAt/getColumnAt and repaints parts of
 * the grid through update. setModel must be called before sizing or painting, because every
 * dimension comes from the model.
 */
package com.fenvetro.tos.ui.user.gadgets.games.minesweeper;

import com.fenvetro.tos.ui.user.gadgets.MineSweeper;
import com.fenvetro.tos.ui.user.gadgets.games.GameState;
import com.fenvetro.tos.ui.user.gadgets.games.PaintHelper;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.Scrollable;

public class MineSweeperField extends JComponent implements Scrollable {

    private static final Icon BOMB = TosIconFactory.makeIcon(MineSweeperField.class, "icons/bomb.png");
    private static final Icon BOMB_ACTIVATED = TosIconFactory.makeIcon(MineSweeperField.class, "icons/bomb_a.png");
    private static final Icon BOMB_MARKED = TosIconFactory.makeIcon(MineSweeperField.class, "icons/bomb_m.png");
    private static final Icon BOMB_WRONG_MARKED = TosIconFactory.makeIcon(MineSweeperField.class, "icons/bomb_w.png");

    private MineSweeperModel model;
    /**
     * The same instance receives this component's mouse events and answers
     * inPressedCell/inPressedBlock while painting.
     */
    private final FieldMouseController mouse_controller;

    public MineSweeperField(FieldMouseController mouse_controller) {
        this.mouse_controller = mouse_controller;
        setFont(new Font("Dialog",Font.BOLD,14));
        addMouseMotionListener(mouse_controller);
        addMouseListener(mouse_controller);
        setBackground(MineSweeper.COLOR_FIELD);
    }

    public void setModel(MineSweeperModel model) {
        this.model = model;
    }

    @Override
    public Dimension getPreferredSize() {
        // Adds 2 border pixels on each side. For example, BEGINNER (9x9) gives 148x148.
        return new Dimension(4 + model.getColumns() * 16, 4 + model.getRows() * 16);
    }

    @Override
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }


    /**
     * Excludes the border. getColumnAt uses it as the upper bound for hits.
     */
    public int getFieldWidth() {
        return model.getColumns() * 16;
    }

    public int getFieldHeight() {
        return model.getRows() * 16;
    }

    @Override
    protected void paintBorder(Graphics g) {
        // The 2-pixel bevel matches the 2-pixel offset used in every cell coordinate.
        PaintHelper.paint2DCell(g, 0, 0, getWidth(), getHeight(), 2, MineSweeper.COLOR_BORDER_DARK, MineSweeper.COLOR_BORDER_LIGHT);
    }

    @Override
    protected void paintComponent(Graphics g) {
        Rectangle clip = g.getClipBounds();
        g.setColor(MineSweeper.COLOR_FIELD);

        // Limits painting to the cells inside the clip. If any clip edge falls on the border, for
        // example when clip.x is 0, a lookup returns -1 and the whole grid is painted instead.
        int min_row = getRowAt(clip.y);
        int min_col = getColumnAt(clip.x);
        int max_row = getRowAt(clip.y + clip.height - 1);
        int max_col = getColumnAt(clip.x + clip.width - 1);
        if (min_row == -1 || min_col == -1 || max_row == -1 || max_col == -1) {
            min_row = 0;
            min_col = 0;
            max_row = model.getRows() - 1;
            max_col = model.getColumns() - 1;
        }

        // paint background
        g.fillRect(clip.x, clip.y, clip.width, clip.height);

        // paint all clip's cells
        for (int row = min_row; row <= max_row; row++)
            for (int col = min_col; col <= max_col; col++)
                paintCell(g, row, col);

    }

    /**
     * Chooses the look in order. First comes a pressed unknown or question cell, then unknown,
     * marked, question, detonated and deactivated. A marked cell never looks pressed.
     */
    private void paintCell(Graphics g, int row, int col) {
        int x = col * 16 + 2;
        int y = row * 16 + 2;
        int value = model.getValue(row, col);
        CellState status = model.getCellState(row, col);

        // Only unknown or question cells sink under an armed press, and a question cell keeps its
        // "?" while pressed.
        if ((mouse_controller.inPressedCell(row, col) || mouse_controller.inPressedBlock(row, col)) &&
                (status == CellState.UNKNOWN_STATE || status == CellState.QUESTION_STATE)) {
            if (status == CellState.QUESTION_STATE) {   // question mark position
                // draw pressed button
                PaintHelper.paintLabel(g, x, y, 16, 16, MineSweeper.COLOR_BORDER_DARK);
                // paint question mark
                PaintHelper.paintString(g, x + 1, y + 1, 16, "?", Color.black);
            } else {
                // draw pressed button
                PaintHelper.paintLabel(g, x, y, 16, 16, MineSweeper.COLOR_BORDER_DARK);
            }

        } else if (status == CellState.UNKNOWN_STATE) {    // unknown cell position
            // An unrevealed bomb shows only after the game ends. A lost game shows the bomb, and a
            // won game shows it as marked.
            if (model.hasBomb(row, col)) {
                if (model.getGameState() == GameState.LOST)
                    // lose game
                    PaintHelper.paintLabel(g, x, y, 16, 16, BOMB, MineSweeper.COLOR_BORDER_DARK);
                else if (model.getGameState() == GameState.WON)
                    // won game : draw mark button
                    PaintHelper.paintButton(g, x, y, 16, 16, BOMB_MARKED, MineSweeper.COLOR_BORDER_LIGHT, MineSweeper.COLOR_BORDER_DARK);
                else
                    // draw empty button
                    PaintHelper.paintButton(g, x, y, 16, 16, MineSweeper.COLOR_BORDER_LIGHT, MineSweeper.COLOR_BORDER_DARK);

            } else {
                // draw empty button
                PaintHelper.paintButton(g, x, y, 16, 16, MineSweeper.COLOR_BORDER_LIGHT, MineSweeper.COLOR_BORDER_DARK);
            }

        } else if (status == CellState.MARKED_STATE) {  // marked cell state
            // A mark is drawn as wrong only once the game is won or lost and the cell has no bomb.
            // Before that, every mark looks the same.
            if (!model.hasBomb(row, col) && (model.getGameState() == GameState.WON || model.getGameState() == GameState.LOST))
                // paint wrong marked button
                PaintHelper.paintButton(g, x, y, 16, 16, BOMB_WRONG_MARKED, MineSweeper.COLOR_BORDER_LIGHT, MineSweeper.COLOR_BORDER_DARK);
            else
                // paint mark button
                PaintHelper.paintButton(g, x, y, 16, 16, BOMB_MARKED, MineSweeper.COLOR_BORDER_LIGHT, MineSweeper.COLOR_BORDER_DARK);

        } else if (status == CellState.QUESTION_STATE) {
            // Same reveal rules as for unknown cells, but the "?" stays visible while play
            // continues.
            if (model.hasBomb(row, col)) {
                if (model.getGameState() == GameState.LOST)
                    // lose game
                    PaintHelper.paintLabel(g, x, y, 16, 16, BOMB, MineSweeper.COLOR_BORDER_DARK);
                else if (model.getGameState() == GameState.WON)
                    // won game : draw mark button
                    PaintHelper.paintButton(g, x, y, 16, 16, BOMB_MARKED, MineSweeper.COLOR_BORDER_LIGHT, MineSweeper.COLOR_BORDER_DARK);
                else
                    // draw question mark
                    PaintHelper.paintButton(g, x, y, 16, 16, "?", Color.black, MineSweeper.COLOR_BORDER_LIGHT, MineSweeper.COLOR_BORDER_DARK);

            } else {
                // draw question mark
                PaintHelper.paintButton(g, x, y, 16, 16, "?", Color.black, MineSweeper.COLOR_BORDER_LIGHT, MineSweeper.COLOR_BORDER_DARK);
            }

        } else if (status == CellState.DETONATED_STATE) {  // detonated cell state
            // lose game :) paint detonated cell
            PaintHelper.paintLabel(g, x, y, 16, 16, BOMB_ACTIVATED, MineSweeper.COLOR_BORDER_DARK);

        } else if (status == CellState.DEACTIVATED_STATE) { // deactivated cell
            // Values 1 through 8 are drawn in the colour COLORS[value]. Any other value gives a
            // plain sunken cell.
            if (value > 0 && value < 9)
                // paint value
                PaintHelper.paintLabel(g, x, y, 16, 16, String.valueOf(value), MineSweeper.COLORS[value],
                        MineSweeper.COLOR_BORDER_DARK);
            else
                // draw empty cell
                PaintHelper.paintLabel(g, x, y, 16, 16, MineSweeper.COLOR_BORDER_DARK);
        }
    }

    /**
     * Returns the column number at the specified x pos or -1 if not found
     *
     * @param x_pos specified x pos.
     * @return the column number at the specified x pos.
     */
    public int getColumnAt(int x_pos) {
        // Removes the border, then divides by the cell size. For example, x=17 gives column 0 and
        // x=18 gives column 1. Pixels in the border or past the last column give -1.
        x_pos -= 2;
        if ((x_pos < 0) || (x_pos >= getFieldWidth()))
            return -1;
        return x_pos / 16;
    }

    /**
     * Returns the row number at the specified y pos or -1 if not found
     *
     * @param y_pos specified y pos.
     * @return the row number at the specified y pos.
     */
    public int getRowAt(int y_pos) {
        // Same mapping as getColumnAt, on the vertical axis: y=2 gives row 0, and y below 2 or
        // past the grid height gives -1.
        y_pos -= 2;
        if ((y_pos < 0) || (y_pos >= getFieldHeight()))
            return -1;
        return y_pos / 16;
    }

    public void update() {
        repaint();
    }

    public void update(int min_row, int min_col, int max_row, int max_col) {
        // Converts an inclusive cell range to pixels. For example, rows 1..3 and columns 2..4
        // repaint x=34, y=18, 48x48.
        repaint(2 + min_col * 16, 2 + min_row * 16, (max_col - min_col + 1) * 16, (max_row - min_row + 1) * 16);
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    @Override
    public int getScrollableUnitIncrement(Rectangle visible_rect, int orientation, int direction) {
        // A fixed 10-pixel step, whatever the orientation or direction.
        return 10;
    }

    @Override
    public int getScrollableBlockIncrement(Rectangle visible_rect, int orientation, int direction) {
        // A block scroll moves the same 10 pixels as a unit scroll, not a whole page.
        return 10;
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        // Returning false keeps the preferred size, so a scroll pane adds scrollbars instead of
        // stretching the grid.
        return false;
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        return false;
    }


}
