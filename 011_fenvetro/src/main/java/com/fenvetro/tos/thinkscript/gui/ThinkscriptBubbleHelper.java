/*
 * Stores chart bubbles by absolute bar, curBar plus offset, so each bar holds at most one. The
 * constructor registers the helper with the gui. Each addChartBubble call either places a bubble
 * on its bar or removes that bar's existing one, so evaluating a bar again keeps the map current.
 * takeBubbles hands out a read-only view that follows later changes.
 */
package com.fenvetro.tos.thinkscript.gui;

import com.fenvetro.tos.thinkscript.Any;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.tos.thinkscript.data.ThinkscriptBubble;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultBooleanValue;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultThinkScriptConstantValue;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;
import com.fenvetro.tos.thinkscript.functions.annotations.TypeForRenderer;

import java.util.Collections;
import java.util.SortedMap;
import java.util.TreeMap;

/** Implementation for AddChartBubble function: {@link #addChartBubble(int, int, boolean, double, Any, CustomColor, boolean)}
 * <p> Remembers bubbles by bar index. */
public class ThinkscriptBubbleHelper {

    /**
     * A TreeMap keeps the bars in ascending order for readers of takeBubbles.
     */
    protected final SortedMap<Integer, ThinkscriptBubble> bubbles = new TreeMap<>();
    /**
     * A live view of bubbles rather than a copy; readers see later puts and removals but cannot
     * modify the map.
     */
    protected final SortedMap<Integer, ThinkscriptBubble> bubblesRO = Collections.unmodifiableSortedMap(bubbles);

    public ThinkscriptBubbleHelper(ThinkScriptGui gui, ScriptCoreApi coreApi){
        gui.rememberThinkscriptBubbles(this);
    }

    public void addChartBubble(
            int curBar, int offset,
            @FunctionParameterName("time condition")boolean condition,
            @TypeForRenderer(IDataHolder.class)
            @FunctionParameterName("price location")double location,
            @FunctionParameterName("text")Any text,
            @DefaultThinkScriptConstantValue(family = "Color", name="RED")
            @FunctionParameterName("color") CustomColor color,
            @FunctionParameterName("up")
            @DefaultBooleanValue(true) boolean up
    ){
        int bar = curBar + offset;
        // For curBar 40, offset 0, condition true and location NaN, the else branch runs and any
        // bubble on bar 40 is removed.
        if (condition && !Double.isNaN(location)) {
            bubbles.put(bar, new ThinkscriptBubble(text.getString(), color, location, up));
        } else {
            bubbles.remove(bar);
        }
    }

    /**
     * Returns null when the bar has no bubble.
     */
    public ThinkscriptBubble get(int i) {
        return bubbles.get(i);
    }

    public void clear() {
        bubbles.clear();
    }

    public SortedMap<Integer, ThinkscriptBubble> takeBubbles() {
        return bubblesRO;
    }
}
