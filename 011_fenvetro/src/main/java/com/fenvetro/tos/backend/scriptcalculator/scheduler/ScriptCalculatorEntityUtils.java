/*
 * Static helpers that turn compiler output and bundle results into CalculationResult values tagged
 * with the calculation version. compile wraps the compiler so that a CompilerException becomes the
 * right side of an Either rather than a thrown exception.
 */
package com.fenvetro.tos.backend.scriptcalculator.scheduler;

import com.fenvetro.tos.backend.scriptcalculator.utils.Either;
import com.fenvetro.tos.backend.scriptengine.CompilerException;
import com.fenvetro.tos.backend.scriptengine.ThinkScriptCompiler;
import com.fenvetro.tos.backend.subscriptions.ScriptBody;
import com.fenvetro.tos.backend.subscriptions.ScriptCalculatorRequest;
import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptInterruptionException;

import java.util.List;

public class ScriptCalculatorEntityUtils {

    /**
     * Only static helpers; the class is not instantiated.
     */
    private ScriptCalculatorEntityUtils() {
    }

    public static CalculationResult createValueResult(List<com.fenvetro.tos.thinkscript.calculator.CalculationResult> results,
            long version) {
        // Only the first bundle result is used; an empty list gives an empty result with the same
        // version.
        if (!results.isEmpty()) {
            com.fenvetro.tos.thinkscript.calculator.CalculationResult calculationResult = results.get(0);
            String text = calculationResult.getText();
            CalculationResult result;
            // A non-empty text takes precedence over the numeric value; colors are carried over in
            // both cases.
            if (text != null && !text.isEmpty()) {
                result = CalculationResult.textResult(text, calculationResult.getBackgroundColor(), calculationResult
                        .getForegroundColor(), version);
            } else {
                result =
                        CalculationResult.valueResult(calculationResult.getValue(),
                                calculationResult.getBackgroundColor(), calculationResult.getForegroundColor(),
                                version);
            }
            return result;
        } else {
            return CalculationResult.emptyResult(version);
        }
    }

    public static CalculationResult createErrorResult(List<ThinkScriptArgumentException> errors, long version) {
        // Precondition: callers must have checked for errors already.
        if (errors.isEmpty()) {
            throw new IllegalArgumentException("Only non empty error lists are allowed");
        }
        // An interruption anywhere in the list gives a termination result; otherwise only the
        // first error's message is shown.
        if (containsInterruptionException(errors)) {
            return CalculationResult.terminationResult("Error: Script calculation has been interrupted due to timeout.", version);
        } else {
            return CalculationResult.errorResult("Error: " + errors.get(0).getMessage(), version);
        }
    }

    public static boolean containsInterruptionException(List<ThinkScriptArgumentException> errors) {
        for (ThinkScriptArgumentException error : errors) {
            if (error instanceof ThinkScriptInterruptionException) {
                return true;
            }
        }
        return false;
    }

    /**
     * Precondition: only for results with errors; only the first error's alert message goes into
     * the result.
     */
    public static CalculationResult getCompileError(GenerationResult compiledCode, long version) {
        if (!compiledCode.hasErrors()) {
            throw new IllegalArgumentException("We should have compile errors to create error result");
        }
        return CalculationResult.errorResult(
                "Compile error: " + compiledCode.getFirstError().getAlertMessage(), version);
    }

    public static Either<GenerationResult, CompilerException> compile(
        ScriptCalculatorRequest calculationRequest,
        ThinkScriptCompiler compiler
    ) {
        // Only CompilerException becomes the right side; any other exception propagates to the
        // caller.
        try {
            ScriptBody body = calculationRequest.getBody();
            return Either.createLeft(compiler.compile(body));
        } catch (CompilerException e) {
            return Either.createRight(e);
        }
    }
}
