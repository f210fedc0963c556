package com.fenvetro.tos.thinkscript.gui.editor.wizard.model;

/**
 * An operator the script editor's condition wizard can put between two values, such as a
 * comparison or a crossing. The program that opens the editor says which ones it accepts.
 */
public interface WizardOperator {
}
