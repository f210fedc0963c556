/*
 * Runtime-retained, parameter-only annotation whose single required value is a Class of any type.
 */
package com.fenvetro.tos.thinkscript.functions.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface TypeForRenderer {

	abstract Class<?> value();

}
