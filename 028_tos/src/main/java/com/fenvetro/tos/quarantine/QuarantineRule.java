package com.fenvetro.tos.quarantine;

import com.fenvetro.tos.data.InvalidStructureException;
import com.fenvetro.tos.enums.KeyId;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The quarantine rule describes the rules processing orders that do not meet the conditions. 
 * 
 */
public class QuarantineRule implements Serializable {

	private static final long serialVersionUID = 4339304436651408940L;
	private static final String RULE_VARIABLE_MARKER = "$";
	public static final int PRIORITY_UNDEFINED = 0;

	public static final int MAX_NAME_LENGTH = 100;
	public static final int MAX_REASON_LENGTH = 200;
	public static final int MAX_EXPRESSION_LENGTH = 3000;

	/** Rule priority. */
	private final int priority;

	/** Rule name. */
	private String name;

	/** Rule expression. */
	private String ruleExpression;

	/** Rule rejection reason. */
	private String reason;

	/** If QUARANTINE, matched by rule order is sent to quarantine, otherwise, it is accepted*/
	private final RuleAction action;
	
	private final boolean active;

	private QuarantineRule(Builder builder) {
		this.priority = builder.priority;
		this.name = builder.name;
		this.ruleExpression = builder.ruleExpression;
		this.reason = builder.reason;
		this.action = builder.action;
		this.active = builder.active;
		// Trimming runs after every field is set and before validate() can be called, so the
		// length and emptiness checks see trimmed text. A name made only of spaces becomes empty
		// and is rejected.
		trimStringFields();
	}

	/**
	 * Creates an active rule whose name and reason are both {@code reason}.
	 * Allows creating rules with null name.
	 * @param ruleExpression rule expression
	 * @param isRejectionRule true for a QUARANTINE rule, false for an ACCEPT rule
	 * @param reason name and rejection reason of the rule
	 * @param priority rule priority
	 */
	@Deprecated
	public QuarantineRule(String ruleExpression, boolean isRejectionRule, String reason, int priority) {
		this.active = true;
		this.action = RuleAction.parseAction(isRejectionRule);
		this.reason = reason;
		this.ruleExpression = ruleExpression;
		// The name copies the reason, so a null or blank reason here leaves the rule without a
		// valid name.
		this.name = reason;

		this.priority = priority;
		trimStringFields();
	}

	private void trimStringFields() {
		if (name != null) {
			name = name.trim();
		}
		if (reason != null) {
			reason = reason.trim();
		}
		if (ruleExpression != null) {
			ruleExpression = ruleExpression.trim();
		}
	}

	public int getPriority() {
		return priority;
	}

	public boolean isRejectionRule() {
		return action == RuleAction.QUARANTINE;
	}

	public String getName() {
		return name;
	}

	public String getRuleExpression() {
		return ruleExpression;
	}

	public String getReason() {
		return reason;
	}
	
	public RuleAction getAction() {
		return action;
	}
	
	public boolean isActive() {
		return active;
	}

	/**
	 * Checks run in this order and the first failure is thrown. Priority zero passes. A reason is
	 * required only for QUARANTINE rules; ACCEPT rules may keep a null or empty reason.
	 */
	public void validate() throws InvalidStructureException {
		if (priority < 0) {
			throw new InvalidStructureException("priority must be positive");
		}
		if (name == null || name.isEmpty()){
			throw new InvalidStructureException("name must be specified");
		}
		if (name.length() > MAX_NAME_LENGTH){
			throw new InvalidStructureException("Too long name typed in. Maximum length is " 
					+ MAX_NAME_LENGTH + " characters.");
		}
		if (ruleExpression == null || ruleExpression.isEmpty()){
			throw new InvalidStructureException("ruleExpression must be specified");
		}
		if (ruleExpression.length() > MAX_EXPRESSION_LENGTH) {
			throw new InvalidStructureException("Too long expression. Maximum length is " 
					+ MAX_EXPRESSION_LENGTH + " characters.");
		}
		if (isRejectionRule()) {
			if (reason == null || reason.isEmpty()) {
				throw new InvalidStructureException(
						"reason must be specified for rule with action QUARANTINE");
			}
			if (reason.length() > MAX_REASON_LENGTH) {
				throw new InvalidStructureException("Too long reason typed in. Maximum length is " 
						+ MAX_REASON_LENGTH + " characters.");
			}
		}
	}

	/**
	 * Activity is not compared, so an active and an inactive rule with the same content are equal.
	 * This rule's expression and name are dereferenced, so they must be non-null.
	 */
	public boolean equalsWithoutPriority(QuarantineRule that) {
		return this.ruleExpression.equals(that.ruleExpression)
				&& this.action == that.action
				&& this.name.equals(that.name)
				&& this.equalsByReason(that);
	}

