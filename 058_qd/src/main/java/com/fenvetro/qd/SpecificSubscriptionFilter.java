package com.fenvetro.qd;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a constant that names a filter of a {@link SubscriptionFilterFactory}, with the text that
 * describes what the filter matches.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SpecificSubscriptionFilter {
    String value();
}
