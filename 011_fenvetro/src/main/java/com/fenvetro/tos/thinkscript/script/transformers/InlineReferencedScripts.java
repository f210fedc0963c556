/*
 * Inlines the scripts that a script references, splicing their compiled action records into the
 * record list being transformed. Each reference is compiled on its own, and error-free results are
 * cached by source text, strategy class and name. The records are then given fresh keys and
 * rewritten by an InlinedTransformer, and the call site is replaced by an access to the chosen
 * plot variable. Parser callbacks must come in order: beforeScriptReference pushes a State, each
 * parameter's before and after callbacks turn the argument into a local declaration plus
 * assignment, afterScriptReference inserts the body and pops the State, and the indexer callbacks
 * redirect an index onto the plot variable. The predefinedConstant field links the parameter
 * callbacks to onNumber and onVariableAccess, which check constant arguments.
 */
package com.fenvetro.tos.thinkscript.script.transformers;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.ClosedSourceUtils;
import com.fenvetro.tos.thinkscript.CompileUtils;
import com.fenvetro.tos.thinkscript.IdentifierUtils;
import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.PredefinedScriptCollection;
import com.fenvetro.tos.thinkscript.ThinkScriptUtils;
import com.fenvetro.tos.thinkscript.constants.ConstantRecord;
import com.fenvetro.tos.thinkscript.data.InputsMetaInfoModel;
import com.fenvetro.tos.thinkscript.exceptions.InvalidParameterNameException;
import com.fenvetro.tos.thinkscript.exceptions.InvalidParameterValueException;
import com.fenvetro.tos.thinkscript.exceptions.ListScriptingException;
import com.fenvetro.tos.thinkscript.exceptions.NoSuchVariableException;
import com.fenvetro.tos.thinkscript.exceptions.ParameterAlreadyDefined;
import com.fenvetro.tos.thinkscript.exceptions.PlotShouldBeDefined;
import com.fenvetro.tos.thinkscript.exceptions.ReferencingException;
import com.fenvetro.tos.thinkscript.exceptions.ScriptingException;
import com.fenvetro.tos.thinkscript.parameter.ScriptParameterValue;
import com.fenvetro.tos.thinkscript.runtime.InputType;
import com.fenvetro.tos.thinkscript.script.ActionKey;
import com.fenvetro.tos.thinkscript.script.ActionKeyImpl;
import com.fenvetro.tos.thinkscript.script.ActionListValidator;
import com.fenvetro.tos.thinkscript.script.ActionRecord;
import com.fenvetro.tos.thinkscript.script.ConstantLogic;
import com.fenvetro.tos.thinkscript.script.EchoContext;
import com.fenvetro.tos.thinkscript.script.ExpressionStateKey;
import com.fenvetro.tos.thinkscript.script.FunctionUsageFinder;
import com.fenvetro.tos.thinkscript.script.IContext;
import com.fenvetro.tos.thinkscript.script.IParsingResult;
import com.fenvetro.tos.thinkscript.script.KeySubstitution;
import com.fenvetro.tos.thinkscript.script.ScriptCache;
import com.fenvetro.tos.thinkscript.script.ScriptCollection;
import com.fenvetro.tos.thinkscript.script.StatementType;
import com.fenvetro.tos.thinkscript.script.VirtualToken;
import com.fenvetro.tos.thinkscript.script.data.ArrayListActionRecord;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.tos.thinkscript.script.util.HashMapWithValidation;
import com.fenvetro.tos.thinkscript.script.util.HashSetWithValidation;
import com.fenvetro.tos.thinkscript.serialization.SerializableToken;
import com.fenvetro.tos.thinkscript.studies.limited.PermissionHolder;
import com.fenvetro.util.LRUCache;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.jetbrains.annotations.Nullable;

/**
 * Instances are created only through transform and live for one pass over one source list, so
 * every instance field below is per-pass state carried from one callback to the next.
 */
public class InlineReferencedScripts extends ThinkScriptTransformerWithSubstitution {

    private static final String UNEXPECTED_PARAMETER = LocalizerHook.getString_u("toschart.thinkscript.script.transformers.InlineReferencedScripts.UnexpectedParameter", "Unexpected parameter");
    /**
     * The single placeholder receives the family of the predefined constant whose argument was a
     * plain number.
     */
    private static final String CONSTANT_REQUIRED_FOR = LocalizerHook.getString_u("toschart.thinkscript.script.transformers.InlineReferencedScripts.ConstantRequiredFor", "Constant required for %s");
    private static final String CANNOT_REFERENCE_PRICE = LocalizerHook.getString_u("toschart.thinkscript.script.transformers.InlineReferencedScripts.CannotReferencePrice", "Can not reference price");
    private static final String SELF_REFERENCING = LocalizerHook.getString_u("toschart.thinkscript.script.transformers.InlineReferencedScripts.SelfReferencing", "Self referencing: %s");
    /**
     * Receives the referenced script's name and the message of its first error, as built in
     * wrapError.
     */
    private static final String ERROR_PROCESSING_REFERENCE = LocalizerHook.getString_u("toschart.thinkscript.script.transformers.InlineReferencedScripts.ErrorProcessingReference", "Error processing referenced script %1$s: %2$s");

