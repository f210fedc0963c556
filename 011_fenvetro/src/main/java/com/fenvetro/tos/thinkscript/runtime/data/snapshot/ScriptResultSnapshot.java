/*
 * Read-only view of a script run: its name, body text, inputs and plots by name, and its
 * visibility.
 */
package com.fenvetro.tos.thinkscript.runtime.data.snapshot;

import java.io.Serializable;
import java.util.Map;

public interface ScriptResultSnapshot extends Serializable {
    String getName();

    String getBody();

    Map<String, InputSnapshot> getInputs();

    Map<String, PlotResultSnapshot> getPlots();

    boolean isVisible();

}
