package com.fenvetro.tos.standin;

import com.fenvetro.tos.data.GameScore;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.enums.GameType;
import com.fenvetro.tos.invoker.beans.UserMediaManagementDescriptor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The games' best scores as the best-score dialog reads them: each period's table of a level, the
 * best first (the lowest time for Mine Sweeper), and the scores of the user who asks under his id.
 */
class UserMediaManagementAnswersTest {
    private final TradingServerStandIn server = new TradingServerStandIn(StandInData.load());

    @AfterEach
    void close() {
        server.close();
    }

    @Test
    @SuppressWarnings("unchecked")
    void scoresAreKeptAndListedBestFirst() throws Exception {
        UserCalls calls = new UserCalls(server, "trader");
        UserKey trader = UserKey.create(1001, "trader");
        UserKey partner = UserKey.create(1004, "partner");
        calls.call(UserMediaManagementDescriptor.UPDATE_GAME_SCORE, new GameScore(GameType.MINESWEEPER, "Beginner", trader, null, 0, 42));
        calls.call(UserMediaManagementDescriptor.UPDATE_GAME_SCORE, new GameScore(GameType.MINESWEEPER, "Beginner", partner, null, 0, 30));
        calls.call(UserMediaManagementDescriptor.UPDATE_GAME_SCORE, new GameScore(GameType.TETRIS, "Beginner", trader, null, 0, 12));

        Map<String, List<GameScore>> scores = (Map<String, List<GameScore>>) calls.call(
            UserMediaManagementDescriptor.GET_GAME_SCORES, trader, GameType.MINESWEEPER);
        List<GameScore> today = scores.get(GameType.createKey(GameType.Period.DAY, "Beginner"));
        assertEquals(List.of("partner", "trader"), today.stream().map(GameScore::getNickname).toList());
        assertEquals(1, scores.get(String.valueOf(trader.getUserId())).size());
        assertEquals(42, scores.get(String.valueOf(trader.getUserId())).get(0).getScore());
    }
}
