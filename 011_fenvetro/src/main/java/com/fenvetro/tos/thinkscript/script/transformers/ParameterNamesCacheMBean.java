/*
 * JMX management interface exposing the parameter-name cache size.
 */
package com.fenvetro.tos.thinkscript.script.transformers;

public interface ParameterNamesCacheMBean {

    public int getSize();

}
