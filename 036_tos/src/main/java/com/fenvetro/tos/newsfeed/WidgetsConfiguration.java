/*
 * Enabled flags for home screen widgets, copied into an EnumMap. Widgets missing from the map
 * count as disabled.
 */
package com.fenvetro.tos.newsfeed;

import java.io.Serializable;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public class WidgetsConfiguration implements Serializable {
	private static final long serialVersionUID = -1382214685674479492L;

	private final Map<WidgetKey, Boolean> enabledMap = new EnumMap<>(WidgetKey.class);

	public WidgetsConfiguration() {
		this(Collections.emptyMap());
	}

	public WidgetsConfiguration(final Map<WidgetKey, Boolean> enabledMap) {
		this.enabledMap.putAll(enabledMap);
	}

	public boolean isEnabled(final WidgetKey widgetKey) {
		return enabledMap.getOrDefault(widgetKey, false);
	}

	public int getEnabledCount() {
		// Only true entries count. For example, {QUOTE: true, VIDEO: false} gives 1.
		return (int) enabledMap.values().stream().filter(b -> b).count();
	}
}
