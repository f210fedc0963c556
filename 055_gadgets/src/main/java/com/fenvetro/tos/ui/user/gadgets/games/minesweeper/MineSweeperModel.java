/*
 * Keeps the state of one minesweeper board and runs play on it: per-cell bomb flags, neighbour
 * counts and cell states, counters for flags and revealed cells, a game state and an elapsed-time
 * counter. A start call clamps the size, resets everything and sets STARTED. The first reveal goes
 * through runGame, which lays bombs away from the clicked cell and starts the timer. Reveals
 * flood-fill through zero cells using a shared explicit stack, and each state change widens a
 * dirty rectangle; checkGame then either ends the game or reports that rectangle to listeners and
 * clears it. Settings are read from and written to Preferences nodes.
 */
package com.fenvetro.tos.ui.user.gadgets.games.minesweeper;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.gadgets.games.GameState;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NonNls;

import static com.fenvetro.tos.ui.user.config.Node.ofBoolean;
import static com.fenvetro.tos.ui.user.config.Node.ofInteger;
import static com.fenvetro.tos.ui.user.config.Node.withCodecs;
import static com.fenvetro.tos.ui.user.gadgets.games.GameState.LOST;
import static com.fenvetro.tos.ui.user.gadgets.games.GameState.RUNNING;
import static com.fenvetro.tos.ui.user.gadgets.games.GameState.STARTED;
import static com.fenvetro.tos.ui.user.gadgets.games.GameState.WON;
import static com.fenvetro.tos.ui.user.gadgets.games.minesweeper.CellState.DEACTIVATED_STATE;
import static com.fenvetro.tos.ui.user.gadgets.games.minesweeper.CellState.DETONATED_STATE;
import static com.fenvetro.tos.ui.user.gadgets.games.minesweeper.CellState.MARKED_STATE;
import static com.fenvetro.tos.ui.user.gadgets.games.minesweeper.CellState.QUESTION_STATE;
import static com.fenvetro.tos.ui.user.gadgets.games.minesweeper.CellState.UNKNOWN_STATE;
import static com.fenvetro.tos.ui.user.gadgets.games.minesweeper.GameLevel.BEGINNER;
import static com.fenvetro.tos.ui.user.gadgets.games.minesweeper.GameLevel.CUSTOM;

public class MineSweeperModel implements ConfigurableLayout {

    public static final PropertyKey<MineSweeperModel> KEY = new PropertyKey<>(MineSweeperModel.class);

    public static final int MAX_COLUMNS = 30;
    public static final int MIN_COLUMNS = 9;
    public static final int MAX_ROWS = 24;
    public static final int MIN_ROWS = 9;
    public static final int MIN_BOMBS = 10;

    /**
     * LEVEL is stored by name and read back through GameLevel.parse; the other nodes hold the
     * custom size and the question-mark option used by loadConfiguration and storeConfiguration.
     */
    public static final Node<GameLevel> LEVEL = withCodecs("LEVEL", BEGINNER, GameLevel::getName, GameLevel::parse);
    public static final Node<Integer> ROWS = ofInteger("ROWS", 9);
    public static final Node<Integer> COLUMNS = ofInteger("COLUMNS", 9);
    public static final Node<Integer> BOMBS = ofInteger("BOMBS", 10);
    public static final Node<Boolean> QMARK = ofBoolean("QMARK");

    private GameLevel level;
    private int rows;
    private int columns;
    private int total_bombs;
    private int total_cells;
    /**
     * Number of cells currently MARKED, kept by setStatus; on a win checkGame sets it to
     * total_bombs so getActiveBombs reads 0.
     */
    private int market_bombs;
    /**
     * Count of DEACTIVATED cells; the game is won once total_cells minus this equals total_bombs.
     */
    private int deactivated_cells;
    private int time;
    private boolean question_mark;

    /**
     * Copy-on-write, so the firing loops iterate over a snapshot and a listener may add or remove
     * listeners during a callback.
     */
    protected List<MineSweeperModelListener> listener_list = new CopyOnWriteArrayList<MineSweeperModelListener>();

