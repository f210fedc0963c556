/*
 * Turns string inputs that hold symbols into SYMBOL inputs. SymbolVariablesLookup first gathers
 * the names of symbol variables from the source. The transformer then copies each record and
 * replaces a plain STRING input whose name is in that set with a new SYMBOL input that keeps the
 * same key and tokens.
 */
package com.fenvetro.tos.thinkscript.script.transformers;

import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.exceptions.ListScriptingException;
import com.fenvetro.tos.thinkscript.script.ActionKey;
import com.fenvetro.tos.thinkscript.script.ActionRecord;
import com.fenvetro.tos.thinkscript.script.StringType;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

import java.util.Set;

/**
 * Transforms string inputs of symbol variables to {@link StringType#SYMBOL}.
 */
public class StringToSymbolInputTransformer extends ThinkScriptTransformer {

    private final Set<String> symbolVariables;

    public StringToSymbolInputTransformer(ListScriptingException errors, ListActionRecord source,
                                          Set<String> symbolVariables) {
        super(errors, source);
        this.symbolVariables = symbolVariables;
    }

    public static ListActionRecord transform(ListScriptingException errors, ListActionRecord source,
                                             LanguageStrategy languageStrategy) {
        // The lookup reads the same source before the rewrite pass starts, so the set is complete
        // before any input is checked.
        Set<String> symbolVariables = new SymbolVariablesLookup(languageStrategy, source).lookup();
        StringToSymbolInputTransformer processor = new StringToSymbolInputTransformer(errors, source, symbolVariables);
        return processor.process();
    }

    @Override
    public void onInputString(Token identifier, Token string, StringType stringType, ActionKey key) {
        // Names are matched by their lower-case image, and only plain STRING inputs change; inputs
        // of any other string type are copied as they are.
        if (symbolVariables.contains(identifier.getLowerCaseImage()) && stringType == StringType.STRING) {
            ActionRecord currentRecord = currentActionRecord();
            ActionRecord updatedRecord = ActionRecord.createStringInput(currentRecord.getKey(),
                currentRecord.getToken(), currentRecord.getToken2(),
                StringType.SYMBOL);
            // The replacement is added instead of the current record, so each input record is
            // either replaced here or copied, never both.
            doAdd(updatedRecord);
        } else {
            copy();
        }
    }
}
