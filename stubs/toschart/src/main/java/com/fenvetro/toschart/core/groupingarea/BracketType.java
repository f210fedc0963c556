// Stand-in for the chart engine (com.fenvetro.toschart): the side a group bracket opens to.
package com.fenvetro.toschart.core.groupingarea;

public enum BracketType {
    LEFT,
    RIGHT
}
