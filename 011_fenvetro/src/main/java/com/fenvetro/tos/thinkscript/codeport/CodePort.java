/*
 * Rewrites a script body that failed to compile. It replays the parser's action records through
 * the inherited formatter and changes only what the port configuration marks as renamed, deleted
 * or reshaped. codePortIfNeeded compiles once and, only on errors, calls getNewBody, which builds
 * a CodePort and drives the overridden callbacks below through Context.processRecords. Parameter,
 * constant and function-fixer edits apply only where a compile error points at the token, while
 * study, function, plot and declare changes apply wherever they appear. The callbacks share
 * mutable state: the code buffer is swapped while a fixed call's arguments or a deleted input are
 * emitted, and toRemoveFunctionsCall suppresses output until its own afterFunctionCall.
 */
package com.fenvetro.tos.thinkscript.codeport;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.ClassCompiler;
import com.fenvetro.tos.thinkscript.CompileUtils;
import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.IdentifierUtils;
import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.ScriptBodyUtils;
import com.fenvetro.tos.thinkscript.ScriptDefinition;
import com.fenvetro.tos.thinkscript.exceptions.IListScriptingException;
import com.fenvetro.tos.thinkscript.exceptions.ListScriptingException;
import com.fenvetro.tos.thinkscript.functions.FunctionImpl;
import com.fenvetro.tos.thinkscript.script.ActionKey;
import com.fenvetro.tos.thinkscript.script.ActionKeyImpl;
import com.fenvetro.tos.thinkscript.script.ActionRecord;
import com.fenvetro.tos.thinkscript.script.CodeFormatter;
import com.fenvetro.tos.thinkscript.script.Context;
import com.fenvetro.tos.thinkscript.script.ErrorHolder;
import com.fenvetro.tos.thinkscript.script.IContext;
import com.fenvetro.tos.thinkscript.script.IParsingResult;
import com.fenvetro.tos.thinkscript.script.MutableCharSequence;
import com.fenvetro.tos.thinkscript.script.MutableCharSequenceImpl;
import com.fenvetro.tos.thinkscript.script.ScriptCollection;
import com.fenvetro.tos.thinkscript.script.StatementType;
import com.fenvetro.tos.thinkscript.script.VirtualToken;
import com.fenvetro.tos.thinkscript.script.data.ArrayListActionRecord;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.tos.thinkscript.script.util.HashMapWithValidation;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Script code fixer.
 */
public class CodePort extends CodeFormatter {

    private static final Logging log = Logging.getLogging(CodePort.class);

    static {
        log.configureDebugEnabled(false);
    }

    /**
     * Singleton holding every rename, delete and fixer table; all static helpers and callbacks
     * read from it.
     */
    private static final CodePortConfig PORT_CONFIG = CodePortConfig.getInstance();

    /**
     * Looks up the study's renamed-plot table, then the plot with quotes stripped; for example
     * plot "\"X\"" is looked up as X. Returns null when either lookup misses, and
     * afterFunctionCall then keeps the plot unchanged.
     */
    private static String newPlot(String study, String plot) {
        Map<String, String> input_mapping = PORT_CONFIG.getRenamedPlots().get(study);
        if (input_mapping == null) {
            return null;
        }
        final String code = IdentifierUtils.removeQuotes(plot);
        return input_mapping.get(code);
    }
    
