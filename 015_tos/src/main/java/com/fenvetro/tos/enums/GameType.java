/*
 * Enumerates the supported games. Each game type sets whether its scores sort ascending, its fixed
 * level names, the leaderboard periods it uses and a score-list size. The nested Period gives each
 * time window a display name and a length in milliseconds. createKey joins a period and a level
 * into one string key.
 */
package com.fenvetro.tos.enums;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum GameType {
	MINESWEEPER(true, new String[] {"Beginner", "Intermediate", "Expert"}, Period.values(), 10),
	TETRIS(false, new String[] {"Beginner", "Intermediate", "Expert"}, Period.values(), 10),
	LINES(false, new String[] {"Beginner", "Intermediate", "Expert"}, Period.values(), 10);

	private final transient boolean ascending;
	private final transient List<String> levels;
	private final transient int scoreSize;
	private final transient Period[] periods;

	private GameType(boolean ascending, String[] levels, Period[] periods, int scoreSize) {
		this.ascending = ascending;
		// Wrapping the list makes it unmodifiable, so callers of getLevels cannot change a game
		// type's level names.
		this.levels = Collections.unmodifiableList(Arrays.asList(levels));
		this.periods = periods;
		this.scoreSize = scoreSize;
	}

	public boolean isAscending() {
		return ascending;
	}

	public List<String> getLevels() {
		return levels;
	}

	public Period[] getPeriods() {
		return periods;
	}

	public int getScoreSize() {
		return scoreSize;
	}

	public enum Period {
		/**
		 * Long.MAX_VALUE stands in for an unbounded window.
		 */
		ALL_TIME("All-time", Long.MAX_VALUE),
		/**
		 * A month is counted as a fixed 30 days, which is 2,592,000,000 ms. That is beyond the int
		 * range, so the L on the first factor makes the whole product long.
		 */
		MONTH("Month", 30L*24*60*60*1000),
		WEEK("Week", 7L*24*60*60*1000),
		DAY("Day", 24L*60*60*1000);

		private final long lenght;
		private final String displayName;

		Period(String displayName, long lenght) {
			this.displayName = displayName;
			this.lenght = lenght;
		}

		public long getLenght() {
			return lenght;
		}

		public String getName() {
			return displayName;
		}
	}

	/**
	 * The key uses the constant's name, not its display name, e.g. createKey(WEEK, "Expert") gives
	 * "WEEK_Expert".
	 */
	public static String createKey(Period period, String level) {
		return period.name() + "_" + level;
	}
}
