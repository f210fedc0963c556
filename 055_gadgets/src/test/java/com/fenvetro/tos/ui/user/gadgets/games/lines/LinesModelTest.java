/*
 * Plays one Lines move from the test thread: every model call runs on the Swing event thread
 * through onEdt, while await polls from the test thread. After start, the test waits for RUNNING
 * twice, finds a ball with a free cell to its right, selects both cells, and waits for the ball to
 * arrive.
 */
package com.fenvetro.tos.ui.user.gadgets.games.lines;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.gadgets.games.GameState;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A Lines move as the player makes it: a ball is selected, then a free cell beside it, and the
 * model's animation timers carry the ball there.
 */
class LinesModelTest {

    @Test
    void selectedBallMovesToTheChosenFreeCell() throws Exception {
        // The listener fills this list on the event thread and await reads it on the test thread,
        // so it must be a thread-safe list.
        List<GameState> states = new CopyOnWriteArrayList<>();
        LinesModel model = onEdt(() -> {
            ContextDescriptor cd = ConfigurationPoint.bindRoot(new ContextDescriptor(), () -> "GAMES");
            LinesModel m = new LinesModel(cd);
            m.addLinesModelListener(new LinesModelListener() {
                public void dataChanged(int row1, int col1, int row2, int col2) {
                }

                public void gameStatusChanged(GameState game_state) {
                    states.add(game_state);
                }
            });
            m.start();
            return m;
        });
        // RUNNING once from start, and again once the first balls have settled
        await(() -> states.stream().filter(s -> s == GameState.RUNNING).count() >= 2);

        // Returns the first busy cell, row by row, whose right-hand neighbour is free, as row,
        // column and ball color; null, which fails the assertion, if there is none.
        int[] move = onEdt(() -> {
            for (int row = 0; row < LinesModel.ROWS; row++)
                for (int col = 0; col + 1 < LinesModel.COLUMNS; col++)
                    if (model.isBusy(row, col) && !model.isBusy(row, col + 1))
                        return new int[] {row, col, model.getBallColor(row, col)};
            return null;
        });
        assertNotNull(move);
        onEdt(() -> {
            model.selectCell(move[0], move[1]);
            model.selectCell(move[0], move[1] + 1);
            return null;
        });

        // The move is done once the target cell shows the moved ball's color and the source cell
        // is free.
        await(() -> onEdt(() -> model.getBallColor(move[0], move[1] + 1) == move[2]
            && !model.isBusy(move[0], move[1])));
    }

    /**
     * Polls every 20 ms and fails the test once 5000 ms pass without the condition holding.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "the game did not get there in time");
            Thread.sleep(20);
        }
    }

    /**
     * Waits for the task to finish on the event thread; a failure, including one the task throws,
     * comes back wrapped in IllegalStateException.
     */
    private static <T> T onEdt(Supplier<T> task) {
        AtomicReference<T> result = new AtomicReference<>();
        try {
            SwingUtilities.invokeAndWait(() -> result.set(task.get()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return result.get();
    }
}
