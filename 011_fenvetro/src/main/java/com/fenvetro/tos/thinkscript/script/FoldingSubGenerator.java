/*
 * Generates the bytecode for fold expressions, compiling the from, to, initial-accumulator,
 * optional while and body parts into separate data-source fields. Each before* call ends the
 * method of the previous part by its expected type and starts the method of the next part, so
 * calls must follow the order from, to, accumulator, optional while, expression, then
 * afterFolding. Per-fold fields are stored under the fold's parent action key. afterFolding passes
 * all of them, with the index and accumulator holders, to runFolding. A depth counter records
 * whether generation is inside a while condition or fold body.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.NonCachingDataSource;
import com.fenvetro.tos.thinkscript.ThinkScriptUtils;
import com.fenvetro.tos.thinkscript.asm.ASMClass;
import com.fenvetro.tos.thinkscript.asm.ASMFieldReference;
import com.fenvetro.tos.thinkscript.asm.ASMHelper;
import com.fenvetro.tos.thinkscript.asm.ASMInvokeVirtual;
import com.fenvetro.tos.thinkscript.asm.ASMMethod;
import com.fenvetro.tos.thinkscript.asm.ASMNewStatement;
import com.fenvetro.tos.thinkscript.asm.ASMParameterReference;
import com.fenvetro.tos.thinkscript.asm.ASMPrimitive;
import com.fenvetro.tos.thinkscript.asm.ASMsomething;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.data.MutableDouble;
import com.fenvetro.tos.thinkscript.data.MutableIntegerWithFlag;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.tos.thinkscript.script.util.HashMapWithValidation;
import com.fenvetro.tos.thinkscript.script.util.HashSetWithValidation;

import java.util.Map;
import java.util.TreeMap;

/**
 * Helper class which keeps all information related to folding
 * (folding variables, index).
 */
public class FoldingSubGenerator {
	public static final String FAKE_ACCUMULATOR_FIELD_NAME = "fake_folding_accum_";

	private final ASMGeneratorBase asmClassGenerator;
	private final MethodStackState methodsStack;
	private final ASMClass cw;

	/**
	 * Each map is keyed by the parent of the fold action, and every part of one fold writes and
	 * reads under that same key.
	 */
	private final Map<ActionKey, ASMFieldReference> key2fromIndex = new HashMapWithValidation<ActionKey, ASMFieldReference>(ActionKey.FOLD_KEY);
	private final Map<ActionKey, ASMFieldReference> key2toIndex = new HashMapWithValidation<ActionKey, ASMFieldReference>(ActionKey.FOLD_KEY);
	private final Map<ActionKey, ASMFieldReference> key2accumulatorInitial = new HashMapWithValidation<ActionKey, ASMFieldReference>(ActionKey.FOLD_KEY);
	private final Map<ActionKey, ASMFieldReference> key2expression = new HashMapWithValidation<ActionKey, ASMFieldReference>(ActionKey.FOLD_KEY);
	private final Map<ActionKey, ASMFieldReference> key2indexVariable = new HashMapWithValidation<ActionKey, ASMFieldReference>(ActionKey.FOLD_KEY);
	private final Map<ActionKey, ASMFieldReference> key2accumulatorVariable = new HashMapWithValidation<ActionKey, ASMFieldReference>(ActionKey.FOLD_KEY);
	private final Map<ActionKey, ASMFieldReference> key2whileCondition = new HashMapWithValidation<ActionKey, ASMFieldReference>(ActionKey.FOLD_KEY);

	/**
	 * Index holders are shared by name, case-insensitively, so folds using the same index name
	 * reuse one field.
	 */
	private final Map<String, ASMFieldReference> indexName2indexVariable = new TreeMap<String, ASMFieldReference>(String.CASE_INSENSITIVE_ORDER);
	/**
	 * Each fold creates a new accumulator field, and a later fold with the same name replaces the
	 * entry here.
	 */
	private final Map<String, ASMFieldReference> accumulatorName2accumulatorVariable = new TreeMap<String, ASMFieldReference>(String.CASE_INSENSITIVE_ORDER);

	/**
	 * Numbers while-condition fields, so the first gets "_fold_while_0__condition" and the next
	 * "_fold_while_1__condition".
	 */
	private int foldVariableId;
	/**
	 * Increased once per fold, at the while part or at the body when there is no while, and
	 * decreased in afterFolding.
	 */
	private int insideFoldingDepth;

