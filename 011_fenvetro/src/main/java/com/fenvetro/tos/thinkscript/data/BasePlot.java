/*
 * Stores a named plot's display settings: constant and approximation flags, pixel offset, a
 * plot-wide color and optional per-bar colors. A default color from setDefaultColor applies only
 * until an explicit setColor, and onRegister reopens it to defaults. The per-bar array is created
 * on the first assignValueColor. expandLength grows it, and takeValueColor falls back to the plot
 * color for bars without one. Gradient, line style, painting strategies and value bubbles are
 * accepted and ignored.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public abstract class BasePlot implements IBasePlot {

    private static final Logging LOG = Logging.getLogging(BasePlot.class);

    static {
        LOG.configureDebugEnabled(false);
    }

    private boolean isConstant;
    protected String name;
    private boolean approximation;
    /**
     * True while the color came only from setDefaultColor or is still the initial default. An
     * explicit setColor clears it, and onRegister sets it again.
     */
    protected boolean isDefaultColor = true;
    @NotNull
    private CustomColor color = CustomColor.DEFAULT;
    /**
     * Per-bar colors; if null, every bar uses the plot color.
     */
    private CustomColor[] colors;
    private int pixelOffset;
    /**
     * Set only through assignParent.
     */
    protected PlainIDataHolder delegate;


    protected BasePlot(String name) {
        this.name = name;
    }

    @Override
    public void expandLength(int firstVisibleBar, int invalidIndex, ScriptDataAccessApi core) {
        // Nothing to extend until some bar has been given its own color. The array is then regrown
        // through ThinkScriptColorSupport and filled with takeDefaultColor.
        if (colors == null) {
            return;
        }
        colors = ThinkScriptColorSupport.extendColorArray(colors, takeDefaultColor(),
                firstVisibleBar, invalidIndex, core.getDataAmount());
    }

    @Override
    public String getName() {
        return name;
    }


    @Override
    public void setConstant(boolean value) {
        isConstant = value;
    }


    @Override
    public boolean isConstant() {
        return isConstant;
    }

    @Override
    public void enableApproximation() {
        approximation = true;
    }

    public boolean isApproximationEnabled() {
        return approximation;
    }

    @NotNull
    public CustomColor getColor() {
        return color;
    }

    /**
     * A null color becomes CustomColor.DEFAULT and leaves isDefaultColor unchanged. Any other
     * color marks the plot as explicitly colored.
     */
    public void setColor(@FunctionParameterName("color") @NotNull CustomColor color) {
        if (color != null) {
            isDefaultColor = false;
        } else {
            if (LOG.debugEnabled()) {
                LOG.debug("Tried to assign null to Color in plot");
            }
            color = CustomColor.DEFAULT;
        }
        this.color = color;
    }

    @Override
    public void setDefaultColor(@NotNull CustomColor color) {
        // Applies only while no explicit color was set, and ignores DEFAULT itself. The flag is
        // put back to true after setColor, so a later default can still replace this one.
        if (isDefaultColor && color != CustomColor.DEFAULT) {
            setColor(color);
            isDefaultColor = true;
        }
    }


    /**
     * @return the bar's own color, or the plot color if the bar has none or a default one
     */
    @Override
    @NotNull
    public CustomColor takeValueColor(int curBar, int offset) {
        // Looks up by curBar alone. Bars outside the array, null entries and DEFAULT entries all
        // yield the plot color.
        if (colors == null || curBar < 0 || curBar >= colors.length) {
            return getColor();
        }
        final CustomColor customColor = colors[curBar];
        if (customColor != null && customColor != CustomColor.DEFAULT) {
            return customColor;
        } else {
            return getColor();
        }
    }

    @Override
    public void assignValueColor(int curBar, int offset, ScriptDataAccessApi sdaa, CustomColor someColor) throws ThinkScriptArgumentException {
        // Created lazily, sized to the data amount at the time of the first call.
        if (colors == null) {
            colors = new CustomColor[sdaa.getDataAmount()];
        }
        final int curOffset = curBar + offset;
        // Writes that fall outside the array are dropped silently. For example, with 100 bars,
        // curBar 98 and offset 3 give index 101, which is above 99, so nothing is stored.
        if (curOffset < 0 || curOffset > colors.length - 1) {
            return;
        }
        colors[curOffset] = someColor;
    }

    @Override
    public int getPixelOffset() {
        return pixelOffset;
    }

    @Override
    public void setPixelOffset(int pixelOffset) {
        this.pixelOffset = pixelOffset;
    }

    @Override
    public void assignGradientColor(int curBar, int offset, ScriptDataAccessApi sdaa, ScriptCoreApi api, int period, CustomColor fromColor, CustomColor toColor) throws ThinkScriptArgumentException {
        // No-op.
    }

    @Override
    public void setDefaultLineStyle(int thinkScriptCodePlotLineType) {
        // nothing to do
    }

    public void assignParent(IDataHolder parent) {
        delegate = parent;
    }

    // No-op.
    @Override
    public void setVideoPaintingStrategy(ScriptCoreApi api) {
    }

    // No-op.
    @Override
    public void setOptionPaintingStrategy(ScriptCoreApi api, boolean isPut) {
    }

    // No-op.
    @Override
    public void setCorpPaintingStrategy(ScriptCoreApi api) {
    }

    // No-op.
    @Override
    public void hideLastValueBubble() {
    }

    /**
     * Reopens the plot to default colors, so setDefaultColor may again replace a color set before
     * registration.
     */
    public void onRegister() {
        isDefaultColor = true;
    }

    @Override
    public Set<String> getPaletteKeySet() {
        throw new UnsupportedOperationException();
    }
}
