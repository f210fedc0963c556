/*
 * Language strategy that takes its text result from the chart labels the script produced. The
 * first label that is present becomes the text, its default color is swapped for the default
 * foreground, and the study's background is attached. When text results are turned off, or the
 * script never adds a label, no result is returned. A script that adds labels but has none yet
 * gets empty text.
 */
package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.data.ChartLabel;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.gui.ChartLabelHelper;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptGui;
import com.fenvetro.tos.thinkscript.runtime.ScriptCalculatorThinkScriptGui;

import org.jetbrains.annotations.Nullable;

public class TextResultLanguageStrategy extends TSLanguageStrategy {
	public static final String INITIAL_TEXT = "";
	
	private final boolean allowTextResult;
	
	public TextResultLanguageStrategy(boolean allowTextResult){
		super(ServerSideFunctions.createScriptCalcFunctionProvider(), true);
		
		this.allowTextResult = allowTextResult;
	}

	@Override public ThinkScriptGui createThinkScriptGui(){
		return new ScriptCalculatorThinkScriptGui();
	}

	@Override public TSResult getTextResult(ThinkScriptGui gui, ScriptPublicApi study){
		if (!allowTextResult)
			return null;
		// The cast assumes the GUI came from createThinkScriptGui; any other type raises
		// ClassCastException.
		ScriptCalculatorThinkScriptGui thinkScriptGui = (ScriptCalculatorThinkScriptGui) gui;
		return findTextResult(thinkScriptGui, study);
	}

	@Nullable
	private static TSResult findTextResult(ScriptCalculatorThinkScriptGui thinkScriptGui, ScriptPublicApi study){
		// Returns as soon as one helper holds a label, so later labels are ignored.
		for (ChartLabelHelper helper : thinkScriptGui.getChartLabels()){
			ChartLabel label = helper.getLabel();
			if (label != null){
				CustomColor color = label.getColor() == CustomColor.DEFAULT ? CustomColor.DEFAULT_FOREGROUND : label.getColor();
				return new TSResult(label.getText(), color, study.getBackgroundColor());
			}
		}
		// The script has a label call but no label yet, so it returns empty text instead of null.
		if (ChartLabelHelper.hasAddLabelCall(study)){
			return new TSResult(INITIAL_TEXT, CustomColor.DEFAULT_FOREGROUND, study.getBackgroundColor());
		}
		return null;
	}

	@Override public boolean doesAllowTextResult(){
		return allowTextResult;
	}
}
