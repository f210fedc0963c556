/*
 * Labels for one two-way branch in generated code, and flags that record whether the false section
 * and the code after the branch have been started.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.asm.ASMClass;
import com.fenvetro.tos.thinkscript.asm.ASMLabelImpl;

import org.objectweb.asm.Label;

class SimpleBranching {
    Label afterBranch;
    Label falseSection;

    public boolean falseSectionStarted;
    public boolean afterStarted;

    SimpleBranching(ASMClass cw) {
        falseSection = new ASMLabelImpl(cw, "false d");
        afterBranch = new ASMLabelImpl(cw, "after d");
    }
}
