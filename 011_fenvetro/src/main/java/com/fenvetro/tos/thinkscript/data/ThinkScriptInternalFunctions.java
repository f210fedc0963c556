package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.PastOffsetLogic;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.ScriptProperty;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;
import com.fenvetro.tos.thinkscript.functions.annotations.TypeForRenderer;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptGui;

import org.jetbrains.annotations.NotNull;

/**
 * The main entry point for the custom functions implementation
 */
public interface ThinkScriptInternalFunctions extends ArrayCreator {

    /**
     * Name of the standard function implementation which takes the GUI
     */
    String FN_TAKE_GUI = "takeGui";

    /**
     * Name of the standard function implementation which returns logic of correcting past offset
     */
    String MN_GET_PAST_OFFSET_LOGIC = "getPastOffsetLogic";

    /**
     * Name of the standard function implementation which registers the script property
     */
    String REGISTER_SCRIPT_PROPERTY = "registerScriptProperty";

    /**
     * Name of the standard function which is used to set the title color
     */
    String MN_ASSIGN_TITLE_COLOR = "assignTitleColor";

    /**
     * Name of the standard function which is used to create the color
     */
    String MN_CREATE_COLOR = "createColor";

    /**
     * Name of the standard function which is used to set the background color
     */
    String MN_ASSIGN_BACKGROUND_COLOR = "assignBackgroundColor";

    /**
     * Name of the standard function which is used to create the value label
     */
    String MN_ADD_VALUE_LABEL = "addValueLabel";

    /**
     * Name of the script's special function indicating the dependency on a given plot
     */
    String MN_DEPENDS_ON_PLOT = "dependsOnPlot";

    /**
     * Name of the script's special function indicating the dependency on a given fundamental value
     */
    String MN_DEPENDS_ON_ORDINAL = "dependsOnOrdinal";

    /**
     * Name of the method which runs the folding procedure
     */
    String MN_FOLD = "runFolding";

    /**
     * Name of the string testing method
     */
    String MN_TEST_STRING = "testString";

    /**
     * Name of the debug method
     */
    String MN_DEBUG = "debug";

    /**
     * Name of the method returning the ordinal of a string value
     */
    String MN_ORDINAL = "ordinal";

    /**
     * Name of the method which takes the constant input data
     */
    String MB_TAKE_CONST_INPUT_DATA = "takeConstInputData";

    /**
     * Name of the method which prepares the specified price to be used for calculation
     */
    String MN_PREPARE_PRICE = "preparePrice";

    /**
     * Name of the method of getting the core
     */
    String MN_GET_SCRIPT_CORE = "getScriptCoreApi";

    /**
     * Name of the method of getting the data access
     */
    String MN_GET_DATA_ACCESS = "getScriptDataAccessApi";
    /**
     * Name of the method which creates a plot from a series value.
     */
    String MN_CREATE_PLOT = "createPlot";

    @Override
    ThinkScriptGui takeGui();

    /**
     * Returns the current past offset logic
     */
    @NotNull
    PastOffsetLogic getPastOffsetLogic();

    /**
     * Integer and boolean overloads store values under the same ScriptProperty key type.
     */
    void registerScriptProperty(ScriptProperty property, int value);

    void registerScriptProperty(ScriptProperty property, boolean value);

    void assignTitleColor(@FunctionParameterName("color") CustomColor color);

    /**
     * Components arrive as doubles but are rendered as ints in the function description.
     */
    CustomColor createColor(
        @TypeForRenderer(int.class) @FunctionParameterName("red") double red,
        @TypeForRenderer(int.class) @FunctionParameterName("green") double green,
        @TypeForRenderer(int.class) @FunctionParameterName("blue") double blue
    );

    /**
     * Per-bar form: curBar and offset select the bar, and sdaa is the data access that bar belongs
     * to.
     */
    void assignBackgroundColor(int curBar, int offset, ScriptDataAccessApi sdaa,
        @FunctionParameterName("color") CustomColor color);

    /**
     * Form without a bar position.
     */
    void assignBackgroundColor(CustomColor color);

    /**
     * displayedValue is passed separately from level, so the shown number need not equal the
     * label's position.
     */
    void addValueLabel(int cur_bar, int offset, double level, double displayedValue, boolean above, CustomColor color);

    void dependsOnPlot(INamedDataHolder plot);

    /**
     * Int form of dependsOn; type is a FundamentalType ordinal.
     */
    void dependsOnOrdinal(int type);

    void dependsOn(FundamentalType type);

    double runFolding(int bar, int offset, IDataHolder from, IDataHolder to, IDataHolder accumulatorInitial,
        IDataHolder whileCondition, IDataHolder expression, MutableIntegerWithFlag indexVariable, MutableDouble accumulator)
        throws ThinkScriptArgumentException;

    double testString(String s);

    void debug(int curBar, int offset, double value);

    /**
     * Returns the ordinal of a string value of the named variable.
     */
    int ordinal(String varName, String value);

    ConstInputsData takeConstInputData();

    /**
     * Resolves the price holder to use; defaultPlot is used when plot is null.
     */
    INamedDataHolder preparePrice(INamedDataHolder plot, FundamentalType defaultPlot);

    IBasePlot createPlot(String plotName, IDataHolder seriesValue);
}
