/*
 * Checks the structure of a parsed script as parser callbacks arrive and reports each violation to
 * the ErrorHolder rather than stopping. It tracks which declared variables have been assigned,
 * using a stack of IfStatementState objects for the sections of nested if statements, and a stack
 * of the functions being called. Callers must pair beforeIfStatement/afterIfStatement and
 * beforeFunctionCall/afterFunctionCall, and send afterIfStatementElse while the matching if is on
 * top. beforeAction must come before each action so declaration order checks use the current
 * record index. afterProcessing runs once at the end and reports variables never assigned on every
 * path.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.LanguageStrategy;
import com.fenvetro.tos.thinkscript.UnitTestState;
import com.fenvetro.tos.thinkscript.exceptions.AlreadyAssignedException;
import com.fenvetro.tos.thinkscript.exceptions.IllegalStatementException;
import com.fenvetro.tos.thinkscript.exceptions.InvalidFunctionContextException;
import com.fenvetro.tos.thinkscript.exceptions.InvalidRecContextException;
import com.fenvetro.tos.thinkscript.exceptions.InvalidVariableContextException;
import com.fenvetro.tos.thinkscript.exceptions.NoSuchDeclareException;
import com.fenvetro.tos.thinkscript.exceptions.NoSuchVariableException;
import com.fenvetro.tos.thinkscript.exceptions.NotValidWithinIfException;
import com.fenvetro.tos.thinkscript.exceptions.ScriptingException;
import com.fenvetro.tos.thinkscript.exceptions.ShouldBeAssignedException;
import com.fenvetro.tos.thinkscript.exceptions.TooEarlyToAccessException;
import com.fenvetro.tos.thinkscript.exceptions.UselessCallException;
import com.fenvetro.tos.thinkscript.functions.DeclareProperties;
import com.fenvetro.tos.thinkscript.functions.DeclarePropertiesImpl;
import com.fenvetro.tos.thinkscript.functions.FunctionImpl;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.tos.thinkscript.script.transformers.InlineReferencedState;
import com.fenvetro.tos.thinkscript.script.util.HashMapWithValidation;

import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;

/**
 * This class contains context control logic and errors check logic.
 */
public class FlowControl extends IContextImpl {
	private static final String TOO_LATE_TO_ACCESS = LocalizerHook.getString_u("toschart.thinkscript.script.FlowControl.TooLateToAccess", "Too late to access %s");
	private static final String UNEXPECTED_DECLARE = LocalizerHook.getString_u("toschart.thinkscript.script.FlowControl.UnexpectedDeclare", "Unexpected declare: %s");
	private static final String PROFILE_ASSIGNMENT = LocalizerHook.getString_u("toschart.thinkscript.script.FlowControl.ProfileAssignment", "profile assignment");
	private static final String UNEXPECTED_PART_OF_FUNCTION_CALL = LocalizerHook.getString_u("toschart.thinkscript.script.FlowControl.UnexpectedPartOfFunctionCall", "Unexpected part of function call");

	/**
	 * Plot, profile, rec and def identifiers that need an assignment, compared case-insensitively.
	 * Re-putting an equal token keeps the first key but replaces the value, so afterProcessing
	 * reports at the latest declaring token.
	 */
	private final Map<Token, Token> variables = new TreeMap<Token, Token>(Token.CASE_INSENSITIVE_ORDER);
	private final TokenSet profiles = new TokenSet();
	/**
	 * Variables assigned outside any if, or in both sections of an outermost if with an else. A
	 * second assignment to a member triggers AlreadyAssignedException.
	 */
	private final TokenSet assignedInEveryBranchVariables = new TokenSet();

	private final ErrorHolder errorHolder;
	/**
	 * The top is the innermost open if statement; an empty stack means the current action is
	 * outside every if.
	 */
	private final Stack<IfStatementState> ifStates = new Stack<IfStatementState>();
	/**
	 * Holds null for calls to unknown functions so that pushes and pops stay balanced.
	 */
	private final Stack<FunctionImpl> functions = new Stack<FunctionImpl>();
	/**
	 * In unit-test mode, afterProcessing checks that both stacks are empty when no errors were
	 * reported.
	 */
	private final Stack<?>[] stacksForValidation = new Stack<?>[]{ifStates, functions};
	private final IScriptLogic logic;
	private final LanguageStrategy languageStrategy;
	private final DeclareProperties declares;
	private final Map<ActionKey, FunctionImpl> functionByKey = new HashMapWithValidation<ActionKey, FunctionImpl>(ActionKeyImpl.FUNCTION_CALL_KEY);
	private final Map<ActionKey, Token> functionTokenByKey = new HashMapWithValidation<ActionKey, Token>(ActionKeyImpl.FUNCTION_CALL_KEY);

