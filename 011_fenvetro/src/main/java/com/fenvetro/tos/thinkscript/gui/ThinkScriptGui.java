/*
 * Receives the calls a script makes to draw on or query the chart. Most methods are defaults that
 * do nothing, so an implementation overrides only what it renders. getPosition, getFpl,
 * createPlot, getPaletteColor, isStrategy and isHiddenZ have no default and must be implemented.
 * The parameter annotations give each argument's script-facing name and the default used when a
 * script omits it. ChartLabelHelper and ThinkscriptBubbleHelper register themselves through
 * rememberChartLabel and rememberThinkscriptBubbles when they are constructed.
 */
package com.fenvetro.tos.thinkscript.gui;

import com.fenvetro.tos.thinkscript.Any;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.data.IBasePlot;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultBooleanValue;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultStringValue;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultThinkScriptConstantValue;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;
import com.fenvetro.tos.thinkscript.functions.annotations.ThinkScriptConstantRenderer;
import com.fenvetro.tos.thinkscript.functions.annotations.TypeForRenderer;

/**
 * for gui
 */
public interface ThinkScriptGui {

    /**
     * AssignPriceColor(...)
     * for overriding color
     */
    default void assignPriceColor(
            int curBar, int offset,
            @FunctionParameterName("color") CustomColor color){

    }

    /**
     * AddLastPriceBubble(data, color)
     */
    default void addLastPriceBubble(
            @FunctionParameterName("data")IDataHolder data,
            @DefaultThinkScriptConstantValue(family = "Color", name="MAGENTA")
            @FunctionParameterName("color")CustomColor color){

    }

    /**
     * Takes a data series rather than bar indices, and color defaults to CURRENT; the default body
     * does nothing.
     */
    default void addChartLabelDescription(
            @FunctionParameterName("data")IDataHolder holder,
            @DefaultThinkScriptConstantValue(family = "Color", name="CURRENT")
            @FunctionParameterName("color")CustomColor color
    ){

    }

    /**
     * HidePricePlot(yes)
     */
    default void hidePricePlot(
            @FunctionParameterName("hide price")
            @TypeForRenderer(boolean.class)
            @DefaultBooleanValue(true)
            double hide // gui
    ){
    }

    /**
     * The chart type arrives as a double and is marked to render as a ChartType constant; the call
     * is ignored unless overridden.
     */
    default void setChartType(int curBar, int offset,
            ScriptCoreApi core,
                              @FunctionParameterName("chart type")
                              @ThinkScriptConstantRenderer("ChartType")
                              double value){

    }

    /**
     AddVerticalLine(visible, text, color, stroke);
     */
    default void addVerticalLine(
            int cur_bar, int offset,
            @FunctionParameterName("visible")boolean isVisible,
            @DefaultStringValue("\"\"")
            @FunctionParameterName("text")Any text,
            @FunctionParameterName("color")
            @DefaultThinkScriptConstantValue(family = "Color", name="RED")
            CustomColor color,
            @DefaultThinkScriptConstantValue(family = "Curve", name="SHORT_DASH")
            @FunctionParameterName("stroke")int strokeCode
    ){

    }

    /*
    AddBarBackgroundRectangle(...)
    for gui
     */
    default void addBarBackgroundRectangle(
            int curBar, int offset,
            @FunctionParameterName("visible")boolean isVisible,
            @FunctionParameterName("from")double from,
            @FunctionParameterName("to")double to,
            @FunctionParameterName("color")CustomColor color,
            @FunctionParameterName("transparency")double transparency
    ){

    }

    /**
     * When a script passes only the two series, the defaults fill in yellow, red and no border;
     * the default body draws nothing.
     */
    default void addCloud(
            @FunctionParameterName("data1")IDataHolder first,
            @FunctionParameterName("data2")IDataHolder second,
            @DefaultThinkScriptConstantValue(family = "Color", name="YELLOW")
            @FunctionParameterName("color1")
            CustomColor color1,
            @DefaultThinkScriptConstantValue(family = "Color", name="RED")
            @FunctionParameterName("color2")
            CustomColor color2,
            @FunctionParameterName("showBorder")
            @DefaultBooleanValue(false)
            boolean showBorder
    ){
    }

    /**
     * There is no default, so each implementation must supply a value for the given bar and may
     * reject bad arguments with ThinkScriptArgumentException.
     */
    double getPosition(int curBar, int offset) throws ThinkScriptArgumentException;

    /**
     * Also required, with the same bar addressing and exception contract as getPosition.
     */
    double getFpl(int curBar, int offset)
            throws ThinkScriptArgumentException;

    /**
     * Errors passed here are dropped unless an implementation overrides this method.
     */
    default void addError(String message) {
        // noop
    }

    /**
     * Required; plotType is passed through as an int code, and its meaning is left to the
     * implementation.
     */
    IBasePlot createPlot(ScriptPublicApi scriptApi, String plotName, IDataHolder data, int plotType);

    /**
     AddChart(high = high, low = low, open = open, close = close, type, growColor, fallColor, neutralColor);
     */
    default void addChart(@FunctionParameterName("high")IDataHolder high,
                          @FunctionParameterName("low")IDataHolder low,
                          @FunctionParameterName("open")IDataHolder open,
                          @FunctionParameterName("close")IDataHolder close,
                          @FunctionParameterName("type")int type,
                          @DefaultThinkScriptConstantValue(family = "Color", name="MAGENTA")
                          @FunctionParameterName("growColor")CustomColor grow,
                          @DefaultThinkScriptConstantValue(family = "Color", name="MAGENTA")
                          @FunctionParameterName("fallColor")CustomColor fall,
                          @DefaultThinkScriptConstantValue(family = "Color", name="MAGENTA")
                          @FunctionParameterName("neutralColor")CustomColor neutral
                          ){

    }

    /**
     Registers a named palette color.
     */
    default void createPaletteColor(@FunctionParameterName("name") String name,
                                    @FunctionParameterName("color") CustomColor color) {
        // not implemented
    }

    /**
     Returns the palette color with the given name.
     */
    CustomColor getPaletteColor(@FunctionParameterName("name") String indexString);

    /**
     * AddChartLabel(visible, text, color)
     *
     * @see ChartLabelHelper#addChartLabelBackend(int, int, ScriptDataAccessApi, boolean, Any, CustomColor) backend
     * @see ChartLabelHelper#addChartLabelFrontend(int, int, ScriptDataAccessApi, boolean, Any, CustomColor) frontend
     */
    default void rememberChartLabel(ChartLabelHelper helper) {
    }

    /**
     * Called from the ThinkscriptBubbleHelper constructor; the default keeps no reference, so the
     * helper's bubbles cannot be reached through the gui unless this is overridden.
     */
    default void rememberThinkscriptBubbles(ThinkscriptBubbleHelper helper) {
    }

    /**
     * Required with no default, like isHiddenZ below.
     */
    boolean isStrategy();

    /**
     * Messages are discarded unless an implementation overrides this method.
     */
    default void sendMessage(String body, String caller) {
        // not implemented
    }

    /**
     * Sound requests are likewise ignored by default.
     */
    default void playSound(String sound) {
        // not implemented
    }

    boolean isHiddenZ();

}
