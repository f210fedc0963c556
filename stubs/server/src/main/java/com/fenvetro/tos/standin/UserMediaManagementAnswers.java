/*
 * Part of the trading server stand-in (stubs/server): UserMediaManagementService.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.tos.api.UserNotFoundException;
import com.fenvetro.tos.data.GameScore;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.enums.GameType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * Keeps the scores of the games users play while the server runs, each with its user's login as
 * nickname and the time it came. A game's best scores are listed for each period and level (keyed
 * "PERIOD_level", the best {@link GameType#getScoreSize()} of those within the period), and the scores
 * of the user who asks under his id.
 */
public class UserMediaManagementAnswers {
    private final TradingServerStandIn server;
    private final List<GameScore> scores = new CopyOnWriteArrayList<>();

    public UserMediaManagementAnswers(TradingServerStandIn server) {
        this.server = server;
    }

    public void updateGameScore(GameScore score) throws UserNotFoundException {
        StandInData.User user = server.findUser(score.getUserKey());
        scores.add(new GameScore(score.getGameType(), score.getLevel(), UserKey.create(user.id, user.login), user.login,
            System.currentTimeMillis(), score.getScore()));
    }

    public Map<String, List<GameScore>> getGameScores(UserKey userKey, GameType gameType) throws UserNotFoundException {
        StandInData.User user = server.findUser(userKey);
        long now = System.currentTimeMillis();
        List<GameScore> ofGame = scores.stream().filter(s -> s.getGameType() == gameType).collect(Collectors.toList());
        Map<String, List<GameScore>> result = new HashMap<>();
        for (GameType.Period period : gameType.getPeriods()) {
            for (String level : gameType.getLevels()) {
                result.put(GameType.createKey(period, level), ofGame.stream()
                    .filter(s -> s.getLevel().equals(level) && now - s.getTime() < period.getLenght())
                    .sorted(GameScore.getScoreComparator())
                    .limit(gameType.getScoreSize())
                    .collect(Collectors.toCollection(ArrayList::new)));
            }
        }
        result.put(String.valueOf(user.id), ofGame.stream().filter(s -> s.getUserKey().getUserId() == user.id)
            .collect(Collectors.toCollection(ArrayList::new)));
        return result;
    }
}
