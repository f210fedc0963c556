/*
 * Describes where one argument of an offset method comes from: a function parameter index, a fixed
 * constant, or a chart-size method name. Each factory sets only the field its kind uses and leaves
 * the others 0 or null.
 */
package com.fenvetro.tos.thinkscript.functions;

public class OffsetMethodParameter {
	private final OffsetType type;
	private final int parameterIndex;
	private final int constantOffset;
	private final String methodName;

	OffsetMethodParameter(OffsetType type, int parameterIndex, int constantOffset, String methodName) {
		this.type = type;
		this.parameterIndex = parameterIndex;
		this.constantOffset = constantOffset;
		this.methodName = methodName;
	}

	public int getParameterIndex() {
		return parameterIndex;
	}

	public int getConstantOffset() {
		return constantOffset;
	}

	/**
	 * Only getChartSize sets a method name, so PARAM and CONST instances throw
	 * NullPointerException here.
	 */
	public String getMethodName() {
		if (methodName == null) throw new NullPointerException("methodName");
		return methodName;
	}

	public OffsetType getType() {
		return type;
	}

	public static OffsetMethodParameter getParam(int paramIndex) {
		return new OffsetMethodParameter(OffsetType.PARAM, paramIndex, 0, null);
	}

	public static OffsetMethodParameter getConst(int constant) {
		return new OffsetMethodParameter(OffsetType.CONST, 0, constant, null);
	}

	public static OffsetMethodParameter getChartSize(String methodName) {
		return new OffsetMethodParameter(OffsetType.CHART, 0, 0, methodName);
	}
}
