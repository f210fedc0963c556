/*
 * When the debug.mode system property is true, records every BaseCentral that is constructed and
 * logs the live instances of each class. Weak references let those centrals be garbage collected,
 * and a one-second timer drops references that have been cleared. With the property false,
 * CENTRALS is null and debug returns at once.
 */
package com.fenvetro.tos.ui.user.centrals;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.threads.Threads;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

class CentralsDebugger {
	private static final Logging log = Logging.getLogging(CentralsDebugger.class);

	/**
	 * Read once at class load, so changing debug.mode later has no effect.
	 */
	private static final boolean DEBUG_ENABLED = Boolean.getBoolean("debug.mode");

	private static final Set<WeakReference<BaseCentral<?>>> CENTRALS = DEBUG_ENABLED ? new HashSet<>() : null;

	static {
		if (DEBUG_ENABLED) {
			Threads.createTimer(1000, new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					Iterator<WeakReference<BaseCentral<?>>> it = CENTRALS.iterator();
					while (it.hasNext()) {
						WeakReference<BaseCentral<?>> ref = it.next();
						if (ref.get() == null)
							it.remove();
					}
				}
			}).start();
		}
	}

	public static void debug(BaseCentral<?> central) {
		if (CENTRALS == null)
			return;

		CENTRALS.add(new WeakReference<>(central));

		// The TreeMap orders classes by simple name, and classes that share a simple name fall
		// into one group.
		Map<String, List<BaseCentral<?>>> centrals = new TreeMap<>();
		for (WeakReference<BaseCentral<?>> ref : CENTRALS) {
			BaseCentral<?> c = ref.get();
			if (c != null) {
				String key = c.getClass().getSimpleName();
				List<BaseCentral<?>> list = centrals.get(key);
				if (list == null)
					centrals.put(key, list = new ArrayList<>());
				list.add(c);
			}
		}

		// Builds a tab-separated count per class, marking any class with more than two live
		// instances.
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, List<BaseCentral<?>>> e : centrals.entrySet())
			sb.append('\t').append(e.getKey()).append(": ").append(e.getValue().size())
				.append(e.getValue().size() > 2 ? " <--- !!!!!!" : "");

		log.debug(centrals.toString());
	}
}
