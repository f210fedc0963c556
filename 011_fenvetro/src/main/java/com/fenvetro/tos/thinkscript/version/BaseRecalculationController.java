/*
 * Decides whether a consumer must recalculate by comparing the version it last recalculated
 * against with a current version supplied by subclasses. Callers check isRecalculationNeeded,
 * recompute, then call onRecalculate to record the version. Static helpers apply these calls to a
 * list of controllers.
 */
package com.fenvetro.tos.thinkscript.version;

import com.fenvetro.logging.Logging;

import java.util.List;

public abstract class BaseRecalculationController implements IRecalculationController {
	private static final Logging log = Logging.getLogging(BaseRecalculationController.class);

	static {
		log.configureDebugEnabled(false);
	}

	public static final long MIN_VERSION = Long.MIN_VALUE;

	private final String name;
	/**
	 * MIN_VERSION means nothing has been recalculated yet, so any current version above
	 * Long.MIN_VALUE reports a need.
	 */
	private long recalculatedVersion = MIN_VERSION;

	/**
	 * Stops at the first controller that needs recalculation; an empty list yields false.
	 */
	public static boolean isRecalculationNeeded(List<IRecalculationController> controllers) {
		for (IRecalculationController controller : controllers) {
			if (controller.isRecalculationNeeded())
				return true;
		}
		return false;
	}

	public static void onRecalculate(List<IRecalculationController> controllers) {
		for (IRecalculationController controller : controllers) {
			controller.onRecalculate();
		}
	}

	public static void reset(List<IRecalculationController> controllers) {
		for (IRecalculationController controller : controllers) {
			controller.reset();
		}
	}

	protected BaseRecalculationController() {
		this("noname");
	}

	protected BaseRecalculationController(String name) {
		this.name = name;
	}

	@Override
	public void onRecalculate() {
		recalculatedVersion = getVersion();
	}

	@Override
	public boolean isRecalculationNeeded() {
		long version = getVersion();

		if (log.debugEnabled()) {
			log.info(name + ": recalculatedVersion = " + recalculatedVersion);
		}

		// The comparison is strict, so equal versions mean up to date. For example, recalculated 5
		// and current 7 give true; after onRecalculate both are 7, which gives false.
		return recalculatedVersion < version;
	}

	protected long getRecalculatedVersion() {
		return recalculatedVersion;
	}

	@Override
	public void reset() {
		this.recalculatedVersion = MIN_VERSION;
	}

	/**
	 * @return current version. Monotonic increasing.
	 */
	protected abstract long getVersion();
}
