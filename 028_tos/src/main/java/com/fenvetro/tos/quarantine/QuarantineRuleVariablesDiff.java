/*
 * Collects which rule-set variables were added, updated, renamed or removed, as name-to-definition
 * maps and a set of removed names. A caller fills the nested builder step by step and then calls
 * build. Build hands the builder's own collections to the diff rather than copies, so builder
 * calls made after build still change that diff. A rename is recorded in three places: an update
 * under the new name, a link from the new name to the old one, and a removal of the old name.
 */
package com.fenvetro.tos.quarantine;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stores changes in variables of {@link QuarantineRuleSet}. 
 *
 */
public class QuarantineRuleVariablesDiff implements Serializable {

	private static final long serialVersionUID = 8157327546321258518L;

	private final Map<String, String> addedVariables;
	private final Map<String, String> updatedVaribales;
	private final Map<String, String> newNamesToOldNames;
	private final Set<String> removedVaribales;
	
	private QuarantineRuleVariablesDiff(Builder builder) {
		this.addedVariables = builder.addedVariables;
		this.updatedVaribales = builder.updatedVariables;
		this.newNamesToOldNames = builder.newNamesToOldNames;
		this.removedVaribales = builder.removedVariables;
	}
	
	/**
	 * Returns the stored map itself, while the other getters wrap their collection in a read-only
	 * view.
	 */
	public Map<String, String> getAddedVariables() {
		return addedVariables;
	}
	
	public Map<String, String> getUpdatedVariables() {
		return Collections.unmodifiableMap(updatedVaribales);
	}
	
	/**
	 * Returns old name of <code>QuarantineRuleVariable</code>, or null, if variable hasn't old name
	 * @param newName name of updated <code>QuarantineRuleVariable</code>
	 * @return old name of <code>QuarantineRuleVariable</code>, null if there is no such variable or there isn't old name of this variable
	 */
	public String getOldNameOfUpdatedVariable(String newName) {
		return newNamesToOldNames.get(newName);
	}
	
	public Set<String> getRemovedVaribales() {
		return Collections.unmodifiableSet(removedVaribales);
	}
	
	public static class Builder {
		private final Map<String, String> addedVariables;
		private final Map<String, String> updatedVariables;
		private final Map<String, String> newNamesToOldNames;
		private final Set<String> removedVariables;
	
		public Builder() {
			this.addedVariables = new HashMap<String, String>();
			this.updatedVariables = new HashMap<String, String>();
			this.newNamesToOldNames = new HashMap<String, String>();
			this.removedVariables = new HashSet<String>();
		}

		public Builder addedVariable(QuarantineRuleVariable variable) {
			return addedVariable(variable.getName(), variable.getDefinition());
		}

		public Builder addedVariable(String name, String definition) {
			// A repeated name replaces the earlier definition, so the last call wins.
			addedVariables.put(name, definition);
			return this;
		}

		/**
		 * Passes the variable's own name as the old name, so no rename is recorded and nothing is
		 * marked removed.
		 */
		public Builder updateVariable(QuarantineRuleVariable variable) {
			return updatedVariable(variable.getName(), variable);
		}

		public Builder updatedVariable(String oldVariableName, QuarantineRuleVariable newVariable) {
			// Keyed by the new name, so a later update of the same name overwrites the definition.
			// A null old name, or one equal to the new name, counts as no rename. Renaming a to b
			// with definition d yields updated {b=d}, newNamesToOldNames {b=a} and removed {a}.
			updatedVariables.put(newVariable.getName(), newVariable.getDefinition());
			if (oldVariableName != null && !oldVariableName.equals(newVariable.getName())) {
				newNamesToOldNames.put(newVariable.getName(), oldVariableName);
				removedVariableByName(oldVariableName);
			}

			return this;
		}

		public Builder removedVariable(QuarantineRuleVariable variable) {
			return removedVariableByName(variable.getName());
		}

		public Builder removedVariableByName(String variable) {
			// Adding the same name twice leaves one entry, since removals are kept in a set.
			removedVariables.add(variable);
			return this;
		}

		public Builder addedVariables(Collection<QuarantineRuleVariable> variables) {
			for (QuarantineRuleVariable variable : variables) {
				addedVariable(variable);
			}
			return this;
		}

		public Builder addedVariables(Map<String, String> variables) {
			for (Map.Entry<String, String> variable : variables.entrySet()) {
				addedVariable(variable.getKey(), variable.getValue());
			}
			return this;
		}

		/**
		 * Each map key is taken as the old name of the variable stored as its value.
		 */
		public Builder updatedVariables(Map<String, QuarantineRuleVariable> variables) {
			for (Map.Entry<String, QuarantineRuleVariable> entry : variables.entrySet()) {
				updatedVariable(entry.getKey(), entry.getValue());
			}
			return this;
		}

		public Builder removedVariables(Collection<QuarantineRuleVariable> variables) {
			for (QuarantineRuleVariable variable : variables) {
				removedVariable(variable);
			}
			return this;
		}

		public Builder removedVariablesByNames(Collection<String> variables) {
			for (String variable : variables) {
				removedVariableByName(variable);
			}
			return this;
		}

		public QuarantineRuleVariablesDiff build() {
			return new QuarantineRuleVariablesDiff(this);
		}
	}
}
