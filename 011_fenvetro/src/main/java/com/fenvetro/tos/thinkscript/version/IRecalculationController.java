/*
 * Contract for recalculation controllers: ask whether recalculation is needed, record one, and
 * reset.
 */
package com.fenvetro.tos.thinkscript.version;

public interface IRecalculationController {
	void onRecalculate();

	boolean isRecalculationNeeded();

	void reset();
}
