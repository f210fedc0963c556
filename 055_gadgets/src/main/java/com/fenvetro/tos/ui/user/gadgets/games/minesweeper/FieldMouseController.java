/*
 * Turns mouse presses, drags and releases over the minesweeper grid into model actions and partial
 * repaints. A left press arms one cell and a right press marks a cell at once. Left+right
 * together, or a middle press, arms the 3x3 block around the cell. The armed flags and current
 * row/column are shared with the field, which calls inPressedCell and inPressedBlock while
 * painting to draw sunken cells. Dragging moves what is armed, and the matching release reveals
 * through deactivate or deactivateBlock. init must run before the first event.
 */
package com.fenvetro.tos.ui.user.gadgets.games.minesweeper;

import com.fenvetro.tos.ui.user.gadgets.games.GameState;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

public class FieldMouseController extends MouseAdapter implements MouseMotionListener {
    private MineSweeperModel model;
    private MineSweeperHeader header;
    private MineSweeperField field;

    /**
     * Column under the pointer at the last handled event, or -1 when the pointer was outside the
     * grid. Drag handlers compare it with the previous value to repaint both positions.
     */
    private int current_col;

    private int current_row;

    /**
     * True while a lone left press is armed. A left release reveals a cell only when this is set.
     */
    private boolean single_pressed;

    /**
     * True while a chord or middle press is armed. The chord release reveals the block only when
     * this is set.
     */
    private boolean block_pressed;

    public void init(MineSweeperModel model, MineSweeperField field, MineSweeperHeader header) {
        this.model = model;
        this.field = field;
        this.header = header;
    }

    public boolean isDeactivateArmed() {
        return single_pressed || block_pressed;
    }

    public boolean inPressedCell(int row, int col) {
        return single_pressed && row == current_row && col == current_col;
    }

    /**
     * True when (row, col) lies in the 3x3 block centred on the pointer. For example, with the
     * pointer at (4,4), rows and columns 3..5 match. The Math.max lower bounds stop an off-grid
     * pointer (-1) from pressing row or column 0.
     */
    public boolean inPressedBlock(int row, int col) {
        return block_pressed && current_row >= Math.max(0, row - 1) && current_row <= row + 1 && current_col >= Math
                .max(0, col - 1) && current_col <= col + 1;
    }

    /**
     * Clamps the 3x3 block to the grid before repainting. For example, (0,0) on a 9x9 board
     * repaints rows 0..1 and columns 0..1.
     */
    private void updateBlock(int row, int col) {
        int min_row = Math.max(0, row - 1);
        int min_col = Math.max(0, col - 1);
        int max_row = Math.min(model.getRows() - 1, row + 1);
        int max_col = Math.min(model.getColumns() - 1, col + 1);
        field.update(min_row, min_col, max_row, max_col);
    }

    /**
     * The flag is set before the face and cell are refreshed, so both see the armed state.
     */
    private void selectSingleCell() {
        // select cell
        single_pressed = true;
        header.updateFace();
        update(current_row, current_col);
    }

    private void releaseSingleCell() {
        // release cell
        single_pressed = false;
        header.updateFace();
        update(current_row, current_col);
    }

    /**
     * Repaints the rectangle that spans the old and new cells, so the old one pops up and the new
     * one sinks. For example, a move from (2,3) to (2,5) repaints row 2, columns 3..5. An off-grid
     * end (-1) is clamped to 0, which widens the area toward the edge. Nothing is repainted when
     * both ends are off-grid.
     */
    private void moveSingleCell(int old_row, int old_col) {
        if (!single_pressed)
            return;
        if ((old_row != -1 && old_col != -1) || (current_row != -1 && current_col != -1)) {
            int min_row = Math.max(0, Math.min(old_row, current_row));
            int min_col = Math.max(0, Math.min(old_col, current_col));
            int max_row = Math.min(model.getRows() - 1, Math.max(old_row, current_row));
            int max_col = Math.min(model.getColumns() - 1, Math.max(old_col, current_col));

            field.update(min_row, min_col, max_row, max_col);
        }
    }

    /**
     * Drops any single-cell press first, so a left press followed by a right press becomes a block
     * press. The later left release then does not also reveal a single cell.
     */
    private void selectBlock() {
        releaseSingleCell();
        // select block
        block_pressed = true;
        header.updateFace();
        updateBlock(current_row, current_col);
    }

    /**
     * Repaints two cells around the release point rather than one. For example, a release at (5,5)
     * refreshes rows and columns 3..7.
     */
    private void releaseBlock() {
        block_pressed = false;
        header.updateFace();
        // repaint area around block
        int min_row = Math.max(0, current_row - 2);
        int min_col = Math.max(0, current_col - 2);
        int max_row = Math.min(model.getRows() - 1, current_row + 2);
        int max_col = Math.min(model.getColumns() - 1, current_col + 2);
        field.update(min_row, min_col, max_row, max_col);
    }

    /**
     * Like moveSingleCell, but widened by one cell on each side so that both the old and new 3x3
     * blocks are covered.
     */
    private void moveBlock(int old_row, int old_col) {
        if (!block_pressed)
            return;
        if ((old_row != -1 && old_col != -1) || (current_row != -1 && current_col != -1)) {
            int min_row = Math.max(0, Math.min(old_row, current_row) - 1);
            int min_col = Math.max(0, Math.min(old_col, current_col) - 1);
            int max_row = Math.min(model.getRows() - 1, Math.max(old_row, current_row) + 1);
            int max_col = Math.min(model.getColumns() - 1, Math.max(old_col, current_col) + 1);

            field.update(min_row, min_col, max_row, max_col);
        }
    }

