// Stand-in for the chart engine (com.fenvetro.toschart): told of the events of a model.
package com.fenvetro.toschart.core;

@FunctionalInterface
public interface ModelListener<E> {
    void modelChanged(E event);
}
