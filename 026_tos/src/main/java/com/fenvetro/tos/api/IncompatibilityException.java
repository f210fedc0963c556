/*
 * This unchecked exception reports that a client build and a server build are not compatible,
 * naming each one by number and date.
 */
package com.fenvetro.tos.api;

import com.fenvetro.tos.data.VersionInfo;

public class IncompatibilityException extends RuntimeException {
	private static final long serialVersionUID = -6414641275360435726L;

	/**
	 * Both builds must be non-null, because the message calls getNumberAndDate on each of them.
	 */
	public IncompatibilityException(VersionInfo.Build clientBuild, VersionInfo.Build serverBuild) {
		super(String.format("Build %s is not compatible with build %s", clientBuild.getNumberAndDate(),
				serverBuild.getNumberAndDate()));
	}
}
