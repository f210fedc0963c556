/*
 * Holds a version taken from a shared VersionFamily. Each increment takes the family's next value,
 * so versions across one family's holders are unique and increasing. createController returns a
 * controller that watches this holder's current version.
 */
package com.fenvetro.tos.thinkscript.version;

import com.fenvetro.logging.Logging;

/**
 * Used to indicate that a context should be recalculated.
 */
public class RecalculationVersion {
	private static final Logging log = Logging.getLogging(RecalculationVersion.class);

	static {
		log.configureDebugEnabled(false);
	}

	/**
	 * Equals MIN_VERSION until the first increment, so a new controller reports no need until
	 * then.
	 */
	private long currentVersion = Long.MIN_VALUE;
	private final VersionFamily versionFamily;

	public RecalculationVersion(VersionFamily versionFamily) {
		if (versionFamily == null)
			throw new NullPointerException();
		this.versionFamily = versionFamily;
	}

	public void increment() {
		currentVersion = versionFamily.getNextVersion();

		if (log.debugEnabled()) {
			log.info(this + ": increment " + currentVersion + " " + versionFamily);
		}
	}

	public long getCurrentVersion() {
		return currentVersion;
	}

	public BaseRecalculationController createController() {
		return new BaseRecalculationController() {
			@Override
			protected long getVersion() {
				return currentVersion;
			}
		};
	}

	@Override
	public String toString() {
		return "RecalculationVersion{" + currentVersion + "}";
	}
}
