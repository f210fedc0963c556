/*
 * Stores a tree of ConfigurableContainer objects into matching Preferences nodes, one container
 * per next() call, in breadth-first order, and reports progress as a percentage. The constructor
 * counts the whole tree up front. Each call pops one pair, stores that container, and queues its
 * children under child nodes named by getLayoutName.
 */
package com.fenvetro.tos.ui.user.config;

import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.ui.user.login.StartupUtils;
import com.fenvetro.util.Pair;

import java.util.LinkedList;

/**
 * A helper to calculate progress and store configuration into preferences sequentially.
 */
public class ConfigurationStoreQueue {

	public static final int MAX_PROGRESS = 100;

	private final LinkedList<Pair<ConfigurableContainer, Preferences>> queue =
		new LinkedList<Pair<ConfigurableContainer, Preferences>>();
	// precalculated total size of whole work, always > 0
	private final int count;
	// actual progress, always counts up to count
	private int progress;

	public ConfigurationStoreQueue(ConfigurableContainer container, Preferences node) {
		queue.add(new Pair<ConfigurableContainer, Preferences>(container, node));
		count = calculateSize(container);
	}

	private static int calculateSize(ConfigurableContainer container) {
		// Counts the container plus all its descendants: a root with two children, one of which
		// has a child, gives 4.
		int size = 1;
		for (ConfigurableContainer child : container.getConfigurableChilds())
			size += calculateSize(child);
		return size;
	}

	public boolean isEmpty() {
		// Utils.checkEventDispatchThread is invoked first, so callers are expected on the event
		// dispatch thread.
		Utils.checkEventDispatchThread();
		return queue.isEmpty();
	}

	/**
	 * Returns progress in [0,MAX_PROGRESS] value
	 */
	public int next() {
		// Runs nextImpl through StartupUtils.getAndWait and returns its result.
		return StartupUtils.getAndWait(this::nextImpl);
	}

	/**
	 * Returns progress in [0,MAX_PROGRESS] value
	 */
	private int nextImpl() {
		if (queue.isEmpty()) {
			return MAX_PROGRESS;
		}
		Pair<ConfigurableContainer, Preferences> entry = queue.removeFirst();
		progress++;
		ConfigurableContainer container = entry.getFirst();
		Preferences containerNode = entry.getSecond();
		container.storeWithCheck(containerNode);
		for (ConfigurableContainer child : container.getConfigurableChilds()) {
			Preferences childNode = containerNode.node(child.getLayoutName());
			queue.add(new Pair<ConfigurableContainer, Preferences>(child, childNode));
		}
		// Integer percent of containers stored: with count 4, calls return 25, 50, 75, then 100.
		// Only the last store, or a call on an empty queue, yields MAX_PROGRESS.
		return MAX_PROGRESS * progress / count;
	}

}