    public static final String SCRIPT = "script";
    private static final int CACHE_CAPACITY = 1000;
    /**
     * Shared by every instance and keyed by cache text, strategy class and script name. It holds
     * at most 1000 entries, and compileReferenced stores only compilations with no plain or
     * transform errors.
     */
    private static final LRUCache<CacheKey2, CompilationResult> CACHE = new LRUCache<CacheKey2, CompilationResult>("InlineReferenced", CACHE_CAPACITY).registerMBean();

    private final LanguageStrategy languageStrategy;
    private final ScriptCollection scriptCollection;
    private final String destinationScriptName;

    /**
     * lastPlot and lastScript are written only at the end of a successful afterScriptReference and
     * are read by the indexer callbacks to tell whether an index belongs to the reference just
     * inlined.
     */
    private Token lastPlot;
    /**
     * True when the last reference ended without a plot; both indexer callbacks then do nothing.
     */
    private boolean noPlotError;
    private Token lastScript;
    /**
     * Key of the variable access that replaces the reference call; indexer keys are created as its
     * children so they attach to that access.
     */
    private ActionKey plotVariableKey;
    /**
     * Records of defineScript calls whose compilation produced no errors; compileReferenced
     * inserts them at index 1 of every later compilation so referenced scripts can use them.
     */
    private final ListActionRecord definedScripts = new ArrayListActionRecord();
    /**
     * Stack holding one State per reference being inlined, so a reference nested inside a
     * parameter expression gets its own entry.
     */
    protected final InlineReferencedState inliningState = new InlineReferencedState();
    // set while a predefined constant parameter is being assigned
    private ConstantRecord predefinedConstant;

    // actions that may end an assignment outside of if statements
    private static final EnumSet<IContext.Action> ACTIONS_NOT_IF = EnumSet.of(IContext.Action.AFTER_ASSIGNMENT,
        IContext.Action.STRING_DECLARATION, IContext.Action.PREDEFINED_CONSTANT_DECLARATION,
        IContext.Action.INPUT_STRING, IContext.Action.INPUT_NUMBER, IContext.Action.INPUT_PRICE, IContext.Action.INPUT_BOOLEAN,
        IContext.Action.INPUT_CONST, IContext.Action.REC_DECLARATION, IContext.Action.STATEMENT_END,
        IContext.Action.AFTER_IF_STATEMENT);
    /**
     * Start index for the scan in locateAssignmentStart; zero means scan the whole target list. It
     * is set to the start of the block inserted by the last afterScriptReference.
     */
    private int lastInsertIndex;

    /**
     * Per-reference data. atPosition is the record that preceded the reference when it began, and
     * afterScriptReference inserts the plot access right after it. currentParameterToken is
     * non-null only between the before and after parameter callbacks.
     */
    protected static class State {
        public final ActionRecord atPosition;
        private final CompilationResult result;
        private VirtualToken currentParameterToken;
        /**
         * Case-insensitive order makes "Length" and "length" the same entry.
         */
        protected final Map<String, VirtualToken> parameter2field = new TreeMap<String, VirtualToken>(String.CASE_INSENSITIVE_ORDER);
        /**
         * Read by find to check that each passed parameter name matches an input of the referenced
         * script.
         */
        protected final Set<String> inputNames = new HashSet<String>();
        /**
         * Bean names of the parameters passed so far, compared case-insensitively, used to report
         * duplicates and later to validate every name.
         */
        private final Map<String, Token> parameterNames = new TreeMap<String, Token>(String.CASE_INSENSITIVE_ORDER);
        /**
         * Maps each parameter's parent key to its BEFORE_ASSIGNMENT key, so the after-parameter
         * callback can build the matching AFTER_ASSIGNMENT.
         */
        private final Map<ActionKey, ActionKey> parameterKeys = new HashMapWithValidation<ActionKey, ActionKey>(ActionKey.TUPLE_ELEMENT);

        protected State(ActionRecord atPosition, CompilationResult result) {
            this.atPosition = atPosition;
            this.result = result;
        }
    }

    private InlineReferencedScripts(ListScriptingException errors, LanguageStrategy languageStrategy, ScriptCollection scriptCollection, ListActionRecord source, String scriptName) {
        super(errors, source);
        this.languageStrategy = languageStrategy;
        this.scriptCollection = scriptCollection;
        this.destinationScriptName = scriptName;
    }

    /**
     * Runs a full pass over list and returns the resulting record list; problems are added to
     * errors instead of being thrown.
     */
    public static ListActionRecord transform(ListScriptingException errors, LanguageStrategy languageStrategy, ScriptCollection scriptCollection, ListActionRecord list, String scriptName) {
        ThinkScriptTransformer processor = new InlineReferencedScripts(errors, languageStrategy, scriptCollection, list, scriptName);
        return processor.process();
    }

