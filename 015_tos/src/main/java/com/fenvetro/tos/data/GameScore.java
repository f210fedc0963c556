/*
 * Immutable, serializable record of one player's result for a game type and level, with the time
 * it was recorded and an optional nickname. The shared comparator orders scores into leaderboard
 * order: by game type, then level, then score in the direction that game type asks for, then newer
 * times first, then nickname.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.GameType;
import com.fenvetro.tos.math.TosMath;

import java.io.Serializable;
import java.util.Comparator;

public class GameScore implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public static Comparator<GameScore> getScoreComparator() {
		return scoreComparator;
	}

	private static final Comparator<GameScore> scoreComparator = (gs1, gs2) -> {
			int i = gs1.getGameType().compareTo(gs2.getGameType());
			if (i != 0)
				return i;

			i = gs1.getLevel().compareTo(gs2.getLevel());
			if (i != 0)
				return i;

			i = TosMath.compare(gs1.getScore(), gs2.getScore());
			// Non-ascending game types (TETRIS and LINES) flip the sign of the score comparison,
			// so their scores sort in the reverse direction.
			if (!gs1.getGameType().isAscending()) {
				i = -i;
			}
			if (i != 0)
				return i;

			// The sign is negated so that when scores tie, the entry with the larger time value
			// comes first.
			i = -TosMath.compare(gs1.getTime(), gs2.getTime());
			if (i != 0)
				return i;

			return TosMath.compare(gs1.getNickname(), gs2.getNickname());
	};

	private final GameType gameType;
	private final String level;
	private final UserKey userKey;
	private final String nickname;
	private final long time;
	private final double score;

	public GameScore(GameType gameType, String level, UserKey userKey, String nickname, long time, double score) {
		// The nickname may be null; equals and hashCode both handle a null nickname.
		if ((gameType == null) || (level == null) || (userKey == null))
			throw new NullPointerException();

		this.gameType = gameType;
		this.level = level;
		this.userKey = userKey;
		this.nickname = nickname;
		this.time = time;
		this.score = score;
	}

	public GameType getGameType() {
		return gameType;
	}

	public String getLevel() {
		return level;
	}

	public UserKey getUserKey() {
		return userKey;
	}

	public String getNickname() {
		return nickname;
	}

	public long getTime() {
		return time;
	}

	public double getScore() {
		return score;
	}

	@Override
	public String toString() {
		return gameType + "/" + level + ": " + userKey + " (" + nickname + ") = " + score;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof GameScore))
			return false;
		GameScore gs = (GameScore)o;
		return gs.gameType == gameType &&
				gs.level.equals(level) &&
				gs.userKey.equals(userKey) &&
				TosMath.equals(gs.nickname, nickname) &&
				gs.time == time &&
				TosMath.equals(gs.score, score);
	}

	@Override
	public int hashCode() {
		// Level is left out of the hash. Objects that are equal still get equal hashes, because
		// equals checks every field that is hashed here.
		int result = 17;
		result = 37 * result + gameType.hashCode();
		result = 37 * result + userKey.hashCode();
		result = 37 * result + (nickname != null ? nickname.hashCode() : 0);
		result = 37 * result + (int)(time ^ (time >>> 32));
		// The score is scaled and truncated, e.g. 12.3456 becomes 12345, so scores that differ by
		// less than 0.001 add the same amount to the hash.
		result = 37 * result + (int)(score * 1000);
		return result;
	}
}
