package com.fenvetro.tos.thinkscript.functions;

import com.fenvetro.tos.thinkscript.constants.ConstantRecord;
import com.fenvetro.tos.thinkscript.script.ErrorHolder;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Shared singleton provider of the base constants, filled once when the class is initialized.
 */
public class BaseConstants implements IConstantProvider {
	/**
	 * constantsMap must be declared before INSTANCE. The constructor fills it during static
	 * initialization, and in the reverse order constantsMap would still be null there.
	 */
	private static final ConstantRecordHolder constantsMap = new ConstantRecordHolder();
	private static final IConstantProvider INSTANCE = new BaseConstants();

	private BaseConstants() {
		BaseFunctions.baseConstants(constantsMap);
	}

	/**
	 * Get instance.
	 * @return instance, reference is the same
	 */
	public static IConstantProvider getInstance() {
		return INSTANCE;
	}

	/**
	 * Get Constant.
	 * @param context context
	 * @param constRef const name
	 * @param family family
	 * @return const
	 */
	@Override
	@Nullable
	public ConstantRecord getConstant(ErrorHolder context, String constRef, Token family) {
		// This can return null, as the annotation marks.
		return constantsMap.processConstant(constRef, context, family);
	}

	/**
	 * Returns all constants registered under particular family.
	 * @param family family
	 * @return map
	 */
	@Override
	public Map<String, ConstantRecord> getConstantsByFamily(String family) {
		return constantsMap.getConstantsByFamily(family);
	}

}
