/*
 * Inlines variables whose whole definition is another variable, so that reads of them go straight
 * to the end of the chain. transform first runs ScriptLogic over the records. One scan then marks
 * every def and string declaration as a candidate, drops candidates whose expression holds a
 * number, indexer, function call, unary or operator, or whose name is assigned twice, and records
 * in replaceBy which variable each remaining candidate takes its value from. With no replacements
 * the source is returned as is; otherwise a transformer instance replays the records, rewriting
 * reads of replaced names to the last name in their chain.
 */
package com.fenvetro.tos.thinkscript.script.transformers;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.UnitTestState;
import com.fenvetro.tos.thinkscript.script.ActionKey;
import com.fenvetro.tos.thinkscript.script.ActionRecord;
import com.fenvetro.tos.thinkscript.script.Context;
import com.fenvetro.tos.thinkscript.script.ErrorHolder;
import com.fenvetro.tos.thinkscript.script.ExpressionStateKey;
import com.fenvetro.tos.thinkscript.script.IContext;
import com.fenvetro.tos.thinkscript.script.IContextImpl;
import com.fenvetro.tos.thinkscript.script.IScriptLogic;
import com.fenvetro.tos.thinkscript.script.ScriptLogic;
import com.fenvetro.tos.thinkscript.script.TokenMap;
import com.fenvetro.tos.thinkscript.script.TokenSet;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.tos.thinkscript.script.util.ElementConstraint;
import com.fenvetro.tos.thinkscript.script.util.HashMapWithValidation;
import com.fenvetro.tos.thinkscript.script.util.HashSetWithValidation;
import com.fenvetro.tos.thinkscript.script.util.TreeMapWithValidation;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Eliminates chains of variables, example: <code>def A = 100; plot B = A;</code>
 */
public class EliminateVariableChains extends ThinkScriptTransformer {
    /**
     * Set only when UnitTestState.testMode is on, to the candidate set and replacement map of the
     * latest transform call; replaceByForTest is the same map the rewrite pass later memoizes
     * into.
     */
    public static TokenSet tokensToEliminateForTest;
    public static Map<String, Token> replaceByForTest;

    private static final Logging log = Logging.getLogging(EliminateVariableChains.class);
    static { log.configureDebugEnabled(false); }

    /**
     * Maps a variable name to the variable it reads, case-insensitively as built in transform;
     * getReplaceBy rewrites entries in place to shortcut chains.
     */
    private final Map<String,Token> replaceBy;
    /**
     * Keys of variable accesses that carry an indexer, such as foo[1], collected during the scan;
     * these reads keep their original name.
     */
    private final Set<ActionKey> variableAccessWithIndexer;

    private EliminateVariableChains(Map<String, Token> replaceBy, ListActionRecord source,
        Set<ActionKey> variableAccessWithIndexer)
    {
        super(source);
        this.replaceBy = replaceBy;
        this.variableAccessWithIndexer = variableAccessWithIndexer;
    }

    @Override
    public void onVariableAccess(Token identifier, ActionKey key) {
        // Follows the whole chain, so with A replaced by B and B by C, a read of A becomes a read
        // of C.
        Token replacement = getReplaceBy(identifier.image);
        if(replacement == null)
            super.onVariableAccess(identifier, key); // skip
        else
           if(variableAccessWithIndexer.contains(key)) {
              if(log.debugEnabled())
                  log.debug("Cannot replace because of indexer: " + replacement);
              super.onVariableAccess(identifier, key);
           }
           else {
               if(log.debugEnabled())
                   log.debug("replacing " + identifier + " access with " + replacement + " access");
               // The new record reuses the original key, so only the variable token changes.
               insertActionRecord(ActionRecord.createOnVariableAccess(replacement, key));
           }
    }

    @Override
    public void beforeVariableIndexer(Token identifier, ActionKey key) {
        Token replacement = replaceBy.get(identifier.image);
        ActionKey variableAccessKey = key.getParent();
        // The parent of the indexer key is the access key, the same key the scan stored, so the
        // indexer is kept or rewritten together with its access.
        if(replacement == null || variableAccessWithIndexer.contains(variableAccessKey)) {
            super.beforeVariableIndexer(identifier, key); // skip
            return;
        }
        insertActionRecord(ActionRecord.createBeforeVariableIndexer(replacement, key));
    }

    @Override
    public void afterVariableIndexer(Token variableToken, boolean withIndexer, ActionKey key, Token indexer_end) {
        Token replacement = getReplaceBy(variableToken.image);
        // Here the access key is looked up two levels above the given key, while
        // beforeVariableIndexer uses the direct parent.
        if(replacement == null || variableAccessWithIndexer.contains(key.getParent().getParent()))
            super.afterVariableIndexer(variableToken, withIndexer, key, indexer_end); // skip
        else
            insertActionRecord(ActionRecord.createAfterVariableIndexer(replacement, withIndexer, key, indexer_end));
    }

