/*
 * Checks how scores sort when they share a game, level and values and differ only in user and
 * nickname.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.GameType;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class GameScoreTest {

    /**
     * Scores that tie on everything but the nickname sort by nickname, a missing one first.
     */
    @Test
    void tiedScoresSortByNicknameWithAMissingOneFirst() {
        GameScore named = new GameScore(GameType.MINESWEEPER, "Beginner", UserKey.create(1, "trader"), "trader", 0, 42);
        GameScore unnamed = new GameScore(GameType.MINESWEEPER, "Beginner", UserKey.create(2, "partner"), null, 0, 42);
        List<GameScore> scores = new ArrayList<>(List.of(named, unnamed));

        // The named score is listed first, so the sort must move the score without a nickname
        // ahead of it.
        scores.sort(GameScore.getScoreComparator());

        assertEquals(List.of(unnamed, named), scores);
    }
}
