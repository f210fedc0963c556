/*
 * Carries a command of any type together with the object that issued it; neither has a setter.
 */
package com.fenvetro.tos.ui.user.util.composite;

public class CommandEvent<T> {

    private Object source;
    private final T command;

    public CommandEvent(Object source, T command) {
        this.source = source;
        this.command = command;
    }

    public Object getSource() {
        return source;
    }

    public T getCommand() {
        return command;
    }
}
