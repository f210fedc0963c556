/*
 * Collects a study's declare statements: onDeclare takes each declare token and reports whether it
 * was recognized, and the getters expose the resulting layout flags and logging range.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.thinkscript.script.ErrorHolder;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

public interface DeclareProperties {
	boolean onDeclare(ErrorHolder errorHolder, Token value);

	boolean isHidden(Token value);

	boolean isLowMemoryMode();

	boolean isUpperStudy();

	boolean isOnVolume();

	boolean isWeakVolumeDependency();

	boolean isFullrange();

	boolean isOnceAtBar();

	boolean isHideOnIntraday();

	boolean isHideOnDaily();

	boolean isZerobase();

	boolean isRealSize();

	int getLoggingRange();
}
