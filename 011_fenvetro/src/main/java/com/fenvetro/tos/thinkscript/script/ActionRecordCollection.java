/*
 * Declares a single operation that accepts an ActionRecord for insertion.
 */
package com.fenvetro.tos.thinkscript.script;

public interface ActionRecordCollection {
    void insertActionRecord(ActionRecord record);
}
