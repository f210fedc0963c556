package com.fenvetro.tos.ui.user.gadgets.games.tetris;

import java.util.Random;

/**
 * A piece is a 4 by 4 box, one int per row, where bit n set means column n is busy. Each shape has
 * four rotation tables selected by rotate_index.
 */
public class TetrisPiece {
    /**
     * Directions of the piece offsets.
     */
    public static final int LEFT = 0;
    public static final int UP = 1;
    public static final int RIGHT = 2;
    public static final int DOWN = 3;

    /**
     * Number of rotate positions.
     */
    private static final int POSITIONS = 4;
    
    private static final Random random = new Random();
    
    private int piece_index;
    private int rotate_index;
    private TetrisPiece rotated;
    private int[] translated;

    /**
     * Tables are [rotation][row]. size() and translate() use the outer length, so each rotation
     * must have as many rows as there are rotations (4).
     */
    private static final int[][] SQUARE = {
        {0, 1 << 1 | 1 << 2, 1 << 1 | 1 << 2, 0},
        {0, 1 << 1 | 1 << 2, 1 << 1 | 1 << 2, 0},
        {0, 1 << 1 | 1 << 2, 1 << 1 | 1 << 2, 0},
        {0, 1 << 1 | 1 << 2, 1 << 1 | 1 << 2, 0},
    };

    private static final int[][] BAR = {
        {0, 1 << 0 | 1 << 1 | 1 << 2 | 1 << 3, 0, 0},
        {1 << 2, 1 << 2, 1 << 2, 1 << 2},
        {0, 1 << 0 | 1 << 1 | 1 << 2 | 1 << 3, 0, 0},
        {1 << 2, 1 << 2, 1 << 2, 1 << 2}
    };

    private static final int[][] Z = {
        {0, 1 << 0 | 1 << 1, 1 << 1 | 1 << 2, 0},
        {1 << 2, 1 << 1 | 1 << 2, 1 << 1, 0},
        {0, 1 << 0 | 1 << 1, 1 << 1 | 1 << 2, 0},
        {1 << 2, 1 << 1 | 1 << 2, 1 << 1, 0}
    };

    private static final int[][] S = {
        {0, 1 << 1 | 1 << 2, 1 << 0 | 1 << 1, 0},
        {1 << 1, 1 << 1 | 1 << 2, 1 << 2, 0},
        {0, 1 << 1 | 1 << 2, 1 << 0 | 1 << 1, 0},
        {1 << 1, 1 << 1 | 1 << 2, 1 << 2, 0}
    };

    private static final int[][] J = {
        {1 << 2, 1 << 2, 1 << 1 | 1 << 2, 0},
        {0, 1 << 0, 1 << 0 | 1 << 1 | 1 << 2, 0},
        {1 << 1 | 1 << 2, 1 << 1, 1 << 1, 0},
        {0, 1 << 0 | 1 << 1 | 1 << 2, 1 << 2, 0}
    };

    private static final int[][] L = {
        {1 << 1, 1 << 1, 1 << 1 | 1 << 2, 0},
        {0, 1 << 0 | 1 << 1 | 1 << 2, 1 << 0, 0},
        {1 << 1 | 1 << 2, 1 << 2, 1 << 2, 0},
        {0, 1 << 2, 1 << 0 | 1 << 1 | 1 << 2, 0}
    };

    private static final int[][] M = {
        {1 << 1, 1 << 1 | 1 << 2, 1 << 1, 0},
        {0, 1 << 0 | 1 << 1 | 1 << 2, 1 << 1, 0},
        {1 << 2, 1 << 1 | 1 << 2, 1 << 2, 0},
        {0, 1 << 1, 1 << 0 | 1 << 1 | 1 << 2, 0}
    };


    /**
     * Full rotation needs 4 directions
     */
    private static final byte[][] SQUARE_OFFSETS = {
        {1, 1, 1, 1},
        {1, 1, 1, 1},
        {1, 1, 1, 1},
        {1, 1, 1, 1},
    };

    /**
     * Each entry is {LEFT, UP, RIGHT, DOWN} empty columns or rows for that rotation and must match
     * the shape table. For example, BAR rotation 0 has cells only in row 1, giving UP 1 and DOWN
     * 2.
     */
    private static final byte[][] BAR_OFFSETS = {
        {0, 1, 0, 2},
        {2, 0, 1, 0},
        {0, 1, 0, 2},
        {2, 0, 1, 0},
    };

    private static final byte[][] Z_OFFSETS = {
        {0, 1, 1, 1},
        {1, 0, 1, 1},
        {0, 1, 1, 1},
        {1, 0, 1, 1},
    };

    private static final byte[][] S_OFFSETS = {
        {0, 1, 1, 1},
        {1, 0, 1, 1},
        {0, 1, 1, 1},
        {1, 0, 1, 1},
    };

    private static final byte[][] J_OFFSETS = {
        {1, 0, 1, 1},
        {0, 1, 1, 1},
        {1, 0, 1, 1},
        {0, 1, 1, 1},
    };

    private static final byte[][] L_OFFSETS = {
        {1, 0, 1, 1},
        {0, 1, 1, 1},
        {1, 0, 1, 1},
        {0, 1, 1, 1},
    };

