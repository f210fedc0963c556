/*
 * Bundles what a script's class generator shares: the class writer, its constructor and
 * registerProperties methods, the language strategy, the inputs meta info and the field reference
 * used for function calls. It also hands out sequential ids and can add debug printing to
 * generated methods.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.ThinkScriptUtils;
import com.fenvetro.tos.thinkscript.asm.ASMClass;
import com.fenvetro.tos.thinkscript.asm.ASMFieldReferenceImpl;
import com.fenvetro.tos.thinkscript.asm.ASMInvokeStatic;
import com.fenvetro.tos.thinkscript.asm.ASMMethod;
import com.fenvetro.tos.thinkscript.asm.ASMPrimitive;
import com.fenvetro.tos.thinkscript.asm.ASMTypedThis;
import com.fenvetro.tos.thinkscript.data.InputsMetaInfo;

/**
 * Utility class for script generation.
 */
public class ScriptMethods {

    public final ASMClass cw;
    public final LanguageStrategy languageStrategy;
    public final InputsMetaInfo metaInfo;
    public final ASMMethod registerProperties;
    public final ASMFieldReferenceImpl functionCallDelegate;
    public final ASMMethod constructor;

    private int id;

    public ScriptMethods(ASMClass cw, ASMMethod constructor,
        LanguageStrategy languageStrategy, InputsMetaInfo metaInfo,
        ASMMethod registerProperties, ASMFieldReferenceImpl functionCallDelegate)
    {
        this.cw = cw;
        this.constructor = constructor;
        this.languageStrategy = languageStrategy;
        this.metaInfo = metaInfo;
        this.registerProperties = registerProperties;
        this.functionCallDelegate = functionCallDelegate;
    }

    /**
     * The flag is checked while code is generated, so the println call is only emitted into the
     * method if logging was on at that time.
     */
    public static void addDebug(String message, ASMMethod mv) {
        if (EchoContext.isLoggingAssembler) {
            new ASMInvokeStatic(ThinkScriptUtils.class, "println", ASMPrimitive.singleton(message), String.class)
                .put(mv);
        }
    }

    /**
     * Returns 0, then 1, 2, and so on, per instance, for naming generated members.
     */
    public int nextId() {
        return id++;
    }

    /**
     * A new typed reference to "this" with the generated class's base class as its type.
     */
    public ASMTypedThis getThis() {
        return new ASMTypedThis(cw.getBaseClass());
    }
}
