/*
 * Keeps one process-wide script complexity limit as a singleton. It reads the limit from the
 * system property ScriptCalculator.script_complexity_limit, defaulting to 3000, and registers
 * itself as an MBean so the value can be read and changed at runtime.
 */
package com.fenvetro.tos.thinkscript;

import com.fenvetro.logging.Logging;
import com.fenvetro.util.JmxUtil;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds the script complexity limit; the value is read from a system property and can be changed through JMX.
 */
public class ScriptComplexityHolder implements ScriptComplexityHolderMBean {

    /**
     * Declared before INSTANCE so it is already set when the constructor's setValue logs.
     */
    private static final Logging log = Logging.getLogging(ScriptComplexityHolder.class);

    /**
     * Atomic, so a value set through JMX is visible to every reader thread.
     */
    private final AtomicInteger value = new AtomicInteger();
    private static final int ACTIONLIST_MAXIMUM = 3000;
    private static final ScriptComplexityHolder INSTANCE = new ScriptComplexityHolder();

    private ScriptComplexityHolder() {
        setValue(Integer.getInteger("ScriptCalculator.script_complexity_limit", ACTIONLIST_MAXIMUM));
        JmxUtil.registerMBean(this);
    }

    public static ScriptComplexityHolder getInstance() {
        return INSTANCE;
    }

    @Override
    public void setValue(int value) {
        this.value.set(value);
        log.debug("value=" + value);
    }

    @Override
    public int getValue() {
        return value.get();
    }
}
