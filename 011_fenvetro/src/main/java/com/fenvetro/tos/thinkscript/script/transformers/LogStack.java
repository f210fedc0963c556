/*
 * Stack that keeps a prefix and a logger, but its push and pop only delegate to Stack, so it
 * behaves exactly like a plain Stack.
 */
package com.fenvetro.tos.thinkscript.script.transformers;

import com.fenvetro.logging.Logging;

import java.util.Stack;

public class LogStack<E> extends Stack<E> {
    private static final Logging log = Logging.getLogging(LogStack.class);
    private static final long serialVersionUID = 6391079351043636460L;
    private static final boolean EXTRA_LOG = false;
    private final String prefix;

    public LogStack(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public synchronized E pop() {
        return super.pop();
    }

    @Override
    public E push(E arg) {
        return super.push(arg);
    }
}
