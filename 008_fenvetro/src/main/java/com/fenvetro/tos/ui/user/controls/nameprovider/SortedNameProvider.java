/*
 * A NameProvider that can also return a sorted list of items.
 */
package com.fenvetro.tos.ui.user.controls.nameprovider;

import java.util.List;

public interface SortedNameProvider<T> extends NameProvider<T> {

	List<T> sort(List<T> items);
}
