/*
 * Swing component that paints the Tetris field from a TetrisModel and turns key presses into model
 * calls. For each cell, painting asks the model whether that cell is occupied, and it hides all
 * contents while the game is paused or before it starts. update lets a caller schedule a repaint.
 * setModel must be called before the component is sized or painted, because both read the model.
 */
package com.fenvetro.tos.ui.user.gadgets.games.tetris;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.gadgets.Tetris;
import com.fenvetro.tos.ui.user.gadgets.games.GameState;
import com.fenvetro.tos.ui.user.gadgets.games.PaintHelper;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComponent;

public class TetrisField extends JComponent implements KeyListener {
    /**
     * Listens to its own keys, so input reaches the model only while this component has focus.
     */
    public TetrisField() {
        addKeyListener(this);
    }

    public void setModel(TetrisModel model) {
        this.model = model;
    }

    /**
     * Returning true lets the field take keyboard focus, which the key handling depends on.
     */
    public boolean isFocusTraversable() {
        return true;
    }

    public boolean isRequestFocusEnabled() {
        return true;
    }

    /**
     * Cells are 16 pixels, plus a 2-pixel border on each side: 10 columns by 20 rows gives 164 by
     * 324.
     */
    public Dimension getPreferredSize() {
        return new Dimension(model.getColumns() * CELL_SIZE + BORDERS * 2,
            model.getRows() * CELL_SIZE + BORDERS * 2);
    }


    protected void paintBorder(Graphics g) {
        PaintHelper.paint2DCell(g, 0, 0, getWidth(), getHeight(), 2, Tetris.COLOR_BORDER_DARK,
            Tetris.COLOR_BORDER_LIGHT);
    }

    protected void paintComponent(Graphics g) {
        Rectangle clip = g.getClipBounds();
        g.setColor(Tetris.COLOR_FIELD);
        final int max_row = model.getRows() - 1;
        final int max_col = model.getColumns() - 1;

        // Only the clip area is cleared, but every cell is repainted whatever the clip.
        g.fillRect(clip.x, clip.y, clip.width, clip.height);

        for (int row = 0; row <= max_row; row++)
            for (int col = 0; col <= max_col; col++)
                paintCell(g, row, col);

        // The pause text is centred horizontally, with its baseline at mid-height, over the
        // blanked cells.
        if (model.getGameState() == GameState.PAUSED) {
            g.setFont(new Font(g.getFont().getName(), g.getFont().getStyle(), 18));
            final String alert = PAUSE_ALERT;
            g.setColor(Color.yellow);
            g.drawString(alert, (getWidth() - g.getFontMetrics().stringWidth(alert)) / 2,
                getHeight() / 2);
        }
    }

    private static final String PAUSE_ALERT =
        LocalizerHook.getString_u("usergames.gadgets.games.tetris.TetrisField.PauseAlert", "PAUSE");

    /** Size of a field cell in pixels. */
    private static final int CELL_SIZE = 16;
    /** Width of the field border in pixels. */
    private static final int BORDERS = 2;


    private TetrisModel model;


    private void paintCell(Graphics g, int row, int col) {
        final int x = col * CELL_SIZE + BORDERS;
        final int y = row * CELL_SIZE + BORDERS;

        // While paused or in INIT every cell is drawn empty, so a paused board reveals nothing.
        if (model.getGameState() == GameState.PAUSED
            || model.getGameState() == GameState.INIT
            || !model.isBusy(row, col))
            PaintHelper.paintCell(g, x, y, CELL_SIZE, CELL_SIZE, Tetris.COLOR_BORDER_DARK);
        else
            PaintHelper.paint2DCell(g, x, y, CELL_SIZE, CELL_SIZE, 2, Tetris.COLOR_CELL,
                Tetris.COLOR_BORDER_LIGHT, Tetris.COLOR_BORDER_DARK);
    }

    public void update() {
        repaint();
    }

    public void keyTyped(KeyEvent e) {
    }

    /**
     * Movement keys act only while RUNNING. P and N work in any state: P toggles pause through the
     * model and N starts a new game.
     */
    public void keyPressed(KeyEvent e) {
        if (model.getGameState() == GameState.RUNNING) {
            if (e.getKeyCode() == KeyEvent.VK_LEFT)
                model.moveLeft();
            else if (e.getKeyCode() == KeyEvent.VK_RIGHT)
                model.moveRight();
            else if (e.getKeyCode() == KeyEvent.VK_UP)
                model.rotate();
            else if (e.getKeyCode() == KeyEvent.VK_DOWN)
                model.moveDown();
            else if (e.getKeyCode() == KeyEvent.VK_SPACE)
                model.drop();
        }
        if (e.getKeyCode() == KeyEvent.VK_P)
            model.pause();
        else if (e.getKeyCode() == KeyEvent.VK_N)
            model.play();
    }

    public void keyReleased(KeyEvent e) {
    }

}
