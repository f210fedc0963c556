/*
 * Serializable holder pairing per-news-source token strings with free string properties. The
 * constructor wraps both maps with Collections.unmodifiableMap, so the getters hand out read-only
 * views, though changes made to the original maps still show through them.
 */
package com.fenvetro.tos.auth.utils;

import com.fenvetro.tos.chartdata.NewsSource;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class NewsProvidersAuthData implements Serializable {
	private static final long serialVersionUID = 5552989588210682088L;

	private final Map<NewsSource, String> tokens;

	private final Map<String, String> properties;

	public NewsProvidersAuthData(@NotNull Map<NewsSource, String> tokens, @NotNull Map<String, String> properties) {
		this.tokens = Collections.unmodifiableMap(tokens);
		this.properties = Collections.unmodifiableMap(properties);
	}

	@NotNull
	public Map<NewsSource, String> getTokens() {
		return tokens;
	}

	@NotNull
	public Map<String, String> getProperties() {
		return properties;
	}
}
