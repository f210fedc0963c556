/*
 * A CompletableFuture that is already completed exceptionally with the given throwable when
 * constructed.
 */
package com.fenvetro.tos.util;

import java.util.concurrent.CompletableFuture;

public class FailedCompletableFuture<T> extends CompletableFuture<T> {
	public FailedCompletableFuture(Throwable e) {
	   completeExceptionally(e);
	}
}
