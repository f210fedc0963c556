/*
 * Runs two passes over a ListActionRecord. transform first walks the source and, for records
 * rooted in a predefined constant declaration, remembers a quoted variable-access token or the
 * constant name of a const reference under that declaration's key. If any were found, the replay
 * writes each such declaration with the remembered token as its value and drops every other record
 * rooted in it. Records with other roots are added unchanged.
 */
package com.fenvetro.tos.thinkscript.script.transformers;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.IdentifierUtils;
import com.fenvetro.tos.thinkscript.constants.ConstantRecord;
import com.fenvetro.tos.thinkscript.script.ActionKey;
import com.fenvetro.tos.thinkscript.script.ActionRecord;
import com.fenvetro.tos.thinkscript.script.Context;
import com.fenvetro.tos.thinkscript.script.ExpressionStateKey;
import com.fenvetro.tos.thinkscript.script.IContextImpl;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

import java.util.HashMap;
import java.util.Map;

/**
 * Replaces predefined const declarations whose value is a quoted identifier
 * or a constant reference with that plain token, dropping the records
 * that computed the value.
 */
public class PlainStrings extends ThinkScriptTransformer {
    /**
     * Maps a declaration key to the token that becomes its value. If one declaration yields
     * several candidate tokens, the last one reported wins.
     */
    private final Map<ActionKey, Token> plainConst;
    private static final Logging log = Logging.getLogging(PlainStrings.class);

    private PlainStrings(ListActionRecord code, Map<ActionKey, Token> plainConst) {
        super(code);
        this.plainConst = plainConst;
    }

    public static ListActionRecord transform(ListActionRecord source) {
        Map<ActionKey, Token> plainConst = new HashMap<ActionKey, Token>();
        Context.processRecords(new IContextImpl() {
            @Override
            public void onVariableAccess(Token variableToken, ActionKey key) {
                if (key.getRoot().getType() == ActionKey.Type.PREDEFINED_CONSTANT_DECLARATION &&
                        IdentifierUtils.isQuoted(variableToken.image)) {
                    // Only quoted identifiers qualify; an unquoted variable access leaves the
                    // declaration computed as before.
                    plainConst.put(key.getRoot(), variableToken);
                }
            }

            @Override
            public void onConstReference(Token clzz, Token dot, Token aConst, ActionKey key) {
                if (key.getRoot().getType() == ActionKey.Type.PREDEFINED_CONSTANT_DECLARATION) {
                    plainConst.put(key.getRoot(), aConst);
                }
            }
        }, source);
        if (plainConst.isEmpty())
            return source;
        PlainStrings optimizer = new PlainStrings(source, plainConst);
        ListActionRecord result = optimizer.process();
        // This is checked only when assertions are enabled. Replacing at least one declaration
        // drops its computing records, so the output must be shorter.
        assert result.size() < source.size();
        return result;
    }

    @Override
    public void onPredefinedConstDeclaration(Token varName, ConstantRecord record, ActionKey key, Token constValue,
                                             ExpressionStateKey stateKey) {
        Token plainConstValue = plainConst.get(key);
        // Declarations with no entry get the base class handling. The others get a newly built
        // record carrying the plain token with the same record, key, name and state key.
        if (plainConstValue == null)
            super.onPredefinedConstDeclaration(varName, record, key, constValue, stateKey);
        else
            insertActionRecord(ActionRecord.createPredefinedConstDeclaration(record, key, varName, plainConstValue,
                    stateKey));
    }

    @Override
    protected void copy() {
        ActionRecord record = currentActionRecord();
        final ActionKey key = record.getKey();
        // The lookup is by root, so every record nested anywhere under a replaced declaration
        // matches, not only its direct children.
        if (plainConst.containsKey(key.getRoot())) {
            // records of a replaced declaration are dropped from the code
            return;
        }
        doAdd(record);
    }
}
