/*
 * Header strip that paints, from left to right, the cleared-lines counter, a preview of the next
 * piece and the score, reading all of them from the model on each paint. Its preferred width uses
 * the same formula as TetrisField, 16 pixels per column plus 4, so the two line up. Its height is
 * fixed at 42 pixels.
 */
package com.fenvetro.tos.ui.user.gadgets.games.tetris;

import com.fenvetro.tos.ui.user.gadgets.Tetris;
import com.fenvetro.tos.ui.user.gadgets.games.GameState;
import com.fenvetro.tos.ui.user.gadgets.games.PaintHelper;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

public class TetrisHeader extends JComponent {

    private static final int CELL_WIDTH = 10;
    private static final int CELL_HEIGHT = 10;
    private static final int DIGIT_HEIGHT = 25;
    private static final int DIGIT_Y = 6;

    private static final int LINES_X = 7;

    private static final int SCORE_WIDTH = 41;
    private static final int LINES_WIDTH = 41;

    private TetrisModel model;


    public void setModel(TetrisModel model) {
        this.model = model;
    }

    public Dimension getPreferredSize() {
        return new Dimension(model.getColumns() * 16 + 4, 42);
    }

    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    public void update() {
        repaint();
    }


    protected void paintBorder(Graphics g) {
        PaintHelper.paint2DCell(g, 0, 0, getWidth(), getHeight(), 2, Tetris.COLOR_BORDER_DARK,
            Tetris.COLOR_BORDER_LIGHT);
    }

    protected void paintComponent(Graphics g) {
        g.setColor(Tetris.COLOR_HEADER);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(Tetris.COLOR_BORDER_DARK);


        /** Draw next piece
         */
        int x = (getWidth() - 40) / 2;
        int y = 0;
        // The preview box is 42 pixels square with a 1-pixel edge, and its cells start one pixel
        // inside it.
        PaintHelper.paint2DCell(g, x, y, 42, 42, 1,
            Tetris.COLOR_BORDER_DARK, Tetris.COLOR_BORDER_LIGHT);
        x++;
        y++;
        // Draws the piece's whole grid in 10-pixel cells; the piece's isBusy takes the column
        // first, then the row.
        for (int row = 0; row < model.getNextPiece().size(); row++)
            for (int col = 0; col < model.getNextPiece().size(); col++) {
                int _x = x + col * CELL_WIDTH;
                int _y = y + row * CELL_HEIGHT;
                // The preview is blanked while paused, in INIT, or when the level hides the next
                // piece, as EXPERT does.
                if (model.getGameState() == GameState.PAUSED
                    || model.getGameState() == GameState.INIT
                    || !model.showNext()
                    || !model.getNextPiece().isBusy(col, row))
                    PaintHelper.paintCell(g, _x, _y, CELL_WIDTH, CELL_HEIGHT, Tetris.COLOR_FIELD, Tetris.COLOR_BORDER_DARK);
                else
                    PaintHelper.paint2DCell(g, _x, _y, CELL_WIDTH, CELL_HEIGHT, 2, Tetris.COLOR_CELL,
                        Tetris.COLOR_BORDER_LIGHT, Tetris.COLOR_BORDER_DARK);
            }


        /** Draw scores
         */
        x = this.getWidth() - 2 - 5 - 39 - 2;
        // The score box sits 48 pixels from the right edge, for example at x = 116 when the header
        // is 164 wide.
        PaintHelper.paint2DCell(g, x, DIGIT_Y, SCORE_WIDTH, DIGIT_HEIGHT, 1, Tetris.COLOR_BORDER_DARK, Tetris.COLOR_BORDER_LIGHT);
        x++;
        y = DIGIT_Y + 1;
        PaintHelper.paintArabicNumeral(g, x, y, model.getScore(), 3);

        /** Draw lines counter
         */
        x = LINES_X;
        PaintHelper.paint2DCell(g, x, DIGIT_Y, LINES_WIDTH, DIGIT_HEIGHT, 1, Tetris.COLOR_BORDER_DARK, Tetris.COLOR_BORDER_LIGHT);
        x++;
        PaintHelper.paintArabicNumeral(g, x, DIGIT_Y + 1, model.getLines(), 3);
    }
}