    @Override
    public void beforeScriptReference(Token study, ActionKey key) {
        EmbeddedStudyText studyText = getSourceCode(study, scriptCollection);
        if (studyText == null) {
            return;
        }
        String sourceCode = studyText.getScriptBody();
        FunctionUsageFinder usage = FunctionUsageFinder.process(sourceCode);
        CompilationResult result = compileReferenced(sourceCode, study.image, getOtherEmbeddingSources(study, studyText, usage) + sourceCode,
            languageStrategy.getLanguageStrategyForReferences(), scriptCollection, definedScripts, studyText.getFrom());
        inliningState.push(new State(target.get(insertIndex - 1), result));
    }

    @Override
    public void defineScript(Token scriptName, Token from, String scriptBody) {
        super.defineScript(scriptName, from, scriptBody);

        EmbeddedStudyText studyText = getSourceCode(scriptName, scriptCollection);
        String sourceCode = studyText.getScriptBody();
        Token sourceOffset = studyText.getFrom();

        FunctionUsageFinder usage = FunctionUsageFinder.process(sourceCode);

        String sourceCodeForCache = getOtherEmbeddingSources(scriptName, studyText, usage) + sourceCode;

        CompilationResult result = compileReferenced(sourceCode, scriptName.image, sourceCodeForCache,
            languageStrategy.getLanguageStrategyForReferences(), scriptCollection, definedScripts, sourceOffset);

        ListScriptingException errorsWithOffsetTokens = offsetTokens(result.getTransformErrors(), sourceOffset);

        errors.addAll(addTokenToExceptionList(errorsWithOffsetTokens, scriptName));

        boolean isSuccessful = result.getPlainErrors().isEmpty() && result.getTransformErrors().isEmpty();
        // add record to definedScripts collection when finish script inlining successfully
        if (isSuccessful) {
            // The definition record itself is kept, so the next compileReferenced sees this script
            // through definedScripts.
            definedScripts.add(currentActionRecord());
        }
    }

    @Override
    public void beforeScriptReferenceParameter(Token study, Token paramName, ActionKey parent) {
        EmbeddedStudyText sourceCode = getSourceCode(study, scriptCollection);
        if (sourceCode == null) {
            return;
        }
        // A parameter without a name is rejected, and currentParameterToken stays null, so
        // afterScriptReferenceParameter skips it.
        if (paramName == null) {
            putError(new InvalidParameterValueException(UNEXPECTED_PARAMETER), study);
            return;
        }
        State currentState = inliningState.peek();

        EchoContext.expr_trace_no_index("Parameter " + currentActionRecord());

        Map<String, Token> parameterNames = currentState.parameterNames;
        String asBeanName = IdentifierUtils.tsToBeanName(paramName.image);
        if (parameterNames.containsKey(asBeanName)) {
            putError(new ParameterAlreadyDefined(paramName.image), paramName);
        }
        parameterNames.put(asBeanName, paramName);
        // The replacement token comes from inliningState, so the inlined body's uses of the input
        // resolve to this local name.
        currentState.currentParameterToken = inliningState.replaceInlinedToken(study, paramName, "bSRP");
        setInsertingIndex(locateAssignmentStart());

        assert currentState.currentParameterToken != null;

        // The type chooses the declaration: predefined constant, string-like (text, enum or
        // symbol), or anything else as a def. Each branch inserts a NEW_STATEMENT and its
        // declaration, and all branches share the BEFORE_ASSIGNMENT inserted after them.
        final InputType type = getParamType(study, paramName);

        ActionKey assignmentKey;

        if (type == InputType.PREDEFINED_CONST) {
            // The constant's family and name are taken from the referenced script's INPUT_CONST
            // record; predefinedConstant stays set until the assignment ends so the argument can
            // be checked against it.
            ActionRecord constInput = currentState.result.getPredefinedConstInput(paramName.image);
            if (constInput == null) {
                throw new NullPointerException("constInput");
            }
            ConstantRecord constantRecord = findConstantInput(constInput);

            ActionKey key = ActionKeyImpl.create(ActionKey.Type.PREDEFINED_CONSTANT_DECLARATION);
            predefinedConstant = constantRecord;
            ActionRecord record = ActionRecord.createPredefinedConstDeclaration(constantRecord, key,
                currentState.currentParameterToken, null, new ExpressionStateKey());

            keySubstitution.setSubstitution(parent, key);

            insertActionRecord(ActionRecord.createNewStatement(true,
                ActionKeyImpl.create(ActionKey.Type.NEW_STATEMENT)));
            insertActionRecord(record);

            assignmentKey = ActionKeyImpl.create(key, ActionKey.Type.BEFORE_ASSIGNMENT);
        } else if (type == InputType.TEXT || type == InputType.ENUM || type == InputType.SYMBOL) {
            ActionKey key = ActionKeyImpl.create(ActionKey.Type.STRING_DECLARATION);
            final boolean isEnum = type == InputType.ENUM;
            ScriptParameterValue<?> paramDefaultValue = getParamDefaultValue(study, paramName);
            if (paramDefaultValue == null) {
                throw new NullPointerException("default value for input");
            }
            // The default taken from the inputs meta info must carry the same type as the input,
            // or the pass stops with an exception.
            if (paramDefaultValue.getType() != type) {
                throw new IllegalStateException("Type mismatch. Expected " + type + ", but received " +
                    paramDefaultValue.getType());
            }
            String defaultValue = paramDefaultValue.getStringRepresentation();
            ActionRecord record = ActionRecord.createStringDeclaration(key, currentState.currentParameterToken,
                isEnum, defaultValue, new ExpressionStateKey());

            insertActionRecord(ActionRecord.createNewStatement(true,
                ActionKeyImpl.create(ActionKey.Type.NEW_STATEMENT)));
            insertActionRecord(record);

            assignmentKey = ActionKeyImpl.create(key, ActionKey.Type.BEFORE_ASSIGNMENT);
        } else {

            // declaring local parameters
            ActionKey key = ActionKeyImpl.create(ActionKey.Type.DEF_DECLARATION);
            ActionRecord record = ActionRecord.createOnDefDeclaration(currentState.currentParameterToken,
                null, // no default value
                key);

            assignmentKey = ActionKeyImpl.create(null, ActionKey.Type.BEFORE_ASSIGNMENT);
            insertActionRecord(ActionRecord.createNewStatement(true, ActionKeyImpl.create(ActionKey.Type.NEW_STATEMENT)));
            insertActionRecord(record);
            insertActionRecord(ActionRecord.createStatementEnd(null, StatementType.VIRTUAL,
                ActionKeyImpl.create(ActionKey.Type.STATEMENT_END)));
        }
        keySubstitution.setSubstitution(parent, assignmentKey);
        insertActionRecord(ActionRecord.createBeforeAssignment(currentState.currentParameterToken, true,
            assignmentKey));
        // Stored under parent because afterScriptReferenceParameter receives a key whose parent is
        // this same key.
        currentState.parameterKeys.put(parent, assignmentKey);
    }

