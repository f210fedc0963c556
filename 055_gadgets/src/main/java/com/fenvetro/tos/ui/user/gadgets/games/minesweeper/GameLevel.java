/*
 * A difficulty preset: an index, a display name, grid rows and columns, and a bomb count. There
 * are four shared presets that can be found by name. CUSTOM carries zero rows, columns and bombs.
 */
package com.fenvetro.tos.ui.user.gadgets.games.minesweeper;

import org.jetbrains.annotations.NonNls;

public class GameLevel {

    /**
     * Index of the preset: 0 for BEGINNER up to 3 for CUSTOM, in declaration order.
     */
    private int level;
    private String name;
    private int rows;
    private int columns;
    private int bombs;

    public GameLevel(int level, String name, int rows, int columns, int bombs) {
        this.level = level;
        this.name = name;
        this.rows = rows;
        this.columns = columns;
        this.bombs = bombs;
    }

    public int getRows() {
        return rows;
    }

    public int getColumns() {
        return columns;
    }

    public int getBombs() {
        return bombs;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    @NonNls public static final String LEVEL_BEGINNER = "Beginner";
    @NonNls public static final String LEVEL_INTERMEDIATE = "Intermediate";
    @NonNls public static final String LEVEL_EXPERT = "Expert";
    @NonNls public static final String LEVEL_CUSTOM = "Custom";

    /**
     * For example, EXPERT is 16 rows by 30 columns, which is 480 cells, with 99 bombs.
     */
    public static final GameLevel BEGINNER = new GameLevel(0, LEVEL_BEGINNER, 9, 9, 10);
    public static final GameLevel INTERMEDIATE = new GameLevel(1, LEVEL_INTERMEDIATE, 16, 16, 40);
    public static final GameLevel EXPERT = new GameLevel(2, LEVEL_EXPERT, 16, 30, 99);
    public static final GameLevel CUSTOM = new GameLevel(3, LEVEL_CUSTOM, 0, 0, 0);


    /**
     * Needs an exact, case-sensitive match on the name. It returns the shared instance, so the
     * result can be compared with ==. A null or unknown name falls through every test and throws
     * IllegalArgumentException.
     */
    public static GameLevel parse(String name) {
        if (BEGINNER.name.equals(name))
            return BEGINNER;
        else if (INTERMEDIATE.name.equals(name))
            return INTERMEDIATE;
        else if (EXPERT.name.equals(name))
            return EXPERT;
        else if (CUSTOM.name.equals(name))
            return CUSTOM;
        else
            throw new IllegalArgumentException();
    }
}
