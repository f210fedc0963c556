// Stand-in for the chart engine (com.fenvetro.toschart): the flavors a drawing set is shown in.
package com.fenvetro.toschart.drawings.model;

/**
 * A flavor of a drawing set. The stand-in knows no flavors.
 */
public enum Flavor {
}
