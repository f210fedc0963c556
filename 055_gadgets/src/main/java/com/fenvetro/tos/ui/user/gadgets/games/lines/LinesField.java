/*
 * Draws a 9 by 9 board of 28-pixel cells inside a 2-pixel border and turns mouse presses into cell
 * selections on the model. Every paint reads its state from the LinesModel given to setModel: ball
 * colors, removed cells, a moving ball, disappearing balls, jump and selection offsets, and small
 * previews of where the next balls land. The model must be set before the component is painted or
 * pressed, since both paths use it without a null check. Redraws go through update, which always
 * repaints the whole component.
 */
package com.fenvetro.tos.ui.user.gadgets.games.lines;

import com.fenvetro.tos.ui.user.gadgets.Lines;
import com.fenvetro.tos.ui.user.gadgets.games.PaintHelper;
import com.fenvetro.tos.util.ImageUtil;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;

/**
 * Game field panel.
 */

public class LinesField extends JComponent implements MouseListener {

    /**
     * One 5 by 5 copy of each ball image, built once at class load, so an index here is the same
     * color index used for Lines.BALLS.
     */
    private static final Image[] SMALL_BALLS = new Image[Lines.BALLS.length];
    static {
        for (int i = 0; i < SMALL_BALLS.length; i++)
            SMALL_BALLS[i] = ImageUtil.createBufferedImage(Lines.BALLS[i].getScaledInstance(5, 5, Image.SCALE_SMOOTH));
    }

    private LinesModel model;

    public LinesField() {
        addMouseListener(this);
    }

    public void setModel(LinesModel model) {
        this.model = model;
    }

    /**
     * Nine 28-pixel cells give 252 pixels, plus 2 pixels of border on each side give 256.
     */
    public Dimension getPreferredSize() {
        return new Dimension(256, 256);
    }

    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    //==============================================================================================
    // UI-related update code
    //==============================================================================================

    // Really update only some square region between given coordinates.
    // We will always redraw all this game field component.
    public void update(int min_row, int min_col, int max_row, int max_col) {
        repaint();
    }

    //==============================================================================================
    // UI-related paint code
    //==============================================================================================

    protected void paintBorder(Graphics g) {
        PaintHelper.paint2DCell(g, 0, 0, getWidth(), getHeight(), 2, Lines.COLOR_BORDER_DARK, Lines.COLOR_BORDER_LIGHT);
    }

    protected void paintComponent(Graphics g) {
        // Only the clip area is filled and the superclass is not called; the cells painted
        // afterwards cover the grid.
        Rectangle clip = g.getClipBounds();
        g.setColor(Lines.COLOR_FIELD);
        g.fillRect(clip.x, clip.y, clip.width, clip.height);

        double scale = model.getDisappearanceScale();
        Image scale_ball = null;
        int size = 0;

        for (int row = 0; row < 9; row++)
            for (int col = 0; col < 9; col++) {

                // get real x and y
                int x = col * 28 + 2;
                // Column 0 starts at x 2, just inside the border drawn by paintBorder; column 3,
                // for example, starts at 3*28+2 = 86.
                int y = row * 28 + 2;

                PaintHelper.paintCell(g, x, y, 28, 28, Lines.COLOR_BORDER_DARK);

                // -1 means empty; a cell flagged as removed is painted empty even if the model
                // still reports a color for it.
                int color_index = model.isRemoved(row, col) ? -1 : model.getBallColor(row, col);

                // The moving ball replaces whatever the cell holds, so it is drawn on top of its
                // current cell.
                if (model.isMovingBallHere(row, col))
                    color_index = model.getMovingBallColor();

                if (color_index != -1) {

                    Image ball = Lines.BALLS[color_index];

                    if (model.isDisappearanceBall(row, col)) {
                        // The scaled image is built once per paint and reused by later
                        // disappearing balls in the same paint; its side is the ball width times
                        // the model's scale, at least 1 so getScaledInstance gets a positive size.
                        if (scale_ball == null) {
                            size = Math.max(1, (int) Math.round(ball.getWidth(null) * scale));
                            scale_ball = ball.getScaledInstance(size, size, Image.SCALE_SMOOTH);
                        }
                        ball = scale_ball;
                        x += (int) Math.round((size - 3)/2 * Math.sin(size));
                        y += (int) Math.round((size - 3)/2 * Math.cos(size));
                    }
                    // Centers the image in the 28-pixel cell: an image 20 pixels wide is shifted 4
                    // pixels right, and a smaller scaled image gets a larger shift.
                    x += 14 - ball.getWidth(null) / 2;
                    int amp = model.getJumpAmplitude(row, col);
                    y += 14 - ball.getHeight(null) / 2 + amp; // Animation

                    if (model.isSelectedBall(row, col))
                        y += 1; // Animation

                    g.drawImage(ball, x, y, null);

                    // A jumping ball also gets a line across its width, one pixel above its bottom
                    // edge.
                    if (amp > 0) { // selected ball embellishing
                        y += ball.getHeight(null) - 1;
                        g.drawLine(x, y, x + ball.getWidth(null), y);
                    }
                } else {
                    // draw future ball
                    if ((color_index = model.getNextPosColor(row, col)) != -1) {
                        Image ball = SMALL_BALLS[color_index];
                        // With the 5 by 5 images this places the dot at x + 12 and y + 11 inside
                        // the cell.
                        x += (28 - ball.getWidth(null)) / 2 + 1;
                        y += (28 - ball.getHeight(null)) / 2;
                        g.drawImage(ball, x, y, null);
                    }
                }
            }
    }

    //==============================================================================================
    // Positions
    //==============================================================================================

    public int getFieldWidth() {
        return 9*28;
    }

    public int getFieldHeight() {
        return 9*28;
    }

    /**
     * Returns column index at "x_pos" @link{MouseEvent#getX()}, if that x_pos referring to an "active" area,
     * or -1 otherwise
     */
    public int getColumnAt(int x_pos) {
        // Removes the 2-pixel border before dividing: x 59 gives 57/28 = column 2, while x 1 or x
        // 254 fall outside the 252-pixel grid and give -1.
        x_pos -= 2;
        if (x_pos < 0 || x_pos >= getFieldWidth())
            return -1;
        return x_pos / 28;
    }

    /**
     * Returns row index at "y_pos" @link{MouseEvent#getY()}, if that y_pos referring to an "active" area,
     * or -1 otherwise
     */
    public int getRowAt(int y_pos) {
        y_pos -= 2;
        if (y_pos < 0 || y_pos >= getFieldHeight())
            return -1;
        return y_pos / 28;
    }

    //==============================================================================================
    // Mouse listener implementation
    //==============================================================================================

    public void mouseClicked(MouseEvent e) {
    }

    /**
     * Selection happens on press rather than click, and presses on the border or outside the grid
     * never reach the model.
     */
    public void mousePressed(MouseEvent e) {
        int row = getRowAt(e.getY());
        int col = getColumnAt(e.getX());
        if (row == -1 || col == -1)
            return;
        model.selectCell(row, col);
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }
}
