/*
 * Says which variables, call-argument slots and if-statements are constant in a processed record
 * list, lists the plots that are not constant, and builds the new-statement that wraps a function
 * argument.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.asm.ASMNewStatement;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;

import java.util.List;

public interface IConstantLogic {
    boolean isConstant(String variableName);

    boolean isConstant(ActionKey p, int index);

    boolean isConstantIfStatement(ActionKey key);


    IScriptLogic getLogic();

    void process(ListActionRecord processedList);

    ASMNewStatement createWrappedParameter(ActionKey key, int index);

    boolean isDoubleIfExpression(ActionKey key);

    List<String> getNonConstantPlotNames();

}
