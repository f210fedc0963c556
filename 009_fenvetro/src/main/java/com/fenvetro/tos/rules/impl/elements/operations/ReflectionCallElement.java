package com.fenvetro.tos.rules.impl.elements.operations;

import com.fenvetro.tos.rules.RuleExecutionException;
import com.fenvetro.tos.rules.impl.elements.ArgumentsList;
import com.fenvetro.tos.rules.impl.elements.CallableScriptElement;

/**
 * Proxy script element for method invocation.
 * 
 */
public class ReflectionCallElement implements CallableScriptElement {

	private final Object obj;
	private final String methodName;


	/**
	 * Constructs {@link com.fenvetro.tos.rules.impl.elements.CallableScriptElement proxy script element
	 * } based on method and object reference.
	 * 
	 * @param obj object reference
	 * @param methodName method name
	 */
	public ReflectionCallElement(Object obj, String methodName) {
		this.obj = obj;
		this.methodName = methodName;
	}

	@Override
	public Object call(ArgumentsList argumentList) {
		// Any Exception during the reflective call, including a missing method, is rethrown as
		// RuleExecutionException naming the method, the target and the arguments.
		try {
			return ReflectionUtils.callMethod(obj, methodName, argumentList.getArguments());
		} catch (Exception e) {
			throw new RuleExecutionException("Can't call " + methodName + " from " + obj + " with args " + argumentList);
		}
	}

}
