package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.functions.FunctionImpl;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.PlainToken;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Visitor-like logic to make sure code is correct according to ThinkScript rules of language
 */

public interface IScriptLogic {
    boolean isValidIdentifier(PlainToken token);

    boolean isValidIdentifierIncludingQuotes(Token token);

    boolean isTooLateToUseIdentifier(Token token, int id);

    boolean isInputVariable(Token curr);

    List<String> getPlotNames();

    boolean isEnum(Token curr);

    boolean isInputEnum(Token curr);

    boolean isPredefinedConstInputOrDeclaration(Token identifier);

    boolean isPredefinedConstDeclaration(Token refference);

    /**
     * Annotated NotNull, so an implementation must return a type for every identifier it is asked
     * about, never null.
     */
    @NotNull
    Class<?> getInputType(Token identifier);

    /** @return all known user input variable names */
    @NotNull
    List<String> getInputVariables();

    /**
     * Retrieves index of identifier declaration that should be seen as declaration of this exact identifier when it is
     * used
     * @param identifier
     * @return index of declaration
     */
    int getIdentifierDeclarationIndex(Token identifier);

    boolean isChangesGlobalParameters();

    boolean isStringDeclaration(Token varName);

    boolean isInternalStringVariable(Token var);

    boolean isNumericVariable(Token identifier);

    boolean isPlot(Token token);

    boolean isRec(Token token);

    /**
     * Same non-null contract as getInputType: callers use the result without a null check.
     */
    @NotNull
    Class<?> getVariableType(Token identifier);

    boolean isFoldingVariable(Token identifier);

    boolean isProfile(Token token);

    boolean isVariableAcceessWithIndexer(ActionKey key);

    boolean isFunctionAcceessWithIndexer(ActionKey key);

    boolean isStrategy();

    boolean isDef(Token varName);

    /**
     * The return type is a boxed Integer, so check for null before unboxing.
     */
    Integer getParameterIndexByParameterKey(ActionKey key);

    FunctionImpl getFunctionRecordByKey(ActionKey key);

    boolean isPriceInput(Token variableToken);

    boolean isBooleanInput(Token variableToken);

    boolean isPredefinedConstInput(Token next);

    boolean isFoldingIndex(Token next);

    boolean isFoldingAccumulator(Token variableToken);

    /**
     * Runs this logic over a whole script's action list.
     */
    void process(ListActionRecord scriptCode);
}
