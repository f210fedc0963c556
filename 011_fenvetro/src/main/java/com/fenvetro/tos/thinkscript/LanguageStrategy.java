/*
 * Defines the per-language hooks that the script engine asks for: the instance factory, function
 * and constant providers, profile and price-input classes, and declare properties. It also holds
 * policy checks on studies, such as closed-source status, wizard visibility, secondary
 * aggregation, strategy mode and whether plots may return text.
 */
package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.functions.DeclareProperties;
import com.fenvetro.tos.thinkscript.functions.IConstantProvider;
import com.fenvetro.tos.thinkscript.script.IFunctionProvider;

public interface LanguageStrategy {
	ThinkScriptInstanceFactory getFactory();

	IFunctionProvider getFunctionProvider();

	Class<?> getProfileClass();

	Class<?> getPriceInputType();

	IConstantProvider getConstantProvider();

	/**
	 * This is the strategy used when resolving referenced studies; LanguageStrategyImpl returns
	 * itself.
	 */
	LanguageStrategy getLanguageStrategyForReferences();

    void onClassDefine(Class<?> iClass);

	DeclareProperties getDeclareProperties();

	boolean isClosedSourceStudy(String studyName);

	boolean allowStudyInWizard(String studyName);

	boolean isSecondaryAggregationAllowed();

	boolean isStrategy();

	/**
	 * Returns true, if language strategy allows strings as an output (for plots).
	 * @return boolean
     */
	boolean doesAllowTextResult();
}
