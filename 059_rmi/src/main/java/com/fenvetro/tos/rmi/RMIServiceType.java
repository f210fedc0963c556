package com.fenvetro.tos.rmi;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Tells which kind of server connection a remote service interface is called over.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RMIServiceType {
    Type value();

    enum Type {
        CLIENT,
        AUXILIARY,
        EXTERNAL,
        RISK
    }
}