	public FoldingSubGenerator(ASMGeneratorBase asmClassGenerator) {
		this.asmClassGenerator = asmClassGenerator;
		this.methodsStack = asmClassGenerator.getMethodStackState();
		this.cw = asmClassGenerator.getASMClass();
	}

	public void beforeFoldingFrom(Token index, Token identifier, ActionKey fold) {
		ASMFieldReference from = asmClassGenerator.createFunctionDataSource("fold_from");
		// onFoldVariable may already have created the index holder, so one is made only if none
		// exists.
		ASMFieldReference indexField = indexName2indexVariable.get(identifier.image);
		if (indexField == null) {
			indexField = createIndexerVariable(identifier);
		}

		ActionKey parent = fold.getParent();
		key2indexVariable.put(parent, indexField);
		key2fromIndex.put(parent, from);

		// Code emitted from here on goes into the from method until beforeFoldingTo ends it.
		asmClassGenerator.startFunction(from, MethodStackState.ASMMethodType.FOLD_FROM);
	}

	private ASMFieldReference createIndexerVariable(Token identifier) {
		String referenceName = ThinkScriptUtils.makeJavaToken(identifier.image);
		ASMFieldReference indexField = createVariable(
				referenceName,
				MutableIntegerWithFlag.class);
		indexName2indexVariable.put(identifier.image, indexField);
		return indexField;
	}

	/**
	 * Creates the index variable for a folding index token.
	 * @param token name of folding variable
	 * @param foldingType kind of folding variable
	 */
	public void onFoldVariable(Token token, ScriptLogic.VariableType foldingType) {
		// Only index variables get a holder here; accumulator holders are created in
		// beforeFoldingAccumulatorInitialValue.
		if (foldingType == ScriptLogic.VariableType.FOLDING_INDEX && indexName2indexVariable.get(token.image) == null) {
			createIndexerVariable(token);
		}
	}

	public void beforeFoldingTo(ActionKey fold) {
		// Ending with the expected type FOLD_FROM ties this call to the method beforeFoldingFrom
		// started.
		asmClassGenerator.popMethodToEndFunction(MethodStackState.ASMMethodType.FOLD_FROM);

		ASMFieldReference to = asmClassGenerator.createFunctionDataSource("fold_to");
		key2toIndex.put(fold.getParent(), to);

		asmClassGenerator.startFunction(to, MethodStackState.ASMMethodType.FOLD_TO);
	}

	public void beforeFoldingAccumulatorInitialValue(Token identifier, ActionKey fold) {
		asmClassGenerator.popMethodToEndFunction(MethodStackState.ASMMethodType.FOLD_TO);

		// The accumulator holder is a class field initialised in the constructor, so the body can
		// read it through putFoldingAccumulatorRead.
		ASMFieldReference accumulatorField = createVariable(
				ThinkScriptUtils.makeJavaToken(identifier.image),
				MutableDouble.class);
		accumulatorName2accumulatorVariable.put(identifier.image, accumulatorField);
		key2accumulatorVariable.put(fold.getParent(), accumulatorField);

		ASMFieldReference accumulator = asmClassGenerator.createFunctionDataSource("fold_accum_initial");
		key2accumulatorInitial.put(fold.getParent(), accumulator);

		asmClassGenerator.startFunction(accumulator, MethodStackState.ASMMethodType.FOLD_ACCUMULATOR);
	}

	public void beforeFoldingWhile(ActionKey fold) {
		HashSetWithValidation.assertElement(ActionKey.FOLD_KEY, fold.getParent());
		// A while clause follows the initial accumulator value, so the accumulator method is ended
		// here.
		asmClassGenerator.popMethodToEndFunction(MethodStackState.ASMMethodType.FOLD_ACCUMULATOR);

		ASMFieldReference whileField = asmClassGenerator.fieldsMap.createField("_fold_while_" + (foldVariableId++) + "__condition",
				NonCachingDataSource.CLASS, true, true);
		key2whileCondition.put(fold.getParent(), whileField);

		asmClassGenerator.startFunction(whileField, MethodStackState.ASMMethodType.FOLD_WHILE);

		// Code in the while condition counts as inside folding for getDataSourceClass.
		insideFoldingDepth++;
	}

