/*
 * Shows in a container the first of several component variants whose preferred size fits the
 * container, and switches variants as the container is resized. Variants are created lazily and
 * cached per factory, so switching back to a variant reuses the same instance.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Content consisting of multiple content variants chosen based on the container size.
 */
public class SizeDependentContent implements LAFAware {

	private Container container;
	private final List<Supplier<Component>> contentFactories;
	private final Map<Supplier<Component>, Component> cache = new HashMap<>();

	/**
	 * @param contentFactories variants of component to use depending on the container size
	 *                         (must have at least one element)
	 */
	public SizeDependentContent(Supplier<Component>... contentFactories) {
		// The order of the factories is the order of preference, and the last variant serves as
		// the fallback.
		if (contentFactories.length < 1)
			throw new IllegalArgumentException("No content variants");
		this.contentFactories = Arrays.asList(contentFactories);
	}

	public void install(Container container) {
		this.container = container;
		// Takes over the container: its existing children are removed and its layout is replaced.
		container.removeAll();
		container.setLayout(new BorderLayout());

		container.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				update();
			}
		});

		update();
	}

	private void update() {
		// A 0 by 0 container has not been sized yet, so no variant is picked until a resize event
		// arrives.
		if (container.getWidth() == 0 && container.getHeight() == 0)
			return;
		Component currentContent = container.getComponentCount() > 0 ? container.getComponent(0) : null;
		Component newContent = chooseContentBySize();
		// Comparing by identity works because the cache returns the same instance for each
		// factory, so a resize that keeps the same variant does not rebuild the container.
		if (currentContent != newContent) {
			container.removeAll();
			container.add(newContent, BorderLayout.CENTER);
			container.revalidate();
			container.repaint();
		}
	}

	private Component chooseContentBySize() {
		Component content = null;
		// Returns the first variant that fits, or the last one when none fits. For a 300x200
		// container with variants preferring 400x100 and 250x150, the first fails on width and the
		// second is chosen.
		for (Supplier<Component> contentFactory : contentFactories) {
			content = cache.computeIfAbsent(contentFactory, Supplier::get);
			if (enoughSpace(content))
				break;
		}
		return content;
	}

	private boolean enoughSpace(Component content) {
		Dimension contentPreferredSize = content.getPreferredSize();
		if (container.getWidth() < contentPreferredSize.width)
			return false;
		if (container.getHeight() < contentPreferredSize.height)
			return false;
		return true;
	}

	@Override
	public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
		// Cached variants that are not currently shown are updated too, so they match the current
		// look and feel when swapped in.
		cache.values().forEach(LAFUtil::updateComponentTreeUI);
	}
}
