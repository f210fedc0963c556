/*
 * Turns one subscription's script text into a calculation entity or null.
 */
package com.fenvetro.tos.backend.scriptcalculator.init;

import com.fenvetro.tos.backend.scriptcalculator.scheduler.ScriptCalculatorEntity;

public interface ScriptCalculatorEntityBuilder {
    ScriptCalculatorEntity build(final String scriptText);
}