    private GameState game_state;

    /**
     * Work list for the flood fill in deactivateCell, kept as a field and shared by nested calls.
     */
    private Stack stack = new Stack();
    /**
     * Bounding box of the cells changed since the last data event.
     */
    private Range dirty = new Range();
    /**
     * Per cell, the number of bombs in its 3x3 block, filled by fillField; a bomb cell counts
     * itself.
     */
    private int[][] field;
    private int[][] cell_state;
    private boolean[][] bomb;

    /**
     * Each tick adds one to time and notifies listeners until time reaches 999, then the timer
     * stops itself, so the counter never goes past 999.
     */
    private Timer timer = Threads.createTimer(1000, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            if (time < 999) {
                time++;
                fireTimeChanged();
            } else
                timer.stop();
        }
    });

    public MineSweeperModel(ContextDescriptor cd) {
        this(cd, BEGINNER, true);
    }

    /**
     * start(level) replaces CUSTOM with BEGINNER, so this constructor always begins with a
     * predefined size.
     */
    public MineSweeperModel(ContextDescriptor cd, GameLevel level, boolean question_mark) {
        ConfigurationPoint.registerChildComponent(cd, this);
        this.question_mark = question_mark;
        start(level);
    }

    public MineSweeperModel(ContextDescriptor cd, int rows, int columns, int bombs, boolean question_mark) {
        ConfigurationPoint.registerChildComponent(cd, this);
        start(CUSTOM, rows, columns, bombs, question_mark);
    }

    /**
     * Restarts with the current level, size, bomb count and option, for example after the last
     * listener leaves or a configuration load fails.
     */
    public void start() {
        start(level, rows, columns, total_bombs, question_mark);
    }

    public void start(GameLevel level) {
        if (level == CUSTOM)
            level = BEGINNER;
        start(level, level.getRows(), level.getColumns(), level.getBombs(), question_mark);
    }

    public void start(int rows, int columns, int bombs) {
        start(CUSTOM, rows, columns, bombs, question_mark);
    }

    private void start(GameLevel game_level, int rows, int columns, int bombs, boolean question_mark) {
        this.level = game_level;
        this.question_mark = question_mark;

        // Rows are clamped to 9..24 and columns to 9..30. Bombs are at least 10 and at most
        // (rows-1)*(columns-1), which leaves rows+columns-1 cells free. Example: a 9x9 board
        // asking for 100 bombs gets min(64, 100) = 64, leaving 17 free cells. This keeps
        // fillField's random bound positive and lets the clicked cell stay bomb-free.
        this.rows = rows = Math.min(MAX_ROWS, Math.max(MIN_ROWS, rows));
        this.columns = columns = Math.min(MAX_COLUMNS, Math.max(MIN_COLUMNS, columns));
        total_cells = rows * columns;
        total_bombs = Math.min((columns - 1) * (rows - 1), Math.max(MIN_BOMBS, bombs));

        timer.stop();
        stack.clear();
        dirty.clear();
        time = 0;
        market_bombs = 0;
        deactivated_cells = 0;

        // Arrays are reallocated only when the size changes; otherwise the same arrays are reset
        // in place below. field[0] is valid because rows is at least 9.
        if (field == null || field.length != rows || field[0].length != columns) {
            bomb = new boolean[rows][columns];
            field = new int[rows][columns];
            cell_state = new int[rows][columns];
        }

        for (int i = 0; i < rows; i++)
            for (int j = 0; j < columns; j++) {
                field[i][j] = 0;
                bomb[i][j] = false;
                cell_state[i][j] = UNKNOWN_STATE.getState();
            }

        // No bombs exist yet; STARTED waits for the first reveal in runGame to place them.
        game_state = STARTED;
        fireGameStateChanged();
    }

    public int getRows() {
        return rows;
    }

    public int getColumns() {
        return columns;
    }

    public int getTime() {
        return time;
    }

    public GameState getGameState() {
        return game_state;
    }

    public GameLevel getLevel() {
        return level;
    }

    public void setQuestionMark(boolean value) {
        question_mark = value;
    }

    public boolean isQuestionMark() {
        return question_mark;
    }

    public int getValue(int row, int col) {
        return field[row][col];
    }

    private void setValue(int row, int col, int value) {
        field[row][col] = value;
    }

    public boolean hasBomb(int row, int col) {
        return bomb[row][col];
    }

    public int getBombs() {
        return total_bombs;
    }

    /**
     * Can go below zero when more cells are flagged than there are bombs; for example, 10 bombs
     * and 12 flags give -2.
     */
    public int getActiveBombs() {
        return total_bombs - market_bombs;
    }

    public CellState getCellState(int row, int col) {
        return CellState.convert(cell_state[row][col]);
    }

    /**
     * Counters follow both the new and the old state: entering MARKED adds a flag, leaving MARKED
     * removes one, and entering DEACTIVATED adds a revealed cell. Every change is added to the
     * dirty range for the next data event.
     */
    private void setStatus(int row, int column, CellState new_status) {
        if (new_status == DEACTIVATED_STATE)
            deactivated_cells++;
        else if (new_status == MARKED_STATE)
            market_bombs++;
        if (getCellState(row, column) == MARKED_STATE)
            market_bombs--;
        cell_state[row][column] = new_status.getState();
        dirty.addCell(row, column);
    }

    /**
     * Cycles UNKNOWN to MARKED, then MARKED to QUESTION when question marks are enabled (otherwise
     * to UNKNOWN), then QUESTION back to UNKNOWN.
     */
    public void mark(int row, int col) {
        CellState current_state = getCellState(row, col);

        if (current_state == UNKNOWN_STATE)
            setStatus(row, col, MARKED_STATE);
        else if (current_state == MARKED_STATE)
            setStatus(row, col, question_mark ? QUESTION_STATE : UNKNOWN_STATE);
        else if (current_state == QUESTION_STATE)
            setStatus(row, col, UNKNOWN_STATE);
        else
            return; // Don't fire event, if the mark hasn't changed

        fireDataChanged();
    }

    public void deactivate(int row, int column) {
        // runGame must come first so that, on the first reveal, the bombs exist before
        // deactivateCell looks at them.
        runGame(row, column, true);
        checkGame(deactivateCell(row, column));
    }

    /**
     * Reveals the neighbours of a revealed numbered cell once the flags around it match its
     * number. Example: a cell showing 2 with two MARKED neighbours reveals its other unknown or
     * question-marked neighbours; if one of those holds a bomb, the flag becomes false and
     * checkGame ends the game as LOST.
     */
    public void deactivateBlock(int row, int col) {
        runGame(row, col, false);

        if (getCellState(row, col) != DEACTIVATED_STATE)
            return;

        boolean flag = true;


        int marked_count = 0;

        // The centre cell is DEACTIVATED at this point, so only neighbours add to the count;
        // bounds are clipped at the board edges.
        for (int i = Math.max(0, row - 1), max_row = Math.min(rows - 1, row + 1); i <= max_row; i++)
            for (int j = Math.max(0, col - 1), max_col = Math.min(columns - 1, col + 1); j <= max_col; j++)
                if (getCellState(i, j) == MARKED_STATE)
                    marked_count++;

        if (getValue(row, col) == marked_count && getValue(row, col) != 0)
            for (int i = Math.max(0, row - 1), max_row = Math.min(rows - 1, row + 1); i <= max_row; i++)
                for (int j = Math.max(0, col - 1), max_col = Math.min(columns - 1, col + 1); j <= max_col; j++)
                    flag &= deactivateCell(i, j);

        checkGame(flag);
    }

    /**
     * Returns false only when an unknown or question-marked bomb cell is hit, which then becomes
     * DETONATED; revealed, marked or detonated cells return true untouched. A zero cell is pushed
     * and its 3x3 block is revealed through recursive calls. A zero cell has no bomb neighbours,
     * so the flood itself never detonates. Nested calls drain the shared stack, so entries pushed
     * by an inner call are handled there.
     */
    private boolean deactivateCell(int row, int col) {
        CellState status = getCellState(row, col);
        if (status != UNKNOWN_STATE && status != QUESTION_STATE)
            return true;

        if (hasBomb(row, col)) {
            setStatus(row, col, DETONATED_STATE);
            return false;
        }

        boolean flag = true;

        setStatus(row, col, DEACTIVATED_STATE);

        if (getValue(row, col) == 0)
            stack.push(row, col);

        while (stack.size() > 0) {
            // popRow and popCol must be called as a pair to keep the two arrays aligned.
            row = stack.popRow();
            col = stack.popCol();
            for (int i = Math.max(0, row - 1), max_row = Math.min(rows - 1, row + 1); i <= max_row; i++)
                for (int j = Math.max(0, col - 1), max_col = Math.min(columns - 1, col + 1); j <= max_col; j++)
                    flag &= deactivateCell(i, j);
        }
        return flag;
    }

    /**
     * Acts only in STARTED. Because && binds tighter than ||, bombs are laid when deactivate is
     * true and the cell is UNKNOWN, or when the cell is QUESTION whatever deactivate is. The timer
     * starts on any call in STARTED, and time is bumped at once so the display shows 1 from the
     * first click.
     */
    private void runGame(int row, int col, boolean deactivate) {
        if (game_state == STARTED) {
            if (deactivate && getCellState(row, col) == UNKNOWN_STATE || getCellState(row, col) == QUESTION_STATE) {
                fillField(row, col);
                game_state = RUNNING;
                fireGameStateChanged();
            }
            if (!timer.isRunning()) {
                timer.start();
                time++;
                fireTimeChanged();
            }
        }
    }

    private void checkGame(boolean deactivated) {
        // A false argument means a detonation and a LOST game. Example of a win: a 9x9 board with
        // 10 bombs is won once 71 cells are revealed. Otherwise a data event is sent only if some
        // cell changed.
        if (!deactivated || total_bombs == total_cells - deactivated_cells) {
            timer.stop();
            game_state = !deactivated ? LOST : WON;
            if (deactivated)
                market_bombs = total_bombs;
            fireGameStateChanged();
        } else if (dirty.size() > 0)
            fireDataChanged();
    }

    /**
     * Partial shuffle of the cell indexes. The clicked index is swapped into the last slot, and
     * the loop draws t from i to total_cells-2, since nextInt excludes its bound; so the last slot
     * is never picked and the clicked cell never gets a bomb. Example: on 9x9, clicking (0,0)
     * swaps indexes 0 and 80, and the bombs come from shuffled positions 0..79.
     */
    private void fillField(int clicked_row, int clicked_col) {
        int[] temp = new int[total_cells];
        for (int i = 0; i < temp.length; i++)
            temp[i] = i;
        temp[total_cells - 1] = clicked_row * columns + clicked_col;
        temp[clicked_row * columns + clicked_col] = total_cells - 1;

        Random random = new Random();

        for (int i = 0; i < total_bombs; i++) {
            int t = i + random.nextInt(rows * columns - i - 1);
            int x = temp[i];
            temp[i] = temp[t];
            temp[t] = x;
        }

        for (int b = 0; b < total_bombs; b++) {
            // Converts an index back to a cell, the inverse of row*columns+col used above.
            int row = temp[b] / columns;
            int col = temp[b] % columns;
            bomb[row][col] = true;

            // Every cell in the bomb's clipped 3x3 block, the bomb itself included, gets one added
            // to its count.
            for (int i = Math.max(0, row - 1), max_row = Math.min(rows - 1, row + 1); i <= max_row; i++)
                for (int j = Math.max(0, col - 1), max_col = Math.min(columns - 1, col + 1); j <= max_col; j++)
                    setValue(i, j, getValue(i, j) + 1);
        }
    }

    protected void fireTimeChanged() {
        for (MineSweeperModelListener listener : listener_list)
            listener.timeChanged(time);
    }

    /**
     * Sends the bounding box of changes and then clears it, so each change is reported once.
     */
    protected void fireDataChanged() {
        for (MineSweeperModelListener listener : listener_list)
            listener.dataChanged(dirty.min_row, dirty.min_col, dirty.max_row, dirty.max_col);
        dirty.clear();
    }

    protected void fireGameStateChanged() {
        for (MineSweeperModelListener listener : listener_list) {
            listener.gameStatusChanged(game_state);
        }
    }

    public void addFieldModelListener(MineSweeperModelListener listener) {
        if (listener == null)
            return;
        listener_list.add(listener);

    }

    public void removeFieldModelListener(MineSweeperModelListener listener) {
        if (listener == null)
            return;

        listener_list.remove(listener);
        // Losing the last listener restarts the board with the current settings, which also stops
        // the timer.
        if (listener_list.isEmpty()) {
            start();
        }
    }

    @Override
    public void configure(Preferences node) {
        loadConfiguration(node);
    }

    @Override
    public void loadConfiguration(Preferences node) {
        try {
            // CUSTOM takes the stored size and bomb count; any other level takes its own values
            // and reads only the question-mark option from the node. Any exception falls back to
            // restarting with the current settings.
            GameLevel game_level = node.get(LEVEL);
            if (game_level == CUSTOM)
                start(game_level, node.get(ROWS), node.get(COLUMNS), node.get(BOMBS), node.get(QMARK));
            else
                start(game_level, game_level.getRows(), game_level.getColumns(), game_level.getBombs(), node.get(QMARK));
        } catch (Exception e) {
            start();
        }
    }

    @Override
    public void storeConfiguration(Preferences node) {
        // Stores the clamped values in use, not the raw input.
        node.put(LEVEL, level);
        node.put(ROWS, getRows());
        node.put(COLUMNS, getColumns());
        node.put(BOMBS, getBombs());
        node.put(QMARK, isQuestionMark());
    }

    @NonNls
    @Override
    public String getLayoutName() {
        return "MINESWEEPER";
    }

    /**
     * Growable pair of int stacks for rows and columns; push keeps both sizes equal, and when full
     * both arrays grow by 66 slots.
     */
    private static class Stack {
        private int[] rows = new int[200];
        private int[] cols = new int[200];
        private int row_size;
        private int col_size;

        public void clear() {
            row_size = 0;
            col_size = 0;
        }

        public void push(int row, int col) {
            if (rows.length == row_size) {
                int new_size = row_size + 66;
                int[] new_rows = new int[new_size];
                int[] new_cols = new int[new_size];
                System.arraycopy(rows, 0, new_rows, 0, row_size);
                System.arraycopy(cols, 0, new_cols, 0, row_size);
                rows = new_rows;
                cols = new_cols;
            }
            rows[row_size++] = row;
            cols[col_size++] = col;
        }

        public int popRow() {
            return rows[--row_size];
        }

        public int popCol() {
            return cols[--col_size];
        }

        public int size() {
            return row_size;
        }

    }

    /**
     * Starts empty with each min at Integer.MAX_VALUE and each max at Integer.MIN_VALUE, so the
     * first addCell sets all four bounds; size counts calls, not distinct cells.
     */
    private static class Range {
        private int size;
        public int min_row;
        public int max_row;
        public int min_col;
        public int max_col;


        Range() {
            clear();
        }

        public void clear() {
            size = 0;
            min_row = Integer.MAX_VALUE;
            max_row = Integer.MIN_VALUE;
            min_col = Integer.MAX_VALUE;
            max_col = Integer.MIN_VALUE;
        }

        public void addCell(int row, int col) {
            size++;
            min_row = Math.min(min_row, row);
            max_row = Math.max(max_row, row);
            min_col = Math.min(min_col, col);
            max_col = Math.max(max_col, col);
        }

        public int size() {
            return size;
        }
    }

}
