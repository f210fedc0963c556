/*
 * A virtual token that remembers the study token it was inlined from, can be pointed at another
 * one, and is always hidden in error messages.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.script.javacc.Token;

public class InlinedVirtualToken extends VirtualToken {
    private Token studyToken;

    public InlinedVirtualToken(String name, Token studyToken) {
        super(name);
        this.studyToken = studyToken;
        isHiddenInErrorMessage = true;
    }

    public Token getStudyToken() {
        return studyToken;
    }

    public void setStudyToken(Token studyToken) {
        this.studyToken = studyToken;
    }
}
