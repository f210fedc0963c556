/*
 * Defines the three fixed game levels, each with a field size, a count of random bottom rows, a
 * speed level and whether the next piece is shown. The private constructor keeps these the only
 * instances, so levels can be compared with ==. parse maps a level name back to its instance.
 */
package com.fenvetro.tos.ui.user.gadgets.games.tetris;

import org.jetbrains.annotations.NonNls;

public class GameLevel {
    @NonNls
    public static final String LEVEL_BEGINNER = "Beginner";

    @NonNls
    public static final String LEVEL_INTERMEDIATE = "Intermediate";

    @NonNls
    public static final String LEVEL_EXPERT = "Expert";

    public static final GameLevel BEGINNER = new GameLevel(0, LEVEL_BEGINNER,
        20, 10, 0, 1, true);

    public static final GameLevel INTERMEDIATE = new GameLevel(1, LEVEL_INTERMEDIATE,
        20, 10, 7, 4, true);

    public static final GameLevel EXPERT = new GameLevel(2, LEVEL_EXPERT,
        20, 10, 7, 6, false);


    public final int level;
    public final String name;
    public final int rows;
    public final int columns;
    /**
     * Number of bottom rows filled at random each time the field is reset.
     */
    public final int abatis_rows;
    public final int speed_level;
    public final boolean show_next;


    private GameLevel(int level, String name,
        int rows, int columns, int abatis_rows, int speed_level, boolean show_next) {
        this.level = level;
        this.name = name;
        this.rows = rows;
        this.columns = columns;
        this.abatis_rows = abatis_rows;
        this.speed_level = speed_level;
        this.show_next = show_next;
    }


    /**
     * Matches by name; a null or unknown name fails every check and throws
     * IllegalArgumentException.
     */
    public static GameLevel parse(String name) {
        if (BEGINNER.name.equals(name)) {
            return BEGINNER;
        }
        if (INTERMEDIATE.name.equals(name)) {
            return INTERMEDIATE;
        }
        if (EXPERT.name.equals(name)) {
            return EXPERT;
        }
        throw new IllegalArgumentException();
    }

}
