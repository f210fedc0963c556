/*
 * Immutable result of a news feed configuration update. It pairs a configuration list with a flag
 * telling whether the update succeeded.
 */
package com.fenvetro.tos.newsfeed;

import com.fenvetro.tos.newsfeed.sources.NewsFeedSourceConfiguration;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * Object containing result of News Feed configuration update.
 */
public class NewsFeedConfigurationUpdateResult implements Serializable {
	private static final long serialVersionUID = -5644187586728700326L;

	private final List<NewsFeedSourceConfiguration> actualConfiguration;
	private final boolean successfulUpdate;

	public NewsFeedConfigurationUpdateResult(List<NewsFeedSourceConfiguration> actualConfiguration,
			boolean successfulUpdate) {
		// Collections.unmodifiableList wraps without copying and throws NullPointerException on a
		// null list. Callers cannot modify the exposed list.
		this.actualConfiguration = Collections.unmodifiableList(actualConfiguration);
		this.successfulUpdate = successfulUpdate;
	}

	public List<NewsFeedSourceConfiguration> getActualConfiguration() {
		return actualConfiguration;
	}

	public boolean isSuccessfulUpdate() {
		return successfulUpdate;
	}
}
