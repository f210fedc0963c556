/*
 * Draws the strip above the board: a ball counter box on the left, three preview slots for the
 * next colors in the middle and a score box on the right. All values come from the LinesModel
 * given to setModel, which must be set before painting, and update simply schedules a full
 * repaint. Each box is cleared and redrawn on every paint from the model's current numbers.
 */
package com.fenvetro.tos.ui.user.gadgets.games.lines;

import com.fenvetro.tos.ui.user.gadgets.Lines;
import com.fenvetro.tos.ui.user.gadgets.games.PaintHelper;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * Game header panel with "next colors", "balls counter" and "score".
 */

public class LinesHeader extends JComponent {

    private static final int BALLS_WIDTH = 67;
    private static final int BALLS_HEIGHT = 25;
    private static final int SCORE_WIDTH = 67;
    private static final int SCORE_HEIGHT = 25;

    /**
     * With width 256 the preferred size matches the width of LinesField's preferred size.
     */
    private static final int HEIGHT = 37;

    private int score_y = 6;
    private int balls_x = 7, balls_y = 6;

    private LinesModel model;

    public void setModel(LinesModel model) {
        this.model = model;
    }

    public Dimension getPreferredSize() {
        return new Dimension(256, HEIGHT);
    }

    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    //==============================================================================================
    // UI-related update code
    //==============================================================================================

    // Really update this component on the screen with repainting.
    public void update() {
        repaint();
    }

    //==============================================================================================
    // UI-related paint code
    //==============================================================================================

    protected void paintBorder(Graphics g) {
        PaintHelper.paint2DCell(g, 0, 0, getWidth(), getHeight(), 2, Lines.COLOR_BORDER_DARK, Lines.COLOR_BORDER_LIGHT);
    }

    protected void paintComponent(Graphics g) {
        // The clip area is then filled with the field color, covering whatever the superclass
        // painted.
        super.paintComponent(g);

        Rectangle clip = g.getClipBounds();
        g.setColor(Lines.COLOR_FIELD);
        g.fillRect(clip.x, clip.y, clip.width, clip.height);

        paintNextColors(g);
        paintBallsCounter(g);
        paintScores(g);
    }

    //==============================================================================================

    private void paintNextColors(Graphics g) {
        // Centers three 28-pixel slots: with width 256 and height 37, x = (256-84)/2+1 = 87 and y
        // = (37-28)/2 = 4.
        int x = (getWidth() - 3 * 28) / 2 + 1;
        int y = (getHeight() - 28) / 2;
        for (int i = 0; i < 3; i++) {
            PaintHelper.paint2DCell(g, x + 28 * i, y, 28, 28, 1, Lines.COLOR_BORDER_LIGHT, Lines.COLOR_BORDER_DARK);
            int color = model.getNextColor(i);
            // -1 leaves the slot empty; otherwise the ball is drawn 4 pixels inside the slot, past
            // its 1-pixel frame.
            if (color != -1)
                g.drawImage(Lines.BALLS[color], x + 28 * i + 2 + 2, y + 2 + 2, null);
        }
    }

    //==============================================================================================

    private void paintBallsCounter(Graphics g) {
        g.setColor(Lines.COLOR_FIELD); // clear
        g.fillRect(balls_x, balls_y, BALLS_WIDTH, BALLS_HEIGHT);
        PaintHelper.paint2DCell(g, balls_x, balls_y, BALLS_WIDTH, BALLS_HEIGHT, 1,
                Lines.COLOR_BORDER_DARK, Lines.COLOR_BORDER_LIGHT);
        PaintHelper.paintArabicNumeral(g, balls_x + 1, balls_y + 1, model.getBalls(), 5);
    }

    //==============================================================================================

    private void paintScores(Graphics g) {
        // Recomputed on each paint from the current width, so the score box follows the right edge
        // while the counter stays at 7,6.
        int score_x = getScoreXPos();
        g.setColor(Lines.COLOR_FIELD); // clear
        g.fillRect(score_x, score_y, SCORE_WIDTH, SCORE_HEIGHT);
        // Both counter boxes are framed dark then light, the reverse order of the next-color
        // slots.
        PaintHelper.paint2DCell(g, score_x, score_y, SCORE_WIDTH, SCORE_HEIGHT, 1, Lines.COLOR_BORDER_DARK,
                Lines.COLOR_BORDER_LIGHT);
        PaintHelper.paintArabicNumeral(g, score_x + 1, score_y + 1, model.getScore(), 5);
    }

    //==============================================================================================

    private int getScoreXPos() {
        // At width 256 the box starts at x 182 and, being 67 wide, ends at 249, leaving 7 pixels
        // on the right to mirror the counter's 7 on the left.
        return getWidth() - 2 - 5 - 65 - 2;
    }
}
