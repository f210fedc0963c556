/*
 * Turns a ported label call into AddLabel(...), merging its description and comment arguments into
 * one nested Concat and keeping the other arguments after it.
 */
package com.fenvetro.tos.thinkscript.codeport;

import com.fenvetro.tos.thinkscript.script.MutableCharSequence;
import com.fenvetro.tos.thinkscript.script.MutableCharSequenceImpl;

/**
 * Fixes notes for plots to AddLabel of main script.
 */
public class AddChartLabelFixer extends AbstractFunctionFixer {

	@Override
	public void appendFunction(PortFunctionArgs fx, MutableCharSequence res, String plotName) {
		MutableCharSequence temp = res;
		temp.append("AddLabel").append("(");
		// Both parts must be found for the Concat to be written; if only one is present, it is
		// left out of the output.
		String textDesc = null;
		String textCmt = null;
		boolean bTextPart = false;
		for (int i = 0; i < fx.getSize(); i++) {
			if (fx.getName(i) != null) {
				if (fx.isName(i, "value")) {
					textDesc = fx.getValue(i);
					continue;
				} else if (fx.isName(i, "text")) {
					textCmt = fx.getValue(i);
					bTextPart = true;
					// remaining arguments are collected separately and appended after the concatenated text
					temp = new MutableCharSequenceImpl();
					continue;
				} else {
					temp.append(fx.getName(i)).append(" = ");
				}
			}
			// Unnamed arguments at positions 1 and 2 are the description and comment. For example,
			// (cond, "A", "B", color) becomes AddLabel(cond, Concat("A", Concat(" ", "B")),
			// color).
			if (fx.getName(i) == null) {
				if (i == 1) {
					textDesc = fx.getValue(i);
					continue;
				} else if (i == 2) {
					textCmt = fx.getValue(i);
					temp = new MutableCharSequenceImpl();
					continue;
				}
			}
			if (fx.getValue(i) != null) {
				temp.append(fx.getValue(i)).append(", ");
			}
		}
		if (textDesc != null && textCmt != null) {
			if (bTextPart) {
				res.append("text = ");
			}
			res.append("Concat").append("(").append(textDesc).append(", ")
			   .append("Concat").append("(\" \", ").append(textCmt).append(")), ");
		}
		if (temp != res) {
			res.append(temp);
		}
		// Strips the trailing ", " left by the last appended argument.
		AddCloudFixer.truncEndingToken(res);
	}

	@Override
	public int getSize() {
		return 4;
	}
}
