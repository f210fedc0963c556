/*
 * Keeps the client's view of server-side execution scanner rules and scanning state current, and
 * forwards every change to its agents. Once the agentsKey flag in the context is true, it
 * subscribes to EXECUTION_SCANNER messages and requests the scanning state and all rules. After a
 * reconnection it requests both again. A full rule list fills the cache and then starts a wildcard
 * record subscription, whose events store each rule's last match. Create, modify and remove
 * messages keep the cache current, and a modify is diffed against the cached copy to report which
 * rule parts changed.
 */
package com.fenvetro.tos.ui.user.centrals;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.qd.DataProvider;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.data.ExecutionScannerEvent;
import com.fenvetro.tos.data.ExecutionScannerRule;
import com.fenvetro.tos.data.Operation;
import com.fenvetro.tos.executionscanner.RulePart;
import com.fenvetro.tos.invoker.beans.ExecutionScannerControlDescriptor;
import com.fenvetro.tos.messages.ExecutionScannerRuleMessage;
import com.fenvetro.tos.messages.ExecutionScannerStateMessage;
import com.fenvetro.tos.messages.MessageBase;
import com.fenvetro.tos.messages.MessageCategory;
import com.fenvetro.tos.messages.MessageListener;
import com.fenvetro.tos.qdext.records.ExecutionScannerRecord;
import com.fenvetro.tos.qdext.records.RecordVisitor;
import com.fenvetro.tos.ui.net.ConnectionStatus;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.user.centrals.qd.QDCentralAgent;
import com.fenvetro.tos.ui.user.centrals.qd.TickerDataListener;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;

/**
 * Used for interaction with Execution Scanner service on server to manipulate and monitor a set of active rules.<br/>
 * Listen for update messages of {@link MessageCategory#EXECUTION_SCANNER} category to get notifications
 * about rules modification, scanner state, and last matching events
 */
public class ExecutionScannerCentral extends BaseCentral<ExecutionScannerAgent> implements MessageListener, RequestListener<Request> {

	public static final PropertyKey<ExecutionScannerCentral> KEY = new PropertyKey<>(ExecutionScannerCentral.class, false);

	/**
	 * Subscribing with this symbol receives scanner records for all symbols.
	 */
	@NonNls public static final String WILDCARD_SYMBOL = "ALL";

	@NonNls private static final Logging log = Logging.getLogging(ExecutionScannerCentral.class);

	private final ContextDescriptor cd;

	private QDCentralAgent qdAgent;
	/**
	 * Both are created on the first full rule response and reused on later responses, for example
	 * after a reconnection.
	 */
	private ExecutionScannerRecordAgent executionScannerRecordAgent;

	/**
	 * Holds copies of the rules. On a modify message the previous version returned by the cache
	 * is compared part by part with the arrived one to find out what was modified.
	 */
	private final CopyOnReadCache rulesCache = new CopyOnReadCache();
	/**
	 * Written by both the state request result and state messages; whichever arrives last wins.
	 */
	private boolean scanningEnabled;

	/**
	 * Makes the message subscription happen once, and blocks reconnection refreshes until it has
	 * happened.
	 */
	private boolean lazyInitDone;

	public ExecutionScannerCentral(ContextDescriptor cd) {
		super(cd, KEY);
		this.cd = cd;
		cd.addListener(agentsKey, key -> lazyInit());
		cd.addListener(ConnectionStatus.KEY, key -> updateOnReconnection());
	}

	private void lazyInit() {
		// Runs only while agentsKey is true, and does the subscription and first state request
		// only once per central.
		if (!agentsKey.getValue(cd)) return;
		if (lazyInitDone) return;

		new MessageAgent(cd, this)
				.setSubscription(MessageCategory.EXECUTION_SCANNER);
		requestState();
		lazyInitDone = true;
	}

	private void updateOnReconnection() {
		if (ConnectionStatus.KEY.getValue(cd) != ConnectionStatus.CONNECTED) return;
		// Before initialization there is nothing to refresh; lazyInit makes the first requests
		// itself.
		if (!lazyInitDone) return;
		requestState();
	}

