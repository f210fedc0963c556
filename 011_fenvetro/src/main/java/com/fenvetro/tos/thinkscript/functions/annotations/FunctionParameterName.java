/*
 * Runtime-retained, parameter-only annotation carrying a string, as applied with "data" and
 * "length" in XAverageFunction.
 */
package com.fenvetro.tos.thinkscript.functions.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface FunctionParameterName {

    String value();

}
