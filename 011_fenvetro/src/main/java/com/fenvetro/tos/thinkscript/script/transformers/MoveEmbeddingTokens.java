/*
 * Transformer pass that replaces each embedded script with a single define-script record carrying
 * the embedded text. beforeEmbedding turns copying off and stores the start token plus the name
 * and keyword under the embedding's key. Records that arrive while the flag is set are dropped
 * instead of copied. afterEmbedding turns copying back on, cuts the original source text between
 * the start and end tokens, and inserts the new record. transform runs the pass with errors
 * discarded.
 */
package com.fenvetro.tos.thinkscript.script.transformers;

import com.fenvetro.tos.thinkscript.exceptions.IListScriptingException2;
import com.fenvetro.tos.thinkscript.exceptions.ListScriptingException;
import com.fenvetro.tos.thinkscript.script.ActionKey;
import com.fenvetro.tos.thinkscript.script.ActionRecord;
import com.fenvetro.tos.thinkscript.script.LinesHelper;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.tos.thinkscript.script.util.HashMapWithValidation;

import java.util.Map;

public class MoveEmbeddingTokens extends ThinkScriptTransformer {
    /**
     * While true, copy skips the current record, so the body of the embedding leaves no records of
     * its own.
     */
    private boolean isInEmbedding;
    private Token from;
    private final LinesHelper helper;
    /**
     * Keyed by the key passed to beforeEmbedding; afterEmbedding reads the maps with the parent of
     * its own key, so the two keys must be related that way or the lookups return null.
     */
    private final Map<ActionKey, Token> nameByKey = new HashMapWithValidation<>(ActionRecord.ELEMENT_CONSTRAINT);
    private final Map<ActionKey, Token> keywordByKey = new HashMapWithValidation<>(ActionRecord.ELEMENT_CONSTRAINT);

    protected MoveEmbeddingTokens(IListScriptingException2 errors, ListActionRecord source, String originalText) {
        super(errors, source);
        helper = new LinesHelper(originalText);
    }

    @Override
    protected void copy() {
        if (!isInEmbedding) {
            super.copy();
        }
    }

    @Override
    public void beforeEmbedding(ActionKey key, Token embedding_name, Token from, Token keyword) {
        isInEmbedding = true;
        this.from = from;
        nameByKey.put(key, embedding_name);
        keywordByKey.put(key, keyword);
    }

    @Override
    public void afterEmbedding(ActionKey key, Token to) {
        isInEmbedding = false;
        // The text is taken from the original source, so the define record holds the script
        // exactly as written between the two tokens.
        String embeddedScript = helper.getSubText(from, to);
        Token embedding_name = nameByKey.get(key.getParent());
        Token keyword = keywordByKey.get(key.getParent());
        onDefineScript(from, to, embedding_name, embeddedScript, keyword);
    }

    protected void onDefineScript(Token from, Token to, Token embedding_name, String embeddedScript, Token keyword) {
        insertActionRecord(ActionRecord.createDefineScript(keyword, embedding_name, from, to, embeddedScript));
    }

    public static ListActionRecord transform(ListActionRecord list, String originalText) {
        MoveEmbeddingTokens processor = new MoveEmbeddingTokens(ListScriptingException.VOID, list, originalText);
        return processor.process();
    }

}
