/*
 * A named stack that checks every push, addElement, add and contains argument against a
 * constraint. A rejected argument throws IllegalStateException and the stack is not changed.
 */
package com.fenvetro.tos.thinkscript.script.util;

import com.fenvetro.tos.thinkscript.script.NamedStack;

public class StackWithValidation<E> extends NamedStack<E> {
    private final ElementConstraint<E> constraint;

    public StackWithValidation(ElementConstraint<E> constraint) {
        // The stack's name is the constraint's toString text.
        super(constraint.toString());
        this.constraint = constraint;
    }

    @Override
    public E push(E item) {
        HashSetWithValidation.assertElement(constraint, item);
        return super.push(item);
    }

    @Override
    public synchronized void addElement(E obj) {
        HashSetWithValidation.assertElement(constraint, obj);
        super.addElement(obj);
    }

    @Override
    public synchronized boolean add(E o) {
        HashSetWithValidation.assertElement(constraint, o);
        return super.add(o);
    }

    @Override
    public boolean contains(Object o) {
        // Asking for a value outside the constraint throws rather than answering false.
        HashSetWithValidation.assertElement(constraint, (E) o);
        return super.contains(o);
    }
}
