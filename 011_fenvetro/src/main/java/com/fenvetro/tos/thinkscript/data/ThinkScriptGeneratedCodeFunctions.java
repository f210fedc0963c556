/*
 * Methods a generated script class supplies: its setup steps, per-bar and visible-bar calculation,
 * the range-dependence reason, the script name and the past-data requirement. Each method's name
 * is also held as an MN_ string constant. Two class arrays list parameter types in a fixed order.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.calculation.ThinkScriptCalculator;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptGui;

public interface ThinkScriptGeneratedCodeFunctions {
    /**
     * Every MN_ constant here spells the exact name of a method declared below, so renaming a
     * method means changing its constant too.
     */
    String MN_INIT_STRINGS = "initStrings";

    Class<?>[] ABSTRACT_THINK_SCRIPT_PARAMETERS = {ThinkScriptCalculator.class, ThinkScriptGui.class, GenerationResult.class};
    /**
     * Unlike the list above, this one starts with ScriptCoreApi instead of ThinkScriptCalculator
     * and adds ThinkScriptInternalScriptAPI last.
     */
    Class<?>[] PARAMETERS = {ScriptCoreApi.class, ThinkScriptGui.class, GenerationResult.class, ThinkScriptInternalScriptAPI.class};

    String MN_PREPARE_PRICE_INPUTS = "preparePriceInputs";
    String MN_INIT_OBJECTS = "initObjects";
    String MN_INIT_INDEXERS = "initIndexers";
    String MN_INIT_FUNCTIONS_SECTION = "initFunctions";
    String MN_RESOLVE_ENUM_ORDINALS = "resolveEnumOrdinals";
    String MN_LIST_SUBSCRIPTION = "listSubscription";
    String MN_INIT_PROPERTIES = "initScriptProperties";
    String MN_MARK_CONSTANT_PLOTS = "markConstantPlots";
    String MN_CREATE_PLOTS = "createPlots";
    String MN_INIT_CONSTANTS = "initConstants";
    String MN_INIT_CORE_API_CONSTANTS = "initCoreApiConstants";
    String MN_INIT_HAS_CALL = "initHasCall";

    String MN_CALCULATE_BAR2 = "calculateBar2";
    String MN_CALCULATE_VISIBLE_BAR_2 = "calculateVisibleBar2";
    String MN_GET_RANGE_DEPENDENT_REASON = "getRangeDependentReason";
    String MN_TAKE_NAME = "takeScriptName";
    String MN_CALC_PAST_REQUIREMENT = "calcPastRequirement";


    void initStrings();

    void preparePriceInputs();

    void initObjects();

    void initIndexers();

    /**
     * The only setup step allowed to throw ThinkScriptArgumentException.
     */
    void initFunctions() throws ThinkScriptArgumentException;

    void resolveEnumOrdinals();

    void listSubscription();

    void initScriptProperties();

    void markConstantPlots();

    void createPlots();

    void initConstants();

    void initCoreApiConstants();

    void initHasCall();

    /**
     * Both calculate methods take a bar index plus a separate array index, and both may throw.
     */
    void calculateBar2(int index, int arrayIndex) throws ThinkScriptArgumentException;

    void calculateVisibleBar2(int index, int arrayIndex) throws ThinkScriptArgumentException;

    String getRangeDependentReason();

    String takeScriptName();

    void calcPastRequirement();
}
