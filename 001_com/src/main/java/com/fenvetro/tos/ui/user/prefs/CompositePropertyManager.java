/*
 * Fans each PropertyManager call out to a list of managers in the order they were added. setValue
 * and saveValue call every manager in turn, and an exception from one saveValue stops the managers
 * after it. isChanged returns true at the first manager reporting a change, and false when none
 * does or the list is empty.
 */
package com.fenvetro.tos.ui.user.prefs;

import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.props.ParsePropertyException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class CompositePropertyManager implements PropertyManager {

	private final List<PropertyManager> managers = new ArrayList<>();

	public void add(PropertyManager manager) {
		managers.add(manager);
	}

	public void addAll(Collection<? extends PropertyManager> managers) {
		this.managers.addAll(managers);
	}

	@Override
	public void setValue(Map<String, String> properties, Collection<? extends AccountSummary> accountSummaries) {
		for (PropertyManager m : managers) {
			m.setValue(properties, accountSummaries);
		}
	}

	@Override
	public void saveValue(Map<String, String> properties) throws ParsePropertyException {
		for (PropertyManager m : managers) {
			m.saveValue(properties);
		}
	}

	@Override
	public boolean isChanged(Map<String, String> originalProperties) {
		for (PropertyManager m : managers) {
			if (m.isChanged(originalProperties)) {
				return true;
			}
		}
		return false;
	}

}