    @Override
    public void onNumber(Token token, double value, ActionKey key) {
        super.onNumber(token, value, key);
        if (predefinedConstant != null && !CompileUtils.isNumericClass(predefinedConstant.getValue())) {
            putError(new InvalidParameterValueException(String.format(CONSTANT_REQUIRED_FOR, predefinedConstant.getFamily())), token);
        }
    }

    @Override
    public void onVariableAccess(Token token, ActionKey key) {
        super.onVariableAccess(token, key);
        if (predefinedConstant != null) {
            if (!CompileUtils.isNumericClass(predefinedConstant.getValue())) {
                String workname = predefinedConstant.getFamily() + "." + predefinedConstant.getValue();
                languageStrategy.getConstantProvider().getConstant(this, workname, token);
            }
            // a quoted name is looked up as a constant of the same family
            if (IdentifierUtils.isQuoted(token.image)) {
                String fullName = predefinedConstant.getFamily() + "." + IdentifierUtils.removeQuotes(token.image);
                languageStrategy.getConstantProvider().getConstant(this, fullName, token);
            }
        }
    }

    @Override
    public void afterAssignment(Token varToken, ActionKey key) {
        super.afterAssignment(varToken, key);
        predefinedConstant = null;
    }

    /**
     * The INPUT_CONST record keeps family, dot and name in tokens two to four, so images "F", "."
     * and "N" give the lookup name "F.N". The family token is passed for error location.
     */
    private ConstantRecord findConstantInput(ActionRecord constInput) {
        // predefined const declaration
        Token family = constInput.getToken2();
        Token dot = constInput.getToken3();
        Token name = constInput.getToken4();

        String constant = Token.concatTokenImages(family, dot, name);
        return languageStrategy.getConstantProvider().getConstant(this, constant, family);
    }

    @Nullable
    private ScriptParameterValue<?> getParamDefaultValue(final Token study, final Token param) {
        InputsMetaInfoModel metaInfo = getMetaInfo(study, param);
        if (metaInfo == null)
            return null;

        String name = metaInfo.findSameBeanName(param.image, true);
        if (name == null)
            return null;

        return metaInfo.getDefaultValue(name);
    }

    private InputType getParamType(final Token study, final Token param) {
        InputsMetaInfoModel metaInfo = getMetaInfo(study, param);
        if (metaInfo == null)
            return null;

        final String name = metaInfo.findSameBeanName(param.image, true);
        if (name == null)
            return null;

        return metaInfo.getType(name);
    }

