/*
 * Keeps, for each field token, the list of dependencies registered against it; lists are created
 * on first access and grown by addEntry.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Field method usage model. Collects the dependencies registered for each field token.
 */
public class FieldMethodUsageModel {
    private static final Logging log = Logging.getLogging(FieldMethodUsageModel.class);

    static {
        // Debug output is off, so addEntry skips building the log message.
        log.configureDebugEnabled(false);
    }

    private final TokenMap<List<Dependency>> map = new TokenMap<>();

    /**
     * Never returns null. An unseen field gets a new empty list stored in the map, and the caller
     * receives that live list, so adding to it changes the model.
     */
    @NotNull
    public List<Dependency> getList(Token field) {
        List<Dependency> list = map.get(field);
        if (list == null) {
            list = new ArrayList<>();
            map.put(field, list);
        }
        return list;
    }

    public void addEntry(Token field, Dependency dependency) {
        if (log.debugEnabled()) {
            log.debug("add " + field + ": " + dependency);
        }
        List<Dependency> list = getList(field);
        list.add(dependency);
    }
}
