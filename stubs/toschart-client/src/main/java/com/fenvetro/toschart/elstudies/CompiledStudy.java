// Stand-in for the chart engine (com.fenvetro.toschart): a compiled study.
package com.fenvetro.toschart.elstudies;

import com.fenvetro.tos.thinkscript.PredefinedScriptCollection;
import com.fenvetro.tos.thinkscript.ScriptDefinition;
import com.fenvetro.tos.thinkscript.script.ScriptCache;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.IndicatorLocation;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.model.Study;
import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.toschart.script.ScriptHelper;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptCalculateSettings;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;

import java.util.Collections;
import java.util.regex.Pattern;

public class CompiledStudy {
    private static final Pattern LOWER_DECLARATION = Pattern.compile("(?i)declare\\s+lower\\b");

    private final ScriptEssence essence;
    private final IndicatorLocation preferredIndicatorLocation;
    private final boolean invalidScript;
    private ThinkscriptIndicatorModel indicatorModel;

    private CompiledStudy(ScriptEssence essence, IndicatorLocation preferredIndicatorLocation, boolean invalidScript) {
        this.essence = essence;
        this.preferredIndicatorLocation = preferredIndicatorLocation;
        this.invalidScript = invalidScript;
        this.indicatorModel = new ThinkscriptIndicatorModel(essence.getName(),
            new ThinkscriptCalculateSettings(essence.getName(), Collections.emptyMap(), preferredIndicatorLocation, false),
            null, null);
    }

    /**
     * Compiles the script for the chart; a script that does not compile gives a study that says so.
     * A script declared lower goes below the price, any other on it.
     */
    public static CompiledStudy resolveStudy(ScriptEssence essence, ChartContext context) {
        boolean invalid;
        try {
            invalid = ScriptCache.generate(new ScriptDefinition(essence.getName(), essence.getBody()),
                ScriptHelper.getLanguageStrategy(essence), PredefinedScriptCollection.PREDEFINED_SCRIPT_COLLECTION).hasErrors();
        } catch (RuntimeException e) {
            invalid = true;
        }
        IndicatorLocation location = LOWER_DECLARATION.matcher(essence.getBody()).find()
            ? IndicatorLocation.LOWER : IndicatorLocation.BASE;
        return new CompiledStudy(essence, location, invalid);
    }

    public ScriptEssence getEssence() {
        return essence;
    }

    public boolean isInvalidScript() {
        return invalidScript;
    }

    public IndicatorLocation getPreferredIndicatorLocation() {
        return preferredIndicatorLocation;
    }

    public ThinkscriptIndicatorModel getIndicatorModel() {
        return indicatorModel;
    }

    public void assignIndicatorModel(ThinkscriptIndicatorModel indicatorModel) {
        this.indicatorModel = indicatorModel;
    }

    /**
     * The study as the chart holds it.
     */
    public Study toStudy() {
        return new Study(new ScriptCode(essence.getName(), essence));
    }
}
