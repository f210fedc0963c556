/*
 * Bundles the bytecode builder of one generated inner class with its calculation method and the
 * script tokens it was compiled from. createInner starts the class and a method that takes two
 * ints and returns double. Callers then write the method body and add tokens. finish must come
 * last: it adds a toString method returning the rebuilt source text, closes the calc method with a
 * default double return if the body has none, and ends the class to produce its bytes.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.asm.ASMClass;
import com.fenvetro.tos.thinkscript.asm.ASMClassImpl;
import com.fenvetro.tos.thinkscript.asm.ASMFieldReference;
import com.fenvetro.tos.thinkscript.asm.ASMHelper;
import com.fenvetro.tos.thinkscript.asm.ASMMethod;
import com.fenvetro.tos.thinkscript.asm.ASMPrimitive;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Class that represents inner class and holder for list of tokens needed for it execution
 */
public class InnerClassRecord {
    private static final String MN_TO_STRING = "toString";

    private final ASMClass cw;
    private final ASMMethod mv;
    private final String innerClass;
    public final ASMFieldReference field;
    /**
     * Kept sorted by Context.TOKEN_COMPARATOR, so getSourceCode walks tokens in that order and
     * tokens that compare equal collapse into one.
     */
    private final Set<Token> tokens = new TreeSet<>(Context.TOKEN_COMPARATOR);

    InnerClassRecord(ASMClass cw, ASMMethod mv, String innerClass, ASMFieldReference field) {
        this.cw = cw;
        this.mv = mv;
        this.innerClass = innerClass;
        this.field = field;
    }

    public ASMClass getASMClass() {
        return cw;
    }

    public ASMMethod getMethodVisitor() {
        return this.mv;
    }

    public String getInnerClass() {
        return innerClass;
    }

    private void addToString(String value) {
        ASMMethod toString = ASMHelper.startMethod(cw, MN_TO_STRING, String.class);
        new ASMPrimitive(value).put(toString);
        toString.returnObject();
    }

    /**
     * Ensures the calc method ends in a return even when the caller-written body emitted none.
     */
    private byte[] finishInner() {
        if (!getMethodVisitor().isHasReturn())
            getMethodVisitor().returnDouble();
        cw.visitEnd();
        return cw.toByteArray();
    }

    void addTokens(List<Token> new_tokens) {
        tokens.addAll(new_tokens);
    }

    /**
     * Joins runs of tokens with consecutive global indices into text spans separated by " ... ".
     * An empty token set gives an empty string.
     */
    public String getSourceCode(LinesHelper helper, InnerScriptSourceCodeHelper globalScriptTokenPosition) {
        List<IndexedTokenHolder> list = new ArrayList<>();
        for (Token t: tokens)
            list.add(new IndexedTokenHolder(t, globalScriptTokenPosition.get(t)));
        StringBuilder t = new StringBuilder();
        for (int index = 0; index < list.size(); index++) {
            int fromIndex = index;
            // Example: indices 3, 4, 5 and 9 give one span for tokens 3 to 5 and another for token
            // 9, joined as "<text 3-5> ... <text 9>".
            while (index < list.size() - 1 && list.get(index).getIndex() != null
                    && list.get(index + 1).getIndex() != null &&
                    list.get(index).getIndex() + 1 == list.get(index + 1).getIndex())
                index++;
            // A null index before the last token marks a token the helper does not know, and the
            // whole result becomes "no source".
            if (index < list.size() - 1 && (
                    list.get(index).getIndex() == null || list.get(index + 1).getIndex() == null)) {
                return "no source";
            }
            if (t.length() > 0)
                 t.append(" ... ");
            // Each span runs from the start of its first token to the end of its last, so it
            // includes any original text lying between them.
            t.append(helper.getOriginalText(helper.getBeginIndex(list.get(fromIndex).getToken()), helper.getEndIndex(list.get(index).getToken())));
        }
        return t.toString();
    }

    /**
     * The source text is built and toString added before finishInner ends the class.
     */
    byte[] finish(LinesHelper helper, InnerScriptSourceCodeHelper tokenPositionMap) {
        String t = getSourceCode(helper, tokenPositionMap);
        addToString(t);
        return finishInner();
    }

    public static InnerClassRecord createInner(String outerClass, String innerClass, ASMFieldReference reference, String calcMethodName, Class <?>[] innerParameters) {
        ASMClass cw = ASMClassImpl.createInnerClass(outerClass, innerClass, reference.getType(), reference.getName(), innerParameters);
        // The signature is fixed at double(int, int), and visitCode opens the body for callers to
        // write.
        ASMMethod calcValue = ASMHelper.startMethod(cw, calcMethodName, double.class, int.class, int.class);
        calcValue.visitCode();
        return new InnerClassRecord(cw, calcValue, innerClass, reference);
    }

    public void setTokens(Token... tokens) {
        this.mv.setTokens(tokens);
    }

    private static class IndexedTokenHolder {
        private final Token token;
        private final Integer index;

        IndexedTokenHolder(Token token, Integer index) {
            this.token = token;
            this.index = index;
        }

        public Token getToken() {
            return token;
        }

        public Integer getIndex() {
            return index;
        }
    }

}
