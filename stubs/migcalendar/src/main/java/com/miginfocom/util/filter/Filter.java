// Stand-in for com.miginfocom.util.filter.Filter of MiG Calendar, the outside calendar component
// library that no registry serves.
package com.miginfocom.util.filter;

import java.io.Serializable;

/**
 * Tells which objects pass.
 */
public interface Filter extends Serializable {

    boolean accept(Object o);

    String getName();
}
