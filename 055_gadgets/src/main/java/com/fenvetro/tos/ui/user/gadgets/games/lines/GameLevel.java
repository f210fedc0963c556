/*
 * Defines the three fixed difficulty settings of the lines game, each bundling an index, a display
 * name, a count of pieces added per move and two flags for previewing upcoming balls, and parse
 * maps a display name back to the matching shared instance.
 */
package com.fenvetro.tos.ui.user.gadgets.games.lines;

import org.jetbrains.annotations.NonNls;

/**
 * Abstraction of a game level.
 */

public class GameLevel {

    /**
     * These strings are both the display names of the constants below and the only inputs parse
     * accepts, so renaming one changes what parse recognises.
     */
    @NonNls
    public static final String LEVEL_BEGINNER = "Beginner";
    @NonNls
    public static final String LEVEL_INTERMEDIATE = "Intermediate";
    @NonNls
    public static final String LEVEL_EXPERT = "Expert";

    //==============================================================================================
    // General level definitions
    //==============================================================================================

    public static final GameLevel BEGINNER =
        new GameLevel(0, LEVEL_BEGINNER, 5, true, true);
    public static final GameLevel INTERMEDIATE =
        new GameLevel(1, LEVEL_INTERMEDIATE, 5, true, false);
    public static final GameLevel EXPERT =
        new GameLevel(2, LEVEL_EXPERT, 5, false, false);

    public final int level;
    public final String name;
    public final int abatis; // amount of abatis that will be appeared after your move
    /**
     * Beginner turns on both preview flags, intermediate only the colors, expert neither.
     */
    public final boolean show_next_colors;
    public final boolean show_next_positions;

    /**
     * Private, so the three constants are the only instances.
     */
    private GameLevel(int level, String name, int abatis, boolean show_next_colors, boolean show_next_positions) {
        this.level = level;
        this.name = name;
        this.abatis = abatis;
        this.show_next_colors = show_next_colors;
        this.show_next_positions = show_next_positions;
    }

    /**
     * Matching is exact and case-sensitive; a null or unknown name fails every check and throws
     * IllegalArgumentException with no message.
     */
    public static GameLevel parse(String name) {
        if (BEGINNER.name.equals(name))
            return BEGINNER;
        if (INTERMEDIATE.name.equals(name))
            return INTERMEDIATE;
        if (EXPERT.name.equals(name))
            return EXPERT;
        throw new IllegalArgumentException();
    }

}
