package com.fenvetro.tos.thinkscript.functions.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Specifies comment which must be shown in the help as parameter description.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface FunctionParameterComment {
	/**
	 * Specifies comment which must be shown in the help as parameter description.
	 *
	 * @return the comment which must be shown in the help as parameter description.
	 */
	String value();
}
