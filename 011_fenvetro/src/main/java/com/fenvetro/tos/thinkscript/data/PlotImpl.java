/*
 * Serves a named plot whose values are read through the inherited delegate but come back as NaN
 * outside the visible range, which runs from the script's first visible bar to the last real bar
 * plus the right expansion. Only the default painting strategy, which sets the line type, and the
 * palette colors keep state. The hide, title, line weight and call hooks do nothing, and isHidden
 * always returns false.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.FunctionParameterWrapper;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;
import com.fenvetro.tos.thinkscript.functions.annotations.ThinkScriptConstantRenderer;
import com.fenvetro.tos.thinkscript.runtime.PaletteMap;
import com.fenvetro.util.EnumUtils;

import java.util.Collections;
import java.util.Set;

public class PlotImpl extends BasePlot implements INamedDataHolder {

    /**
     * Resolved once when the class initializes and raised when a painting strategy id has no line
     * type.
     */
    private static final String INVALID_PAINTING_STRATEGY_VALUE = LocalizerHook.getString_u(
        "toschart.thinkscript.data.PlotImpl.InvalidPaintingStrategyValue",
        "Invalid painting strategy value.");

    public static final LineType LINE = LineType._LINE;
    public static final LineType HISTOGRAM = LineType._HISTOGRAM;
    public static final LineType POINTS = LineType._POINTS;
    public static final LineType LINE_VS_POINTS = LineType._LINE_VS_POINTS;
    public static final LineType LINE_VS_SQUARES = LineType._LINE_VS_SQUARES;
    public static final LineType LINE_VS_TRIANGLES = LineType._LINE_VS_TRIANGLES;
    public static final LineType DASHES = LineType._DASHES;

    /**
     * Maps integer ids to LineType constants; setDefaultPaintingStrategy treats a null result as
     * an unknown id.
     */
    public static final EnumUtils<Integer, LineType> RESOLVER = new EnumUtils<>(LineType.class);

    private final PaletteMap paletteMap = new PaletteMap();
    private final ScriptPublicApi script;

    private LineType lineType = LINE;

    public PlotImpl(String name, IDataHolder delegate, ScriptPublicApi script) {
        super(name);
        assignParent(delegate);
        this.script = script;
    }

    @Override
    public double takeValue(int index) throws ThinkScriptArgumentException {
        int firstVisible = script.getFirstVisibleBar();
        // Example: a last real index of 99 with a right expansion of 5 gives 104, so indexes 100
        // to 104 still reach the delegate while 105 reads NaN.
        int lastExistedBar = script.getScriptDataAccessApi().getLastRealIndex() + script.getScriptCoreApi().getRightExpansion();
        // data does not plot on invisible bars
        if (index < firstVisible || index > lastExistedBar) {
            return Double.NaN;
        }
        return delegate.takeValue(index);
    }

    @Override
    public double takeValue2(final int index, final int offset) throws ThinkScriptArgumentException {
        // Checked here because takeValue reads the delegate only after the range check, so an
        // out-of-range index would otherwise return NaN instead of failing.
        if (delegate == null) {
            throw new NullPointerException("delegate not set in PlotImpl");
        }
        // Index and offset are simply summed, so offset -1 at index 10 reads bar 9 under the same
        // visibility range.
        return takeValue(index + offset);
    }

    @Override
    public void hide() {}

    @Override
    public void setHiding(boolean hiding) {}

    public LineType getLineType() {
        return lineType;
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public void hasCall(final String method) {}

    public void mockO(final Object o) {}

    @Override
    public void setDefaultLineWeight(final int lineWeight) {}

    @Override
    public void setDefaultPaintingStrategy(
        @ThinkScriptConstantRenderer("PaintingStrategy") @FunctionParameterName("paintingStrategy") FunctionParameterWrapper<Integer> paintingStrategy)
        throws ThinkScriptArgumentException
    {
        // The raw integer from the wrapper is looked up; an id with no LineType leaves the current
        // type unchanged and raises the argument error.
        LineType newType = RESOLVER.findById(paintingStrategy.getRawFunctionParameter());
        if (newType != null) {
            lineType = newType;
        } else {
            throw new ThinkScriptArgumentException(INVALID_PAINTING_STRATEGY_VALUE);
        }
    }

    @Override
    public void hideTitle() {}

    @Override
    public void createPaletteColor(String key, CustomColor color) {
        paletteMap.put(key, color);
    }

    @Override
    public Set<String> getPaletteKeySet() {
        return Collections.unmodifiableSet(paletteMap.keySet());
    }

    @Override
    public CustomColor getPaletteColor(String key) {
        return paletteMap.get(key);
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public CustomColor takeDefaultColor() {
        return CustomColor.DEFAULT_FOREGROUND;
    }
}
