package com.fenvetro.tos.thinkscript.codeport;

import com.fenvetro.tos.thinkscript.script.MutableCharSequence;

import java.util.ArrayList;
import java.util.List;

/**
 * Fixes a common AverageTrueRange to ThinkScript.
 */
public class AvgTrueRangeFixer extends AbstractFunctionFixer {

	/**
	 * Appends this fixer result script code (updates the buffer).
	 * @param fx the parser's representation of the code to port:
	 * method name and parameter names with values in order of appearance in code
	 */
	@Override
	public void appendFunction(PortFunctionArgs fx, MutableCharSequence buf, String plotName) {
		String lengthStr = null;
		List<String> args = new ArrayList<String>();
        for (int i = 0; i < fx.getSize(); i++) {
        	String name = fx.getName(i);
        	String value = fx.getValue(i);
			if (name == null) {
	            // Unnamed positions 0 to 2 are price series and position 3 is the length; later
	            // unnamed positions and unknown names are dropped.
	            if (i < 3) {
	            	if (value != null) {
	            		args.add(value);
	            	}
	            } else if (3 == i) {
	            	lengthStr = value;
	            }
        	} else {
        		if (fx.isName(i, "high")) {
        			args.add("high=" + value);
        		} else if (fx.isName(i, "close")) {
        			args.add("close=" + value);
        		} else if (fx.isName(i, "low")) {
        			args.add("low=" + value);
        		} else if (fx.isName(i, "length")) {
        			lengthStr = "length=" + value;
        		}
        	}
        }
        // The collected series go inside TrueRange within Average; e.g. unnamed a, b, c, 14 writes
        // TrueRange(a, b, c) then ", 14".
        buf.append("Average").append("(").append("TrueRange").append("(");
        for (int i = 0; i < args.size(); i++) {
        	if (i > 0) {
        		buf.append(", ");
        	}
        	buf.append(args.get(i));
        }
        buf.append(")");
        // With no length given, nothing follows the TrueRange call.
        if (lengthStr != null) {
        	buf.append(", ").append(lengthStr);
        }
	}

	@Override
	public int getSize() {
		return 4;
	}

}