    /**
     * Self-references get no meta info, so a script never loads its own inputs through
     * ScriptCache.
     */
    private InputsMetaInfoModel getMetaInfo(final Token study, final Token param) {
        if (param == null || param.image == null)
            return null;

        if (isSelfReferencing(study.image))
            return null;

        return ScriptCache.getReferencedInputsMeta(study.image,this, languageStrategy, scriptCollection);
    }

    @Override
    public void afterScriptReferenceParameter(Token study, Token paramName, ActionKey afterParameterKey) {
        predefinedConstant = null;
        if (getSourceCode(study, scriptCollection) == null) {
            return;
        }
        EchoContext.expr_trace_no_index("Parameter finished " + currentActionRecord());
        State currentState = inliningState.peek();
        if (currentState.currentParameterToken == null) {
            return;
        }
        ActionKey key = currentState.parameterKeys.get(afterParameterKey.getParent());
        // Pairs the BEFORE_ASSIGNMENT inserted earlier using the key stored in parameterKeys;
        // clearing the token and resetting the insert index lets the next parameter start from
        // normal insertion.
        insertActionRecord(ActionRecord.createAfterAssignment(currentState.currentParameterToken, ActionRecord.waa(key)));
        currentState.currentParameterToken = null;
        resetInsertingIndex();
    }

    @Override
    public void afterScriptReference(Token study, Token plot, ActionKey afterFunction) {
        ActionKey key = afterFunction.getParent();
        HashSetWithValidation.assertElement(ActionKeyImpl.FUNCTION_CALL_KEY, key);
        ActionKey parent = key.getParent();
        // there might be no parent
        if (parent == null)
            parent = ActionKeyImpl.create(ActionKey.Type.BODY);
        plotVariableKey = createChild(parent, ActionKey.Type.VARIABLE_ACCESS);
        EchoContext.expr_trace_no_index("afterScriptReference " + currentActionRecord());
        final String scriptFullName = study.image;
        Token sourceOffset;
        CompilationResult result;
        if (languageStrategy.isClosedSourceStudy(scriptFullName)) {
            // check permissions
            if (!PermissionHolder.hasPermission(scriptFullName)) {
                super.afterScriptReference(study, plot, afterFunction);
                return;
            }

            sourceOffset = EmbeddedStudyText.NO_OFFSET;
            ListActionRecord deserializedRecords = null;

            final ListScriptingException errors = new ListScriptingException();
            try {
                deserializedRecords = ClosedSourceUtils.getClosedSource(scriptFullName, languageStrategy.getLanguageStrategyForReferences(), PredefinedScriptCollection.PREDEFINED_SCRIPT_COLLECTION);
            } catch (ScriptingException e) {
                putError(e, study);
            }

            result = new CompilationResult(errors, ListScriptingException.emptyList(), deserializedRecords);
        } else {
            EmbeddedStudyText studyText = getSourceCode(study, scriptCollection);
            EchoContext.expr_trace_no_index("Got " + studyText);
            if (studyText == null) {
                return;
            }
            sourceOffset = studyText.getFrom();
            inliningState.assertNotEmpty();

            // Open-source studies reuse the result compiled in beforeScriptReference.
            result = inliningState.peek().result;
        }

        // Stops when any error is already attached to the study token, for example a duplicate or
        // unexpected parameter.
        if (!errors.filterByToken(study).isEmpty()) {
            return;
        }
        // Each non-empty error list becomes one ReferencingException on the study, carrying only
        // its first message.
        wrapError(study, result.getPlainErrors());
        wrapError(study, result.getTransformErrors());

        // Price-like names such as fundamental or extra plots may be referenced only when the
        // script itself defines a variable of that name.
        if (plot != null && ThinkScriptUtils.isFundamentalOrExtraPlot(plot.image) && !result.isVariableDefined(plot.image)) {
            putError(new ReferencingException(CANNOT_REFERENCE_PRICE), plot);
        }

        EchoContext.expr_trace_no_index("script loaded, transforming");

        // Cleared so the InlinedTransformer records the first plot of this script and not one from
        // an earlier reference.
        inliningState.firstInlinedPlot = null;

        CompilationResult transformed = transformInlinedScript(result);

        this.errors.addAll(offsetTokens(transformed.getPlainErrors(), sourceOffset));

        // The block goes at the end of the last top-level statement; its start index is remembered
        // so the next scan begins there.
        int value = locateAssignmentStart();
        setInsertingIndex(value);
        for (ActionRecord record : transformed.getList()) {
            insertActionRecord(record);
        }
        updateLastInsertIndex(value);
        resetInsertingIndex();

        // With no plot named, the first inlined plot is used; a named plot must have a replacement
        // token from inlining or it is reported as missing.
        if (plot == null) {
            plot = inliningState.firstInlinedPlot;
        } else {
            Token replacingPlot = inliningState.getReplacingTokenIfExists(plot, true);
            if (replacingPlot == null) {
                putError(new NoSuchVariableException(plot.image), plot);
            }
            plot = replacingPlot;
        }

        noPlotError = plot == null;
        if (noPlotError) {
            putError(new PlotShouldBeDefined(), study);
        }

        if (!errors.filterByToken(study).isEmpty()) {
            return;
        }

        lastScript = study;
        lastPlot = plot;

        // atPosition now lies after the inserted block, and identity lookup finds it so the
        // variable access replaces the call in place.
        scrollToPosition(inliningState.peek().atPosition);

        // Every passed parameter name must match an input name of the referenced script; a
        // mismatch is reported on both the parameter and the study.
        for (Map.Entry<String, Token> entry : inliningState.peek().parameterNames.entrySet()) {
            if (!find(entry.getKey())) {
                putError(new InvalidParameterNameException(entry.getKey()), entry.getValue(), study);
            }
        }

        insertActionRecord(ActionRecord.createOnVariableAccess(plot, plotVariableKey));
        inliningState.pop();
    }