	/**
	 * Image of the left side of the latest assignment, set in beforeAssignment and never cleared
	 * here.
	 */
	private String currentAssignment;
	/**
	 * Index of the record being processed; onVariableAccess compares declaration indexes against
	 * it.
	 */
	private int currentIndex;

	public FlowControl(ErrorHolder errorHolder, IScriptLogic logic, LanguageStrategy languageStrategy) {
		this.errorHolder = errorHolder;
		this.logic = logic;
		this.languageStrategy = languageStrategy;
		this.declares = languageStrategy.getDeclareProperties();
	}

	@Override
	public void beforeAction(ActionRecord record, int indexOfRecord) {
		this.currentIndex = indexOfRecord;
	}

	@Override
	public void onDeclare(Token keyword, Token originalValue, boolean inner) {
		ensureNotInsideIfBranching(keyword, originalValue);
		boolean processed = declares.onDeclare(this.errorHolder, originalValue);
		// && binds tighter than ||, so this reports either an unrecognised declare or a hidden
		// declare used outside an inner context.
		if (!processed || declares.isHidden(originalValue) && !inner) {
			putError(new NoSuchDeclareException(originalValue.image, String.format(UNEXPECTED_DECLARE, originalValue)), originalValue);
		}
	}

	private void ensureNotInsideIfBranching(Token... token) {
		if (!ifStates.isEmpty())
			putError(new NotValidWithinIfException(token[0].image), token);
	}

	@Override
	public void onPlotDeclaration(Token plotToken, Token keyword, ActionKey key, ExpressionStateKey exprKey) {
		variables.put(plotToken, plotToken);
		ensureNotInsideIfBranching(plotToken);
	}

	@Override
	public void onProfileDeclaration(Token identifier, Token profile, ExpressionStateKey exprKey) {
		variables.put(identifier, identifier);
		profiles.add(identifier);
		ensureNotInsideIfBranching(identifier);
	}

	@Override
	public void beforeFunctionCall(Token onObject, Token keyword, Token name, Token colon, Token brace, ActionKey functionKey, boolean functionStatement) {
		FunctionImpl currentFunction = languageStrategy.getFunctionProvider().getFunctionRecordIfExists(name);
		// Function context is only validated for known functions; the push happens either way so
		// afterFunctionCall can always pop.
		if (currentFunction != null) ensureValidContext(currentFunction, name);
		functions.push(currentFunction);
		functionByKey.put(functionKey, currentFunction);
		functionTokenByKey.put(functionKey, name);
		if (onObject == null) return;
		String variable = onObject.image;
		// A method call on a profile is too early unless the profile is already assigned, either
		// on every path or in a section of an open if.
		if (profiles.contains(onObject) // object is profile
				&& !assignedInEveryBranchVariables.contains(onObject) // not assigned in if "false" section
				&& !isAssignedInCurrentBranch(variable)) {
			putError(new TooEarlyToAccessException(variable), onObject);
		}
	}

	@Override
	public void afterFunctionCall(Token onObject, int parametersCount, Token rbrace, Token keyword, Token colon, ActionKey functionKey, boolean functionStatement) {
		if (colon != null)
			putError(new IllegalStatementException(UNEXPECTED_PART_OF_FUNCTION_CALL), colon);
		// The emptiness guard keeps an unmatched afterFunctionCall from throwing
		// EmptyStackException.
		if (!functions.isEmpty())
			functions.pop();
		if (functionStatement) {
			ActionKey expressionActionKey = functionKey.getParent();
			// The function is looked up under the parent action key; when nothing is recorded
			// there, the return-type check is skipped.
			FunctionImpl functionRecord = functionByKey.get(expressionActionKey);
			if (functionRecord == null)
				return;
			Class<?> retType = functionRecord.getReturnType();
			// A call used as a whole statement discards its result, so only void functions are
			// accepted there.
			if (retType != void.class)
				putError(new UselessCallException(), functionTokenByKey.get(expressionActionKey));
		}
	}

	/**
	 * @return enclosing init function if it is inside it otherwise null
	 */
	private FunctionImpl getEnclosingInitFunction() {
		// Stack iterates from bottom to top, so the outermost enclosing init function is returned;
		// null entries for unknown functions are skipped.
		for (FunctionImpl fun : functions)
			if (fun != null && fun.isInitFunction())
				return fun;
		return null;
	}

	private void ensureValidContext(FunctionImpl function, Token name) {
		if (ifStates.isEmpty()) return;
		// Inside an if branch, init functions, functions whose reference is marked useless and
		// void functions are rejected.
		if (function.isInitFunction() || function.isReferenceUseless() || function.getReturnType() == void.class) {
			errorHolder.putError(new InvalidFunctionContextException(function), name);
		}
	}

