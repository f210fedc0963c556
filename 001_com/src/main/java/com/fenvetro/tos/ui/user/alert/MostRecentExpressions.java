/*
 * Keeps a static, process-wide most-recently-used list of at most six alert expressions, held
 * oldest first. Preferences store them packed as "formula;periodShortName" items joined by "|".
 * configure unpacks into the list and storeConfiguration packs it back. Every entry passes through
 * ThinkScriptRequest parse and toString first, so equal requests get identical strings and
 * de-duplicate.
 */
package com.fenvetro.tos.ui.user.alert;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.thinkscript.AlertExpression;
import com.fenvetro.tos.thinkscript.ExpressionParser;
import com.fenvetro.tos.thinkscript.ThinkScriptRequest;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NonNls;

@NonNls
public class MostRecentExpressions {
	private static final int MAX_SIZE = 6;

	private static List<String> entries = new LinkedList<>();

	private static final String DEFAULT = "VolumeAvg();D|BollingerBandsSMA().MidLine;D|SimpleMovingAvg();D";

	private static final Node<String> KEY =
		Node.ofString("CUSTOM_ALERTS_MOST_RECENT", DEFAULT);

	public static void configure(final Preferences node) {
		String packed = node.get(KEY);
		// Rewrites older saved text: "BollingerBands();D.MidLine" becomes
		// "BollingerBandsSMA();D.MidLine" and then "BollingerBandsSMA().MidLine;D". The second
		// rewrite only matches period D.
		packed = packed.replaceAll("BollingerBands\\(", "BollingerBandsSMA(")
			.replaceAll("[;]D[.]MidLine", ".MidLine;D");
		processConfigLine(packed);
	}

	private static void processConfigLine(String packed) {
		for (String expression : packed.split("\\|")) {
			// The last ';' splits formula from period, so "VolumeAvg();D" yields formula
			// "VolumeAvg()" and short name "D". Items without ';' are skipped, and an unknown
			// short name gives null, which addEntry ignores.
			final int index = expression.lastIndexOf(';');
			if (index < 0) {
				continue;
			}
			final ChartAggregationPeriod period =
				ChartAggregationPeriod.getPeriodByShortName(expression.substring(index + 1));
			expression = (period == null) ?
				null :
				ThinkScriptRequest.toString(expression.substring(0, index), period);
			addEntry(expression);
		}
	}

	public static void addEntry(String expression) {
		if (expression == null) {
			return;
		}
		final ThinkScriptRequest request = ThinkScriptRequest.parse(expression);
		expression = ThinkScriptRequest.toString(
				request.getRequestAttributes(),
				request.getFormula(),
				request.getAggregationPeriod()
		);
		// Removing and re-adding moves a repeated expression to the newest end; a seventh entry
		// pushes out index 0, the oldest.
		entries.remove(expression);
		entries.add(expression);
		if (entries.size() > MAX_SIZE) {
			entries.remove(0);
		}
	}

	public static void storeConfiguration(final Preferences node) {
		final StringBuilder sb = new StringBuilder();
		for (String entry : entries) {
			if (sb.length() > 0) {
				sb.append("|");
			}
			// Each entry is re-parsed to turn it back into the packed "formula;shortName" form.
			final ThinkScriptRequest mockRequest = ThinkScriptRequest.parse(entry);
			entry = mockRequest.getFormula() + ";" +
				mockRequest.getAggregationPeriod().getShortName();
			sb.append(entry);
		}
		node.put(KEY, sb.toString());
	}

	/**
	 * An empty list is first filled from DEFAULT's three items. Those entries stay in the list, so
	 * a later storeConfiguration saves them. The returned copy is unmodifiable and newest first.
	 */
	public static List<String> getEntries() {
		if (entries.isEmpty()) {
			processConfigLine(DEFAULT);
		}
		final List<String> copy = new ArrayList<>(entries);
		Collections.reverse(copy);
		return Collections.unmodifiableList(copy);
	}

	public static void clearForUnitTest() {
		entries.clear();
	}

	/**
	 * Unlike getEntries, this keeps oldest-first order and does not fill in defaults when empty.
	 */
	public static List<AlertExpression> getExpressions() {
		final List<AlertExpression> result = new ArrayList<>();
		for (final String expression : entries) {
			result.add(ExpressionParser.parse(expression));
		}
		return result;
	}

}
