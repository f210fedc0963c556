/*
 * Caches an AuthInfo and hands it out as a future. It asks the refresh supplier for a new one only
 * when none is held or the held one has expired. The expiry is the time the refresh completed plus
 * that AuthInfo's refresh interval.
 */
package com.fenvetro.tos.reports.api.auth;

import com.fenvetro.tos.util.TimeProvider;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

public class AuthContainer {

	private final TimeProvider currentTimeProvider;
	private final Supplier<CompletableFuture<AuthInfo>> authRefreshFunc;

	private AuthInfo authInfo;
	private long expirationTime;

	public AuthContainer(Supplier<CompletableFuture<AuthInfo>> authInfoSource) {
		this(authInfoSource, TimeProvider.DEFAULT);
	}

	public AuthContainer(Supplier<CompletableFuture<AuthInfo>> authRefreshFunc, TimeProvider currentTimeProvider) {
		this.authRefreshFunc = authRefreshFunc;
		this.currentTimeProvider = currentTimeProvider;
		this.authInfo = null;
		// A null authInfo together with -1 makes the first call refresh.
		this.expirationTime = -1;
	}

	public CompletableFuture<AuthInfo> getAuthInfo() {
		if (isAbsentOrExpired()) {
			// Until this future completes, authInfo is still absent, so calls made in the meantime
			// each start their own refresh.
			CompletableFuture<AuthInfo> authInfoCompFuture = authRefreshFunc.get();
			authInfoCompFuture.whenComplete((ai, throwable) -> {
				authInfo = ai;
				// For example, completion at time 1000 with an interval of 60000 sets the expiry
				// to 61000, and calls at 61000 or later refresh again.
				expirationTime = currentTimeProvider.getTime() + ai.getRefreshIntervalMillis();
			});
			return authInfoCompFuture;
		} else {
			CompletableFuture<AuthInfo> authInfoNow = new CompletableFuture<>();
			// Wraps the cached value in an already completed future, which matches the return type
			// of the refresh path.
			authInfoNow.complete(authInfo);
			return authInfoNow;
		}

	}

	private boolean isAbsentOrExpired() {
		return authInfo == null || expirationTime <= currentTimeProvider.getTime();
	}
}