    private final LanguageStrategy langStrategy;
    /**
     * Argument collectors for calls rebuilt by a FunctionFixer, keyed by the call's action key
     * from beforeFunctionCall; parameter and after-call callbacks find them through parent keys.
     */
    private final Map<ActionKey, PortFunctionArgs> key2args = new HashMapWithValidation<>(ActionKeyImpl.FUNCTION_CALL_KEY);
    /**
     * Own copy of the compile errors; hasError and the fixers filter it per token to decide
     * whether a fix applies.
     */
    private final ListScriptingException errorsToFix;
    private final Map<ActionKey, Token> functionNames = new HashMapWithValidation<>(ActionKeyImpl.FUNCTION_CALL_KEY);
    /**
     * End-of-statement tokens whose normal output is suppressed because their statement was
     * removed; each entry is consumed once by onStatementEnd.
     */
    private final Set<Token> skippedEndOfStatementTokens = new HashSet<>(1);
    private final ListActionRecord oldActionRecords;
    private final String originalText;
    /**
     * Non-null only while inside a deleted function call; only one deletion can be open at a time.
     */
    private RemovedFunctionHolder toRemoveFunctionsCall;
    /**
     * The real buffer parked while a deleted input is written to a scratch buffer;
     * afterFunctionParameter puts it back, discarding the scratch text.
     */
    private MutableCharSequence rememberedCode;

    private CodePort(String originalCode, LanguageStrategy langStrategy, IListScriptingException errors, ListActionRecord oldActionRecords,
        ScriptCollection scriptCollection)
    {
        super(originalCode, langStrategy, scriptCollection);
        this.langStrategy = langStrategy;
        this.errorsToFix = new ListScriptingException(errors);
        ArrayListActionRecord list = new ArrayListActionRecord();
        list.addAll(0, oldActionRecords);
        this.oldActionRecords = CompileUtils.unmodifiableActionRecordList(list);
        this.originalText = originalCode;
    }

    /**
     * On success the first result is returned after one compile. Otherwise the body is ported, and
     * only a changed body is written back into essence and compiled a second time. An unchanged
     * port returns the first result with its errors.
     */
    @NotNull
    public static GenerationResult codePortIfNeeded(ScriptDefinition essence, ClassCompiler provider,
        LanguageStrategy langStrategy, ScriptCollection scriptCollection)
    {
        GenerationResult result = provider.generateScriptClass(essence, langStrategy, scriptCollection);
        if (!result.hasErrors())
            return result;

        String oldBody = essence.getBody();
        String newBody = getNewBody(oldBody, langStrategy, result.getErrors(), scriptCollection);
        if (!oldBody.equals(newBody)) {
            if (log.debugEnabled()) {
                log.debug("new body: " + newBody);
            }
            essence.setBody(newBody);
            return provider.generateScriptClass(essence, langStrategy, scriptCollection);
        }

        return result;
    }

    /**
     * Read-only view of the config map; the arrays inside are the config's own.
     */
    public static Map<String, FunctionParameter[]> getDeletedParams() {
        return Collections.unmodifiableMap(PORT_CONFIG.getDeletedParams());
    }

    /**
     * Read-only view of the outer map only; the nested maps are the config's own.
     */
    public static Map<String, Map<String, String>> getRenamedParams() {
        return Collections.unmodifiableMap(PORT_CONFIG.getRenamedParams());
    }

    @Override
    public void onDeclare(Token declaration, Token token, boolean stringLiteral) {
        // Hidden, non-literal declarations emit nothing at all, not even comments.
        if (!stringLiteral && langStrategy.getDeclareProperties().isHidden(token)) {
            return; // skip hidden declaration
        }

        // A removed declaration keeps only its comments or line break, and its following statement
        // end is suppressed as well.
        if (PORT_CONFIG.getDeclareStatementsToRemove().contains(token.image)) {
            printCommentOrEOL(declaration);
            skipEndOfStatementForToken(token);
        } else
            super.onDeclare(declaration, token, stringLiteral);
    }

    private void skipEndOfStatementForToken(Token token) {
        // token kind 75 is the end of statement
        if (token.next != null && token.next.getKind() == 75)
            skippedEndOfStatementTokens.add(token.next);
    }

    @Override
    public void onStatementEnd(Token eol, StatementType type, ActionKey key) {
        // remove() both tests and consumes the mark, so a later statement ending with the same
        // token is formatted normally.
        if (skippedEndOfStatementTokens.remove(eol)) {
            Token next = eol.next;
            // Clearing the following token's specials only when all are of the empty kinds keeps
            // any comment kind that follows the removed statement.
            if (next != null && containsOnlyEmptySpecials(next.specialToken))
                next.specialToken = null; // drop empty specials
        } else
            super.onStatementEnd(eol, type, key);
    }