    /**
     * Converts a cell to pixels: a 2-pixel border plus 16 pixels per cell. For example, (1,3)
     * gives x=50, y=18.
     */
    private void update(int row, int col) {
        field.repaint(2 + col * 16, 2 + row * 16, 16, 16);
    }

    /**
     * The isToggled checks test the button that caused this event, through the legacy getModifiers
     * masks. The isHeld checks test buttons that are down, through getModifiersEx. On a press, the
     * pressed button counts as both toggled and held.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        // check for game pause
        if ((model.getGameState() != GameState.RUNNING) && (model.getGameState() != GameState.STARTED))
            return;

        // check boundaries
        current_col = field.getColumnAt(e.getX());
        current_row = field.getRowAt(e.getY());
        // A press outside the grid arms nothing and leaves the position at -1.
        if ((current_row == -1) || (current_col == -1))
            return;

        // A lone left press arms a single cell. No model change happens until release.
        if (isToggled1(e) && (!isHeld2(e)) && (!isHeld3(e))) {
            // press LMouse
            selectSingleCell();
        }
        // A right press marks immediately and arms nothing.
        if (isToggled3(e) && (!isHeld1(e)) && (!isHeld2(e))) {
            // press RMouse
            model.mark(current_row, current_col);
        }
        // Tested after the single-cell branch. A second button pressed during a left press
        // switches to block mode through selectBlock.
        if (((isHeld1(e) && (isHeld3(e)) && (!isHeld2(e))) || (isHeld2(e) && (!isHeld1(e)) && (!isHeld3(e))))) {
            // press LMouse and RMouse, or MMouse
            selectBlock();
        }
    }

    /**
     * On release, getModifiersEx no longer holds the released button. The still-held partner tells
     * a chord apart from a single click.
     */
    @Override
    public void mouseReleased(MouseEvent e) {
        // check for game pause
        if ((model.getGameState() != GameState.RUNNING) && (model.getGameState() != GameState.STARTED))
            return;

        // check boundaries
        current_row = field.getRowAt(e.getY());
        current_col = field.getColumnAt(e.getX());

        // Fires on the first button released from a chord, or on a middle release. After that,
        // block_pressed is false, so releasing the remaining chord button does nothing.
        if (((isToggled1(e) && (!isHeld2(e)) && isHeld3(e)) || (isToggled3(e) && (!isHeld2(e)) && isHeld1(e)) ||
                (isToggled2(e) && (!isHeld1(e)) && (!isHeld3(e)))) && block_pressed) {
            // release LMouse and RMouse, or MMouse
            releaseBlock();
            // reveal block
            if ((current_col != -1) && (current_row != -1))
                model.deactivateBlock(current_row, current_col);
        }

        // The single_pressed check keeps a left release that follows a right-only press from
        // revealing anything.
        if (isToggled1(e) && (!isHeld2(e)) && (!isHeld3(e)) && single_pressed) {
            // release LMouse
            releaseSingleCell();
            // reveal cell
            if ((current_row != -1) && (current_col != -1) && (!block_pressed))
                model.deactivate(current_row, current_col);
        }

    }

    /**
     * Keeps the armed cell or block under the pointer. The old position is saved first so that the
     * move* helpers can repaint both areas.
     */
    @Override
    public void mouseDragged(MouseEvent e) {
        // check for game pause
        if ((model.getGameState() != GameState.RUNNING) && (model.getGameState() != GameState.STARTED))
            return;

        // save old boundaries
        int old_row = current_row;
        int old_col = current_col;

        // get new boundaries
        current_row = field.getRowAt(e.getY());
        current_col = field.getColumnAt(e.getX());

        // move
        if ((isHeld1(e) && (isHeld3(e)) && (!isHeld2(e))) || (isHeld2(e) && (!isHeld1(e)) && (!isHeld3(e))))
            moveBlock(old_row, old_col);
        // Has no effect after a chord, because selectBlock cleared single_pressed.
        if (isHeld1(e) && (!isHeld2(e)) && (!isHeld3(e)))
            moveSingleCell(old_row, old_col);

    }

    @Override
    public void mouseMoved(MouseEvent e) {
    }

    /**
     * The legacy masks from getModifiers report which button triggered this event.
     */
    private static boolean isToggled1(MouseEvent e) {
        return (e.getModifiers() & InputEvent.BUTTON1_MASK) != 0;
    }

    /**
     * The DOWN masks from getModifiersEx report buttons held at the time of the event.
     */
    private static boolean isHeld1(MouseEvent e) {
        return (e.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK) != 0;
    }

    private static boolean isToggled2(MouseEvent e) {
        return (e.getModifiers() & InputEvent.BUTTON2_MASK) != 0;
    }

    private static boolean isHeld2(MouseEvent e) {
        return (e.getModifiersEx() & InputEvent.BUTTON2_DOWN_MASK) != 0;
    }

    private static boolean isToggled3(MouseEvent e) {
        return (e.getModifiers() & InputEvent.BUTTON3_MASK) != 0;
    }

    private static boolean isHeld3(MouseEvent e) {
        return (e.getModifiersEx() & InputEvent.BUTTON3_DOWN_MASK) != 0;
    }

}
