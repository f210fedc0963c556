/*
 * Rewrites a parsed action-record list so that calls naming an embedded script become
 * script-reference records, while calls to built-in functions fall through to the substitution
 * superclass. Every parser callback re-runs isReference on the call's name token.
 * beforeFunctionCall pushes a ReferencingState for every call and afterFunctionIndexer pops it, so
 * the parameter and indexer callbacks of a call, including calls nested inside its arguments, work
 * on the state at the top of the stack. Positional arguments of a reference get names from the
 * referenced script's parameter list, and a reference with bad arguments is replaced by one NULL
 * number record.
 */
package com.fenvetro.tos.thinkscript.script.transformers;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.exceptions.InvalidParameterValueException;
import com.fenvetro.tos.thinkscript.exceptions.ListScriptingException;
import com.fenvetro.tos.thinkscript.exceptions.NoSuchStudyException;
import com.fenvetro.tos.thinkscript.exceptions.ParamAlreadyDefinedException;
import com.fenvetro.tos.thinkscript.exceptions.UselessCallException;
import com.fenvetro.tos.thinkscript.functions.Declare;
import com.fenvetro.tos.thinkscript.functions.FunctionImpl;
import com.fenvetro.tos.thinkscript.script.ActionKey;
import com.fenvetro.tos.thinkscript.script.ActionKeyImpl;
import com.fenvetro.tos.thinkscript.script.ActionRecord;
import com.fenvetro.tos.thinkscript.script.IContext;
import com.fenvetro.tos.thinkscript.script.ScriptCollection;
import com.fenvetro.tos.thinkscript.script.VirtualToken;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.tos.thinkscript.studies.StudiesGroups;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.Stack;
import java.util.TreeSet;

import org.jetbrains.annotations.Nullable;

/**
 * Adds code for reference to a embedded script before a reference call.
 */
public class ReplaceFunctionsWithReferencing extends ThinkScriptTransformerWithSubstitution {

    /**
     * Format text for the error raised when a positional argument has no matching parameter; %s
     * receives the zero-based argument offset.
     */
    private static final String INVALID_PARAMETER_POSITION = LocalizerHook.getString_u(
        "toschart.thinkscript.script.transformers.ReplaceFunctionsWithReferencing.InvalidParameterPosition",
        "Invalid parameter at position %s");
    private final LanguageStrategy languageStrategy;
    private final ScriptCollection scriptCollection;
    /**
     * One entry per call whose beforeFunctionCall has run but whose afterFunctionIndexer has not
     * yet run; nested calls stack on top of their enclosing call.
     */
    private final Stack<ReferencingState> referencingState = new Stack<>();

    /** set of names that always inplace (like marks) */
    public static final Set<String> REFERENCE_EXCLUDE_SET;
    static {
        // The set uses case-insensitive ordering, so the contains check in isReference ignores
        // letter case when matching hidden-group studies and marking study names.
        SortedSet<String> excludeSet = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        excludeSet.addAll(StudiesGroups.HIDDEN_GROUP.getStudies());
        excludeSet.addAll(StudiesGroups.MARKING_STUDY_NAMES);
        REFERENCE_EXCLUDE_SET = Collections.unmodifiableSortedSet(excludeSet);
    }

    /**
     * Delegates to the shared parameter-names cache used by every ReferencingState to look up
     * script parameter lists.
     */
    public static void setMaxSize(int size) {
        ParameterNamesCache.PARAMETER_NAMES_CACHE.setMaxSize(size);
    }

    /**
     * Private constructor; instances are created only through transform.
     */
    private ReplaceFunctionsWithReferencing(LanguageStrategy languageStrategy, ScriptCollection scriptCollection, ListScriptingException errors, ListActionRecord source) {
        super(errors, source);
        this.languageStrategy = languageStrategy;
        this.scriptCollection = scriptCollection;
    }

    /**
     * Per-call bookkeeping for a reference: where its records start in target, which parameter
     * names were used, and the position of the next argument.
     */
    private class ReferencingState {
        private final int startIndex;
        private boolean hasWrongParameters;
        private final Set<String> definedParameters = new HashSet<>();
        public boolean expectingNamelessParameter = true;
        public int parameterOffset;
        private final List<String> parameterNames;
        private final boolean withReferencingKeyword;

        private ReferencingState(Token scriptName, boolean withReferencingKeyword) {
            // insertIndex at push time marks where this call's records begin, so deleteIfNeeded
            // can cut target back to exactly this point.
            this.startIndex = insertIndex;
            this.withReferencingKeyword = withReferencingKeyword;
            // The source text is null for names with no embedded script, so the cache is queried
            // with null in that case.
            EmbeddedStudyText text = getSourceCode(scriptName, scriptCollection);
            this.parameterNames = ParameterNamesCache.getParameterNames(text == null? null : text.getScriptBody());
        }

