/*
 * Runtime-retained, parameter-only annotation with one required String value, the explicit
 * abstract modifier being redundant.
 */
package com.fenvetro.tos.thinkscript.functions.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface ThinkScriptConstantRenderer {

	abstract String value();

}
