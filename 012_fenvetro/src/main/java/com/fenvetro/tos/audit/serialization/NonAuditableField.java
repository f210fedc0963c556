/*
 * Runtime-retained field marker; DefaultSerializer skips any field carrying it when flattening
 * objects.
 */
package com.fenvetro.tos.audit.serialization;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface NonAuditableField {
}
