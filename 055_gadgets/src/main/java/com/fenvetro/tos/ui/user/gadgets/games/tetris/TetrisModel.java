/*
 * Holds the game: a bitmask per field row, the falling piece's position, score, line count and
 * level. A timer calls actionPerformed on each tick to advance play. Moves, rotation and each tick
 * first test the piece's shifted row masks against the field. When the piece can fall no further,
 * putPieceToField merges it, clears full rows and compacts the stack, then nextPiece brings in the
 * queued piece. Listeners hear of every state change and of data changes.
 */
package com.fenvetro.tos.ui.user.gadgets.games.tetris;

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

/** Tetris gadget game
 */
public class TetrisModel implements ConfigurableLayout, ActionListener {

    public static final PropertyKey<TetrisModel> KEY = new PropertyKey<>();

    /**
     * Points per placement, indexed by cleared-row count minus one: clearing two rows at once adds
     * SCORES[1] = 3.
     */
    private static final int[] SCORES = {1, 3, 7, 12};
    /**
     * The lambdas map a level to its name and back through GameLevel.parse, with BEGINNER as the
     * default.
     */
    public static final Node<GameLevel> LEVEL = Node.withCodecs("LEVEL", GameLevel.BEGINNER, l -> l.name, GameLevel::parse);
    public static final Node<Boolean> ROTATE = Node.ofBoolean("ROTATE");

    /**
     * Game field.
     * Each int represents busy cells of each row. (1/0)
     */
    private int[] field;

    private int rows;
    private int columns;

    /**
     * Field row and column where the piece's grid starts. Either can be negative while empty rows
     * or columns of the grid lie outside the field.
     */
    private int piece_row;
    private int piece_col;

    private int score;
    private int lines;

    /**
     * Mask with the low columns bits set, for example 1023 for 10 columns. A row equal to it is
     * complete.
     */
    private int full_row;

    private GameLevel game_level;
    private GameState game_state;
    private Timer game_cycle;
    private boolean rotate_clockwise;


    private TetrisPiece piece;
    private TetrisPiece next_piece;
    /**
     * Set once the current piece is merged, so merging it again does nothing and isBusy stops
     * drawing it on top of the field; nextPiece clears it.
     */
    private boolean piece_dropped;


    private static final Random random = new Random();

    protected List<TetrisModelListener> listener_list = new CopyOnWriteArrayList<>();


    public TetrisModel(ContextDescriptor cd) {
        this(cd, GameLevel.BEGINNER);
    }

    public TetrisModel(ContextDescriptor cd, GameLevel game_level) {
        ConfigurationPoint.registerChildComponent(cd, this);
        // The timer must exist before init, because clean stops it.
        game_cycle = Threads.createTimer(0, this);
        piece = TetrisPiece.getInstance();
        next_piece = TetrisPiece.getInstance();
        init(game_level);
    }

    public void init(GameLevel game_level) {
        this.game_level = game_level;
        rows = game_level.rows;
        columns = game_level.columns;

        full_row = 1;
        for (int i = 1; i < columns; i++)
            full_row = (full_row << 1) | 1;

        field = new int[rows];
        clean();
    }

    public void clean() {
        game_cycle.stop();
        for (int i = 0; i < rows; i++)
            field[i] = 0;

        // Generate random abatis
        for (int i = 0; i < game_level.abatis_rows; i++) {
            // nextInt(full_row) is below full_row, so the row is never complete; a zero result is
            // replaced by a fixed nonzero pattern.
            field[rows - i - 1] = random.nextInt(full_row);
            if (field[rows - i - 1] == 0)
                field[rows - i - 1] = 7 + 16;
        }

        lines = 0;
        score = 0;
        fireGameStateChanged(GameState.INIT);
    }

    /**
     * clean resets everything, a random piece is queued in next_piece, and nextPiece moves it into
     * play and queues the one after.
     */
    public void play() {
        clean();
        next_piece.random();
        nextPiece();
        updateDelay();
        fireGameStateChanged(GameState.RUNNING);
        game_cycle.start();
    }

    /**
     * Integer arithmetic: 0 lines gives 10000 / 30 = 333; 10 lines gives 30 + 600 / 80 = 37, so
     * 10000 / 37 = 270.
     */
    private void updateDelay() {
        game_cycle.setDelay(10000 / (30 + lines * (50 + lines) / (50 + 3 * lines)));
    }

    public GameLevel getGameLevel() {
        return game_level;
    }

