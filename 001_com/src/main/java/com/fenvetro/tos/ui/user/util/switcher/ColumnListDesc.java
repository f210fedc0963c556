package com.fenvetro.tos.ui.user.util.switcher;

import com.fenvetro.tos.ui.user.tables.TosEntityColumn;

import java.util.Map;

/**
 * One column layout: the available columns keyed by name, plus default and configurable column
 * list strings.
 */
public interface ColumnListDesc<T> {

	Map<String, TosEntityColumn<T>> getColumnMap();

	String getDefaultList();

	/**
	 * List of columns that are available for configuration in order to overwrite columns from {@link #getDefaultList()}.
	 */
	String getConfigurableList();

	class Default<T> implements ColumnListDesc<T> {

		private final String defaultList;
		private final String configurableList;
		private final Map<String, TosEntityColumn<T>> map;

		/**
		 * Constructs ColumnListDesc with the given column map, default and configurable column lists
		 */
		public Default(Map<String, TosEntityColumn<T>> map, String defaultList, String configurableList) {
			// The map and strings are stored as given, without checks.
			this.defaultList = defaultList;
			this.configurableList = configurableList;
			this.map = map;
		}

		@Override
		public Map<String, TosEntityColumn<T>> getColumnMap() {
			return map;
		}

		@Override
		public String getDefaultList() {
			return defaultList;
		}

		@Override
		public String getConfigurableList() {
			return configurableList;
		}
	}
}
