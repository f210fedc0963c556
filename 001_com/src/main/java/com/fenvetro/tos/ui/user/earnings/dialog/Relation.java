/*
 * Defines the three possible results of comparing two estimate values, each with a localized
 * display name and a test based on EstimateValuesPrecision.compare.
 */
package com.fenvetro.tos.ui.user.earnings.dialog;

import com.fenvetro.tos.ui.user.earnings.EstimateValuesPrecision;
import com.fenvetro.toschart.earnings.fitallchart.model.EstimateData;

import java.util.function.BiPredicate;

import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;

enum Relation {
	HIGHER(getString_u("userbase.earnings.dialog.Relation.Higher", "beats (is higher)"), (a, b) ->
			EstimateValuesPrecision.compare(a.getValue(), b.getValue()) > 0),
	LOWER(getString_u("userbase.earnings.dialog.Relation.Lower", "misses (is lower)"), (a, b) ->
			EstimateValuesPrecision.compare(a.getValue(), b.getValue()) < 0),
	EQUAL(getString_u("userbase.earnings.dialog.Relation.Equal", "hits (is the same)"), (a, b) ->
			EstimateValuesPrecision.compare(a.getValue(), b.getValue()) == 0);

	private final String uiName;
	private final BiPredicate<EstimateData, EstimateData> predicate;

	Relation(String uiName, BiPredicate<EstimateData, EstimateData> predicate) {
		this.uiName = uiName;
		this.predicate = predicate;
	}

	public String getUiName() {
		return uiName;
	}

	/**
	 * Compares the first argument against the second: HIGHER holds when the first value compares
	 * above the second. For example, an actual 1.10 against an estimate 1.00 gives compare > 0, so
	 * callers must pass the actual value first.
	 */
	public boolean holds(EstimateData a, EstimateData b) {
		return predicate.test(a, b);
	}
}
