package com.fenvetro.tos.thinkscript.script.transformers;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.IdentifierUtils;
import com.fenvetro.tos.thinkscript.data.EnumState;
import com.fenvetro.tos.thinkscript.data.EnumValues;
import com.fenvetro.tos.thinkscript.exceptions.CaseAlreadyUsedException;
import com.fenvetro.tos.thinkscript.exceptions.InvalidSwitchException;
import com.fenvetro.tos.thinkscript.exceptions.ListScriptingException;
import com.fenvetro.tos.thinkscript.script.ActionKey;
import com.fenvetro.tos.thinkscript.script.ActionKeyImpl;
import com.fenvetro.tos.thinkscript.script.ActionRecord;
import com.fenvetro.tos.thinkscript.script.Context;
import com.fenvetro.tos.thinkscript.script.EnumProcessor;
import com.fenvetro.tos.thinkscript.script.ExpressionStateKey;
import com.fenvetro.tos.thinkscript.script.IContext;
import com.fenvetro.tos.thinkscript.script.IContextImpl;
import com.fenvetro.tos.thinkscript.script.RecCodeDependency;
import com.fenvetro.tos.thinkscript.script.StatementType;
import com.fenvetro.tos.thinkscript.script.VirtualToken;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Rewrites switch statements into if statements. The value of the switch variable is first kept
 * in a def of its own, named after the variable with the suffix that
 * {@link RecCodeDependency#isSwitchDef} recognizes; each case becomes an if statement that
 * compares that def with the case's value, chained through the else sections, and the default
 * section becomes the last else section:
 * <pre>
 * switch (e) {case A: x = 1; case B: x = 2; default: x = 3;}
 * </pre>
 * becomes
 * <pre>
 * def e____generated_var_by_SwitchTransformer = e;
 * if e____generated_var_by_SwitchTransformer == e.A {x = 1;} else
 * if e____generated_var_by_SwitchTransformer == e.B {x = 2;} else {x = 3;}
 * </pre>
 * A switch without default must name every case of the enumeration; its last case then becomes the
 * last else section. A switch inside an if statement, on a variable that is not an enumeration,
 * naming a value that is not a case of it, or naming a case twice, is reported.
 */
public class SwitchTransformer extends ThinkScriptTransformerWithSubstitution {
    private static final String GENERATED_SUFFIX = "____generated_var_by_SwitchTransformer";

    private static final String NOT_AT_TOP = LocalizerHook.getString_u(
        "toschart.thinkscript.script.transformers.SwitchTransformer.NotAtTop",
        "switch can not be used inside if");
    private static final String NOT_ENUM = LocalizerHook.getString_u(
        "toschart.thinkscript.script.transformers.SwitchTransformer.NotEnum",
        "%s is not an enumeration");
    private static final String NO_SUCH_CASE = LocalizerHook.getString_u(
        "toschart.thinkscript.script.transformers.SwitchTransformer.NoSuchCase",
        "%1$s is not a case of %2$s");
    private static final String NOT_ALL_CASES = LocalizerHook.getString_u(
        "toschart.thinkscript.script.transformers.SwitchTransformer.NotAllCases",
        "switch on %s needs a default or all of its cases");

    private static final Token EQUALS = new VirtualToken("==");

    private final EnumState enums;
    /**
     * The case keys of each switch, by its key, in order.
     */
    private final Map<ActionKey, List<ActionKey>> casesBySwitch;
    /**
     * The switches that have a default section.
     */
    private final Set<ActionKey> withDefault;

    /**
     * The switch being rewritten, innermost last.
     */
    private final Deque<SwitchState> switches = new ArrayDeque<>();

    private static final class SwitchState {
        final ActionKey key;
        final Token variable;
        final Token generated;
        final Set<String> cases = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        /**
         * The if statements opened for the cases, outermost first.
         */
        final List<ActionKey> ifStatements = new ArrayList<>();
        ActionKey lastFalseSection;

        SwitchState(ActionKey key, Token variable, Token generated) {
            this.key = key;
            this.variable = variable;
            this.generated = generated;
        }
    }

    private SwitchTransformer(ListScriptingException errors, ListActionRecord source, EnumState enums,
                              Map<ActionKey, List<ActionKey>> casesBySwitch, Set<ActionKey> withDefault)
    {
        super(errors, source);
        this.enums = enums;
        this.casesBySwitch = casesBySwitch;
        this.withDefault = withDefault;
    }

    public static ListActionRecord transform(ListScriptingException errors, ListActionRecord list) {
        // Without a switch there is nothing to rewrite, and the list itself is returned.
        boolean hasSwitch = false;
        for (ActionRecord record : list) {
            if (record.getAction() == IContext.Action.BEFORE_SWITCH) {
                hasSwitch = true;
                break;
            }
        }
        if (!hasSwitch)
            return list;
        Map<ActionKey, List<ActionKey>> casesBySwitch = new HashMap<>();
        Set<ActionKey> withDefault = new HashSet<>();
        Context.processRecords(new IContextImpl() {
            @Override
            public void beforeCase(ActionKey key, Token keyword, Token value, Token variable, Token colon) {
                casesBySwitch.computeIfAbsent(key.getParent(), k -> new ArrayList<>()).add(key);
            }

            @Override
            public void beforeDefault(ActionKey key, Token keyword, Token colon, Token variable) {
                withDefault.add(key.getParent());
            }
        }, list);
        EnumState enums = EnumProcessor.process(ListScriptingException.emptyList(), list).getEnums();
        return new SwitchTransformer(errors, list, enums, casesBySwitch, withDefault).process();
    }

    @Override
    public void beforeSwitch(ActionKey key, Token keyword, Token syntactic, Token variable, ActionKey variableKey) {
        if (key.getParent() != null)
            putError(new InvalidSwitchException(NOT_AT_TOP), keyword);
        if (enums.getCasesByVariableName(variable) == null)
            putError(new InvalidSwitchException(String.format(NOT_ENUM, variable.image)), variable);
        Token generated = new VirtualToken(variable.image + GENERATED_SUFFIX, variable);
        switches.addLast(new SwitchState(key, variable, generated));

        insertDefDeclaration(this, generated);
        ActionKey assignment = ActionKeyImpl.create(ActionKey.Type.BEFORE_ASSIGNMENT);
        insertActionRecord(ActionRecord.createBeforeAssignment(generated, new VirtualToken("="), true, assignment));
        ActionKey logic = ActionKeyImpl.create(assignment, ActionKey.Type.EXPR_LOGIC);
        insertActionRecord(ActionRecord.createBeforeOperation(logic));
        insertVariableAccessWithoutIndexer(this, ActionKeyImpl.create(logic, ActionKey.Type.VARIABLE_ACCESS), variable);
        insertActionRecord(ActionRecord.createAfterAssignment(generated, ActionRecord.waa(assignment)));
        insertActionRecord(ActionRecord.createStatementEnd(null, StatementType.VIRTUAL,
            ActionKeyImpl.create(ActionKey.Type.STATEMENT_END)));
        insertActionRecord(ActionRecord.createNewStatement(false, ActionKeyImpl.create(ActionKey.Type.NEW_STATEMENT)));
    }

    @Override
    public void afterSwitchArg(ActionKey key, Token rightBracket, Token leftFigureBracket) {
        // The variable was read in beforeSwitch; the brackets have no records of their own.
    }

    @Override
    public void beforeCase(ActionKey caseKey, Token keyword, Token value, Token variable, Token colon) {
        SwitchState state = switches.getLast();
        String caseName = IdentifierUtils.removeQuotes(value.image);
        EnumValues values = enums.getCasesByVariableName(variable);
        if (values != null && !values.containsKey(caseName))
            putError(new InvalidSwitchException(String.format(NO_SUCH_CASE, value.image, variable.image)), value);
        if (!state.cases.add(caseName))
            putError(new CaseAlreadyUsedException(value.image), value);
        List<ActionKey> cases = casesBySwitch.get(state.key);
        boolean last = cases.get(cases.size() - 1) == caseKey;
        if (last && !withDefault.contains(state.key) && values != null) {
            if (!state.cases.containsAll(values.keySet()))
                putError(new InvalidSwitchException(String.format(NOT_ALL_CASES, variable.image)), keyword);
            if (state.lastFalseSection != null) {
                // Every other case is ruled out here, so the last one needs no condition.
                insertActionRecord(ActionRecord.createAfterIfStatementElse(state.lastFalseSection,
                    new VirtualToken("else"), new VirtualToken("}"), new VirtualToken("{")));
                keySubstitution.setSubstitution(caseKey, state.lastFalseSection);
                return;
            }
        }
        ActionKey ifKey;
        if (state.lastFalseSection == null) {
            ifKey = ActionKeyImpl.create(ActionKey.Type.IF_BRANCH);
        } else {
            insertActionRecord(ActionRecord.createAfterIfStatementElse(state.lastFalseSection, new VirtualToken("else"),
                new VirtualToken("}"), null));
            ifKey = ActionKeyImpl.create(state.lastFalseSection, ActionKey.Type.IF_BRANCH);
        }
        ActionKey condition = ActionKeyImpl.create(ifKey, ActionKey.Type.IF_BRANCH_CONDITION);
        ActionKey trueSection = ActionKeyImpl.create(ifKey, ActionKey.Type.IF_BRANCH_TRUE);
        ActionKey falseSection = ActionKeyImpl.create(ifKey, ActionKey.Type.IF_BRANCH_FALSE);
        insertActionRecord(ActionRecord.createBeforeIfStatement(condition, keyword, false, trueSection, falseSection,
            new ExpressionStateKey()));

        // generated == variable.value
        ActionKey logic = ActionKeyImpl.create(condition, ActionKey.Type.EXPR_LOGIC);
        insertActionRecord(ActionRecord.createBeforeOperation(logic));
        insertVariableAccessWithoutIndexer(this, ActionKeyImpl.create(logic, ActionKey.Type.VARIABLE_ACCESS),
            state.generated);
        ActionKey member = ActionKeyImpl.create(logic, ActionKey.Type.EXPR_LOGIC_MEMBER);
        insertActionRecord(ActionRecord.createPreOperation(member, IContext.Operator.Equals, EQUALS));
        insertActionRecord(ActionRecord.createOnConstReference(state.variable, new VirtualToken("."), value,
            ActionKeyImpl.create(member, ActionKey.Type.CONST_REFERENCE)));
        insertActionRecord(ActionRecord.createAfterOperation(ActionKeyImpl.create(member, ActionKey.Type.EXPR_LOGIC_END),
            EQUALS, IContext.Operator.Equals));

        insertActionRecord(ActionRecord.createAfterIfStatementThen(trueSection, null, new VirtualToken("{")));
        // The statements of the case now go into the true section.
        keySubstitution.setSubstitution(caseKey, trueSection);
        state.ifStatements.add(ifKey);
        state.lastFalseSection = falseSection;
    }

    @Override
    public void afterCase(ActionKey key) {
    }

    @Override
    public void beforeDefault(ActionKey defaultKey, Token keyword, Token colon, Token variable) {
        SwitchState state = switches.getLast();
        if (state.lastFalseSection == null) {
            // A default alone always runs: its statements stay at the top, under a key of their own.
            keySubstitution.setSubstitution(defaultKey, ActionKeyImpl.create(ActionKey.Type.NULL));
            return;
        }
        insertActionRecord(ActionRecord.createAfterIfStatementElse(state.lastFalseSection, new VirtualToken("else"),
            new VirtualToken("}"), new VirtualToken("{")));
        // The statements of the default section go into the last else section.
        keySubstitution.setSubstitution(defaultKey, state.lastFalseSection);
    }

    @Override
    public void afterDefault(ActionKey key) {
    }

    @Override
    public void afterSwitch(ActionKey key, Token rightFigureBracket) {
        SwitchState state = switches.removeLast();
        for (int i = state.ifStatements.size() - 1; i >= 0; i--)
            insertActionRecord(ActionRecord.createAfterIfStatement(state.ifStatements.get(i), new VirtualToken("}")));
    }
}