	public void beforeFoldingExpression(ActionKey key) {
		// The fold key sits two levels above the expression action, and it must be a fold key.
		ActionKey fold = key.getParent().getParent();
		HashSetWithValidation.assertElement(ActionKey.FOLD_KEY, fold);
		// The part that precedes the body is the while condition when one was recorded for this
		// fold, otherwise the initial accumulator value.
		asmClassGenerator.popMethodToEndFunction(
				key2whileCondition.containsKey(fold) ? MethodStackState.ASMMethodType.FOLD_WHILE :
						MethodStackState.ASMMethodType.FOLD_ACCUMULATOR);
		String dataFuncName = asmClassGenerator.nextFuncName("_fold_expression");
		String expressionFieldName = asmClassGenerator.nextFuncName("folding_index_" + dataFuncName);
		ASMFieldReference folding_expression = asmClassGenerator.fieldsMap.createField(
				expressionFieldName, NonCachingDataSource.CLASS, true, true);

		key2expression.put(fold, folding_expression);

		asmClassGenerator.startFunction(folding_expression, MethodStackState.ASMMethodType.FOLD_EXPRESSION);

		// Without a while clause the depth was not raised yet, so each fold raises it exactly
		// once.
		if (key2whileCondition.get(fold) == null) {
			insideFoldingDepth++;
		}
	}

	public void afterFolding(ActionKey fold) {
		ActionKey parent = fold.getParent();
		HashSetWithValidation.assertElement(ActionKey.FOLD_KEY, parent);

		asmClassGenerator.popMethodToEndFunction(MethodStackState.ASMMethodType.FOLD_EXPRESSION);

		// Arguments to runFolding in the order of its declared parameter types. The first two are
		// int parameters 0 and 1 of the method being generated. A fold without a while passes a
		// null IDataHolder.
		ASMsomething[] fields = {
				new ASMParameterReference(0, int.class),
				new ASMParameterReference(1, int.class),
				key2fromIndex.get(parent),
				key2toIndex.get(parent),
				key2accumulatorInitial.get(parent),
				key2whileCondition.get(parent) == null ? new ASMPrimitive(null, IDataHolder.class) : key2whileCondition.get(parent),
				key2expression.get(parent),
				key2indexVariable.get(parent),
				key2accumulatorVariable.get(parent),
		};

		// The runFolding call is emitted into the method that contained the fold, which is on top
		// again after the body method was ended.
		ASMMethod method = methodsStack.peek();
		ASMInvokeVirtual.getInvokeVirtual(asmClassGenerator.functionCallDelegate,
				"runFolding",
				fields,
				int.class, int.class,
				IDataHolder.class, IDataHolder.class, IDataHolder.class,
				IDataHolder.class, IDataHolder.class,
				MutableIntegerWithFlag.class, MutableDouble.class).put(method);

		--insideFoldingDepth;
	}

	protected void putFoldingIndexRead(Token identifier) {
		ASMFieldReference variable = indexName2indexVariable.get(identifier.image);
		// Reading an index with no holder fails at generation time with the token in the message.
		if (variable == null)
			throw new NullPointerException("variable for " + identifier);
		ASMMethod method = methodsStack.peek();
		ASMInvokeVirtual.getInvokeVirtual(variable, "get").put(method);
		// The index is read as an int, then converted so the expression stack holds a double.
		ASMHelper.putOperationInt2Double(method);
	}

	public void putFoldingAccumulatorRead(Token identifier) {
		ASMFieldReference variable = accumulatorName2accumulatorVariable.get(identifier.image);
		// No conversion follows, unlike index reads, and an unknown name gives a null holder here.
		ASMMethod method = methodsStack.peek();
		ASMInvokeVirtual.getInvokeVirtual(variable, "get").put(method);
	}

	/**
	 * @return true if not inside a folding while condition or expression
	 */
	public boolean getDataSourceClass() {
		// Returns false while emitting a while condition or fold body, and true otherwise.
		return insideFoldingDepth == 0;
	}

	/**
	 *
	 * @param variableName variable name
	 * @param variableType variable (mutable) type
	 * @return field declaration for variable
	 */
	private ASMFieldReference createVariable(String variableName, Class<?> variableType) {
		// The new field is initialised in the generated constructor with a fresh instance of the
		// mutable type.
		ASMFieldReference accumulatorField = cw.createField(
				variableName,
				variableType, true, true);
		asmClassGenerator.getConstructor().assignField(accumulatorField,
				new ASMNewStatement(variableType));
		return accumulatorField;
	}
}