    /**
     * Walks the specialToken chain; an empty chain (null) counts as only empty.
     */
    public static boolean containsOnlyEmptySpecials(Token token) {
        while (token != null) {
            int kind = token.getKind();
            // only special token kinds 2 and 3 count as empty
            if (kind != 2 && kind != 3)
                return false;
            token = token.specialToken;
        }
        return true;
    }

    @Override
    public void beforeFunctionCall(Token onObject, Token dotOper, Token funcName, Token ofTok, Token open,
        ActionKey beforeFunction, boolean statementCall)
    {
        // Checks run in priority order: renamed study, renamed function, error-gated function
        // fixer, deleted function; the first match returns.
        functionNames.put(beforeFunction, funcName);
        String newName = PORT_CONFIG.getRenamedStudies().get(funcName.image);
        if (newName != null) {
            printCommentOrEOL(funcName);
            // A found function record supplies the emitted name; otherwise "reference newName" is
            // written. Either way the open token is appended directly and super is skipped.
            FunctionImpl fr = functionProvider.getFunctionRecord(ErrorHolder.VOID, funcName);
            if (fr == null) {
                code.append("reference ").append(newName);
            } else {
                code.append(fr.getOrginalMethodName());
            }
            addToken(open);
            return;
        }

        newName = PORT_CONFIG.getRenamedFunctions().get(funcName.image);
        if (newName != null) {
            printCommentOrEOL(funcName);
            super.beforeFunctionCall(onObject, dotOper, new VirtualToken(newName), ofTok, open, beforeFunction, statementCall);
            return;
        }

        FunctionFixer fixer = PORT_CONFIG.getFunctionChanges().get(funcName.image);
        if (fixer != null && fixer.shouldFix(errorsToFix.filterByToken(funcName))) {
            // The reference token is emitted before the name's comments so it stays in front of
            // the rebuilt call.
            if (ofTok != null) { // is reference?
                code.append(' ').append(ofTok.image);
            }
            printCommentOrEOL(funcName);
            // The collector keeps the current buffer, and later output goes to a fresh one so the
            // arguments can be gathered separately and spliced back by args.end.
            PortFunctionArgs args = new PortFunctionArgs(this, funcName.image, fixer, code, fixer.getSize());
            key2args.put(beforeFunction, args);
            code = new MutableCharSequenceImpl();
            return;
        }

        if (PORT_CONFIG.getDeletedFunctions().containsKey(funcName.image)) {
            // For a method-style call the comments are kept from the object token, because the
            // whole expression is removed.
            Token position = onObject != null ? onObject : funcName;
            printCommentOrEOL(position);
            if (toRemoveFunctionsCall != null)
                throw new IllegalStateException("Can't delete nested functions.");
            toRemoveFunctionsCall = new RemovedFunctionHolder(beforeFunction, funcName.image);
            return;
        }

        super.beforeFunctionCall(onObject, dotOper, funcName, ofTok, open, beforeFunction, statementCall);
    }

    private boolean isInRemoveScope() {
        return toRemoveFunctionsCall != null;
    }

    @Override
    public boolean shouldBeProcessed(ActionRecord record) {
        // With no deletion open every record is processed. Inside one, only the deleted call's own
        // records pass: after-call records match through their key's parent, all others by their
        // own key.
        if (toRemoveFunctionsCall == null)
            return true;
        if (record.getAction() == IContext.Action.AFTER_FUNCTION_CALL) {
            ActionKey key = record.getKey().getParent();
            assert ActionKeyImpl.FUNCTION_CALL_KEY.isAcceptable(key);
            boolean acceptable = toRemoveFunctionsCall.functionCall == key;
            if (!acceptable && log.debugEnabled()) {
                log.debug("Skipping " + record);
            }
            return acceptable;
        }
        boolean eq = toRemoveFunctionsCall.functionCall == record.getKey();
        if (!eq && log.debugEnabled()) {
            log.debug("Skipping " + record);
        }
        return eq;
    }