    public int getRows() {
        return rows;
    }


    public int getColumns() {
        return columns;
    }


    public boolean showNext() {
        return game_level.show_next;
    }


    public void setClockwiseRotation() {
        rotate_clockwise = true;
    }


    public void setCounterClockwiseRotation() {
        rotate_clockwise = false;
    }


    public boolean getRotateDirection() {
        return rotate_clockwise;
    }


    /**
     * Adds the falling piece's shifted row when row lies inside its grid, then tests bit col; bit
     * 0 is the leftmost column.
     */
    public boolean isBusy(int row, int col) {
        int test = field[row];

        int offset_piece_row = row - piece_row;
        if (!piece_dropped && offset_piece_row >= 0 && offset_piece_row < piece.size())
            test |= translatePiece()[offset_piece_row];

        if ((test & (1 << col)) != 0)
            return true;
        return false;
    }


    public int getScore() {
        return score;
    }


    public int getLines() {
        return lines;
    }


    public GameState getGameState() {
        return game_state;
    }

    /**
     * Rotate the piece.
     */
    public void rotate() {
        TetrisPiece rotated = piece.getRotated(rotate_clockwise);
        // The rotated shape must stay within the left, right and bottom edges and miss settled
        // cells; otherwise nothing changes.
        if (piece_col + rotated.getOffset(TetrisPiece.LEFT) >= 0
            && piece_col + rotated.size() - rotated.getOffset(TetrisPiece.RIGHT) <= columns
            && piece_row + rotated.size() - rotated.getOffset(TetrisPiece.DOWN) <= rows)

            if (canMoveToRow(piece_row, rotated.translate(piece_col))) {
                piece.rotate(rotate_clockwise);
                fireDataChanged();
            }
    }


    /** Move down for all possible free space
     */
    public void drop() {
        // Merges as soon as the piece lands. Later ticks find piece_dropped set, so they do not
        // merge it again, and nextPiece follows once the piece can fall no further.
        while (canMoveToRow(piece_row + 1, translatePiece()))
            piece_row++;
        putPieceToField();
        fireDataChanged();
    }


    /** Move down for one line
     */
    public void moveDown() {
        if (canMoveToRow(piece_row + 1, translatePiece())) {
            piece_row++;
            fireDataChanged();
        }
    }


    /** Move left for one column
     */
    public void moveLeft() {
        // pos is the leftmost occupied column, and it must be above 0 before the piece can move
        // left.
        int pos = piece_col + piece.getOffset(TetrisPiece.LEFT);
        if (pos > 0 && canMoveToRow(piece_row, piece.translate(piece_col - 1))) {
            piece_col--;
            fireDataChanged();
        }
    }


    /** Move right for one column
     */
    public void moveRight() {
        // pos is one past the rightmost occupied column: piece_col 6, size 4 and right offset 1
        // give 9, which is still below 10.
        int pos = piece_col + piece.size() - piece.getOffset(TetrisPiece.RIGHT);
        if (pos < columns && canMoveToRow(piece_row, piece.translate(piece_col + 1))) {
            piece_col++;
            fireDataChanged();
        }
    }


    /**
     * Toggles only between RUNNING and PAUSED. The timer stops before listeners hear PAUSED and
     * starts only after they hear RUNNING.
     */
    public void pause() {
        if (game_state != GameState.PAUSED && game_state != GameState.RUNNING)
            return;
        GameState new_state = game_state == GameState.PAUSED ?
            GameState.RUNNING : GameState.PAUSED;
        if (new_state == GameState.PAUSED)
            game_cycle.stop();
        fireGameStateChanged(new_state);
        if (new_state == GameState.RUNNING) {
            game_cycle.start();
        }
    }


    public boolean isPause() {
        return game_state == GameState.PAUSED;
    }

    // -------------------- configuration & customization --------------------

    public void configure(Preferences node) {
        loadConfiguration(node);
    }

    /**
     * If reading either node throws, init is skipped and the current level stays. Otherwise init
     * resets the field and ends any game in progress.
     */
    public void loadConfiguration(Preferences prefs) {
        try {
            GameLevel game_level = prefs.get(LEVEL);
            rotate_clockwise = prefs.get(ROTATE);

            init(game_level);
        } catch (Exception e) {
        }
    }

    public void storeConfiguration(Preferences prefs) {
        prefs.put(LEVEL, game_level);
        prefs.put(ROTATE, rotate_clockwise);
    }

