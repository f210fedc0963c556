/*
 * Hook LogHelper consults to mask a parameter; a null result means default formatting.
 */
package com.fenvetro.tos.ui.net;

public interface ParameterAppendStrategy {
    String maskParameter(Object parameter);
}
