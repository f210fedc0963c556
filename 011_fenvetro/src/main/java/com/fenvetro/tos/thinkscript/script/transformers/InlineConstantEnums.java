/*
 * Replaces reads of an enum-backed string declaration by the ordinal of the enum value it holds,
 * in one transforming pass. transform first collects enum state with EnumProcessor, and
 * construction runs ScriptLogic and IsArithmeticLogic over the whole source. During the walk each
 * enum string declaration is noted and a string literal inside it is resolved to an ordinal. Later
 * reads of the declared name become number records where ASMClassGenerator.shouldUseOrdinal
 * agrees, and an unknown enum value is reported as an error.
 */
package com.fenvetro.tos.thinkscript.script.transformers;

import com.fenvetro.tos.thinkscript.IdentifierUtils;
import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.UnitTestState;
import com.fenvetro.tos.thinkscript.data.EnumState;
import com.fenvetro.tos.thinkscript.exceptions.ListScriptingException;
import com.fenvetro.tos.thinkscript.exceptions.NoSuchEnumValueException;
import com.fenvetro.tos.thinkscript.script.ASMClassGenerator;
import com.fenvetro.tos.thinkscript.script.ActionKey;
import com.fenvetro.tos.thinkscript.script.ActionRecord;
import com.fenvetro.tos.thinkscript.script.EnumProcessor;
import com.fenvetro.tos.thinkscript.script.ErrorHolder;
import com.fenvetro.tos.thinkscript.script.ExpressionStateKey;
import com.fenvetro.tos.thinkscript.script.IsArithmeticLogic;
import com.fenvetro.tos.thinkscript.script.ScriptLogic;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.tos.thinkscript.script.util.ElementConstraint;
import com.fenvetro.tos.thinkscript.script.util.HashMapWithValidation;
import com.fenvetro.tos.thinkscript.script.util.HashSetWithValidation;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Replaces accesses to enum string declarations with the ordinal of their constant value,
 * where it is safe to do so
 */
public class InlineConstantEnums extends ThinkScriptTransformer {
    /**
     * purely for unit test
     */
    public static Map<String, Integer> unitTestResult;

    private final ScriptLogic logic;
    private final ListActionRecord source;
    private final EnumState enums;

    /**
     * Enum string declarations seen so far, keyed by declaration key, each giving its declared
     * name token.
     */
    private final Map<ActionKey, Token> stringDeclarationKey2Token = new HashMapWithValidation<>(
        new ElementConstraint<ActionKey>() {
            @Override
            public boolean isAcceptable(ActionKey element) {
                return element.getType() == ActionKey.Type.STRING_DECLARATION;
            }
        });
    /**
     * Resolved ordinal per declared name token; a read is matched by Token equality, and only
     * after the declaration's literal has been processed.
     */
    private final Map<Token, Integer> enumName2ConstantValue = new HashMap<>();
    private final IsArithmeticLogic isArithmeticLogic;
    /**
     * Accesses already replaced, so afterVariableIndexer can suppress their closing indexer
     * record.
     */
    private final Set<ActionKey> inlinedVariableAccess = new HashSetWithValidation<ActionKey>(ActionKey.VARIABLE_ACCESS_KEY);

    private InlineConstantEnums(ListActionRecord source, LanguageStrategy languageStrategy, EnumState enums,
        ListScriptingException errors) {
        super(errors, source);
        this.source = source;
        this.enums = enums;
        this.logic = new ScriptLogic(languageStrategy, ErrorHolder.VOID);
        // Both analyses cover the whole source before processing starts, so they are ready for
        // shouldUseOrdinal during the pass.
        logic.process(source);
        this.isArithmeticLogic = new IsArithmeticLogic(source);
        if (UnitTestState.testMode) {
            unitTestResult = new HashMap<>();
        }
    }

    @Override
    public void onStringDeclaration(Token varName, ActionKey key, Boolean isEnum, String value,
        ExpressionStateKey stateKey) {
        if (isEnum) {
            stringDeclarationKey2Token.put(key, varName);
        }
        super.onStringDeclaration(varName, key, isEnum, value, stateKey);
    }

    @Override
    public void onVariableAccess(Token identifier, ActionKey key) {
        ActionKey rootKey = key.getRoot();
        // Together these tests pick the value inside an enum string declaration: the root must be
        // a recorded enum declaration and the token must be one that can only be a string literal.
        if (key.getRoot().getType() == ActionKey.Type.STRING_DECLARATION
            && ScriptLogic.couldOnlyBeStringLiteralToken(identifier, logic)
            && stringDeclarationKey2Token.containsKey(rootKey)) {
            Token enumName = stringDeclarationKey2Token.get(rootKey);
            String beanName = IdentifierUtils.convertUnderscoredNameToBeanName(enumName.image);
            // The literal's quotes are stripped, and it is looked up under the bean-style form of
            // the declared name.
            Integer ordinal = enums.getNullableOrdinal(beanName, IdentifierUtils.removeQuotes(identifier.image));
            if (ordinal == null) {
                putError(NoSuchEnumValueException.noSuchValue(enumName, identifier));
                // Returning here leaves this access without an emitted record after the error is
                // queued.
                return;
            } else {
                enumName2ConstantValue.put(enumName, ordinal);
                if (UnitTestState.testMode) {
                    unitTestResult.put(enumName.image, ordinal);
                }
            }
        }
        Integer ordinal = enumName2ConstantValue.get(identifier);
        // Reads inside a string declaration are never replaced, so the literal itself is kept.
        if (ordinal != null && rootKey.getType() != ActionKey.Type.STRING_DECLARATION
            && ASMClassGenerator.shouldUseOrdinal(identifier, key, logic, isArithmeticLogic, source, getCurrentIndex())) {
            inlinedVariableAccess.add(key);
            // The number takes the access's parent key, so it replaces the whole access.
            insertActionRecord(ActionRecord.createNumber(ordinal.intValue(), key.getParent()));
        } else {
            super.onVariableAccess(identifier, key);
        }
    }

    @Override
    public void afterVariableIndexer(Token variableToken, boolean withIndexer, ActionKey key, Token indexer_end) {
        ActionKey indexerKey = key.getParent();
        // The after-indexer key's parent is the indexer, and that key's parent is the access; for
        // a replaced access this record is dropped.
        if (!inlinedVariableAccess.contains(indexerKey.getParent())) {
            super.afterVariableIndexer(variableToken, withIndexer, key, indexer_end);
        }
    }

    public static ListActionRecord transform(ListActionRecord code, LanguageStrategy languageStrategy,
        ListScriptingException errors) {
        // Errors from enum collection go to a separate empty list, so only errors from the
        // inlining pass reach the caller's list.
        EnumState state = EnumProcessor.process(ListScriptingException.emptyList(), code).getEnums();
        InlineConstantEnums inliner = new InlineConstantEnums(code, languageStrategy, state, errors);
        return inliner.process();
    }
}
