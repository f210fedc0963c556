/*
 * Read-only view of a named, indexed list of scripting errors that can also serve as an
 * ErrorHolder.
 */
package com.fenvetro.tos.thinkscript.exceptions;

import com.fenvetro.tos.thinkscript.script.ErrorHolder;

import java.util.List;

public interface IListScriptingException extends ErrorHolder {
    ScriptingException get(int i);

    List<ScriptingException> values();

    int size();

    String getName();
}