    @Override
    public void afterAction(ActionRecord record) {
        // Each record reaching here during a deletion is kept for
        // DeletedFunctionFixer.onFunctionRemove.
        if (toRemoveFunctionsCall != null)
            toRemoveFunctionsCall.records.add(record);
    }

    @Override
    public void beforeAction(ActionRecord record, int layer) {
        // Skipping super suppresses the default output for the whole deleted call.
        if (toRemoveFunctionsCall != null)
            return; // collect records to delete related functions
        super.beforeAction(record, layer);
    }

    private void addToken(Token token) {
        // open and close tokens can be absent, so null is ignored.
        if (token == null)
            return;
        printCommentOrEOL(token);
        code.append(token);
    }

    private boolean hasError(Token token) {
        return !errorsToFix.filterByToken(token).isEmpty();
    }

    private static String newFunctionOrStudy(String name) {
        // A study rename wins over a function rename of the same name.
        String studyName = PORT_CONFIG.getRenamedStudies().get(name);
        if (studyName != null)
            return studyName;
        return PORT_CONFIG.getRenamedFunctions().get(name);
    }

    @Override
    public void beforeFunctionIndexer(Token token, ActionKey key) {
        String newName = newFunctionOrStudy(token.image);
        if (newName == null) {
            super.beforeFunctionIndexer(token, key);
        } else {
            // The VirtualToken makes the formatter print the new name in place of the original.
            super.beforeFunctionIndexer(new VirtualToken(newName), key);
        }
    }

    @Override
    public void afterFunctionIndexer(Token token, boolean close, ActionKey key, Token dropBehind) {
        String newName = newFunctionOrStudy(token.image);
        if (newName == null) {
            super.afterFunctionIndexer(token, close, key, dropBehind);
        } else {
            super.afterFunctionIndexer(new VirtualToken(newName), close, key, dropBehind);
        }
    }

    @Override
    public void beforeFunctionParameter(Token funcKey, int paramOrder, Token comma, Token input,
        Token middle, Token assign, ActionKey paramKey, boolean isDefaultParam)
    {
        ActionKey funcCallKey = paramKey.getParent();
        PortFunctionArgs args = key2args.get(funcCallKey);
        // Inside a fixer-rebuilt call, text the formatter emitted before this parameter is
        // discarded; the fixer builds the argument list itself.
        if (args != null) {
            code.delete(0, code.length());
            return;
        }

        // A deleted input is written into a scratch buffer, and the real one is kept in
        // rememberedCode.
        if (isDeletedInput(paramOrder, input, funcKey)) {
            rememberedCode = code;
            code = new MutableCharSequenceImpl();
        }

        String newName = newFunctionOrStudy(funcKey.image);
        Token funcKey1 = newName == null ? funcKey : new VirtualToken(newName);
        String newInputName = getNewInputName(input, funcKey);
        // For a renamed input the comma, new name and assign are written here, so super gets null
        // comma and input and does not print the old name again.
        if (newInputName != null) {
            appendComma(comma);
            code.append(newInputName);
            appendToken(assign);
            super.beforeFunctionParameter(funcKey1, paramOrder, null, null, middle, assign, paramKey, isDefaultParam);
        } else {
            super.beforeFunctionParameter(funcKey1, paramOrder, comma, input, middle, assign, paramKey, isDefaultParam);
        }
    }

