/*
 * Immutable triple of a configuration type, key and value; toString prints all three, quoting key
 * and value.
 */
package com.fenvetro.tos.enums;

public class UserConfigurationEntry {

	private final UserConfigurationType type;
	private final String key;
	private final String value;

	/**
	 * No argument is checked, so any of the three may be null.
	 */
	public UserConfigurationEntry(UserConfigurationType type, String key, String value) {
		this.type = type;
		this.key = key;
		this.value = value;
	}

	public UserConfigurationType getType() {
		return type;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	@Override public String toString() {
		return "UserConfigurationEntry{" +
				"type=" + type +
				", key='" + key + '\'' +
				", value='" + value + '\'' +
				'}';
	}
}
