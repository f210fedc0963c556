/*
 * Collects the filters of one scanner condition group in three separate lists: basic filter
 * processors, ThinkScript filters and pattern filters. Callers fill the lists through add or set
 * calls and empty all three with reset. The typed getters hand out unmodifiable snapshot copies,
 * so later changes to the group don't show in lists already returned. The None variants wrap each
 * element of one list in a NoneProcessor. getAllProcessors merges the three lists in a fixed
 * order: basic, then ThinkScript, then pattern. LogicType supplies the localized labels for the
 * all/none/any choice.
 */
package com.fenvetro.tos.scanner;

import com.fenvetro.tos.qdext.scanner.formula.FilterProcessor;
import com.fenvetro.tos.qdext.scanner.formula.NoneProcessor;
import com.fenvetro.tos.qdext.scanner.formula.PatternFilterProcessorStorable;
import com.fenvetro.tos.qdext.scanner.formula.ScanElementProcessor;
import com.fenvetro.tos.qdext.scanner.formula.ThinkScriptFilterProcessor;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;
import static java.util.Collections.unmodifiableList;

public class ScannerConditionGroup {

	/**
	 * Each label is resolved through getString_u, with its key and English fallback, when the enum
	 * class initializes; the text stays fixed from then on.
	 */
	public enum LogicType {
		ALL(getString_u("commonwatchlist.scanner.ScannerConditionGroup.LogicType.ALL",
				"All of the following")),
		NONE(getString_u("commonwatchlist.scanner.ScannerConditionGroup.LogicType.NONE",
				"None of the following")),
		ANY(getString_u("commonwatchlist.scanner.ScannerConditionGroup.LogicType.ANY",
				"Any of the following"));

		private final String group;


		LogicType(String group) {
			this.group = group;
		}

		public String getText() {
			return group;
		}
	}

	private final List<FilterProcessor> filterProcessors = new ArrayList<>();
	private final List<ThinkScriptFilterProcessor> thinkScriptFilters = new ArrayList<>();
	private final List<PatternFilterProcessorStorable> patternFilters = new ArrayList<>();

	public void reset() {
		filterProcessors.clear();
		thinkScriptFilters.clear();
		patternFilters.clear();
	}

	/**
	 * True only when all three lists are empty; a group holding just one pattern filter is not
	 * empty.
	 */
	public boolean isEmpty() {
		return filterProcessors.isEmpty() && thinkScriptFilters.isEmpty() && patternFilters.isEmpty();
	}

	public void addFilterProcessor(FilterProcessor filterProcessor) {
		filterProcessors.add(filterProcessor);
	}

	/**
	 * Replaces the contents instead of keeping the caller's list. The elements are copied into the
	 * internal list, so later changes to the argument don't reach the group.
	 */
	public void setFilterProcessors(List<FilterProcessor> filterProcessors) {
		this.filterProcessors.clear();
		this.filterProcessors.addAll(filterProcessors);
	}

	public List<FilterProcessor> getFilterProcessors() {
		// Copying before wrapping makes the result both read-only and detached from later add, set
		// or reset calls.
		return unmodifiableList(new ArrayList<>(filterProcessors));
	}

	/**
	 * Each call builds new NoneProcessor wrappers, one per basic filter, in list order; an empty
	 * list gives an empty result.
	 */
	public List<NoneProcessor> getBasicNoneProcessors() {
		return unmodifiableList(filterProcessors.stream()
				.map(NoneProcessor::new)
				.collect(Collectors.toList()));
	}

	public List<NoneProcessor> getThinkscriptNoneProcessors() {
		return unmodifiableList(thinkScriptFilters.stream()
				.map(NoneProcessor::new)
				.collect(Collectors.toList()));
	}

	public List<NoneProcessor> getPatternNoneProcessors() {
		return unmodifiableList(patternFilters.stream()
				.map(NoneProcessor::new)
				.collect(Collectors.toList()));
	}

	public void setThinkScriptFilters(List<ThinkScriptFilterProcessor> thinkScriptFilters) {
		this.thinkScriptFilters.clear();
		this.thinkScriptFilters.addAll(thinkScriptFilters);
	}

	public List<ThinkScriptFilterProcessor> getThinkScriptFilters() {
		return unmodifiableList(new ArrayList<>(thinkScriptFilters));
	}

	public void setPatternFilters(List<PatternFilterProcessorStorable> patternFilters) {
		this.patternFilters.clear();
		this.patternFilters.addAll(patternFilters);
	}

	public List<PatternFilterProcessorStorable> getPatternFilters() {
		return unmodifiableList(new ArrayList<>(patternFilters));
	}

	/**
	 * Unlike the other getters, this returns a fresh modifiable ArrayList. For example, 2 basic
	 * filters, 1 ThinkScript filter and no pattern filters give 3 elements, with the ThinkScript
	 * filter last.
	 */
	public List<ScanElementProcessor> getAllProcessors() {
		List<ScanElementProcessor> processors = new ArrayList<>(filterProcessors);
		processors.addAll(thinkScriptFilters);
		processors.addAll(patternFilters);
		return processors;
	}
}