    /** Returns the last replacement in the chain of replacements for the variable */
    private Token getReplaceBy(String variable) {
        Token result = replaceBy.get(variable);
        if(result == null)
            return null;
        // Recursion ends at a name with no entry; with A to B and B to C, getReplaceBy of A
        // returns C and stores A to C, so later calls take one step.
        Token parentIsAlsoReplaces = getReplaceBy(result.image);
        if(parentIsAlsoReplaces != null) {
            result = parentIsAlsoReplaces;
            // memoize:
            replaceBy.put(variable, result);
        }
        return result;
    }

    public static ListActionRecord transform(LanguageStrategy languageStrategy, ListActionRecord source) {
        // Declaration key to declared name, restricted by the constraint to declaration and string
        // declaration keys. An entry is removed once its expression proves not to be a plain
        // variable, so later reads inside it find no destination.
        final Map<ActionKey, Token> declarations = new TreeMapWithValidation<>(new ElementConstraint<ActionKey>() {
            @Override
            public boolean isAcceptable(ActionKey element) {
                ActionKey.Type type = element.getType();
                return ActionRecord.isDeclarationType(type) || type == ActionKey.Type.STRING_DECLARATION;
            }
        });
        // Names still eligible for inlining; putReplaces records a replacement only for a
        // destination still in this set.
        final TokenSet eliminatonCandidates = new TokenSet();
        final Map<String, Token> replaceBy = new TreeMap<String, Token>(String.CASE_INSENSITIVE_ORDER);
        // Names already seen on the left of an assignment; a second assignment to a name, in any
        // letter case, disqualifies it.
        final Set<String> alreadyAssigned = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        // variables like "foo[1]"
        final Set<ActionKey> variableAccessWithIndexer = new HashSetWithValidation<ActionKey>(ActionKey.VARIABLE_ACCESS_KEY);
        // maps assignment op. to the variable
        final Map<ActionKey, Token> assignmentKeyToVariableName = new HashMapWithValidation<ActionKey, Token>(ActionKey.ASSIGNMENT);
        // maps variable to declaration key.
        final TokenMap<ActionKey> declarationKeyByVariableName = new TokenMap<ActionKey>();

        // Processed so that onVariableAccess below can ask isStringDeclaration; errors are
        // discarded through ErrorHolder.VOID.
        IScriptLogic logic = new ScriptLogic(languageStrategy, ErrorHolder.VOID);
        logic.process(source);

        if(log.debugEnabled())
            log.debug("Scanning " + source.size() + " records");

        Context.processRecords(new IContextImpl() {
            @Override
            public void onDefDeclaration(Token varName, Token keyword, ActionKey key, Double initValue, boolean isEnum, ExpressionStateKey expressionKey) { startDeclaration(varName, key); }
            @Override
            public void onStringDeclaration(Token varName, ActionKey key, Boolean isEnum, String value, ExpressionStateKey stateKey) { startDeclaration(varName, key); }
            @Override
            public void beforeAssignment(Token varName, Token equals, boolean isPartOfDeclaration, ActionKey key) {
                assignmentKeyToVariableName.put(key, varName);
                // A name assigned twice has no single source, so it leaves both the candidates and
                // the replacements.
                if(alreadyAssigned.contains(varName.image))
                   notInlineToken(varName, "beforeAssignment");
                alreadyAssigned.add(varName.image);
            }

            // ONLY EXPRESSION SPECIFIC HANDLERS:
            @Override
            public void onNumber(Token token, double value, ActionKey key) { removeByKey(key, "onNumber"); }
            // Prevent variables to be joined if pattern is "high[1] + high[1]" Notice that we cannot remove all names in indexer,
            // for example in construct "def high1 = high[1]" high should be removed, but high1 may be joined
            @Override
            public void beforeVariableIndexer(Token variableToken, ActionKey key) {
                // An indexed read disqualifies the enclosing declaration and marks its access key
                // so the rewrite pass leaves this read alone.
                removeByKey(key, "beforeVariableIndexer");
                ActionKey variableAccessKey = key.getParent();
                variableAccessWithIndexer.add(variableAccessKey);
            }
            @Override
            public void beforeFunctionCall(Token onObject, Token dot, Token functionNameToken, Token referencingKeyword, Token leftBracket, ActionKey key, boolean functionStatement) {
                // Function calls, unary operators and binary operations likewise disqualify the
                // enclosing declaration, since its value is then more than one variable.
                removeByKey(key, "beforeFunctionCall");
            }
            @Override
            public void beforeUnary(Token token, IContext.Unary unary, ActionKey key) { removeByKey(key, "beforeUnary"); }
            @Override
            public void preOperation(ActionKey key, IContext.Operator operator, Token... expressionTokens) {
                removeByKey(key, "preOperation");
            }

            @Override
            public void onVariableAccess(Token variableToken, ActionKey key) {
                // root and isStringDeclaration both test for an enclosing string declaration; the
                // string branch also needs the read variable to be a string declaration, else the
                // def branch is tried and the assignment branch is excluded.
                ActionKey root = key.upTo(ActionKey.Type.STRING_DECLARATION);

                boolean isStringDeclaration = key.upTo(ActionKey.Type.STRING_DECLARATION) != null;
                if (root != null && logic.isStringDeclaration(variableToken)) {
                    Token destination = declarations.get(root);
                    // Example: in def B = A the read of A records B replaced by A, as long as B is
                    // still a candidate.
                    putReplaces(variableToken, destination);
                } else if ((root = key.upTo(ActionKey.Type.DEF_DECLARATION)) != null) { // ...it may be a def/script
                    Token destination = declarations.get(root);
                    putReplaces(variableToken, destination);
                } else if (!isStringDeclaration && (root = key.upTo(ActionKey.Type.BEFORE_ASSIGNMENT)) != null) { // assignments in script body
                    // Body assignments resolve through the assignment key to the assigned name,
                    // which is a candidate only if declared by def or string.
                    Token destination = assignmentKeyToVariableName.get(root);
                    putReplaces(variableToken, destination);
                }
            }

            private void putReplaces(Token variableToken, Token destination) {
                // A null destination occurs when doRemove already took the declaration out of
                // declarations.
                if(destination != null && eliminatonCandidates.contains(destination)) {
                    if(log.debugEnabled()) log.debug(" " + variableToken + " replaces " + destination);
                    replaceBy.put(destination.image, variableToken);
                }
            }

            private void startDeclaration(Token varName, ActionKey key) {
                // Indexed by name as well as by key so that removeByKey can reach the declaration
                // from a later body assignment.
                declarationKeyByVariableName.put(varName, key);
                if(log.debugEnabled()) log.debug("  Replaceable candidate " + varName);
                declarations.put(key, varName);
                eliminatonCandidates.add(varName);
            }

            private void removeByKey(ActionKey key, String reason) {
                ActionKey root;
                // Inside a declaration the declaration itself is disqualified; outside one, the
                // declaration of the variable being assigned, if it has one.
                if ((root=getDeclarationKey(key)) != null) { // def variables or indexer inside def
                    doRemove(reason, root);
                } else {
                    ActionKey assignmentKey;
                    if ((assignmentKey=key.upTo(ActionKey.Type.BEFORE_ASSIGNMENT)) != null) {
                        // Every assignment key is stored by beforeAssignment; a missing entry
                        // throws NullPointerException.
                        Token variable = assignmentKeyToVariableName.get(assignmentKey); if(variable==null) throw new NullPointerException("variable");
                        ActionKey declarationKey = declarationKeyByVariableName.get(variable);
                        if (declarationKey != null)
                            doRemove(reason, declarationKey);
                    }
                }
            }

            private ActionKey getDeclarationKey(ActionKey key) {
                return key.upTo(ActionRecord.DECLARATION_TYPES);
            }

            private void doRemove(String reason, ActionKey root) {
                // Removing by key acts once per declaration; a second hit returns null and does
                // nothing.
                Token removed = declarations.remove(root); // corresponding def
                if (removed != null)
                    notInlineToken(removed, reason);
            }

            private void notInlineToken(Token varName, String reason) {
                if(log.debugEnabled()) log.debug("  Cannot inline " + varName + " because of " + reason);
                // The replacement is cleared as well, undoing one recorded before the
                // disqualifying part of the expression was seen.
                eliminatonCandidates.remove(varName);
                replaceBy.remove(varName.image);
            }
        }, source);
        if (UnitTestState.testMode) {
            tokensToEliminateForTest = eliminatonCandidates;
            replaceByForTest = replaceBy;
        }
        if(replaceBy.isEmpty()) {
            if(log.debugEnabled()) log.debug("Nothing to eliminate here");
            return source;
        }
        if(log.debugEnabled()) log.debug(replaceBy.size() + " replacement(s): " + replaceBy);
        // execute transformation:
        EliminateVariableChains eliminator = new EliminateVariableChains(replaceBy, source, variableAccessWithIndexer);
        // The rewrite pass runs with the filtered replacements and the indexed access keys
        // gathered above.
        return eliminator.process();
    }
}
