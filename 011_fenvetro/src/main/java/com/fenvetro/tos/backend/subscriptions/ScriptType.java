/*
 * Lists the four kinds of script that a ScriptBody can carry.
 */
package com.fenvetro.tos.backend.subscriptions;

public enum ScriptType {
    ALERT, CUSTOM_COLUMN, PREDEFINED_SCRIPT, SCRIPT
}