    @Override
    public void afterFunctionParameter(Token funcKey, int paramOrder, Token value, ActionKey paramKey) {
        ActionKey funcCallKey = paramKey.getParent();
        PortFunctionArgs args = key2args.get(funcCallKey.getParent());

        if (args != null) {
            // The fixer receives the parameter's position, value token and the text emitted for
            // it, and the buffer is cleared for the next parameter.
            args.addParameter(paramOrder, value, code.toString());
            code.delete(0, code.length());
            return;
        }

        boolean deletedInput = isDeletedInput(paramOrder, value, funcKey);
        if (log.debugEnabled())
            log.debug("isDeletedInput " + funcKey + "@" + value + "/" + paramOrder + ": " + deletedInput);
        if (deletedInput)
            code = rememberedCode;

        String newInputName = getNewInputName(value, funcKey);
        if (newInputName != null)
            value = new VirtualToken(newInputName);

        String newFuncName = newFunctionOrStudy(funcKey.image);
        if (newFuncName == null) {
            super.afterFunctionParameter(funcKey, paramOrder, value, paramKey);
        } else {
            super.afterFunctionParameter(new VirtualToken(newFuncName), paramOrder, value, paramKey);
        }
    }

    @Override
    public void onConstReference(Token token, Token dot, Token constant, ActionKey key)
    {
        // Constants are replaced only when a compile error points at the owner token.
        if (!hasError(token)) {
            super.onConstReference(token, dot, constant, key);
            return;
        }

        // The key is the three raw images joined without spaces; for example Color, . and X give
        // "Color.X".
        String replace = PORT_CONFIG.getRenamedConstants().get(token.image + dot.image + constant.image);
        if (replace == null) {
            super.onConstReference(token, dot, constant, key);
            return;
        }

        // All three original tokens are reduced to their comments before the single replacement
        // text is written.
        printCommentOrEOL(token);
        printCommentOrEOL(dot);
        printCommentOrEOL(constant);

        code.append(replace);
    }

    private boolean isDeletedInput(int paramOrder, Token left, Token funcKey) {
        // Requires an error on the function token. An index match against any deleted parameter
        // decides first; only then is the name compared case-insensitively without quotes. For
        // example, with a deleted parameter at index 2, order 2 matches whatever its name; a null
        // left allows only the index match.
        if (!hasError(funcKey))
            return false;
        FunctionParameter[] deletedParams = PORT_CONFIG.getDeletedParams().get(funcKey.image);
        if (deletedParams == null)
            return false;
        for (FunctionParameter parameter : deletedParams) {
            if (paramOrder == parameter.getIndex())
                return true;
        }
        if (left == null)
            return false;
        for (FunctionParameter parameter : deletedParams) {
            if (parameter.getName().equalsIgnoreCase(IdentifierUtils.removeQuotes(left.image)))
                return true;
        }
        return false;
    }

    private String getNewInputName(Token input, Token funcKey) {
        if (input == null || !hasError(funcKey))
            return null;
        Map<String, String> input_mapping = PORT_CONFIG.getRenamedParams().get(funcKey.image);
        if (input_mapping == null)
            return null;
        for (Map.Entry<String, String> en : input_mapping.entrySet()) {
            // The first entry matching by isSameName wins, so when several keys match, the map's
            // iteration order decides.
            if (IdentifierUtils.isSameName(input.image, en.getKey()))
                return en.getValue();
        }

        return null;
    }

