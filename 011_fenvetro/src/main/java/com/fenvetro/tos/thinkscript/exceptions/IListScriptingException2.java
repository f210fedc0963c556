/*
 * Extends the error list with merging in another list and selecting the errors tied to a given
 * token.
 */
package com.fenvetro.tos.thinkscript.exceptions;

import com.fenvetro.tos.thinkscript.script.javacc.Token;

public interface IListScriptingException2 extends IListScriptingException{
    void addAll(IListScriptingException errors) ;

    ListScriptingException filterByToken(Token token);
}