        private void defineParameter(Token parameterName) {
            // Names are lowercased, so passing "Length" and "length" to the same call counts as a
            // duplicate; the error marks the call for deletion, and adding an existing name again
            // leaves the set unchanged.
            String name = parameterName.image.toLowerCase();
            if (definedParameters.contains(name)) {
                putError(new ParamAlreadyDefinedException(name), parameterName);
                hasWrongParameters = true;
            }
            definedParameters.add(name);
        }

        @Nullable
        private Token resolveNamedParameter(Token functionNameToken) {
            // An argument offset at or past the script's parameter count has no name: with two
            // parameters, a third positional argument has offset 2, 2 <= 2 holds, and the error
            // reads position 2.
            if (parameterNames.size() <= parameterOffset) {
                putError(new InvalidParameterValueException(String.format(INVALID_PARAMETER_POSITION, parameterOffset)), functionNameToken);
                hasWrongParameters = true;
                return null;
            } else {
                // Positional arguments become a synthetic token carrying the parameter name at the
                // same position.
                return new VirtualToken(parameterNames.get(parameterOffset));
            }
        }

        /**
         * On any argument error, removes every record from startIndex to the end of target,
         * including nested-call records and the indexer record just added, and leaves one
         * NULL-typed number 0 in place of the whole reference.
         */
        private void deleteIfNeeded() {
            if (hasWrongParameters) {
                while (target.size() > startIndex) {
                    target.remove(startIndex);
                }
                // The insertion point is reset before the NULL placeholder is written, because the
                // records it pointed past have just been removed.
                resetInsertingIndex();
                insertActionRecord(ActionRecord.createNumber(0, ActionKeyImpl.create(ActionKey.Type.NULL)));
            }
        }
    }

    @Override
    public void beforeFunctionCall(Token onObject, Token dot, Token functionNameToken, Token referencingKeyword, Token leftBracket, ActionKey key, boolean functionStatement) {
        // A non-null keyword token means the call was written with an explicit referencing
        // keyword, which makes isReference skip the built-in function lookup.
        boolean withReferencingKeyword = referencingKeyword != null;
        // The state is pushed for every call, reference or not, so the single pop in
        // afterFunctionIndexer stays balanced.
        referencingState.push(new ReferencingState(functionNameToken, withReferencingKeyword));
        if (isReference(functionNameToken, withReferencingKeyword, languageStrategy, scriptCollection, this)) {
            // A reference used as a standalone statement still gets its reference records; the
            // error only flags it.
            if (functionStatement) {
                putError(new UselessCallException(), functionNameToken);
            }
            insertActionRecord(ActionRecord.byToken(IContext.Action.BEFORE_SCRIPT_REFERENCE, key, functionNameToken));
        } else {
            // An explicit keyword on a name that does not resolve to a referenceable script is an
            // error, and the call is then handled as an ordinary function.
            if (withReferencingKeyword) {
                putError(new NoSuchStudyException(functionNameToken.image));
            }
            addRequiredDeclarations(functionNameToken);
            super.beforeFunctionCall(onObject, dot, functionNameToken, referencingKeyword, leftBracket, key, functionStatement);
        }
    }

    /**
     * Prepends one DECLARE record at index 0 of target for each declaration the built-in function
     * needs; names with no function record add nothing.
     */
    private void addRequiredDeclarations(Token functionNameToken) {
        FunctionImpl func = languageStrategy.getFunctionProvider().getFunctionRecordIfExists(functionNameToken);
        if (func == null) {
            return;
        }
        Set<Declare> need = func.getNeededDeclares();
        for (Declare decl : need) {
            target.add(0, ActionRecord.byTokensAndObject(
                IContext.Action.DECLARE,
                ActionKeyImpl.create(ActionKey.Type.DECLARE),
                new VirtualToken("ooops_it_should_be_declare"), new VirtualToken(decl.getName()), true));
            // Each record added at index 0 shifts existing records right by one, so insertIndex
            // moves with them to keep later insertions at the same logical position.
            insertIndex++;
        }
    }

    @Override
    public void beforeFunctionParameter(Token functionNameToken, int index, Token comma, Token parameterName, Token secondElement, Token assign, ActionKey key, boolean hasDefaultValue) {
        // Parameters must arrive between beforeFunctionCall and afterFunctionIndexer of the same
        // call; an empty stack here is treated as a broken callback order.
        if (referencingState.isEmpty()) {
            throw new RuntimeException("no referencing state while " + functionNameToken + "/" + parameterName);
        }

        ReferencingState s = referencingState.peek();
        if (isReference(functionNameToken, s.withReferencingKeyword, languageStrategy, scriptCollection, this)) {
            // Unnamed arguments are resolved by position only until the first named argument
            // appears; after that the flag stays false. For f(1, x=2, 3), the 1 takes parameter 0,
            // x is used as given, and the 3 keeps a null name.
            if (parameterName == null && s.expectingNamelessParameter) {
                parameterName = s.resolveNamedParameter(functionNameToken);
            } else {
                s.expectingNamelessParameter = false;
            }
            if (parameterName != null) {
                s.defineParameter(parameterName);
            }
            // The offset counts every argument, named or not, so a positional argument always maps
            // to its absolute position in the call.
            s.parameterOffset ++;
            insertActionRecord(ActionRecord.byTokens(IContext.Action.BEFORE_SCRIPT_PARAM, key, functionNameToken, parameterName));
        } else
            super.beforeFunctionParameter(functionNameToken, index, comma, parameterName, secondElement, assign, key, hasDefaultValue);
    }

