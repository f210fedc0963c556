package com.fenvetro.rmi;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an interface whose methods are called remotely. The service is known on both sides by
 * {@link #name()}, or by the interface's full class name when no name is given.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RMIServiceInterface {
    String name() default "";
}