    @NonNls
    public String getLayoutName() {
        return "TETRIS";
    }


    // -------------------- listeners support --------------------

    public void addTetrisModelListener(TetrisModelListener listener) {
        if (listener == null)
            return;
        listener_list.add(listener);
    }

    public void removeTetrisModelListener(TetrisModelListener listener) {
        if (listener == null)
            return;
        listener_list.remove(listener);
    }


    // -------------------- private --------------------

    /**
     * Timer event handler
     */
    public void actionPerformed(ActionEvent e) {
        if (canMoveToRow(piece_row + 1, translatePiece())) {
            piece_row++;
            fireDataChanged();
        } else {
            putPieceToField();
            nextPiece();
        }
    }

    /**
     * game_state is set before notifying, so listeners that call getGameState see the new value.
     */
    protected void fireGameStateChanged(GameState state) {
        game_state = state;
        for (TetrisModelListener listener : listener_list)
            listener.gameStatusChanged(game_state);
    }

    protected void fireDataChanged() {
        for (TetrisModelListener listener : listener_list)
            listener.dataChanged(0, 0, 0, 0);
    }


    /**
     * @param count number of removed lines
     *              <p>Update counters on removing lines.
     */
    private void incrementLines(int count) {
        if (count == 0)
            return;

        lines += count;
        // One placement covers at most four grid rows, so count - 1 stays within SCORES.
        score += SCORES[count - 1];

        updateDelay();
    }

    /**
     * @param field_row       start drawing the piece to this row of the field
     * @param translated field cells, translated to be draw directly on the field
     * @return <code>true</code> when moving to the row is possible
     */
    private boolean canMoveToRow(int field_row, int[] translated) {
        for (int i = 0; i < piece.size(); i++) {
            int row = field_row + i;
            // Rows above the field never block, and rows past the bottom always do, since they
            // count as full.
            int field_row_value = row < 0 ? 0 : (row < rows ? field[row] : full_row);
            if ((field_row_value & translated[i]) != 0)
                return false;
        }
        return true;
    }


    /**
     * Place the piece on the field lines and remove full lines.
     * Update gadget model.
     */
    private void putPieceToField() {
        if (piece_dropped) {
            return;
        }
        int translated[] = translatePiece();

        int lines_count = 0;
        // Only the occupied grid rows, between the UP and DOWN offsets, are merged; cells above
        // row 0 are dropped.
        for (int i = piece.getOffset(TetrisPiece.UP); i < piece.size() - piece.getOffset(TetrisPiece.DOWN); i++) {
            int field_pos = piece_row + i;
            if (field_pos >= 0) {
                field[field_pos] |= translated[i];
                // A completed row is emptied and counted, and the compaction below closes the gap.
                if (field[field_pos] == full_row) {
                    field[field_pos] = 0;

                    lines_count++;
                }
            }
        }

        /** iterate up from the bottom, filling holes with upper lines
         */
        for (int i = rows - 1; i >= 0; i--)
            if (field[i] == 0) {
                int j;
                // j is the nearest non-empty row above i; if there is none, everything above is
                // empty and compaction stops.
                for (j = i - 1; j >= 0 && field[j] == 0; j--) ;
                if (j < 0)
                    break;
                // Example: when row 19 is cleared and row 18 holds blocks, row 18 moves into row
                // 19 and row 18 is refilled on the next pass.
                field[i] = field[j];
                field[j] = 0;
            }

        /** disable placing the same piece twice
         */
        piece_dropped = true;
        incrementLines(lines_count);
    }


    /**
     * Generate new piece.
     * When new piece is invalid, then game is over.
     */
    private void nextPiece() {
        piece_dropped = false;


        // The queued shape becomes current and next_piece is rerolled for the preview.
        piece.random(next_piece);
        // Puts the piece's first occupied grid row on field row 0.
        piece_row = -piece.getOffset(TetrisPiece.UP);
        // Centres the grid: 10 / 2 - 4 / 2 = 3.
        piece_col = columns / 2 - piece.size() / 2;

        // If the new piece already collides, the timer stops and the game is lost.
        if (!canMoveToRow(piece_row, translatePiece())) {
            game_cycle.stop();
            fireGameStateChanged(GameState.LOST);
        } else
            fireDataChanged();
    }


    /**
     * @return cells of the piece, translated at current column
     */
    private int[] translatePiece() {
        return piece.translate(piece_col);
    }


    public TetrisPiece getNextPiece() {
        return next_piece;
    }

}