    /**
     * For script "S" whose first error says "M" the message becomes "Error processing referenced
     * script S: M".
     */
    private void wrapError(Token study, ListScriptingException errors) {
        if (!errors.isEmpty()) {
            putError(new ReferencingException(String.format(ERROR_PROCESSING_REFERENCE, study.image, errors.get(0).getMessage())), study);
        }
    }

    /**
     * Builds a new list and leaves the input errors untouched. Each error is cloned, and each of
     * its tokens is rebuilt through SerializableToken and shifted by offset. The identity map is
     * shared across all errors, so a token object seen twice is shifted once and reused.
     */
    private static ListScriptingException offsetTokens(ListScriptingException errors, Token offset) {
        ListScriptingException scriptingExceptions = new ListScriptingException("offsetTokens");
        IdentityHashMap<Token, Token> already = new IdentityHashMap<Token, Token>();
        for (ScriptingException error : errors.values()) {
            ScriptingException scriptingException = error.clone();
            Token[] fixedTokens = new Token[error.getTokens().length];
            int index = 0;
            for (Token token : error.getTokens()) {
                Token fixedToken = SerializableToken.valueOf(token).convert();
                fixedToken = Token.offsetToken(fixedToken, offset, already);
                fixedTokens[index++] = fixedToken;
            }
            scriptingExceptions.putError(scriptingException, fixedTokens);
        }
        return scriptingExceptions;
    }

    /**
     * Copies the record with all five tokens shifted and every other field unchanged; the shared
     * map keeps tokens common to several records shared after the shift.
     */
    private static ActionRecord offsetRecordTokens(ActionRecord record, Token offset, IdentityHashMap<Token, Token> already) {
        Token t1 = Token.offsetToken(record.getToken(), offset, already);
        Token t2 = Token.offsetToken(record.getToken2(), offset, already);
        Token t3 = Token.offsetToken(record.getToken3(), offset, already);
        Token t4 = Token.offsetToken(record.getToken4(), offset, already);
        Token t5 = Token.offsetToken(record.getToken5(), offset, already);
        return new ActionRecord(record.getAction(), record.getKey(),
            t1, t2, t3, t4, t5, record.getO(), record.getO2(), record.getO3(), record.getO4());
    }

    /**
     * The cache is consulted before anything else. Self-references return a single error with an
     * empty list and are never cached, because the result has an error. Otherwise the steps are:
     * plain parse, splice in definedScripts, transform, validate when the transform gave no
     * errors, pool constants, offset tokens. A result is cached only when both error lists are
     * empty.
     */
    private CompilationResult compileReferenced(String sourceCode, String scriptName, String sourceCodeForCache,
                                                LanguageStrategy languageStrategyForReferences, ScriptCollection scriptCollection,
                                                ListActionRecord definedScripts, Token from) {

        CacheKey2 key = new CacheKey2(sourceCodeForCache, languageStrategyForReferences.getClass(), scriptName);
        // read from cache if exists
        CompilationResult result = CACHE.get(key);
        if (result != null) {
            return result;
        }

        if (isSelfReferencing(scriptName)) {
            ScriptingException error = new ReferencingException(String.format(SELF_REFERENCING, scriptName));
            ArrayListActionRecord emptyList = new ArrayListActionRecord();
            return new CompilationResult(ListScriptingException.singletonList(error), new ListScriptingException(), emptyList);
        }

        // parse plain actions
        IParsingResult plainContext = CompileUtils.plainParse(sourceCode);

        // initialize list with plainActions + defined sripts
        ListActionRecord compiled = new ArrayListActionRecord(plainContext.getList());
        // Defined scripts go after the first parsed record, so they come before the script's own
        // statements.
        compiled.addAll(1, definedScripts);

        // make transformation
        ListScriptingException transformErrors = new ListScriptingException("referenced:transform");
        ListActionRecord list = CompileUtils.transformRecords(transformErrors,
            languageStrategyForReferences, scriptCollection, sourceCode,
            scriptName, compiled);

        if (transformErrors.isEmpty()) {
            ActionListValidator.validate(list, false);
        }

        // make constant pooling
        ConstantLogic logic = new ConstantLogic(languageStrategyForReferences, transformErrors);
        logic.process(list);

        offsetTokensForInlining(from, list);

        result = new CompilationResult(plainContext.getErrors(), transformErrors, list);

        // put result to cache if there are no errors
        if (plainContext.getErrors().isEmpty() && transformErrors.isEmpty()) {
            CACHE.put(key, result);
        }

        return result;
    }

