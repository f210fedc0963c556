/*
 * Gives default answers for most LanguageStrategy methods: chart-profile and named-data-holder
 * classes, no class-define action, wizard always allowed, not a strategy, and text results
 * allowed. Subclasses still have to supply the factory, the providers, the declare properties and
 * the secondary-aggregation rule.
 */
package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.data.ChartProfile;
import com.fenvetro.tos.thinkscript.data.INamedDataHolder;
import com.fenvetro.tos.thinkscript.data.PlotImpl;
import com.fenvetro.tos.thinkscript.studies.limited.PermissionHolder;

public abstract class LanguageStrategyImpl implements LanguageStrategy {
	@Override
	public Class<?> getPriceInputType() {
		return INamedDataHolder.class;
	}

	public Class<?> getPlotClass() {
		return PlotImpl.class;
	}

	@Override
	public Class<?> getProfileClass() {
		return ChartProfile.class;
	}

	/**
	 * The closed-source check is passed on to PermissionHolder, so it follows whatever permission
	 * list that class keeps.
	 */
	@Override
	public boolean isClosedSourceStudy(String shortStudyName) {
		return PermissionHolder.needsPermissionIgnoreCase(shortStudyName);
	}

	/**
	 * Returning this makes referenced studies run under the same strategy.
	 */
	@Override
	public LanguageStrategy getLanguageStrategyForReferences() {
		return this;
	}

	/**
	 * Empty by default; subclasses may override it to react to each defined class.
	 */
	@Override
	public void onClassDefine(Class<?> clazz) {
	}

	@Override
	public boolean allowStudyInWizard(String studyName) {
		return true;
	}

	@Override
	public boolean isStrategy() {
		return false;
	}

	@Override
	public boolean doesAllowTextResult() {
		return true;
	}
}
