/*
 * Runtime-retained, parameter-only annotation carrying two strings, family and name, both required
 * when applied.
 */
package com.fenvetro.tos.thinkscript.functions.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface DefaultThinkScriptConstantValue {

	String family();

	String name();

}