    @Override
    public void afterFunctionParameter(Token functionNameToken, int index, Token parameterName, ActionKey key) {
        // Unlike beforeFunctionParameter, a missing state is ignored here.
        if (referencingState.isEmpty()) {
            return;
        }
        ReferencingState s = referencingState.peek();
        if (isReference(functionNameToken, s.withReferencingKeyword, languageStrategy, scriptCollection, this)) {
            // The incoming key is swapped for a substitute of type AFTER_SCRIPT_PARAM from the
            // superclass's key substitution before the record is written.
            ActionKey childKey = keySubstitution.createReplacement(key, ActionKey.Type.AFTER_SCRIPT_PARAM);
            insertActionRecord(ActionRecord.byTokens(IContext.Action.AFTER_SCRIPT_PARAM, childKey, functionNameToken, parameterName));
        } else
            super.afterFunctionParameter(functionNameToken, index, parameterName, key);
    }

    @Override
    public void afterFunctionCall(Token functionNameToken, int paramsCount, Token rightBracket, Token dot, Token plotToken, ActionKey key, boolean functionStatement) {
        if (referencingState.isEmpty()) {
            return;
        }
        ReferencingState s = referencingState.peek();
        if (isReference(functionNameToken, s.withReferencingKeyword, languageStrategy, scriptCollection, this)) {
            // The closing record gets a fresh key of type AFTER_REFERENCE created as a child of
            // the call key's parent.
            ActionKey newKey = this.createChild(key.getParent(), ActionKey.Type.AFTER_REFERENCE);
            insertActionRecord(ActionRecord.createAfterScriptReference(newKey, functionNameToken, plotToken));
        } else
            super.afterFunctionCall(functionNameToken, paramsCount, rightBracket, dot, plotToken, key, functionStatement);
    }

    @Override
    public void beforeFunctionIndexer(Token functionToken, ActionKey key) {
        ReferencingState s = referencingState.peek();
        if (isReference(functionToken, s.withReferencingKeyword, languageStrategy, scriptCollection, this)) {
            insertActionRecord(ActionRecord.createBeforeReferenceIndexer(functionToken, key));
        } else
            super.beforeFunctionIndexer(functionToken, key);
    }

    @Override
    public void afterFunctionIndexer(Token functionNameToken, boolean withIndexer, ActionKey key, Token indexer_end) {
        // This is the last callback of a call, so its state is popped here; for references
        // deleteIfNeeded runs after the indexer record is added, so a failed call's removal also
        // covers that record.
        ReferencingState s = referencingState.pop();
        if (isReference(functionNameToken, s.withReferencingKeyword, languageStrategy, scriptCollection, this)) {
            insertActionRecord(ActionRecord.byTokenAndObject(IContext.Action.AFTER_REFERENCE_INDEXER, key, functionNameToken, withIndexer));
            s.deleteIfNeeded();
        } else
            super.afterFunctionIndexer(functionNameToken, withIndexer, key, indexer_end);
    }

    /**
     * Without the keyword, a name matching a built-in function is never a reference. With the
     * keyword the function lookup is skipped, so a name shared by a built-in and a script resolves
     * to the script. Either way the name must have embedded source code and must not be in the
     * exclusion set.
     */
    public static boolean isReference(Token functionNameToken, boolean withReferencingKeyword, LanguageStrategy languageStrategy, ScriptCollection scriptCollection, ThinkScriptTransformer transformer) {
        if (!withReferencingKeyword) {
            FunctionImpl func = languageStrategy.getFunctionProvider().getFunctionRecordIfExists(functionNameToken);
            if (func  != null) {
                return false;
            }
        }
        return transformer.getSourceCode(functionNameToken, scriptCollection) != null &&
            !REFERENCE_EXCLUDE_SET.contains(functionNameToken.image);
    }

    /**
     * Runs one full transformation pass over the list and returns the list produced by process.
     */
    public static ListActionRecord transform(ListScriptingException errors, LanguageStrategy languageStrategy, ScriptCollection scriptCollection, ListActionRecord list) {
        ThinkScriptTransformer processor = new ReplaceFunctionsWithReferencing(languageStrategy, scriptCollection, errors, list);
        return processor.process();
    }
}
