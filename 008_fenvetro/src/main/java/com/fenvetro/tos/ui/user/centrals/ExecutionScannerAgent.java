/*
 * Lets UI code of one context read and edit execution scanner rules through the shared central,
 * and relays the central's events to one listener. Reads and edits delegate to the central
 * inherited from BaseAgent. The central calls the package-private notify methods on each of its
 * agents, and each notify method does nothing while no listener is set.
 */
package com.fenvetro.tos.ui.user.centrals;

import com.fenvetro.tos.data.ExecutionScannerEvent;
import com.fenvetro.tos.data.ExecutionScannerRule;
import com.fenvetro.tos.data.Operation;
import com.fenvetro.tos.executionscanner.RulePart;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.util.Collection;
import java.util.Set;

public class ExecutionScannerAgent extends BaseAgent<ExecutionScannerCentral> {

	private Listener listener;

	public ExecutionScannerAgent(ContextDescriptor cd) {
		super(cd, ExecutionScannerCentral.KEY);
	}

	public void setListener(Listener listener) {
		// Only one listener is held; setting another replaces it, and null stops notifications.
		this.listener = listener;
	}

	public Collection<ExecutionScannerRule> getAllRules() {
		return central.getAllRules();
	}

	public ExecutionScannerRule getRule(int ruleId) {
		return central.getRule(ruleId);
	}

	public void createRule() {
		// The new rule is not returned here; created rules reach the listener through ruleChanged
		// when a create message arrives.
		central.createRule();
	}

	public void deleteRule(int ruleId) {
		central.deleteRule(ruleId);
	}

	public <T> void updateRule(int ruleId, T value, RulePart<T> rulePart) {
		// The central sends an update only when value differs from that part of its cached copy.
		central.updateRule(ruleId, value, rulePart);
	}

	void notifyScanningStateUpdated(boolean enabled) {
		if (listener != null) {
			listener.scanningStateUpdated(enabled);
		}
	}

	void notifyRulesReplaced(Collection<ExecutionScannerRule> rules) {
		if (listener != null) {
			listener.rulesReplaced(rules);
		}
	}

	void notifyRuleChanged(ExecutionScannerRule rule, Operation operation) {
		if (listener != null) {
			listener.ruleChanged(rule, operation);
		}
	}

	void notifyRuleModified(ExecutionScannerRule rule, Set<RulePart<?>> modifiedParts) {
		if (listener != null) {
			listener.ruleModified(rule, modifiedParts);
		}
	}

	void notifyFireSuccessfulMatch(ExecutionScannerEvent event) {
		if (listener != null) {
			listener.fireSuccessfulMatch(event);
		}
	}

	void notifyFireMatchingException(ExecutionScannerRule rule) {
		if (listener != null) {
			listener.fireMatchingException(rule);
		}
	}

	/**
	 * fireMatchingException follows ruleModified for the same message when a rule's state changes
	 * to something other than VALID.
	 */
	public interface Listener {

		void scanningStateUpdated(boolean enabled);

		void rulesReplaced(Collection<ExecutionScannerRule> rules);

		void ruleChanged(ExecutionScannerRule rule, Operation operation);

		void ruleModified(ExecutionScannerRule rule, Set<RulePart<?>> modifiedParts);

		void fireSuccessfulMatch(ExecutionScannerEvent event);

		void fireMatchingException(ExecutionScannerRule rule);
	}
}
