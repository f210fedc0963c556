/*
 * Maps a comparable type to and from int, with class and step size.
 */
package com.fenvetro.tos.ui.controls.filter;

public interface IntegerConverter<T extends Comparable<T>> {
    public int toInt(T obj);

    public T toType(int n);

    public Class<T> getClazz();

    public int getStepSize();
}
