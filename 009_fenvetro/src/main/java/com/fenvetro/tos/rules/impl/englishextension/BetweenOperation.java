/*
 * Binary time-window test. The left operand is a TimeConstant or a millisecond timestamp, and the
 * right is an argument list holding a start and an end TimeConstant. Timestamps are turned into
 * hour, minute and second through one shared Calendar guarded by a lock, so the singleton instance
 * can serve several threads. The result is true when the point lies inside the window.
 */
package com.fenvetro.tos.rules.impl.englishextension;

import com.fenvetro.tos.rules.RuleExecutionException;
import com.fenvetro.tos.rules.TosRulesEngine;
import com.fenvetro.tos.rules.impl.elements.ArgumentsList;
import com.fenvetro.tos.rules.impl.elements.TimeConstant;
import com.fenvetro.tos.rules.impl.elements.operations.BaseBinaryOperation;
import com.fenvetro.tos.rules.impl.elements.operations.BinaryOperation;

import java.util.Calendar;

import net.jcip.annotations.ThreadSafe;

/**
 * Check that time point within specified time interval.
 * 
 */
@ThreadSafe
public class BetweenOperation extends BaseBinaryOperation {

	/** Singleton instance. */
	public static final BinaryOperation INSTANCE = new BetweenOperation();


	/**
	 * Calendar is mutable, so every use locks on it. It uses the default time zone, which decides
	 * the hour a timestamp maps to.
	 */
	private final Calendar calendar = Calendar.getInstance();


	@Override
	public Object compute(Object first, Object second) {
		if (first instanceof Integer) {
			// Widened so that an int timestamp takes the same millisecond path as a Long.
			first = Long.valueOf(((Integer)first).longValue());
		}
		if (first instanceof Long) {
			long ltime = ((Long)first).longValue();
			synchronized (calendar) {
				calendar.setTimeInMillis(ltime);
				first = new TimeConstant(calendar.get(Calendar.HOUR_OF_DAY),
						calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
			}
		}
		if (first instanceof TimeConstant && second instanceof ArgumentsList) {
			TimeConstant timePoint = (TimeConstant)first;
			ArgumentsList dist = (ArgumentsList)second;
			if (dist.getArguments().size() == 2 && 
					dist.getArguments().get(0) instanceof TimeConstant &&
					dist.getArguments().get(1) instanceof TimeConstant) {
				TimeConstant timeBeg = (TimeConstant)dist.getArguments().get(0);
				TimeConstant timeEnd = (TimeConstant)dist.getArguments().get(1);
				// Both bounds are inclusive, so 10:00 checked against (09:00, 10:00) yields true.
				return (timeBeg.compareTo(timePoint) <= 0 && timeEnd.compareTo(timePoint) >= 0);
			} else {
				throw new RuleExecutionException("Description of time distance expected to contain two arguments, but was: "
							+ dist);
			}
		} else {
			throw new RuleExecutionException("Can't apply " + this + " to "
					+ first + ", " + second + ": time and time distance were expected");
		}
	}

	@Override
	public String toString() {
		return TosRulesEngine.BETWEEN.getCode();
	}

}
