/*
 * Groups the problems recorded during a computation under a named node. tryNode opens the node and
 * returns this same collector, so try-with-resources closes it, and close turns the node's
 * problems into one ValidationIssue. Each tryNode needs exactly one close, or the nesting count
 * drifts.
 */
package com.fenvetro.tos.math.validation.impl.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static java.util.Collections.emptyList;
import static java.util.Collections.unmodifiableList;

public class IssuesCollector implements AutoCloseable {

	private final List<ValidationIssue> issues;
	private int nestingLevel;
	private String currentlyObservedNode;
	/**
	 * Starts as the immutable empty list and is swapped for an ArrayList on the first problem,
	 * since adding to the empty list throws.
	 */
	private List<String> observedProblems = Collections.emptyList();

	public IssuesCollector() {
		issues = new ArrayList<>();
	}

	public IssuesCollector tryNode(String node) {
		// nested nodes are only counted; problems are attributed to the outermost node
		if (currentlyObservedNode != null) {
			nestingLevel++;
			return this;
		}
		currentlyObservedNode = node;
		return this;
	}

	public void recordProblem(String description) {
		// Problems recorded while no node is open are dropped.
		if (currentlyObservedNode == null) {
			return;
		}
		if (observedProblems.isEmpty()) {
			observedProblems = new ArrayList<>();
		}
		observedProblems.add(description);
	}

	@Override
	public void close() {
		if (nestingLevel > 0) {
			nestingLevel--;
			return;
		}
		if (!observedProblems.isEmpty()) {
			issues.add(new ValidationIssue(currentlyObservedNode, unmodifiableList(observedProblems)));
		}
		currentlyObservedNode = null;
		observedProblems = emptyList();
	}

	public List<ValidationIssue> getIssues() {
		return unmodifiableList(issues);
	}

}
