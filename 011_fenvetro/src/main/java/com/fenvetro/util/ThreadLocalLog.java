package com.fenvetro.util;

import com.fenvetro.logging.Logging;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;

/**
 * Allows logging nested timings using a per-thread stack of entered operations.
 * A leave-action takes the last "enter" entry, computes delta between "enter" - "leave"
 * in 'ms' and puts it into {@link Histogram}.
 */
@NonNls
public final class ThreadLocalLog {
	private static final Logging log = Logging.getLogging(ThreadLocalLog.class);

	private ThreadLocalLog() {
	}

	/**
	 * put throws once the stack already holds more than this many entries, that is on the 102nd
	 * nested enter.
	 */
	private static int MAX_LOG_NESTING = 100;

	/**
	 * Each thread has its own stack, so an enter and its leave must run on the same thread.
	 */
	private static final ThreadLocal<Logic> logState = new ThreadLocal<Logic>() {
		@Override
		protected synchronized Logic initialValue() {
			return new Logic();
		}
	};

	/**
	 * try to fetch last 'enter' entry and
	 * leave-log for it
	 */
	public static void leaveProf() {
		Logic logic = logState.get();
		// With assertions disabled, an unmatched leave fails in the list removal with
		// IndexOutOfBoundsException instead.
		assert !logic.isEmpty() : "somebody forgotten to put 'logEnter'?";
		State state = logic.get();
		// The prefix is reset once the outermost entry has been popped.
		if (logic.isEmpty()) // the only log
		{
			logic.clearPrefix();
		}
		// The entry message serves as both the histogram key and the log text.
		leaveProf(state.getMsg(), state.getMsg(), state.getTimestamp());
	}

	private static void leaveProf(final String operation, final String msg, long entered) {
		// Wall-clock millis: a clock change between enter and leave skews the measured time and
		// can make it negative.
		long execTime = System.currentTimeMillis() - entered;
		if (operation != null) {
			Histogram.addValue(operation, execTime);
		}

		if (log.debugEnabled()) {
			debug(LEAVE + " [" + execTime + "ms]: " + msg);
		}
	}

	private static final String LEAVE = "L";

	private static long enter(String msg) {
		// Logged before the time is taken, so the cost of the debug call is not counted in the
		// measurement.
		debug(ENTER + msg);
		return System.currentTimeMillis();
	}

	private static void debug(String s) {
		log.debug(s);
	}


	private static final String ENTER = "E: ";

	/**
	 * Debug-logs the message and remembers the entry time for the matching 'leaveProf'.
	 *
	 * @param msg to be logged
	 */
	public static void logEnter(String msg) {
		long now = enter(msg);
		Logic logic = logState.get();
		// Entering at the outermost level starts with an empty prefix.
		if (logic.isEmpty()) // the only log
		{
			logic.clearPrefix();
		}

		logic.put(new State(now, msg));
	}

	/**
	 * Remembers the message with the entry time without logging it.
	 * BE CAREFUL! should be called in pair with 'quietLeave'.
	 *
	 * @param msg operation name
	 */
	public static void quietEnter(final String msg) {
		// Unlike logEnter, there is no debug output and no prefix reset.
		logState.get().put(new State(System.currentTimeMillis(), msg));
	}

	/**
	 * try to fetch last 'enter' entry and
	 * leave-log for it (without debug logs)
	 */
	public static void quietLeave() {
		Logic logic = logState.get();
		assert !logic.isEmpty() : "somebody forgotten to put 'logEnter'?";
		// Pops the same per-thread stack as leaveProf, so quiet and logged pairs can mix as long
		// as they nest.
		State state = logic.get();
		Histogram.addValue(state.getMsg(), System.currentTimeMillis() - state.getTimestamp());
	}

	/**
	 * Helper class for ThreadLocal storage.
	 */
	@NonNls
	private static class State {
		private long timestamp;
		private String msg;

		private State(long timestamp, String msg) {
			this.timestamp = timestamp;
			this.msg = msg;
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public long getTimestamp() {
			return timestamp;
		}

		public void setTimestamp(long timestamp) {
			this.timestamp = timestamp;
		}

		@Override
		public String toString() {
			return "State{" + "timestamp=" + timestamp
				+ ", msg='" + msg + '\''
				+ '}';
		}
	}

	/**
	 * Simple ADT over state stack.
	 */
	private static class Logic {
		private static final String EMPTY_PREFIX = "";

		private final List<State> stack;
		private String prefix = EMPTY_PREFIX;

		{
			stack = new ArrayList<>();
		}

		boolean isEmpty() {
			return stack.isEmpty();
		}

		@SuppressWarnings({"UnusedDeclaration"})
		private State peek() {
			return stack.get(stack.size() - 1);
		}

		private State get() {
			return stack.remove(stack.size() - 1);
		}

		public void put(State state) {
			// Checked before adding, so the stack holds at most MAX_LOG_NESTING + 1 entries; the
			// whole stack is logged to show the unmatched enters.
			if (stack.size() > MAX_LOG_NESTING) {
				for (State s : stack) {
					log.error(s.toString());
				}
				throw new IllegalStateException("infinitive recursion? somebody forgotten to put 'leaveProf'?");
			}
			stack.add(state);
			assert !stack.isEmpty() : "ohhhh?";
		}

		public void clearPrefix() {
			prefix = EMPTY_PREFIX;
		}

		public void appendPrefix(String string) {
			prefix += string;
		}

		public String getPrefix() {
			return prefix;
		}
	}

}