	private boolean equalsByReason(QuarantineRule that) {
		if (this.reason == null && that.reason == null) {
			return true;
		}
		if (this.reason == null || that.reason == null) {
			return false;
		}
		return this.reason.equals(that.reason);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof QuarantineRule)) {
			return false;
		}

		QuarantineRule that = (QuarantineRule) obj;
		return this.equalsWithoutPriority(that)
				&& this.priority == that.priority;

	}

	@Override
	public int hashCode() {
		// Uses only fields that equals also compares, so equal rules share a hash. A null
		// expression or name throws here.
		return ruleExpression.hashCode() ^ name.hashCode() ^ priority;
	}
	
	/**
	 * Returns true if {@link #ruleExpression} contains
	 * {@code variable}.
	 * 
	 * @param variable name of the variable
	 * @return true if {@link #ruleExpression} contains {@code variable}, otherwise
	 *         false
	 */
	public boolean containsVariable(String variable) {
		// Plain substring search: "$ab" is also found inside "$abc".
		return ruleExpression.contains(encodeVariable(variable));
	}

	/**
	 * Returns {@link #ruleExpression} with variable with {@code oldName} replaced 
	 * with variable with {@code newName}
	 * @param oldName old name of variable
	 * @param newName new name of variable
	 * @return rule expression with replaced variable name
	 */
	public String getRuleWithRenamedVariable(String oldName, String newName) {
		// The marker and names are quoted, so they are read literally in the pattern and in the
		// replacement. A name that is the prefix of another, such as "a" in "$ab", is not replaced
		// inside it.
		String oldRegex = Pattern.quote(encodeVariable(oldName)) + "(?!\\w)";
		return ruleExpression.replaceAll(oldRegex, Matcher.quoteReplacement(encodeVariable(newName)));
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append("QuarantineRule{");
		result.append("priority=");
		result.append(priority);
		result.append(", name='");
		result.append(name);
		result.append("\', ruleExpression='");
		result.append(ruleExpression);
		result.append("', reason='");
		result.append(reason);
		result.append("', action=");
		result.append(action);
		result.append(", active=");
		result.append(active);
		result.append('}');
		return result.toString();
	}
	
	public static class Builder {
		private int priority;

		private String name;

		private String ruleExpression;

		private String reason;

		private RuleAction action;
		
		private boolean active;
		
		public Builder() { }
		
		/**
		 * Copies the rule's values, which are already trimmed.
		 */
		public Builder(QuarantineRule rule) {
			this.priority = rule.priority;
			this.name = rule.name;
			this.ruleExpression = rule.ruleExpression;
			this.reason = rule.reason;
			this.action = rule.action;
			this.active = rule.active;
		}
		
		/**
		 * Defaults give an inactive QUARANTINE rule with an empty expression and reason, so
		 * validate() fails until both are set.
		 */
		public static Builder createNewRuleBulder() {
			Builder builder = new Builder();
			builder.priority = PRIORITY_UNDEFINED;
			builder.name = "New";
			builder.ruleExpression = "";
			builder.reason = "";
			builder.action = RuleAction.QUARANTINE;
			builder.active = false;
			return builder;
		}
		
		/** Clone builder, copy constructor for builder. */
		public Builder(Builder b) {
			this.priority = b.priority;
			this.name = b.name;
			this.ruleExpression = b.ruleExpression;
			this.reason = b.reason;
			this.action = b.action;
			this.active = b.active;
		}
		
		public QuarantineRule build() {
			return new QuarantineRule(this);
		}
		
		public Builder setPriority(int priority) {
			this.priority = priority;
			return this;
		}
		
		public Builder setName(String name) {
			this.name = name;
			return this;
		}
		
		public Builder setRuleExpression(String ruleExpression) {
			this.ruleExpression = ruleExpression;
			return this;
		}
		
		public Builder setReason(String reason) {
			this.reason = reason;
			return this;
		}
		
		public Builder setAction(RuleAction action) {
			this.action = action;
			return this;
		}
		
		public Builder setActive(boolean active) {
			this.active = active;
			return this;
		}

		public int getPriority() {
			return priority;
		}

		public String getName() {
			return name;
		}

		public String getRuleExpression() {
			return ruleExpression;
		}

		public String getReason() {
			return reason;
		}

		public RuleAction getAction() {
			return action;
		}

		public boolean isActive() {
			return active;
		}
	}

	/** Variable name is encoded by adding {@code RULE_VARIABLE_MARKER} to the variable name
	 * @param variable name of the variable
	 * @return encoded variable name
	 */
	public static String encodeVariable(String variable) {
		return RULE_VARIABLE_MARKER + variable;
	}

	/** Variable name is decoded by removing {@code RULE_VARIABLE_MARKER} from the variable name
	 * @param variable encoded variable name
	 * @return {@code variable} without the marker if it was present and {@code variable} itself otherwise
	 */
	public static String decodeVariable(String variable) {
		// Removes one marker only: "$$x" decodes to "$x".
		if (isVariableName(variable)) {
			return variable.substring(RULE_VARIABLE_MARKER.length());
		} else {
			return variable;
		}
	}

	/** Returns true is {@code encodedVariable} is encoded variable name
	 * @param encodedVariable encoded variable name
	 * @return true is {@code encodedVariable} is encoded variable name, false otherwise
	 */
	public static boolean isVariableName(String encodedVariable){
		// A null argument throws NullPointerException.
		return encodedVariable.startsWith(RULE_VARIABLE_MARKER);

	}

	public enum RuleAction implements KeyId<String> {
		QUARANTINE,
		ACCEPT;

		@Override
		public String getId() {
			return this.name();
		}

		static RuleAction parseAction(boolean isRejectionRule){
			return isRejectionRule ? QUARANTINE : ACCEPT;
		}

		/**
		 * Matches the exact enum name. Null or any unknown text, including lowercase names, falls
		 * back to QUARANTINE.
		 */
		public static RuleAction parseAction(String text){
			for (RuleAction item : values()) {
				if (item.getId().equals(text)){
					return item;
				}
			}
			return QUARANTINE;
		}
	}
}
