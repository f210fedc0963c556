/*
 * Keeps at most one chart label, the one set on the last real bar. Constructing a helper hands it
 * to the gui through rememberChartLabel, so the gui can later read it with getLabel. Both public
 * entry points pass straight to addChartLabel and differ only in their default color, RED for the
 * frontend and CURRENT for the backend. Calls for any other bar change nothing, and clear drops
 * the stored label.
 */
package com.fenvetro.tos.thinkscript.gui;

import com.fenvetro.tos.thinkscript.Any;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.data.ChartLabel;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.tos.thinkscript.data.ScriptDataAccessApi;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultThinkScriptConstantValue;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;

import org.jetbrains.annotations.Nullable;

/** Implementation for AddChartLabel functions: {@link #addChartLabelBackend} and {@link #addChartLabelFrontend}.
 * <p> Remembers the ChartLabel set on the last real bar. */
public class ChartLabelHelper {

    /**
     * Null until a visible label is set on the last real bar, and null again after an invisible
     * call on that bar or after clear.
     */
    protected ChartLabel label;

    public ChartLabelHelper(ThinkScriptGui gui, ScriptCoreApi coreApi) {
        gui.rememberChartLabel(this);
    }

    /**
     * True when the script's generation result lists an AddLabel call; it reads nothing from any
     * helper instance.
     */
    public static boolean hasAddLabelCall(ScriptPublicApi scriptPublicApi) {
        return scriptPublicApi.takeGenerationResult().getHasCall().contains("AddLabel");
    }

    public void addChartLabelFrontend(
            int curBar, int offset,
            ScriptDataAccessApi sdaa,
            @FunctionParameterName("visible")boolean visible,
            @FunctionParameterName("text")Any text,
            @DefaultThinkScriptConstantValue(family = "Color", name="RED")
            @FunctionParameterName("color")CustomColor color
    ) {
        addChartLabel(curBar, offset, sdaa, visible, text, color);
    }

    public void addChartLabelBackend(
            int curBar, int offset,
            ScriptDataAccessApi core,
            @FunctionParameterName("visible")boolean visible,
            @FunctionParameterName("text")Any text,
            @DefaultThinkScriptConstantValue(family = "Color", name="CURRENT")
            @FunctionParameterName("color")CustomColor color
    ) {
        addChartLabel(curBar, offset, core, visible, text, color);
    }

    private void addChartLabel(int curBar, int offset,
                               ScriptDataAccessApi sdaa, boolean visible, Any text, CustomColor color) {

        // For curBar 98 and offset 2, cBar is 100; the call goes on only if getLastRealIndex() is
        // also 100, and otherwise the stored label stays as it was.
        int cBar = curBar + offset;
        if (sdaa.getLastRealIndex() != cBar) {
            return;
        }

        ChartLabel chartLabel = new ChartLabel(text.getString(), color);
        // Each call on that bar replaces the previous state, so the last call evaluated wins, and
        // visible false removes the label rather than keeping an older one.
        if (visible) {
            label = chartLabel;
        } else {
            label = null;
        }
    }

    public void clear() {
        label = null;
    }

    @Nullable
    public ChartLabel getLabel() {
        return label;
    }
}
