/*
 * Base language strategy for concrete ThinkScript implementations. It supplies the function
 * provider given at construction, a constant provider backed by one class-wide constant holder,
 * declare-statement handling, and the wizard and secondary-aggregation rules. Base constants are
 * loaded into the holder when the class initialises, and registerSounds later adds sound constants
 * to the same holder. Subclasses supply the GUI and the text result for a script.
 */
package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.chartdata.ThinkScriptEnum;
import com.fenvetro.tos.chartdata.ThinkScriptEnumHelper;
import com.fenvetro.tos.thinkscript.constants.ConstantRecord;
import com.fenvetro.tos.thinkscript.functions.BaseFunctions;
import com.fenvetro.tos.thinkscript.functions.ConstantRecordHolder;
import com.fenvetro.tos.thinkscript.functions.DeclareProperties;
import com.fenvetro.tos.thinkscript.functions.DeclarePropertiesImpl;
import com.fenvetro.tos.thinkscript.functions.DefaultSoundStub;
import com.fenvetro.tos.thinkscript.functions.IConstantProvider;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptGui;
import com.fenvetro.tos.thinkscript.script.ErrorHolder;
import com.fenvetro.tos.thinkscript.script.IFunctionProvider;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.tos.thinkscript.studies.StudiesGroups;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Language-level strategy for particular implementations.
 */
public abstract class TSLanguageStrategy extends LanguageStrategyImpl {

    /**
     * Static holder shared by every strategy instance, so constants registered here are visible
     * through every provider returned by getConstantProvider.
     */
    private static final ConstantRecordHolder CONSTANTS = new ConstantRecordHolder();

    private final IFunctionProvider functionProvider;
    /**
     * Fixed at false for every instance, so checkRangeIndependence() always returns false.
     */
    private final boolean checkRangeIndependence = false;
    private final boolean allowSecondaryAggregation;

    static {
        // Runs once when the class initialises, so base constants are present before any strategy
        // is built or registerSounds is called.
        BaseFunctions.baseConstants(CONSTANTS);
    }

    public boolean checkRangeIndependence() {
        return checkRangeIndependence;
    }

    public static void registerSounds() {
        // Adds the NoSound constant and then the DefaultSoundStub values to the same shared holder
        // as the base constants.
        BaseFunctions.registerConstants(TSLanguageStrategy.createNoSoundConstant(), CONSTANTS);
        BaseFunctions.registerConstants(DefaultSoundStub.values(), CONSTANTS);
    }

    public static ThinkScriptEnum<?>[] createNoSoundConstant() {
        return (new ThinkScriptEnum<?>[]{createSoundConstant("NoSound")});
    }

    /**
     * Builds a sound constant whose name is "Sound." plus the given id, e.g. "NoSound" becomes
     * "Sound.NoSound".
     */
    public static ThinkScriptEnum<String> createSoundConstant(final String sound) {
        return new ThinkScriptEnum<String>() {
            @Override
            public String getId() {
                return sound;
            }

            @Override
            public String getConstantName() {
                return "Sound." + getId();
            }

            @Override
            public List<String> getConstantNames() {
                return ThinkScriptEnumHelper.getConstantNames(this);
            }
        };
    }

    protected TSLanguageStrategy(IFunctionProvider functionProvider, boolean allowSecondaryAggregation) {
        this.functionProvider = functionProvider;
        this.allowSecondaryAggregation = allowSecondaryAggregation;
    }

    @Override
    public ThinkScriptInstanceFactory getFactory() {
        return ThinkScriptStudy.FACTORY;
    }

    @Override
    public IFunctionProvider getFunctionProvider() {
        return functionProvider;
    }

    @Override
    public IConstantProvider getConstantProvider() {
        // A new provider object is created on each call, but both of its methods delegate to the
        // static holder, so all providers see the same constants.
        return new IConstantProvider() {
            public ConstantRecord getConstant(ErrorHolder errorHolder, String constRef, Token token) {
                return CONSTANTS.processConstant(constRef, errorHolder, token);
            }

            @Override
            public Map<String, ConstantRecord> getConstantsByFamily(String family) {
                return CONSTANTS.getConstantsByFamily(family);
            }
        };
    }

    @Override
    public DeclareProperties getDeclareProperties() {
        // Runs the base declare handling for its side effects, then reports success for every
        // declare value.
        return new DeclarePropertiesImpl() {
            @Override
            public boolean onDeclare(ErrorHolder errorHolder, Token value) {
                super.onDeclare(errorHolder, value);
                return true;
            }
        };
    }

    @Override
    public boolean allowStudyInWizard(String studyName) {
        // All except complex
        return !StudiesGroups.COMPLEX_STUDIES.contains(studyName);
    }

    @Override
    public boolean isSecondaryAggregationAllowed() {
        // Delegates to the getter so both methods report the flag given to the constructor.
        return isAllowSecondaryAggregation();
    }

    public boolean isAllowSecondaryAggregation() {
        return allowSecondaryAggregation;
    }

    public abstract ThinkScriptGui createThinkScriptGui();

    /**
     * May return null, as the annotation declares, so callers must handle a missing text result.
     */
    @Nullable
    public abstract TSResult getTextResult(ThinkScriptGui tsGui, ScriptPublicApi script);
}
