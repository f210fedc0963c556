/*
 * Checks a parsed script's action records and collects facts about them, reporting semantic
 * problems to the ErrorHolder instead of throwing. process first builds the enum state, then
 * passes every record through Context.processRecords to the anonymous processor. The processor's
 * callbacks fill the shared maps and sets: declared identifiers and their kinds, inputs in order,
 * plots in order, fold variables, parameter indexes, function records and indexer flags. The query
 * methods then answer from those collections, so they only reflect records already processed. The
 * switch, case and default callbacks throw IllegalStateException, so records of those kinds must
 * not reach this processor.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.IdentifierUtils;
import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.constants.ConstantRecord;
import com.fenvetro.tos.thinkscript.data.EnumState;
import com.fenvetro.tos.thinkscript.data.EnumValues;
import com.fenvetro.tos.thinkscript.exceptions.ConstantExpectedException;
import com.fenvetro.tos.thinkscript.exceptions.IdentifierAlreadyUsedException;
import com.fenvetro.tos.thinkscript.exceptions.InvalidFunctionContextException;
import com.fenvetro.tos.thinkscript.exceptions.InvalidPlotException;
import com.fenvetro.tos.thinkscript.exceptions.NoSuchConstantException;
import com.fenvetro.tos.thinkscript.exceptions.NoSuchVariableException;
import com.fenvetro.tos.thinkscript.exceptions.ParamCountException;
import com.fenvetro.tos.thinkscript.exceptions.ScriptingException;
import com.fenvetro.tos.thinkscript.exceptions.StringExpectedException;
import com.fenvetro.tos.thinkscript.exceptions.TooEarlyToAccessException;
import com.fenvetro.tos.thinkscript.exceptions.UselessCallException;
import com.fenvetro.tos.thinkscript.functions.FunctionImpl;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.PlainToken;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.tos.thinkscript.script.subjects.ConstInputSubject;
import com.fenvetro.tos.thinkscript.script.util.HashMapWithValidation;
import com.fenvetro.tos.thinkscript.script.util.HashSetWithValidation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;

public class ScriptLogic implements IScriptLogic {
    /**
     * Message templates come from LocalizerHook with English fallbacks and are filled in with
     * String.format; the %1$s/%2$s forms take the function name first and the object second.
     */
    private static final String CONSTANT_NOT_ALLOWED = LocalizerHook.getString_u("toschart.thinkscript.script.ScriptLogic.ConstantNotAllowed", "constant %s is not allowed here");
    private static final String NOT_VALID_INPUT = LocalizerHook.getString_u("toschart.thinkscript.script.ScriptLogic.NotValidInput", "This is not a valid input: %s");
    private static final String INPUT_CAN_NOT_BE_MODIFIED = LocalizerHook.getString_u("toschart.thinkscript.script.ScriptLogic.InputCanNotBeModified", "Input can not be modified: %s");
    private static final String CAN_NOT_CALL = LocalizerHook.getString_u("toschart.thinkscript.script.ScriptLogic.CanNotCall", "Can not call %1$s on %2$s");
    private static final String HAS_VOID_RETURN = LocalizerHook.getString_u("toschart.thinkscript.script.ScriptLogic.HasVoidReturn", "%s has void return value and can't be used");
    private static final String SHOULD_BE_CALLED = LocalizerHook.getString_u("toschart.thinkscript.script.ScriptLogic.ShouldBeCalled", "%1$s should be called on a %2$s");
    interface UnknownType {}

    public static final Class<?> UNKNOWN_TYPE = UnknownType.class;

    private final LanguageStrategy languageStrategy;
    private final ErrorHolder errorHolder;

    /**
     * Maps each declared name, as PlainToken.removeQuotes gives it, to the record index current
     * when it was declared; a name is stored once, and a second declaration is reported as a
     * duplicate instead.
     */
    private final TokenMap<Integer> validIdentifiers = new TokenMap<Integer>();
    /**
     * Holds fold index and accumulator tokens with the index of the afterFolding record that ended
     * them; isTooLateToUseIdentifier compares against it.
     */
    private final TokenMap<Integer> tooLateToUseAtIndex = new TokenMap<Integer>();
    /**
     * Maps each input variable token to the Java type its value has: int, double, boolean, String,
     * the price input type or a constant's class.
     */
    private final TokenMap<Class<?>> inputVariables = new TokenMap<Class<?>>();
    /**
     * Input names in declaration order, kept as raw images (not quote-stripped), and exposed
     * read-only through getInputVariables.
     */
    private final List<String> orderedInputVariables = new ArrayList<String>();
    /**
     * Fold variables declared in their own statement, so the fold callbacks do not declare them a
     * second time as implicit index or accumulator.
     */
    private final TokenSet foldDeclaredExplicitly = new TokenSet();
    private final TokenMap<VariableType> variableTypes = new TokenMap<VariableType>();
    private final List<String> plotsInDeclareOrder = new ArrayList<String>();
    /**
     * Sticky flag: set once any called function changes global parameters and never cleared.
     */
    private boolean changesGlobalParameters;
    /**
     * Bean names of inputs, compared case-insensitively, so two input names that convert to the
     * same bean name differing only in case still collide.
     */
    private final Set<String> usedBeanNames = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
    /**
     * String-literal tokens seen before any declaration of that name; declaring such a name
     * afterwards reports TooEarlyToAccessException.
     */
    private final TokenSet stringAlreadyAccessed = new TokenSet();
    /**
     * Reflects only the latest variable access; afterAssignment reads it and then resets it for
     * the next assignment.
     */
    private boolean stringVariableAccessed;
    /**
     * Indexer flags keyed by the variable-access key; the validating map checks each key against
     * VARIABLE_ACCESS_KEY.
     */
    private final Map<ActionKey, Boolean> variableWithIndexer = new HashMapWithValidation<ActionKey, Boolean>(ActionKey.VARIABLE_ACCESS_KEY);
    /**
     * Indexer flags keyed by the function-call key, validated against FUNCTION_CALL_KEY.
     */
    private final Map<ActionKey, Boolean> functionWithIndexer = new HashMapWithValidation<ActionKey, Boolean>(ActionKeyImpl.FUNCTION_CALL_KEY);
    private final Map<ActionKey, Integer> parameterIndexByTupleKey = new HashMap<ActionKey, Integer>();
    private final Map<ActionKey, FunctionImpl> functionNameByFunctionKey = new HashMap<ActionKey, FunctionImpl>();
    private EnumState enumState;

    public ScriptLogic(LanguageStrategy languageStrategy, ErrorHolder errorHolder) {
        this.languageStrategy = languageStrategy;
        this.errorHolder = errorHolder;
    }

    @Override
    public Integer getParameterIndexByParameterKey(ActionKey tupleKey) {
        // The key must be a function-parameter key; the result is null when no
        // beforeFunctionParameter callback stored an index for it.
        ActionRecord.assertFunctionParameterKey(tupleKey);
        return parameterIndexByTupleKey.get(tupleKey);
    }

    @Override
    public FunctionImpl getFunctionRecordByKey(ActionKey functionKey) {
        ActionKey.Type type = functionKey.getType();
        // Only keys of the two call-start types can carry a function record; any other type is a
        // usage error and throws.
        if (type != ActionKey.Type.BEFORE_FUNCTION_CALL && type != ActionKey.Type.FUNCTION_STATEMENT)
            throw new IllegalStateException("type " + functionKey);
        return functionNameByFunctionKey.get(functionKey);
    }

    private final IContextImpl processor = new IContextImpl() {
        // Index of the record being processed, set by beforeAction before each callback and used
        // as the declaration index and as the fold end index.
        private int currentIndex;

        @Override
        public void afterFunctionCall(Token functionToken, int paramsCount,
                                      Token rightBracket, Token dot, Token plotToken, ActionKey key, boolean functionStatement)
        {
            // When no function record is found there is nothing to check against.
            FunctionImpl function = getFunctionProvider().getFunctionRecord(errorHolder, functionToken);
            if (function == null)
                return;
            // Only surplus arguments are reported here; fewer than expected is not flagged by this
            // check.
            if (paramsCount > function.getExpectedParamCount())
                putError(new ParamCountException(function, paramsCount),
                        functionToken);
        }

        public void onRecDeclaration(Token rec, Token identifier,
                                     Double initValue, Boolean isEnum, ExpressionStateKey stateKey)
        {
            // Enum recs get their own kind so isEnum and isRec can both recognise them.
            VariableType type = isEnum ? VariableType.REC_ENUM : VariableType.REC;
            addValidIdentifier(identifier, type);
        }

        public void onVariableAccess(Token variableToken,
                                     ActionKey key) {
            // A literal accessed before any declaration is remembered so a later declaration of
            // the same name can be rejected.
            if (isStringToken(variableToken))
                stringAlreadyAccessed.add(variableToken);
            // True when the accessed token is a string variable or a string literal; overwritten
            // on every access.
            stringVariableAccessed = isStringVariable(variableToken, ScriptLogic.this) || isStringToken(variableToken);
        }

        public void afterVariableIndexer(Token token, boolean withIndexer,
                                         ActionKey key, Token indexer_end) {
            // The key's parent is the indexer key and its parent is the variable-access key, which
            // is where the flag is stored.
            ActionKey indexerKey = key.getParent();
            assert indexerKey != null;
            variableWithIndexer.put(indexerKey.getParent(), withIndexer);
        }

        @Override
        public void afterFunctionIndexer(Token func, boolean withIndexer, ActionKey key, Token indexer_end) {
            // The chain must be after-indexer, then before-indexer, then the function-call key;
            // the flag is stored on the call key so isFunctionAcceessWithIndexer can look it up.
            HashSetWithValidation.assertElement(ActionKey.AFTER_FUNCTION_INDEXER, key);
            HashSetWithValidation.assertElement(ActionKey.BEFORE_FUNCTION_INDEXER, key.getParent());
            assert key.getParent() != null;
            HashSetWithValidation.assertElement(ActionKeyImpl.FUNCTION_CALL_KEY, key.getParent().getParent());
            functionWithIndexer.put(key.getParent().getParent(), withIndexer);
        }

        @Override
        public void beforeCase(ActionKey sKey, Token keyword, Token value, Token variable,
                               Token colon) {
            throw new IllegalStateException("all beforeCase ActionRecord's should be handled in SwitchTransformer");
        }

        @Override
        public void afterCase(ActionKey sKey) {
            throw new IllegalStateException("all afterCase ActionRecord's should be handled in SwitchTransformer");
        }

        @Override
        public void beforeDefault(ActionKey key, Token syntactic, Token colon, Token variable) {
            throw new IllegalStateException("all beforeDefault ActionRecord's should be handled in SwitchTransformer");
        }

        @Override
        public void afterDefault(ActionKey sKey) {
            throw new IllegalStateException("all afterDefault ActionRecord's should be handled in SwitchTransformer");
        }

        @Override
        public void beforeSwitch(ActionKey key, Token keyword, Token syntactic, Token var,
                                 ActionKey variableKey) {
            throw new IllegalStateException("all beforeSwitch ActionRecord's should be handled in SwitchTransformer");
        }

        @Override
        public void afterSwitch(ActionKey key, Token syntactic) {
            throw new IllegalStateException("all afterSwitch ActionRecord's should be handled in SwitchTransformer");
        }

        public void onDefDeclaration(Token identifier, Token keyword,
                                     ActionKey key, Double initValue, boolean isEnum, ExpressionStateKey expressionKey)
        {
            VariableType type = isEnum ? VariableType.DEF_ENUM : VariableType.DEF;
            addValidIdentifier(identifier, type);
        }

        public void onPlotDeclaration(Token plotToken, Token keyword,
                                      ActionKey key, ExpressionStateKey stateKey)
        {
            addValidIdentifier(plotToken, VariableType.PLOT);
            plotsInDeclareOrder.add(IdentifierUtils.removeQuotes(plotToken.image));
        }

        @Override
        public void onProfileDeclaration(Token identifier, Token keyword,
                                         ExpressionStateKey stateKey)
        {
            addValidIdentifier(identifier, VariableType.PROFILE);
        }

        @Override
        public void beforeAssignment(Token varName, Token equals, boolean isPartOfDeclaration, ActionKey key) {
            // The name is checked after quote stripping, the form validIdentifiers uses.
            if (!isValidIdentifier(PlainToken.removeQuotes(varName)))
                putError(NoSuchVariableException.noSuchVariable(varName.image), varName);
            // Assigning to an input is reported but processing continues.
            if (isInputVariable(varName))
                putError(new UselessCallException(String.format(INPUT_CAN_NOT_BE_MODIFIED, varName)), varName);
        }

        public void onInputPlot(Token variable, Token pricebase) {
            // The price input is declared first; the pricebase must name a function marked as an
            // input option, otherwise an InvalidPlotException is reported on the pricebase token.
            declareInput(variable, languageStrategy.getPriceInputType(), VariableType.PRICE_INPUT);
            FunctionImpl func = getFunctionProvider().getFunctionRecord(errorHolder, pricebase);
            if (func == null || !func.isInputOption())
                putError(new InvalidPlotException(String.format(NOT_VALID_INPUT, pricebase)), pricebase);
        }


        public void onConstReference(Token clzz, Token dot,
                                     Token aConst, ActionKey key) {
            // A case of an enum variable wins; otherwise the constant provider is asked, with the
            // errorHolder passed to it, and its result is not used.
            EnumValues values = enumState.getCasesByVariableName(clzz);
            if (values != null && values.containsKey(IdentifierUtils.removeQuotes(aConst.image)))
                return;
            languageStrategy.getConstantProvider().getConstant(errorHolder, clzz.image + "." + aConst.image, clzz);
        }

        @Override
        public void beforeFunctionCall(Token onObject, Token dot,
                                       Token functionNameToken, Token referencingKeyword,
                                       Token leftBracket, ActionKey key, boolean isFunctionStatement)
        {
            FunctionImpl function = getFunctionProvider().getFunctionRecord(errorHolder, functionNameToken);
            if (function == null)
                return;
            // Stored only when a record was found, so getFunctionRecordByKey returns null for
            // unknown functions.
            functionNameByFunctionKey.put(key, function);

            String name = functionNameToken.image;

            // Calls on an object need a declared object, a function allowed on objects, and a
            // public method of that name and parameter types on the object's Java type.
            if (onObject != null) {
                if (!isValidIdentifier(PlainToken.removeQuotes(onObject)))
                    putError(NoSuchVariableException.noSuchVariable(onObject.image), onObject);
                if (!function.isOnObject())
                    putError(new InvalidFunctionContextException(name, onObject), functionNameToken);
                // Undeclared objects give UNKNOWN_TYPE, whose lookup goes through hasMethod like
                // any other type.
                Class<?> type = getVariableType(onObject);
                if (!hasMethod(type, function.getJavaMethodName(), function.getParameterTypes()))
                    putError(new InvalidFunctionContextException(String.format(CAN_NOT_CALL, name, onObject)), onObject);
            }
            if (function.isChangesGlobalParameters())
                changesGlobalParameters = true;
            // A void function may appear only as a statement, not inside an expression.
            if (function.getReturnType() == void.class && !isFunctionStatement)
                putError(new InvalidFunctionContextException(String.format(HAS_VOID_RETURN, name)),
                        functionNameToken);
            // The reverse case: a function that needs an object was called without one.
            if (function.isOnObject() && onObject == null)
                putError(new InvalidFunctionContextException(String.format(SHOULD_BE_CALLED, name,
                        function.getClazz().getSimpleName())), functionNameToken);

        }

        @Override
        public void beforeFunctionParameter(Token functionName, int parameterIndex, Token comma, Token parameterName,
                                            Token secondElement, Token assign, ActionKey key, boolean hasDefaultValue) {
            // Lets getParameterIndexByParameterKey map a parameter key back to its position.
            parameterIndexByTupleKey.put(key, parameterIndex);
        }

        @Override
        public void beforeAction(ActionRecord record, int currentIndex) {
            this.currentIndex = currentIndex;
        }

        @Override
        public void afterFolding(ActionKey key, Token index, Token accumulator) {
            // Both fold variables stop being usable after this record; for example, afterFolding
            // at record 40 stores 40, so a use at index 41 is too late while one at 40 is not.
            tooLateToUseAtIndex.put(index, currentIndex);
            tooLateToUseAtIndex.put(accumulator, currentIndex);
        }

        @Override
        public void beforeVariableIndexer(Token variableToken, ActionKey key) {
            // A null token skips the check; otherwise the generator decides whether indexing this
            // variable means anything.
            if (variableToken != null && !ASMClassGenerator.isIndexerAllowed(variableToken, ScriptLogic.this))
                putError(UselessCallException.indexingIsMeaningless(variableToken), variableToken);
        }

        @Override
        public void onInputString(Token variableToken, Token string, StringType stringType, ActionKey key) {
            // Both branches declare a String input; only the recorded kind differs, which
            // isInputEnum relies on.
            if (stringType == StringType.ENUM) {
                declareInput(variableToken, String.class, VariableType.ENUM_INPUT);
            } else
                declareInput(variableToken, String.class, VariableType.STRING_INPUT);
        }

        @Override
        public void onStringDeclaration(Token variableToken, ActionKey key, Boolean isEnum, String value,
                                        ExpressionStateKey stateKey) {

            // isEnum is a Boolean and chooses whether the declaration also counts as an input
            // enum.
            if (isEnum)
                addValidIdentifier(variableToken, VariableType.ENUM_STRING_DECLARATION);
            else
                addValidIdentifier(variableToken, VariableType.STRING_DECLARATION);
        }

        @Override
        public void afterAssignment(Token varToken, ActionKey afterAssignment) {
            // The after-assignment key's parent must be the before-assignment key, and that key's
            // parent, if any, is the declaration that owns it.
            ActionKey key = afterAssignment.getParent();
            assert key != null && key.getType() == ActionKey.Type.BEFORE_ASSIGNMENT;
            ActionKey.Type declarationType = key.getParent() != null ? key.getParent().getType() : null;
            ActionKey root = key.getRoot();
            // For a string declaration, the last access inside the assigned value must have been a
            // string variable or literal; otherwise StringExpectedException is reported, when the
            // root is a string or predefined-constant declaration.
            if (declarationType == ActionKey.Type.STRING_DECLARATION
                    && !stringVariableAccessed
                    && (root.getType() == ActionKey.Type.STRING_DECLARATION
                    || root.getType() == ActionKey.Type.PREDEFINED_CONSTANT_DECLARATION))
                putError(new StringExpectedException(), varToken);
            // Cleared so the next assignment starts without a stale access.
            stringVariableAccessed = false;
        }

        @Override
        public void onPredefinedConstDeclaration(Token varName, ConstantRecord record, ActionKey key, Token constValue, ExpressionStateKey stateKey) {
            addValidIdentifier(varName, VariableType.PREDEFINED_CONST);
        }

        @Override
        public void onFoldVariable(Token token, VariableType type) {
            // Marked before it is declared, so the fold callbacks that follow skip this token.
            foldDeclaredExplicitly.add(token);
            addValidIdentifier(token, type);
        }

        @Override
        public void beforeFoldingWhile(ActionKey key, Token whileToken, Token index, Token accumulator) {
            // Implicit fold variables are declared here only when no explicit declaration exists,
            // avoiding a duplicate-identifier error.
            if (!foldDeclaredExplicitly.contains(index))
                addValidIdentifier(index, VariableType.FOLDING_INDEX);
            if (!foldDeclaredExplicitly.contains(accumulator))
                addValidIdentifier(accumulator, VariableType.FOLDING_ACCUMULATOR);
        }

        @Override
        public void beforeFoldingExpression(ActionKey key, Token doToken, Token index, Token accumulator, boolean withWhile) {
            // With a while clause, beforeFoldingWhile has already declared both variables, so
            // declaring them again would report duplicates.
            if (!withWhile) {
                if (!foldDeclaredExplicitly.contains(index))
                    addValidIdentifier(index, VariableType.FOLDING_INDEX);
                if (!foldDeclaredExplicitly.contains(accumulator))
                    addValidIdentifier(accumulator, VariableType.FOLDING_ACCUMULATOR);
            }
        }

        @Override
        public void onInputBoolean(Token variableToken, Token value, ActionKey key) {
            declareInput(variableToken, boolean.class, VariableType.BOOLEAN_INPUT);
        }

        public void onPredefinedConstInput(Token variable, Token type, Token dot, Token name)
        {
            // The constant is looked up by the joined name "type.name" built from the two token
            // images.
            String constant = type.image + "." + name.image;
            ConstantRecord record = languageStrategy.getConstantProvider().getConstant(errorHolder, constant, type);
            // An unknown constant is reported and the input is not declared.
            if (record == null) {
                putError(new NoSuchConstantException(constant), type);
                return;
            }

            // Only constants ConstInputSubject accepts may be input defaults; the error spans the
            // type, dot and name tokens.
            if (!ConstInputSubject.isValidConstantForInput(record)) {
                putError(new ConstantExpectedException(String.format(CONSTANT_NOT_ALLOWED, constant)), type, dot, name);
                return;
            }
            // The input's Java type is the constant record's class.
            declareInput(variable, record.getClazz(), VariableType.PREDEFINED_CONST_INPUT);

        }

        public void onInputDeclaration(Token token, double initialValue,
                                       boolean isInteger, Token sign, Token digits) {
            // The literal's form picks int or double as the input type.
            declareInput(token, isInteger ? int.class : double.class, VariableType.NUMERIC_INPUT);
        }

        private void declareInput(Token variableToken, Class<?> type, VariableType variableType) {
            // Order matters: the type and name list are recorded and the bean name checked before
            // addValidIdentifier, and a bean-name clash still lets the input be declared.
            inputVariables.put(variableToken, type);
            orderedInputVariables.add(variableToken.image);
            useBeanName(variableToken);
            addValidIdentifier(variableToken, variableType);
        }

        private void addValidIdentifier(Token identifier, VariableType type) {
            // An explicit NullPointerException names the argument rather than failing later in a
            // map.
            if (identifier == null)
                throw new NullPointerException("identifier");
            // The kind is recorded even when the name turns out to be a duplicate, so the later
            // declaration's kind replaces the earlier one.
            variableTypes.put(identifier, type);
            // A string literal with this name was accessed earlier, before this declaration.
            if (stringAlreadyAccessed.contains(identifier))
                putError(new TooEarlyToAccessException(identifier.image), identifier);
            PlainToken id = PlainToken.removeQuotes(identifier);
            // The first declaration keeps its index; later ones only report
            // IdentifierAlreadyUsedException.
            if (validIdentifiers.containsKey(id))
                putError(new IdentifierAlreadyUsedException(identifier.image), identifier);
            else
                validIdentifiers.put(id, currentIndex);
        }

    };

    /**
     * Every problem goes to the shared ErrorHolder with the tokens that locate it.
     */
    private void putError(ScriptingException e, Token... tokens) {
        errorHolder.putError(e, tokens);
    }

    public boolean isStringDeclaration(Token name) {
        VariableType type = variableTypes.get(name);
        return type == VariableType.STRING_DECLARATION
                || type == VariableType.ENUM_STRING_DECLARATION;
    }

    /**
     * Strings produced inside the script: string declarations and predefined-constant
     * declarations, not string inputs.
     */
    public boolean isInternalStringVariable(Token name) {
        return isStringDeclaration(name) || isPredefinedConstDeclaration(name);
    }

    @Override
    public boolean isFoldingVariable(Token variableToken) {
        return isFoldingIndex(variableToken) || isFoldingAccumulator(variableToken);
    }

    @Override
    public boolean isFoldingIndex(Token variableToken) {
        VariableType type = variableTypes.get(variableToken);
        return type == VariableType.FOLDING_INDEX;
    }

    @Override
    public boolean isFoldingAccumulator(Token variableToken) {
        VariableType type = variableTypes.get(variableToken);
        return type == VariableType.FOLDING_ACCUMULATOR;
    }

    /**
     * The enum state must exist before the records are processed because onConstReference reads
     * it.
     */
    public void process(ListActionRecord unmodifiableList) {
        enumState = EnumProcessor.process(errorHolder, unmodifiableList).getEnums();
        Context.processRecords(processor, unmodifiableList);
    }

    public boolean isValidIdentifier(PlainToken variable) {
        // Matches declared names in their quote-stripped form.
        return validIdentifiers.containsKey(PlainToken.removeQuotes(variable));
    }

    @Override
    public boolean isValidIdentifierIncludingQuotes(Token variable) {
        // Matches the token exactly as given, without stripping quotes, so it can differ from
        // isValidIdentifier.
        return validIdentifiers.containsKey(variable);
    }

    /**
     * Names that are not fold variables are never too late; fold variables become too late once
     * the index passes their afterFolding index.
     */
    public boolean isTooLateToUseIdentifier(Token variable, int currentIndex) {
        Integer tooLateAt = tooLateToUseAtIndex.get(variable);
        if (tooLateAt == null)
            return false;
        return currentIndex > tooLateAt;
    }

    /**
     * Precondition: the name must be declared, otherwise unboxing the missing value throws
     * NullPointerException.
     */
    public int getIdentifierDeclarationIndex(Token variable) {
        return validIdentifiers.get(PlainToken.removeQuotes(variable));
    }

    public boolean isInputVariable(Token variable) {
        return inputVariables.containsKey(variable);
    }

    public boolean isChangesGlobalParameters() {
        return changesGlobalParameters;
    }

    private void useBeanName(Token variableToken) {
        String variable = variableToken.image;
        // Two inputs whose names convert to the same bean name clash, and the second is reported.
        String beanField = IdentifierUtils.convertUnderscoredNameToBeanName(variable);
        if (usedBeanNames.contains(beanField))
            putError(new IdentifierAlreadyUsedException("Can not add input: " + variable), variableToken);
        else
            usedBeanNames.add(beanField);
    }

    @NotNull
    public Class<?> getInputType(Token variable) {
        // Non-inputs give UNKNOWN_TYPE instead of null.
        if (!isInputVariable(variable))
            return UNKNOWN_TYPE;
        return inputVariables.get(variable);
    }

    @NotNull
    public List<String> getInputVariables() {
        // A read-only view over the live list, so it shows inputs added later.
        return Collections.unmodifiableList(orderedInputVariables);
    }

    // quoted names are turned into Java identifiers: characters that can't be part of one are written as their codes
    public static String getFieldName(String varName) {
        if (varName == null || varName.isEmpty())
            return varName;
        if (!IdentifierUtils.isQuoted(varName))
            return varName;
        // For example, a quoted name containing "a b" keeps a and b and writes the space as 32,
        // giving "_str_" + "a32b" with the quote characters encoded the same way.
        StringBuilder result = new StringBuilder("_str_");
        for (int i = 0; i < varName.length(); i++) {
            char c = varName.charAt(i);
            if (Character.isJavaIdentifierPart(c))
                result.append(c);
            else
                result.append((int) c);
        }
        return result.toString();
    }

    public List<String> getPlotNames() {
        return Collections.unmodifiableList(plotsInDeclareOrder);
    }

    public static boolean isStringToken(Token variable) {
        // True only for tokens of one fixed lexer kind; the kind number is shared with the
        // generated token definitions, so it has to match them.
        return variable.getKind() == 74;
    }

    public boolean isNumericVariable(Token identifier) {
        // Inputs and fold variables are not counted here.
        return isDef(identifier) || isRec(identifier) || isPlot(identifier);
    }

    @Override
    public boolean isDef(Token identifier) {
        VariableType type = variableTypes.get(identifier);
        return type == VariableType.DEF
                || type == VariableType.DEF_ENUM;
    }

    @Override
    public boolean isRec(Token identifier) {
        VariableType type = variableTypes.get(identifier);
        return type == VariableType.REC || type == VariableType.REC_ENUM;
    }

    @Override
    public boolean isPlot(Token identifier) {
        return variableTypes.get(identifier) == VariableType.PLOT;
    }

    public boolean isPriceInput(Token identifier) {
        return variableTypes.get(identifier) == VariableType.PRICE_INPUT;
    }

    @Override
    public boolean isBooleanInput(Token identifier) {
        return variableTypes.get(identifier) == VariableType.BOOLEAN_INPUT;
    }

    @NotNull
    public Class<?> getVariableType(Token identifier)
    {
        // Inputs are answered from inputVariables before their declared kind is consulted.
        if (isInputVariable(identifier))
            return getInputType(identifier);
        VariableType type = variableTypes.get(identifier);
        if (type == null)
            return UNKNOWN_TYPE;
        // Def, rec, fold and enum numeric kinds are all double; plots use the generator's plot
        // interface; string kinds and predefined constants are String.
        switch (type) {
            case DEF: case REC:
            case FOLDING_INDEX: case FOLDING_ACCUMULATOR:
            case DEF_ENUM: case REC_ENUM:
                return double.class;
            case PLOT:
                return ASMClassGenerator.PLOT_INTERFACE;
            case STRING_DECLARATION:
            case ENUM_STRING_DECLARATION:
            case PREDEFINED_CONST:
                return String.class;
            case PROFILE:
                return languageStrategy.getProfileClass();
            // Kinds not listed, such as the input kinds, throw here; inputs normally return
            // through the branch above.
            default:
                throw new IllegalStateException(type.name());
        }
    }

    @Override
    public boolean isProfile(Token identifier) {
        return variableTypes.get(identifier) == VariableType.PROFILE;
    }

    @Override
    public boolean isStrategy() {
        return languageStrategy.isStrategy();
    }

    private IFunctionProvider getFunctionProvider() {
        return languageStrategy.getFunctionProvider();
    }

    @Override
    public boolean isEnum(Token variable) {
        VariableType type = variableTypes.get(variable);
        // Enum recs and defs count, as do enum inputs and enum string declarations through
        // isInputEnum.
        return type == VariableType.REC_ENUM || type == VariableType.DEF_ENUM || isInputEnum(variable);
    }

    @Override
    public boolean isPredefinedConstInputOrDeclaration(Token var) {
        return isPredefinedConstInput(var) || isPredefinedConstDeclaration(var);
    }

    @Override
    public boolean isPredefinedConstInput(Token var) {
        return variableTypes.get(var) == VariableType.PREDEFINED_CONST_INPUT;
    }

    @Override
    public boolean isPredefinedConstDeclaration(Token var) {
        return variableTypes.get(var) == VariableType.PREDEFINED_CONST;
    }

    @Override
    public boolean isInputEnum(Token variable) {
        VariableType type = variableTypes.get(variable);
        // Enum string declarations are counted along with enum inputs.
        return type == VariableType.ENUM_INPUT || type == VariableType.ENUM_STRING_DECLARATION;
    }

    @Override
    public boolean isVariableAcceessWithIndexer(ActionKey key) {
        Boolean result = variableWithIndexer.get(key);
        // No entry means no indexer was recorded, which counts as false.
        return result != null && result;
    }

    @Override
    public boolean isFunctionAcceessWithIndexer(ActionKey key) {
        Boolean result = functionWithIndexer.get(key);
        return result != null && result;
    }

    /**
     * Class.getMethod searches public methods, including inherited ones, and requires the
     * parameter types to match exactly.
     */
    private static boolean hasMethod(Class<?> type, String javaMethodName, Class<?>... parameterTypes) {
        try {
            type.getMethod(javaMethodName, parameterTypes);
            return true;
        } catch (NoSuchMethodException ignore) {
            return false;
        }
    }

    protected static boolean isStringVariable(Token token, IScriptLogic logic) {
        // String inputs are checked through the input type; internal strings through the declared
        // kind.
        return isStringInput(token, logic) || logic.isInternalStringVariable(token);
    }


    public static boolean isStringInput(Token token, IScriptLogic logic) {
        // Non-inputs give UNKNOWN_TYPE, which is never String, so they return false.
        return logic.getInputType(token) == String.class;
    }

    public static boolean couldOnlyBeStringLiteralToken(Token variableName, IScriptLogic logic) {
        // A name with no known input or declared kind can only be read as a string literal.
        return logic.getVariableType(variableName) == UNKNOWN_TYPE;
    }

    /**
     * Kinds of declared identifiers, stored in variableTypes; getVariableType maps them to Java
     * types and the is* queries test them.
     */
    public enum VariableType {
        DEF,
        REC,
        STRING_DECLARATION,
        PREDEFINED_CONST,
        PLOT,
        FOLDING_INDEX,
        FOLDING_ACCUMULATOR,
        PREDEFINED_CONST_INPUT,
        NUMERIC_INPUT,
        STRING_INPUT,
        BOOLEAN_INPUT,
        PRICE_INPUT,
        ENUM_INPUT,
        ENUM_STRING_DECLARATION,
        DEF_ENUM,
        REC_ENUM,
        PROFILE
    }
}
