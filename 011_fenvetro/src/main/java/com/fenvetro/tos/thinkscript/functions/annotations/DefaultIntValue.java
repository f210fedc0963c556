/*
 * Runtime-retained, parameter-only annotation carrying an int, as applied to ExpAverage's length
 * parameter with 12.
 */
package com.fenvetro.tos.thinkscript.functions.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface DefaultIntValue {

	int value();

}
