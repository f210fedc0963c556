/*
 * A type-level annotation kept at run time, so reflection can read an interface's required
 * description text.
 */
package com.fenvetro.monitoring;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a management bean interface.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MBeanDescription {
    String value();
}
