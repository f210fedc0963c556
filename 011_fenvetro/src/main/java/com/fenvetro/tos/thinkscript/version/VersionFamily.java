/*
 * Lock-guarded source of increasing versions shared by RecalculationVersion holders; its own
 * controller watches the last value it handed out.
 */
package com.fenvetro.tos.thinkscript.version;

public class VersionFamily {
	private final Object lock = new Object();
	private final String name;
	/**
	 * A new family controller sees Long.MIN_VALUE + 1, which is above MIN_VERSION, so it reports a
	 * need at once. The first getNextVersion returns Long.MIN_VALUE + 2.
	 */
	private long nextVersion = Long.MIN_VALUE + 1;

	public VersionFamily() {
		this("noname");
	}

	public VersionFamily(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public long getNextVersion() {
		synchronized (lock) {
			return ++nextVersion;
		}
	}

	@Override
	public String toString() {
		return "VersionFamily{" +
			"name='" + name + '\'' +
			", nextVersion=" + nextVersion +
			'}';
	}

	public BaseRecalculationController createController() {
		return new BaseRecalculationController(name) {
			@Override
			protected long getVersion() {
				return nextVersion;
			}
		};
	}
}
