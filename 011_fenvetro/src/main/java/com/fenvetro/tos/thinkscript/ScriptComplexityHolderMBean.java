package com.fenvetro.tos.thinkscript;

/**
 * JMX view of the complexity limit; a value set here is returned by the next getValue.
 */
public interface ScriptComplexityHolderMBean {

    /**
     * Sets the complexity limit of the instance.
     */
    void setValue(int value);

    int getValue();
}