    /**
     * Produces a new list; the input list is not changed.
     */
    private static ListActionRecord offsetTokensForInlining(Token from, ListActionRecord list) {
        IdentityHashMap<Token, Token> already = new IdentityHashMap<Token, Token>();
        ListActionRecord result = new ArrayListActionRecord();
        for (ActionRecord record : list) {
            ActionRecord r = offsetRecordTokens(record, from, already);
            result.add(r);
        }
        return result;
    }

    /**
     * Case-insensitive, so "MyStudy" referenced from "mystudy" counts as a self-reference.
     */
    private boolean isSelfReferencing(String scriptName) {
        return destinationScriptName.equalsIgnoreCase(scriptName);
    }


    /**
     * Linear scan of the top State's input names using IdentifierUtils.isSameName rather than
     * plain equality.
     */
    private boolean find(String parameterName) {
        for (String field : inliningState.peek().inputNames) {
            if (IdentifierUtils.isSameName(parameterName, field)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the record by identity, not equals, and throws IllegalStateException when it is no
     * longer in the target.
     */
    private void scrollToPosition(ActionRecord atPosition) {
        for (int i = 0; i < target.size(); i++) {
            if (target.get(i) == atPosition) {
                setInsertingIndex(i + 1);
                return;
            }
        }
        throw new IllegalStateException();
    }


    @Override
    public void beforeReferenceIndexer(Token scriptToken, ActionKey key) {
        if (!noPlotError && lastPlot != null) {
            if (getSourceCode(scriptToken, scriptCollection) == null) {
                throw new IllegalStateException("No source for " + scriptToken);
            }
            if (!errors.isEmpty() || ActionListValidator.equals(scriptToken, lastScript)) {
                ActionKey targetKey = ActionKeyImpl.create(plotVariableKey, ActionKey.Type.VARIABLE_INDEXER);
                keySubstitution.setSubstitution(key, targetKey);
                insertActionRecord(ActionRecord.createBeforeVariableIndexer(lastPlot, targetKey));
            } else {
                throw new RuntimeException(scriptToken + " not " + lastScript);
            }
        }
    }

    @Override
    public void afterReferenceIndexer(Token scriptToken, boolean withIndexer, ActionKey key) {
        if (!noPlotError) {
            if (!ActionListValidator.equals(scriptToken, lastScript)) {
                super.afterReferenceIndexer(scriptToken, withIndexer, key);
                return;
            }
            if (lastPlot != null) {
                ActionKey originalIndexerKey = key.getParent();
                HashSetWithValidation.assertElement(ActionKey.BEFORE_FUNCTION_INDEXER, originalIndexerKey);
                ActionKey indexerKey;
                if (keySubstitution.containsSubstitutionForExactKey(originalIndexerKey)) {
                    indexerKey = keySubstitution.substituteKey(originalIndexerKey);
                } else {
                    indexerKey = ActionKeyImpl.create(plotVariableKey, ActionKey.Type.VARIABLE_INDEXER);
                }
                ActionKey correctKey = ActionKeyImpl.create(indexerKey, ActionKey.Type.AFTER_VARIABLE_INDEXER);

                ActionRecord actionRecord = ActionRecord.createAfterVariableIndexer(lastPlot, withIndexer, correctKey);
                insertActionRecord(actionRecord);
            } else {
                throw new IllegalStateException("internal error with afterReferenceIndexer: " + scriptToken);
            }
        }
    }

    /**
     * Validation runs only when the referenced compilation had no transform errors. Keys are made
     * unique before the InlinedTransformer runs, so inlining the same cached list twice does not
     * give shared keys. The transformer works on the shared inliningState. Its errors come back as
     * plain errors with an empty transform list.
     */
    private CompilationResult transformInlinedScript(CompilationResult cr) {
        if (cr.getTransformErrors().isEmpty()) {
            ActionListValidator.validate(cr.getPlainErrors(), cr.getList(), false);
        }

        final ListScriptingException errors = new ListScriptingException("transformInlinedScript");
        InlinedTransformer processor = new InlinedTransformer(errors, inliningState, languageStrategy);
        ListActionRecord uniqueKeys = makeKeysUniquie(cr.getList());
        if (cr.getTransformErrors().isEmpty()) {
            ActionListValidator.validate(errors, uniqueKeys, false);
        }
        ListActionRecord result = processor.process(uniqueKeys);
        return new CompilationResult(errors, ListScriptingException.emptyList(), result);
    }

    /**
     * Copies every record under fresh keys and drops records whose key is null. The first record
     * with a given key creates the new key; later records reuse that mapping, so references
     * between records keep pointing at each other.
     */
    private static ListActionRecord makeKeysUniquie(ListActionRecord list) {
        if (list == null) {
            throw new NullPointerException("list");
        }
        ListActionRecord result = new ArrayListActionRecord();
        KeySubstitution uniqueKeys = new KeySubstitution();
        for (ActionRecord ar : list) {
            ActionRecord newAr = createCopy(uniqueKeys, ar.getKey(), ar);
            if (newAr != null) {
                result.add(newAr);
            }
        }
        return result;
    }

    private static ActionRecord createCopy(KeySubstitution uniqueKeys, ActionKey key, ActionRecord record) {
        if (key == null) {
            return null;
        }
        if (!uniqueKeys.containsSubstitution(key)) {
            ActionKey newKey = uniqueKeys.substituteExactKey(key);
            return uniqueKeys.substituteNewKeyInRecord(record, newKey);
        } else {
            return uniqueKeys.substituteExactKeyInRecord(record);
        }
    }

    /**
     * A lastInsertIndex of zero means no block has been inserted yet, so the whole list is
     * scanned.
     */
    private int locateAssignmentStart() {
        return locateAssignmentStart(target, lastInsertIndex == 0 ? null : lastInsertIndex);
    }

    protected static int locateAssignmentStart(ListActionRecord target) {
        return locateAssignmentStart(target, null);
    }

    protected void updateLastInsertIndex(int size) {
        lastInsertIndex = size;
    }

    // returns the index right after the last top-level action from ACTIONS_NOT_IF
    protected static int locateAssignmentStart(ListActionRecord target, Integer index) {
        int result = index == null ? -1 : index;
        int if_depth = 0;
        for (int i = index == null ? 0 : index; i < target.size(); i++) {
            ActionRecord record = target.get(i);
            IContext.Action action = record.getAction();
            if (action == IContext.Action.BEFORE_IF_STATEMENT) {
                if_depth++;
            }
            if (action == IContext.Action.AFTER_IF_STATEMENT) {
                if_depth--;
            }
            if (ACTIONS_NOT_IF.contains(action) && (if_depth == 0)) {
                result = i;
            }
        }
        return result + 1;
    }

    /**
     * Changes the given exceptions in place and returns the same list; an error with two tokens
     * plus one added token ends up with three, the added ones last.
     */
    private static ListScriptingException addTokenToExceptionList(ListScriptingException list, Token... tokensToAdd) {
        for (ScriptingException exception : list.values()) {

            final Token[] prevTokens = exception.getTokens();
            final Token[] newTokens = new Token[prevTokens.length + tokensToAdd.length];

            System.arraycopy(prevTokens, 0, newTokens, 0, prevTokens.length);
            System.arraycopy(tokensToAdd, 0, newTokens, prevTokens.length, tokensToAdd.length);

            exception.setTokens(newTokens);
        }
        return list;
    }

    @Override
    public void afterProcessing(Token eof) {
        super.afterProcessing(eof);
        ActionListValidator.validate(errors, target, false);
    }


    /**
     * Holds one compilation: parse errors, transform errors and the records, wrapped unmodifiable
     * so that a cached instance can be shared by later references.
     */
    private static class CompilationResult {
        private final ListScriptingException plainErrors;
        private final ListScriptingException transformErrors;
        private final ListActionRecord list;

        private CompilationResult(ListScriptingException plainErrors, ListScriptingException transformErrors, ListActionRecord list) {
            this.plainErrors = plainErrors;
            this.transformErrors = transformErrors;
            this.list = CompileUtils.unmodifiableActionRecordList(list);
        }

        public ListScriptingException getPlainErrors() {
            return plainErrors;
        }

        public ListScriptingException getTransformErrors() {
            return transformErrors;
        }

        public ListActionRecord getList() {
            return list;
        }

        /**
         * Case-insensitive match against rec, def and plot declarations only; inputs and other
         * records are not counted.
         */
        public boolean isVariableDefined(String variableName) {
            for (ActionRecord record : list) {
                if (record.getAction() == IContext.Action.REC_DECLARATION ||
                    record.getAction() == IContext.Action.DEF_DECLARATION ||
                    record.getAction() == IContext.Action.PLOT_DECLARAION) {
                    if (variableName.equalsIgnoreCase(record.getToken().image)) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Nullable
        public ActionRecord getPredefinedConstInput(String variableName) {
            for (ActionRecord record : list) {
                if (record.getAction() == IContext.Action.INPUT_CONST &&
                    IdentifierUtils.isSameName(variableName, record.getToken().image)) {
                    return record;
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return "CompilationResult{" +
                "plainErrors.size=" + plainErrors.size() +
                ", transformErrors.size=" + transformErrors.size() +
                ", list.size=" + list.size() +
                '}';
        }
    }
}
