/*
 * Provides a ThinkScriptGui whose plots start in a fixed default color, with two shared instances:
 * CUSTOM_QUOTES uses the default foreground color and SERVER uses magenta. It also registers the
 * AddLabel and AddLabelForReferencing script functions, bound to either a backend or a frontend
 * Java method. Most other queries answer with fixed values: no palette color or plot list, NaN
 * position and fpl, not hidden, and strategy true.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.Any;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.functions.BaseFunctions;
import com.fenvetro.tos.thinkscript.functions.FunctionRecord;
import com.fenvetro.tos.thinkscript.functions.IFunctionCollection;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;
import com.fenvetro.tos.thinkscript.gui.ChartLabelHelper;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptGui;

import java.util.List;

public class ThinkScriptGuiImpl implements ThinkScriptGui {

    public static final ThinkScriptGui CUSTOM_QUOTES = new ThinkScriptGuiImpl();
    public static final ThinkScriptGui SERVER = new ThinkScriptGuiImpl(CustomColor.MAGENTA);
    private final CustomColor defaultPlotColor;

    public ThinkScriptGuiImpl() {
        this(CustomColor.DEFAULT_FOREGROUND);
    }

    public ThinkScriptGuiImpl(CustomColor defaultPlotColor) {
        this.defaultPlotColor = defaultPlotColor;
    }

    public static void addScriptCalcChartLabel(IFunctionCollection functions) {
        // The two registration entry points differ only in the Java method name their records
        // point to. AddLabel is marked reference-useless and AddLabelForReferencing hidden.
        String javaName = "addChartLabelBackend";
        addChartLabel("AddLabel", javaName, functions).setReferenceUseless(true);
        addChartLabel("AddLabelForReferencing", javaName, functions).setHiddenSystem(true);
    }

    public static void addChartLabel(IFunctionCollection functions) {
        String javaName = "addChartLabelFrontend";
        addChartLabel("AddLabel", javaName, functions).setReferenceUseless(true);
        addChartLabel("AddLabelForReferencing", javaName, functions).setHiddenSystem(true);
    }

    /**
     * Builds a record for a ChartLabelHelper method that takes a boolean, an Any value and a
     * CustomColor. It sets the record's flags, adds it to the collection and returns it so the
     * caller can set more.
     */
    private static FunctionRecord addChartLabel(String scriptName, String javaName, IFunctionCollection functions) {
        FunctionRecord r = BaseFunctions.getFunctionRecord(
                false, true, ChartLabelHelper.class, scriptName, javaName,
                false, true, new Class[] {boolean.class, Any.class, CustomColor.class});
        r.needHasCall();
        r.setRangeIndependent();
        r.setGroup("Look & Feel");
        r.setChangesGlobalParameters(true);
        functions.addFunction(r);
        return r;
    }

    @Override
    public CustomColor getPaletteColor(@FunctionParameterName("name") String name) {
        return null;
    }

    @Override
    public double getPosition(int index, int offSet) {
        return Double.NaN;
    }

    public double getFpl(int index, int offSet) {
        return Double.NaN;
    }

    @Override
    public BasePlot createPlot(ScriptPublicApi script, String name, IDataHolder parent, int plotIndex) {
        // Each plot receives this instance's default color before onRegister is called.
        PlotImpl plot = new PlotImpl(name, parent, script);
        plot.setColor(defaultPlotColor);
        plot.onRegister();
        return plot;
    }

    @Override
    public boolean isHiddenZ() {
        return false;
    }

    public List<? extends INamedDataHolder> providePlots() {
        return null;
    }

    @Override
    public boolean isStrategy() {
        return true;
    }
}
