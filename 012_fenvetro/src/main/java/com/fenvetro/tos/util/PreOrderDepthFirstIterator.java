/*
 * Walks a tree depth-first and returns each node before its children, using a stack of child
 * iterators seeded with the root; subclasses supply the children through getChildNodes.
 */
package com.fenvetro.tos.util;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;

public abstract class PreOrderDepthFirstIterator<T> implements Iterator<T> {
	
	private final Deque<Iterator<? extends T>> stack;
	
	protected PreOrderDepthFirstIterator(T parent) {
		this.stack = new ArrayDeque<>();
		stack.push(Collections.singleton(parent).iterator());
	}

	@Override
	public boolean hasNext() {
		return !stack.isEmpty();
	}

	@Override
	public T next() {
		Iterator<? extends T> it = stack.peek();
		T next = it.next();

		// The exhausted iterator is popped before the children are pushed, so the children come
		// next and no empty iterator stays on the stack to break hasNext.
		if (!it.hasNext()) {
			stack.pop();
		}
		
		Collection<? extends T> childNodes = getChildNodes(next);
		if (childNodes != null && !childNodes.isEmpty()) {
			stack.push(childNodes.iterator());
		}
		
		return next;
	}

	protected abstract Collection<T> getChildNodes(T next);
}