    @Override
    public void afterFunctionCall(Token fname, int paramCount, Token close, Token dot, Token on,
        ActionKey afterFunction, boolean statementCall)
    {
        List<AdditionalParamInfo> additionalParams = PORT_CONFIG.getAdditionalParams().get(fname.image);
        // Extra arguments are appended as "name = value". Example: paramCount 0, no close token
        // and one entry p=1 give "(p = 1)"; with two existing parameters and a close token the
        // result is ", p = 1".
        if (additionalParams != null) {
            if (close == null)
                code.append("(");
            code.append(paramCount == 0 ? "" : ", ");

            for (AdditionalParamInfo param : additionalParams)
                code.append(param.getParamName()).append(" = ").append(param.getStringValue()).append(", ");

            AddCloudFixer.removeEndingToken(code, ", ");
            if (close == null)
                code.append(")");
        }

        ActionKey key = afterFunction.getParent();
        PortFunctionArgs args = key2args.get(key);
        // The text emitted since the arguments were collected becomes a postfix, and its leading
        // '(' is dropped. args.end rebuilds the call on the parked buffer, and the postfix, or ")"
        // when there is neither postfix nor close token, follows it. Nothing is rebuilt inside a
        // deleted call.
        if (args != null && !isInRemoveScope()) {
            String postfix = code.toString();
            if (!postfix.isEmpty() && postfix.charAt(0) == '(')
                postfix = postfix.substring(1); // skip previous '('
            code = args.end(code, on != null ? on.image : null);
            code.append(postfix.isEmpty() && close == null ? ")" : postfix);
        }

        String old = fname.image;
        if (on != null) {
            String newPlot = newPlot(old, on.image);
            // A renamed plot is written after the close and dot tokens, and super is skipped.
            if (newPlot != null) {
                addToken(close);
                addToken(dot);
                printCommentOrEOL(on);
                code.append(newPlot);
                return;
            }
        }

        String newFunction = PORT_CONFIG.getRenamedFunctions().get(old);
        if (on == null && newFunction != null) {
            super.afterFunctionCall(new VirtualToken(newFunction), paramCount, close, dot, on, key, statementCall);
            return;
        }

        // This covers ordinary calls and inner calls within a deleted one, whose key differs from
        // the deleted call's key.
        if (toRemoveFunctionsCall == null || toRemoveFunctionsCall.functionCall != key) {
            super.afterFunctionCall(fname, paramCount, close, dot, on, afterFunction, statementCall);
            return;
        }

        // At the deleted call's end the fixer gets every collected record. The close token keeps
        // its comments, the following statement end is suppressed, and clearing the holder allows
        // the next deletion.
        DeletedFunctionFixer fixer = PORT_CONFIG.getDeletedFunctions().get(toRemoveFunctionsCall.functionImage);
        fixer.onFunctionRemove(toRemoveFunctionsCall.records);
        printCommentOrEOL(close);
        skipEndOfStatementForToken(close);

        if (log.debugEnabled())
            log.debug("toRemoveFunctionsCall = null");
        toRemoveFunctionsCall = null;
    }

    /**
     * Returns errors collected in original script.
     * @return errors collected in original script.
     */
    public ListScriptingException getErrorsToFix() {
        return errorsToFix;
    }
    /**
     * Returns list of old records.
     * @return list of old records.
     */
    public ListActionRecord getOldActionRecords() {
        return oldActionRecords;
    }

    public LanguageStrategy getLangStrategy() {
        return langStrategy;
    }

    public String getOriginalText() {
        return originalText;
    }

    public static String getNewBody(String oldBody,
        LanguageStrategy languageStrategy, IListScriptingException errors, ScriptCollection scriptCollection)
    {
        // An empty error list is rejected; codePortIfNeeded calls this only after a failed
        // compile.
        if (errors.isEmpty()) {
            throw new IllegalArgumentException("code port not needed");
        }
        // Records come from a plain parse of a lowercased copy, while the formatter receives the
        // original text.
        IParsingResult plainContext = CompileUtils.plainParse(oldBody.toLowerCase());
        CodePort script = new CodePort(oldBody, languageStrategy, errors, plainContext.getList(), scriptCollection);
        Context.processRecords(script, plainContext.getList());
        // When the parse is not in full mode, only the expression is extracted from the formatted
        // body and returned.
        if (!plainContext.isFullMode())
            return ScriptBodyUtils.extractExpressionFromScriptBody(script.getFormattedCode());
        return script.getFormattedCode();
    }

    /**
     * Identifies one deleted call by its action key, picks its DeletedFunctionFixer by function
     * image, and gathers the records seen inside the call.
     */
    private static class RemovedFunctionHolder {

        private final ActionKey functionCall;
        private final String functionImage;
        private final ListActionRecord records = new ArrayListActionRecord();

        private RemovedFunctionHolder(ActionKey functionCall, String functionImage) {
            assert ActionKeyImpl.FUNCTION_CALL_KEY.isAcceptable(functionCall);
            this.functionCall = functionCall;
            this.functionImage = functionImage;
        }
    }
}
