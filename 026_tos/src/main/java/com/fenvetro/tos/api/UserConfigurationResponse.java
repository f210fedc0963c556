package com.fenvetro.tos.api;

import com.fenvetro.tos.data.UserVersion;

import java.io.Serializable;
import java.util.Map;

/**
 * Class that represents user configuration and contain corresponding user version.
 *
 * @param <T> user configuration map.
 */
public class UserConfigurationResponse<T extends Map> implements Serializable {

	private static final long serialVersionUID = -6778477845148147386L;
	private final T configurations;
	private final UserVersion version;

	/**
	 * Keeps the given references without copying them. Serialization succeeds only if the map
	 * contents and the version are themselves serializable.
	 */
	public UserConfigurationResponse(T configurations, UserVersion version) {
		this.configurations = configurations;
		this.version = version;
	}

	public T getConfigurations() {
		return configurations;
	}

	public UserVersion getVersion() {
		return version;
	}
}
