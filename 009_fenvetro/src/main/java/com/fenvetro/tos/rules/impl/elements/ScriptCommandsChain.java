/*
 * Runs its commands in list order against one shared context, so later commands see variables set
 * by earlier ones; an empty list does nothing.
 */
package com.fenvetro.tos.rules.impl.elements;

import com.fenvetro.tos.rules.VariablesContext;

import java.util.ArrayList;
import java.util.List;

public class ScriptCommandsChain implements CommandElement {

    private final List<CommandElement> commandsList = new ArrayList<>();

    @Override
    public void execute(VariablesContext context) {
        for (CommandElement cmd : commandsList) {
            cmd.execute(context);
        }
    }

    public List<CommandElement> getCommandsList() {
        // Returns the live internal list, which is the only way commands get into the chain.
        return commandsList;
    }
}