	@Override
	public void onRecDeclaration(Token rec, Token identifier, Double origValue, Boolean inputDataSeriesType, ExpressionStateKey expr) {
		variables.put(identifier, identifier);
		ensureNotInsideIfBranching(identifier);
	}

	@Override
	public void onDefDeclaration(Token identifier, Token keyword, ActionKey expressionStatementKey, Double value, boolean inputDataSeriesType, ExpressionStateKey key) {
		ensureNotInsideIfBranching(identifier);
		variables.put(identifier, identifier);
	}

	@Override
	public void onInputDeclaration(Token identifier, double value, boolean enumDeclare, Token minRange, Token maxRange) {
		ensureNotInsideIfBranching(identifier);
	}

	@Override
	public void onVariableAccess(Token variableToken, ActionKey key) {
		if (logic.isTooLateToUseIdentifier(variableToken, currentIndex)) {
			putError(new InvalidVariableContextException(String.format(TOO_LATE_TO_ACCESS, variableToken)), variableToken);
		}
		// A variable declared at or after the current record does not exist yet. String tokens are
		// exempt because they are not variable references.
		if (!logic.isValidIdentifier(variableToken) || logic.getIdentifierDeclarationIndex(variableToken) >= currentIndex) {
			if (!ScriptLogic.isStringToken(variableToken))
				putError(NoSuchVariableException.noSuchVariable(variableToken.image), variableToken);
		}
		if (logic.isEnum(variableToken))
			return;
		// Reads of a rec are rejected anywhere inside an init function call, however deeply
		// nested; defs get no assignment check.
		if (logic.isRec(variableToken)) {
			FunctionImpl enclosing = getEnclosingInitFunction();
			if (enclosing != null) {
				putError(new InvalidRecContextException(getEnclosingInitFunction()), variableToken);
			}
		} else if (logic.isDef(variableToken)) {
		} else {
			// Only variables in the map can be read too early. Reads are allowed once the variable
			// is assigned on every path or in an open if section. Inlined and folding variables
			// are also exempt.
			if (variables.containsKey(variableToken) // this variable is potentially assignable
					&& !assignedInEveryBranchVariables.contains(variableToken)
					&& !isAssignedInCurrentBranch(variableToken.image)
					&& !InlineReferencedState.isInlinedVariable(variableToken)
					&& !logic.isFoldingVariable(variableToken)
					) {
				// assignments of extracted parameters are not checked
				if (currentAssignment != null && currentAssignment.startsWith("_extracted_pa__"))
					return;
				putError(new TooEarlyToAccessException(variableToken.image), variableToken);
			}
		}
	}

	@Override
	public void beforeAssignment(Token left, Token eq, boolean declareVar, ActionKey key) {
		// Profiles may be assigned only outside if statements.
		if (profiles.contains(left) && !ifStates.isEmpty()) {
			putError(new NotValidWithinIfException(PROFILE_ASSIGNMENT), left);
		}
		currentAssignment = left.image;
	}

	@Override
	public void afterIfStatementElse(ActionKey key, Token tToken, Token eqToken, Token expression) {
		// peek throws EmptyStackException if no if statement is open.
		IfStatementState state = ifStates.peek();
		state.beginFalseSection();
	}

	@Override
	public void afterAssignment(Token left, ActionKey key) {
		if (left == null)
			return;
		// Outside any if an assignment covers every path at once; inside one it is recorded only
		// for the current section of the innermost if.
		if (ifStates.isEmpty()) {
			addAssignedInEveryBranch(left);
		} else {
			IfStatementState state = ifStates.peek();
			state.addAssigned(this, left);
		}
	}

	private void addAssignedInEveryBranch(Token token) {
		if (assignedInEveryBranchVariables.contains(token)) {
			alreadyAssigned(token);
		}
		assignedInEveryBranchVariables.add(token);
	}

	private void alreadyAssigned(Token token) {
		putError(new AlreadyAssignedException(token.image), token);
	}

