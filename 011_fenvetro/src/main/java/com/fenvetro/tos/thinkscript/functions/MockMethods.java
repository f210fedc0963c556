/*
 * Script-callable drawing, alert, palette and lookup functions whose bodies do nothing or return
 * fixed values: null, NaN or white. The parameter annotations still declare script-level names and
 * default constants. The one observable effect is addChartBubble recording its text in a static
 * field while UnitTestState.testMode is set.
 */
package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.thinkscript.Any;
import com.fenvetro.tos.thinkscript.UnitTestState;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultBooleanValue;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultStringValue;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultThinkScriptConstantValue;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;
import com.fenvetro.tos.thinkscript.functions.annotations.ThinkScriptConstantRenderer;
import com.fenvetro.tos.thinkscript.functions.annotations.TypeForRenderer;

public class MockMethods {

    /**
     * Shared by every instance and overwritten by each bubble call in test mode, so only the
     * latest text survives; it stays null until the first such call.
     */
    public static String lastBubbleText;

    /**
     * The first color has no FunctionParameterName while the second does, and the Java parameter
     * showDialog carries the script name showBorder.
     */
    public void addCloud(@FunctionParameterName("data1") IDataHolder data1,
                         @FunctionParameterName("data2") IDataHolder data2,
                         @DefaultThinkScriptConstantValue(family = "Color", name = "YELLOW") CustomColor color1,
                         @FunctionParameterName("color2") @DefaultThinkScriptConstantValue(family = "Color",
                             name = "RED") CustomColor color2,
                         @FunctionParameterName("showBorder") @DefaultBooleanValue(false) boolean showDialog) {
    }

    /**
     * Raises nothing: neither the condition holder nor the text is read. The type defaults to the
     * ONCE constant of the Alert family and the sound to NoSound.
     */
    public void alert(int current_bar, int offset,
                      @FunctionParameterName("condition") IDataHolder condition,
                      @FunctionParameterName("text") Any text,
                      @FunctionParameterName("alert type") @DefaultThinkScriptConstantValue(family = "Alert",
                          name = "ONCE") int type,
                      @DefaultThinkScriptConstantValue(family = "Sound", name = "NoSound")
                      @FunctionParameterName("sound") String sound) {
    }

    /**
     * mockI, mockDDD and mockOO ignore their arguments and give back null or nothing.
     */
    public Object mockI(int param) {
        return null;
    }

    /**
     * Always NaN, whatever the bar, core or integer argument.
     */
    public double getProbability(int bar, int offset, ScriptCoreApi core, int integer) {
        return Double.NaN;
    }

    public Object mockDDD(double param, double p2, double p3) {
        return null;
    }

    public static double mockNaN() {
        return Double.NaN;
    }

    public void mockOO(Object param, Object param2) {
    }

    /**
     * Does nothing. The defaults are a quoted empty string for text, the RED color and the
     * SHORT_DASH constant of the Curve family.
     */
    public void addVerticalLine(@FunctionParameterName("visible") boolean visible,
                                @FunctionParameterName("text") @DefaultStringValue("\"\"") Any text,
                                @FunctionParameterName("color") @DefaultThinkScriptConstantValue(family = "Color",
                                    name = "RED") CustomColor color,
                                @FunctionParameterName("stroke") @DefaultThinkScriptConstantValue(family = "Curve",
                                    name = "SHORT_DASH") int strokeCode) {
    }

    public void addBarBackgroundRectangle(@FunctionParameterName("visible") boolean isVisible,
                                          @FunctionParameterName("from") double from,
                                          @FunctionParameterName("to") double to,
                                          @FunctionParameterName("color") CustomColor color,
                                          @FunctionParameterName("transparency") double transparency) {

    }

    /**
     * Stores nothing, so a later getPaletteColor never sees the color given here.
     */
    public void createPaletteColor(@FunctionParameterName("name") String name,
                                   @FunctionParameterName("color") CustomColor color) {
    }

    /**
     * Returns CustomColor.WHITE for every name.
     */
    public CustomColor getPaletteColor(@FunctionParameterName("name") String name) {
        return CustomColor.WHITE;
    }

    /**
     * The leading curBar, offset and core carry no FunctionParameterName, like the bar and offset
     * arguments of the functions in MathFunctions.
     */
    public void addChartLabel(int curBar, int offset, ScriptCoreApi core,
                              @FunctionParameterName("visible") boolean visible,
                              @FunctionParameterName("text") Any text,
                              @DefaultThinkScriptConstantValue(family = "Color", name = "RED")
                              @FunctionParameterName("color") CustomColor color) {
    }

    public void addChartBubble(int curBar, int offset,
                               @FunctionParameterName("time condition") boolean condition,
                               @FunctionParameterName("price location") double location,
                               @FunctionParameterName("text") Any text,
                               @DefaultThinkScriptConstantValue(family = "Color", name = "RED")
                               @FunctionParameterName("color") CustomColor color,
                               @FunctionParameterName("up") @DefaultBooleanValue(true) boolean up) {
        // Outside test mode the call has no effect at all.
        if (UnitTestState.testMode) {
            lastBubbleText = text.getString();
        }
    }

    /**
     * Always NaN for any pair of arguments.
     */
    public double getFpl(int a, int b) {
        return Double.NaN;
    }

    public void addChartLabelDescription(@FunctionParameterName("data") IDataHolder holder,
                                         @FunctionParameterName("color") @DefaultThinkScriptConstantValue(
                                             family = "Color", name = "MAGENTA") CustomColor color) {
    }

    /**
     * Accepts four series and three colors, each color defaulting to MAGENTA, but reads none of
     * them.
     */
    public void addChart(@FunctionParameterName("high") IDataHolder high,
                         @FunctionParameterName("low") IDataHolder low,
                         @FunctionParameterName("open") IDataHolder open,
                         @FunctionParameterName("close") IDataHolder close,
                         @FunctionParameterName("type") int type,
                         @FunctionParameterName("growColor") @DefaultThinkScriptConstantValue(
                         family = "Color", name = "MAGENTA") CustomColor grow,
                         @FunctionParameterName("fallColor") @DefaultThinkScriptConstantValue(
                             family = "Color", name = "MAGENTA") CustomColor fall,
                         @FunctionParameterName("neutralColor") @DefaultThinkScriptConstantValue(
                             family = "Color", name = "MAGENTA") CustomColor neutral) {
    }

    public void addLastPriceBubble(@FunctionParameterName("data") IDataHolder data,
                                   @FunctionParameterName("color") @DefaultThinkScriptConstantValue(
                                       family = "Color", name = "MAGENTA") CustomColor color) {
    }

    public void mockAddCloud(Object param, Object param2) {
    }

    /**
     * Static, unlike most methods here, and ignores the color.
     */
    public static void assignPriceColor(int curBar, int offset,
                                        @FunctionParameterName("color") CustomColor color) {
    }

    /**
     * Does nothing; the chart type arrives as a double tagged with the ChartType constant
     * renderer.
     */
    public void setChartType(int curBar, int offset, ScriptCoreApi core,
                             @FunctionParameterName("chart type")
                             @ThinkScriptConstantRenderer("ChartType") double value) {
    }

    /**
     * Does nothing; hide defaults to true.
     */
    public void hidePricePlot(@TypeForRenderer(boolean.class) @FunctionParameterName("hide price")
                              @DefaultBooleanValue(true) boolean hide) {
    }

    /**
     * Delegates to mockNaN, so it always yields NaN.
     */
    public double getThinkBackPLTodayValue() {
        return MockMethods.mockNaN();
    }
}
