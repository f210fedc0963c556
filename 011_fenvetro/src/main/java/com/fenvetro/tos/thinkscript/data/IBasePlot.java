package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.FunctionParameterWrapper;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultBooleanValue;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;
import com.fenvetro.tos.thinkscript.functions.annotations.ThinkScriptConstantRenderer;

import java.util.Set;

/**
 * Represents base functionality of a plot, as it is declared in thinkscript.
 */
public interface IBasePlot extends PlainIDataHolder {

    /**
     * Plot name as declared in the script.
     */
    String getName();

    /**
     * Declares whether this plot draws a constant value.
     *
     * @param isConst if true, marks the plot as constant
     */
    void setConstant(boolean isConst);

    boolean isConstant();

    boolean isHidden();

    void hide();

    /**
     * When the script omits the condition, it defaults to false, per the annotation.
     */
    void setHiding(@FunctionParameterName("condition")
                   @DefaultBooleanValue(false) boolean condition);

    void setVideoPaintingStrategy(ScriptCoreApi strategy);

    void setOptionPaintingStrategy(ScriptCoreApi strategy, boolean isOptionPlot);

    void setCorpPaintingStrategy(ScriptCoreApi strategy);

    /**
     * Only the last-value bubble is hidden; the plot itself stays drawn.
     */
    void hideLastValueBubble();

    void hasCall(String string);

    /**
     * Paints value buffer at given index with given color
     *
     * @param index             index to paint value
     * @param offset            plot offset
     */
    void assignValueColor(final int index, int offset, ScriptDataAccessApi indexProvider,
            @FunctionParameterName("color") final CustomColor color
    ) throws ThinkScriptArgumentException;

    /**
     * Gets custom color of plot buffer element
     *
     * @param index         buffer element index
     * @param offset        buffer offset
     * @return color, set by {@link #assignValueColor(int, int, ScriptDataAccessApi, CustomColor)}
     */
    CustomColor takeValueColor(final int index, int offset);

    /**
     * Pixel offset is separate from the bar offset passed to the color methods; setPixelOffset
     * sets it.
     */
    int getPixelOffset();

    /**
     * Sets plot offset to a given number of pixels on chart.
     *
     * @param offset    plot offset, in pixels
     */
    void setPixelOffset(@FunctionParameterName("offset") final int offset);

    /**
     * Assigns the color to the value buffer element calculated between lower and higher color bounds
     *
     * @param index     index of the buffer element
     * @param offset    buffer offset to apply
     * @param length    length
     * @param lowest    lowest color bound
     * @param higher    highest color bound
     */
    void assignGradientColor(final int index, int offset, ScriptDataAccessApi indexProvider, ScriptCoreApi dataProvider,
            @FunctionParameterName("length") final int length,
            @FunctionParameterName("lowestColor") final CustomColor lowest,
            @FunctionParameterName("highestColor") final CustomColor higher
    ) throws ThinkScriptArgumentException;

    /**
     * The int style is rendered in script text as a Curve constant, per the annotation.
     */
    void setDefaultLineStyle(@ThinkScriptConstantRenderer(value = "Curve")
                             @FunctionParameterName("curve") int lineStyle);

    void setDefaultLineWeight(@FunctionParameterName("lineWeight") int lineWeight);

    /**
     * Returns the color set by setDefaultColor, the base for elements with no color assigned.
     */
    CustomColor takeDefaultColor();

    void setDefaultColor(@FunctionParameterName("color") CustomColor color);

    Set<String> getPaletteKeySet();

    CustomColor getPaletteColor(@FunctionParameterName("name") String name);

    /**
     * Colors stored under a name here are read back by getPaletteColor with that name;
     * getPaletteKeySet lists the names.
     */
    void createPaletteColor(@FunctionParameterName("name") String name, @FunctionParameterName("color") CustomColor color);

    /**
     * The strategy arrives wrapped and may be rejected with ThinkScriptArgumentException, so
     * callers must handle that.
     */
    void setDefaultPaintingStrategy(@ThinkScriptConstantRenderer(value = "PaintingStrategy")
                                    @FunctionParameterName("paintingStrategy") FunctionParameterWrapper<Integer> value) throws ThinkScriptArgumentException;

    /**
     * Hides the plot title.
     */
    void hideTitle();

    void enableApproximation();

    /**
     * Takes the same index, offset and data access triple as the color methods.
     */
    void expandLength(int index, int offset, ScriptDataAccessApi indexProvider);
}