    private static final byte[][] M_OFFSETS = {
        {1, 0, 1, 1},
        {0, 1, 1, 1},
        {1, 0, 1, 1},
        {0, 1, 1, 1},
    };


    /**
     * Pieces set
     */
    protected static final int pieces[][][] = {
        SQUARE,
        BAR,
        Z,
        S,
        J,
        L,
        M,
    };

    /**
     * Must list shapes in the same order as pieces, since both are indexed by piece_index.
     */
    private static final byte pieces_offsets[][][] = {
        SQUARE_OFFSETS,
        BAR_OFFSETS,
        Z_OFFSETS,
        S_OFFSETS,
        J_OFFSETS,
        L_OFFSETS,
        M_OFFSETS,
    };

    /**
     * <p>This is factory method to get instance of the class.
     * The instance is created together with its helper piece used for rotation checks.</p>
     */
    public static TetrisPiece getInstance() {
        TetrisPiece piece = new TetrisPiece();
        piece.rotated = new TetrisPiece();
        return piece;
    }


    /**
     * A new instance is SQUARE in rotation 0 until random() is called.
     */
    private TetrisPiece() {
    }


    public void random() {
        piece_index = random.nextInt(pieces.length);
        setRotateIndex(random.nextInt(POSITIONS));
    }


    /**
     * @param next - piece copied to 'this'; afterwards it gets a new random shape and rotation
     */
    public void random(TetrisPiece next) {
        // This piece takes next's shape and rotation, then next is rerolled.
        piece_index = next.piece_index;
        setRotateIndex(next.rotate_index);

        next.piece_index = random.nextInt(pieces.length);
        next.setRotateIndex(random.nextInt(POSITIONS));
    }


    public int[] getPiece() {
        return pieces[piece_index][rotate_index];
    }


    /**
     * Rotates current piece. Uses both <code>clockwise</code> and counter clockwise
     * directions.
     *
     * @param clockwise - direction of rotation. If true - rotation is clockwise, otherwise - counter clockwise.    
     */
    public int[] rotate(boolean clockwise) {
        setRotateIndex(nexRotateIndex(clockwise));
        return pieces[piece_index][rotate_index];
    }


    /**
     * Returns the shared helper, which the next call overwrites. It has its own translate buffer,
     * so checking it leaves this piece's buffer untouched.
     */
    public TetrisPiece getRotated(boolean clockwise) {
        rotated.piece_index = piece_index;
        rotated.rotate_index = rotate_index;
        rotated.rotate(clockwise);
        return rotated;
    }


    /**
     * <p>Shifts the piece that it aligns to {@code offset}.
     * <p>For example, {@code tetris_piece.translate(3)} will shift bit at the 0-th position to the 3-th position.
     * The method will allocate array of values once and will update it's values on the future calls.
     * <p><b>Do not modify</b> returned value. You have to recopy it in order to meet you needs.
     *
     * @param offset shift value. Positive value shift to the left, negative - to the right.
     * @return translated values.
     */
    public int[] translate(int offset) {
        if (translated == null) {
            translated = new int[pieces[piece_index].length];
        }
        int[] piece = getPiece();

        for (int i = 0; i < piece.length; i++) {
            // Offset 3 moves a row of bits 1 and 2 to bits 4 and 5. A negative offset drops bits
            // shifted below column 0.
            translated[i] = offset > 0 ? piece[i] << offset : piece[i] >>> -offset;
        }

        return translated;
    }


    /**
     * Get distance from the edges of the piece to relevant non-empty row/column. Every piece in every state has four distances:
     * <ul>
     * <li>LEFT - offset from the left edge of the piece to the column with non-empty cells.
     * <li>UP - offset from the top edge of the piece to the row with non-empty cells.
     * <li>RIGHT - offset from the right edge of the piece to the column with non-empty cells.
     * <li>DOWN - offset from the bottom edge of the piece to the row with non-empty cells.
     * </ul>
     *
     * @param side - index of the side used to calculate the distance. Is one of LEFT, UP, RIGHT or DOWN
     * @return distance from the given side of the piece to relevant non-empty row/column
     * @see #LEFT
     * @see #UP
     * @see #RIGHT
     * @see #DOWN
     */
    public int getOffset(int side) {
        // side must be LEFT, UP, RIGHT or DOWN (0 to 3).
        return pieces_offsets[piece_index][rotate_index][side];
    }


    /**
     * <p>@return size of the array of the piece
     */
    public int size() {
        return pieces[piece_index].length;
    }


    private void setRotateIndex(int index) {
        rotate_index = index;
    }


    /**
     * Clockwise steps 0, 1, 2, 3, 0. Counter-clockwise from 0 gives 3.
     */
    private int nexRotateIndex(boolean clockwise) {
        return clockwise ?
            (rotate_index + 1) % POSITIONS :
            rotate_index == 0 ? POSITIONS - 1 : rotate_index - 1;
    }

    /**
     * <p>Checks whether the piece cell is busy.
     *
     * @param col     - column number
     * @param row - row number, rows are counted from top to bottom
     * @return <code>true</code> when the value of cell contains 1 at the given position
     */
    public boolean isBusy(int col, int row) {
        // Argument order is (col, row), the reverse of TetrisModel.isBusy(row, col).
        int value = getPiece()[row];

        if ((value & (1 << col)) != 0)
            return true;
        return false;
    }

}
