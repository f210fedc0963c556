/*
 * A singleton collection of predefined study names that resolves a name through getRealName, then
 * compiles it with ServerCompiledStudyHelper.
 */
package com.fenvetro.tos.thinkscript.runtime;

import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.script.ScriptCollectionImpl;
import com.fenvetro.tos.thinkscript.studies.ScriptUtils;

import java.util.Collection;

/**
 * Holds the predefined studies, compiled with the server language strategy.
 */
public class ServerStudyHolder extends ScriptCollectionImpl {
    private static final ServerStudyHolder INSTANCE;

    static {
        // Built once, when the class loads, from the list of predefined studies.
        INSTANCE  = new ServerStudyHolder(ScriptUtils.listPreDefinedStudies());
    }

    protected ServerStudyHolder(Collection<String> studies) {
        super(studies);
    }

    protected GenerationResult resolveExistingStudy(String name) {
        return ServerCompiledStudyHelper.getPreDefinedStudyClass(name);
    }

    public GenerationResult getClass(String anyCaseName) {
        String name = getRealName(anyCaseName);
        // An unknown name returns null here rather than throwing.
        if (name == null) {
            return null;
        }

        return resolveExistingStudy(name);
    }


    public static ServerStudyHolder getInstance() {
        return INSTANCE;
    }
}