	private void requestState() {
		// The two requests are independent, and both responses return to requestCompleted.
		new Request(this, cd, ExecutionScannerControlDescriptor.GET_SCANNING_STATE)
				.setListener(this).send();
		new Request(this, cd, ExecutionScannerControlDescriptor.GET_ALL_RULES)
				.setListener(this).send();
	}

	@Override
	public void requestCompleted(Request request) {
		// A failed request of any method, including create, delete and update, is only logged.
		if (request.checkError()) {
			log.error("Request from server failed", request.getError().getCause());
		} else if (request.getMethod() == ExecutionScannerControlDescriptor.GET_ALL_RULES) {
			List<ExecutionScannerRule> rules = (List<ExecutionScannerRule>) request.getResult();
			acceptRules(rules);
			// Records refer to rules by id, so the subscription follows the cache fill. Events for
			// ids not in the cache are logged and dropped.
			subscribeForRecords();
		} else if (request.getMethod() == ExecutionScannerControlDescriptor.GET_SCANNING_STATE) {
			scanningEnabled = (Boolean) request.getResult();
			fireScanningStateUpdated(scanningEnabled);
		}
	}

	private void acceptRules(List<ExecutionScannerRule> rules) {
		// Rules are added or overwritten by id; cached ids missing from the new list stay in the
		// cache.
		for (ExecutionScannerRule rule : rules) {
			rulesCache.put(rule.getId(), rule);
		}
		fireRulesReplaced(rules);
	}

	private void subscribeForRecords() {
		// lazy init
		if (qdAgent == null) qdAgent = new QDCentralAgent(cd);
		if (executionScannerRecordAgent == null) executionScannerRecordAgent = new ExecutionScannerRecordAgent();

		qdAgent.setTickerSubscription(ExecutionScannerRecord.getInstance(), Collections.singleton(WILDCARD_SYMBOL));
		qdAgent.setTickerListener(executionScannerRecordAgent);
	}

	@Override
	public void messageReceived(MessageBase message) {
		if (message instanceof ExecutionScannerRuleMessage) {
			ExecutionScannerRule rule = ((ExecutionScannerRuleMessage) message).getRule();
			Operation operation = ((ExecutionScannerRuleMessage) message).getOperation();

			log.info("messageReceived: " + operation + " rule " + rule);
			int ruleId = rule.getId();
			switch (operation) {
			case CREATE:
				// A CREATE overwrites any cached rule with the same id.
				rulesCache.put(ruleId, rule);
				fireRuleChanged(rule, operation);
				break;
			case MODIFY:
				ExecutionScannerRule replaced = rulesCache.put(ruleId, rule);
				// A MODIFY for an id that is not cached is reported to agents as a CREATE.
				if (replaced == null) {
					fireRuleChanged(rule, Operation.CREATE);
					break;
				}
				log.debug("\treplaced version: " + replaced);
				// Each RulePart in RulePart.VALUES is compared between the old and new versions.
				// For example, if only one part differs, the set holds just that part.
				Set<RulePart<?>> modifiedParts = RulePart.VALUES.stream()
						.filter(part -> replaced.isDifferentFrom(rule, part))
						.collect(Collectors.toSet());
				log.info("\tmodified parts: " + modifiedParts);
				fireRuleModified(rule, modifiedParts);
				// Example: old VALID and new non-VALID fires. Old X and new X (the same non-VALID
				// state) does not. A new state of VALID never fires.
				if (checkChangedToFailure(rule.getState(), replaced.getState())) {
					fireMatchingException(rule);
				}
				break;
			case REMOVE:
				// A REMOVE for an unknown id is ignored; agents receive the message's rule, not
				// the removed copy.
				ExecutionScannerRule removed = rulesCache.remove(ruleId);
				if (removed != null) {
					fireRuleChanged(rule, operation);
				}
				break;
			default:
				// noop
				break;
			}
		} else if (message instanceof ExecutionScannerStateMessage) {
			scanningEnabled = ((ExecutionScannerStateMessage) message).isEnabled();
			fireScanningStateUpdated(scanningEnabled);
		}
	}

	public boolean isScanningEnabled() {
		return scanningEnabled;
	}

