package com.fenvetro.tos.thinkscript.functions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Describes how a function's offset is computed: which static method in which class, its parameter
 * types, and where each argument comes from.
 */
public class OffsetFunctionHelper {
	private final int userParamCount;
	private Class[] offsetParams;
	private int beginParameterOffset;
	private int endParameterOffset;
	private Class offsetMethodClass;
	private String offsetMethodName;
	/**
	 * Only ever appended to, never cleared. A second setOffsetHandler call adds to the earlier
	 * entries, while the other fields are replaced.
	 */
	private final List<OffsetMethodParameter> offsetMethodParameterIndexes = new ArrayList<OffsetMethodParameter>();

	public OffsetFunctionHelper(int paramCount) {
		this.userParamCount = paramCount;
	}

	/**
	 * Parameter types of the method used in the offset calculation.
	 * @return array of method parameter types or null if the function does not have an offset method
	 */
	public Class[] getOffsetParams() {
		return offsetParams;
	}

	/**
	 * Class holding the method used to calculate the offset, e.g. {@link PastOffsetMethods}.
	 * @return class of the offset method or null if the function does not have an offset method
	 */
	public Class getOffsetMethodClass() {
		return offsetMethodClass;
	}

	/**
	 * Name of the method used to calculate the offset.
	 * @return offset method name or null if the function does not have an offset method
	 */
	public String getOffsetMethodName() {
		return offsetMethodName;
	}

	/**
	 * Dependent indexes of the method parameters, used to calculate the offset.
	 * Use these indexes to get method parameters from the function parameters.
	 * @return a list of dependent indexes of the parameters
	 */
	public List<OffsetMethodParameter> getOffsetMethodParameterIndexes() {
		// Returns the field itself, so changes by the caller affect this helper.
		return offsetMethodParameterIndexes;
	}

	/**
	 * The offset is the user parameter at idx, passed unchanged through untouchedValue.
	 */
	public void addSimpleOffset(int idx) {
		setOffsetHandler(PastOffsetMethods.class, PastOffsetMethods.MN_UNTOUCHED_VALUE,
				new OffsetMethodParameter[]{OffsetMethodParameter.getParam(idx)}, Integer.TYPE);
	}

	/**
	 * The offset is the fixed value, passed unchanged through untouchedValue.
	 */
	public void addConstOffset(int value) {
		setOffsetHandler(PastOffsetMethods.class, PastOffsetMethods.MN_UNTOUCHED_VALUE,
				new OffsetMethodParameter[]{OffsetMethodParameter.getConst(value)}, Integer.TYPE);
	}

	public void setOffsetHandler(Class offsetMethodClass, String offsetMethodName, OffsetMethodParameter[] offsetMethodParameterIndexes, Class... offsetParams) {
		// Covers all user parameters, 0 through userParamCount - 1. With a count of 0 the end
		// index is -1.
		setOffsetHandler(offsetMethodClass, offsetMethodName, 0, userParamCount - 1, offsetMethodParameterIndexes, offsetParams);
	}

	/**
	 * Set the method that will be used in getting the correct DataIterator with offset.
	 * <p/>
	 * The list of the parameters of the offset method are described in offsetParams.
	 * And their source is described through offsetParamIndexes.
	 * <p/>
	 * Use addSimpleOffset, if only the offset function used is <code>PastOffsetMethods.MN_UNTOUCHED_VALUE</code>
	 * in <code>PastOffsetMethods</code>
	 *
	 * @param offsetMethodClass class of offset method
	 * @param offsetMethodName name of offset method
	 * @param beginParameterOffset begin index of user parameter to be used as offset value
	 * @param endParameterOffset end index of user parameter to be used as offset value
	 * @param offsetMethodParameterIndexes method offset parameter dependent indexes, defines how to get method parameters
	 * @param offsetParams method offset parameters
	 * @see PastOffsetMethods
	 */
	public void setOffsetHandler(Class offsetMethodClass, String offsetMethodName, int beginParameterOffset, int endParameterOffset, OffsetMethodParameter[] offsetMethodParameterIndexes, Class... offsetParams) {
		this.offsetMethodClass = offsetMethodClass;
		this.offsetMethodName = offsetMethodName;
		// Appends rather than replaces, unlike the fields set around it.
		this.offsetMethodParameterIndexes.addAll(Arrays.asList(offsetMethodParameterIndexes));
		this.offsetParams = offsetParams;
		this.beginParameterOffset = beginParameterOffset;
		this.endParameterOffset = endParameterOffset;
	}

	public int getBeginParameterOffset() {
		return beginParameterOffset;
	}

	public int getEndParameterOffset() {
		return endParameterOffset;
	}
}
