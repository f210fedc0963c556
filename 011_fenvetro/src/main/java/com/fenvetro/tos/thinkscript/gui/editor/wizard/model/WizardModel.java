package com.fenvetro.tos.thinkscript.gui.editor.wizard.model;

/**
 * What the script editor's condition wizard learns from a compiled script.
 */
public final class WizardModel {
    private final boolean booleanExpression;

    /**
     * booleanExpression tells whether the script's value is a condition (true or false) rather
     * than a number.
     */
    public WizardModel(boolean booleanExpression) {
        this.booleanExpression = booleanExpression;
    }

    /**
     * Whether the script's value is a condition (true or false) rather than a number.
     */
    public boolean isBooleanExpression() {
        return booleanExpression;
    }
}