	public Collection<ExecutionScannerRule> getAllRules() {
		// Returns fresh copies, so changes callers make do not reach the cache.
		return rulesCache.values();
	}

	public ExecutionScannerRule getRule(int ruleId) {
		return rulesCache.get(ruleId);
	}

	public void createRule() {
		new Request(this, cd, ExecutionScannerControlDescriptor.CREATE_RULE)
				.setListener(this).send();
	}

	public void deleteRule(int ruleId) {
		new Request(this, cd, ExecutionScannerControlDescriptor.DELETE_RULE, ruleId)
				.setListener(this).send();
	}

	public <T> void updateRule(int ruleId, T value, RulePart<T> rulePart) {
		// This is a copy. It is edited and stored back before the request is sent, so a later
		// MODIFY for this rule is diffed against the locally edited version.
		ExecutionScannerRule cachedRule = rulesCache.get(ruleId);
		// No request is sent when the value already matches the cached part.
		if (rulePart.areDifferent(value, cachedRule)) {
			rulePart.copyValue(value, cachedRule);
			log.info("updateRule requested: [" + rulePart + "] = '" + value + "'");
			rulesCache.put(ruleId, cachedRule);
			new Request(this, cd, ExecutionScannerControlDescriptor.UPDATE_RULE, cachedRule)
					.setListener(this).send();
		}
	}

	private void fireScanningStateUpdated(boolean enabled) {
		// Each fire method notifies every agent registered with the base central, in its iteration
		// order.
		for (ExecutionScannerAgent agent : agents) {
			agent.notifyScanningStateUpdated(enabled);
		}
	}

	private void fireRulesReplaced(Collection<ExecutionScannerRule> rules) {
		for (ExecutionScannerAgent agent : agents) {
			agent.notifyRulesReplaced(rules);
		}
	}

	private void fireRuleChanged(ExecutionScannerRule rule, Operation operation) {
		for (ExecutionScannerAgent agent : agents) {
			agent.notifyRuleChanged(rule, operation);
		}
	}

	private void fireRuleModified(ExecutionScannerRule rule, Set<RulePart<?>> modifiedParts) {
		for (ExecutionScannerAgent agent : agents) {
			agent.notifyRuleModified(rule, modifiedParts);
		}
	}

	private void fireSuccessfulMatch(ExecutionScannerEvent event) {
		for (ExecutionScannerAgent agent : agents) {
			agent.notifyFireSuccessfulMatch(event);
		}
	}

	private void fireMatchingException(ExecutionScannerRule rule) {
		for (ExecutionScannerAgent agent : agents) {
			agent.notifyFireMatchingException(rule);
		}
	}

	private static boolean checkChangedToFailure(ExecutionScannerRule.State newState, ExecutionScannerRule.State oldState) {
		// A failure is any state other than VALID that differs from the previous state.
		return newState != ExecutionScannerRule.State.VALID && oldState != newState;
	}

	private class ExecutionScannerRecordAgent extends RecordVisitor implements TickerDataListener {
		@Override
		public void tickerDataAvailable(DataProvider provider) {
			RecordBuffer buf = RecordBuffer.getInstance();
			try {
				provider.retrieveData(buf);
				process(buf);
			} finally {
				// The buffer from RecordBuffer.getInstance is released even when retrieval or
				// processing throws.
				buf.release();
			}
		}

		public void visitExecutionScannerRecord(ExecutionScannerRecord record, RecordCursor cur) {
			ExecutionScannerEvent event = new ExecutionScannerEvent(record, cur);
			// The rule returned is a copy, so after setting the last match it has to be put back
			// to update the cache.
			ExecutionScannerRule rule = rulesCache.get(event.getRuleId());
			if (rule == null) {
				log.error("Received ExecutionScannerEvent for rule (id=" + event.getRuleId()
						+ ") that is absent in rules cache (cached ids: " + rulesCache.keySet() + ")");
				return;
			}
			// Events whose state holds no last match change nothing and fire nothing.
			if (event.getRuleState().containLastMatch()) {
				rule.setLastMatch(event.getSymbol(), event.getTime(), event.getHash());
				rulesCache.put(rule.getId(), rule);
				fireSuccessfulMatch(event);
			}
		}
	}
}