	/**
	 * Searches every open if on the stack, so an assignment made in an outer if's current section
	 * also counts inside nested ifs.
	 */
	public boolean isAssignedInCurrentBranch(String image) {
		for (IfStatementState ifState : ifStates) {
			if (ifState.assigned.containsKey(image)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Assignment bookkeeping for one if statement. For "if c then x = 1 else x = 2", x goes to
	 * assigned and assignedInTrue, assigned is cleared at else, then x goes to assignedInFalse.
	 * Since x is in both, no ShouldBeAssignedException is raised.
	 */
	private static class IfStatementState {
		private final ActionKey key;
		private final ErrorHolder errorHolder;
		/**
		 * Variables assigned in the section now being processed; cleared when the false section
		 * starts.
		 */
		private final Map<String, Token> assigned = new TreeMap<String, Token>(String.CASE_INSENSITIVE_ORDER);
		private final Map<String, Token> assignedInTrue = new TreeMap<String, Token>(String.CASE_INSENSITIVE_ORDER);
		private final Map<String, Token> assignedInFalse = new TreeMap<String, Token>(String.CASE_INSENSITIVE_ORDER);
		public boolean isFalseSection;

		private IfStatementState(ActionKey key, ErrorHolder errorHolder) {
			this.key = key;
			this.errorHolder = errorHolder;
		}

		private void addAssigned(FlowControl control, Token left) {
			String variable = left.image;
			// An assignment repeats if the variable is already assigned on every path or earlier
			// in this same section. The same variable may still be assigned once per section.
			if (control.assignedInEveryBranchVariables.contains(left) || assigned.containsKey(variable)) {
				control.alreadyAssigned(left);
			}
			assigned.put(variable, left);
			// This case covers assignments made only in the false section. The reverse case,
			// true-only assignments, is reported by afterIfStatement.
			if (isFalseSection) {
				assignedInFalse.put(variable, left);
				// if false section assigns variable
				// but this section was not assigned in true section
				// show error to let developer know he may assign value in if `true` section
				if (!assignedInTrue.containsKey(variable))
					errorHolder.putError(new ShouldBeAssignedException(variable), left);
			} else {
				assignedInTrue.put(variable, left);
			}
		}

		private void beginFalseSection() {
			isFalseSection = true;
			// Clearing lets the false section assign the same variables again. At the end,
			// assigned then lists only false-section assignments, which is what afterIfStatement
			// propagates.
			assigned.clear();
		}

		/**
		 * Reports variables assigned in the true section
		 * but not in the false section.
		 */
		public void afterIfStatement() {
			for (Map.Entry<String, Token> entry : assignedInTrue.entrySet()) {
				String var = entry.getKey();
				Token token = entry.getValue();
				if (!assignedInFalse.containsKey(var)) {
					errorHolder.putError(new ShouldBeAssignedException(var), token);
				}
			}
		}

		@Override
		public String toString() {
			return "IfStatementState{" +
					"key=" + key +
					'}';
		}
	}

	@Override
	public void beforeIfStatement(ActionKey conditionAction, Token ifToken, boolean shortForm,
								  ActionKey trueExpressionAction, ActionKey falseExpressionAction, ExpressionStateKey expressionStateKey) {
		// the if statement is keyed by the parent of the condition action
		ActionKey key = conditionAction.getParent();
		// The key pushed here must be the same instance passed to afterIfStatement, which compares
		// by identity.
		assert ActionKey.IF.isAcceptable(key);
		ifStates.push(new IfStatementState(key, errorHolder));
	}

	@Override
	public void afterIfStatement(ActionKey key, Token ifToken) {
		// A mismatched key means the if callbacks were not properly nested, and this throws
		// instead of reporting a script error.
		IfStatementState state = ifStates.pop();
		if (state.key != key)
			throw new IllegalStateException(state.key + " on stack while expecting " + key);
		state.afterIfStatement();
		// The finished if's false-section assignments become assignments in the outer if's current
		// section. They may be empty when there was no else.
		if (!ifStates.isEmpty()) {
			IfStatementState upperLeverIf = ifStates.peek();
			for (Token var : state.assigned.values()) {
				upperLeverIf.addAssigned(this, var);
			}
		}
		// For an outermost if without an else nothing is propagated, so variables assigned only in
		// its true section stay unassigned and are also reported by state.afterIfStatement.
		if (ifStates.isEmpty() && state.isFalseSection) {
			for (Token var : state.assigned.values()) {
				addAssignedInEveryBranch(var);
			}
		}
	}

	@Override
	public void afterProcessing(Token eof) {
		for (Map.Entry<Token, Token> e : variables.entrySet()) {
			Token token = e.getKey();
			// Input enums, inlined variables and folding variables are skipped because they need
			// no explicit assignment.
			if (logic.isInputEnum(token))
				continue;
			if (assignedInEveryBranchVariables.contains(token))
				continue;
			if (InlineReferencedState.isInlinedVariable(e.getValue()))
				continue;
			if (logic.isFoldingVariable(e.getValue()))
				continue;
			putError(new ShouldBeAssignedException(token.image), variables.get(token));
		}
		if (UnitTestState.testMode) {
			if (errorHolder.isEmpty()) {
				for (Stack<?> tos : stacksForValidation) {
					if (!tos.isEmpty()) {
						throw new RuntimeException("internal error: stack is not empty? " + tos);
					}
				}
			}
		}
		// Declare-level checks run last, after all variable errors for this script have been
		// reported.
		DeclarePropertiesImpl.afterProcessing(declares, logic, errorHolder);
	}

	private void putError(ScriptingException e, Token... tokens) {
		errorHolder.putError(e, tokens);
	}
}
