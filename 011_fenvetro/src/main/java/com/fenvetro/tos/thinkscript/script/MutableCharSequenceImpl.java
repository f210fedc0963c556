/*
 * Implements MutableCharSequence by forwarding each call to a private StringBuilder, so index
 * rules, exceptions and the -1 not-found results are StringBuilder's own.
 */
package com.fenvetro.tos.thinkscript.script;

public class MutableCharSequenceImpl implements MutableCharSequence {
    private final StringBuilder delegate = new StringBuilder();

    @Override
    public int length() {
        return delegate.length();
    }

    @Override
    public char charAt(int index) {
        return delegate.charAt(index);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        // StringBuilder returns a new String here, so later appends or deletes do not show up in
        // it.
        return delegate.subSequence(start, end);
    }

    @Override
    public MutableCharSequence append(Object obj) {
        // Appends String.valueOf(obj), so a null argument adds the text "null".
        delegate.append(obj);
        return this;
    }

    @Override
    public MutableCharSequence delete(int start, int end) {
        // An end past the length is clamped to it; start greater than end or negative throws
        // StringIndexOutOfBoundsException.
        delegate.delete(start, end);
        return this;
    }

    @Override
    public String substring(int start) {
        return delegate.substring(start);
    }

    @Override
    public String substring(int start, int end) {
        return delegate.substring(start, end);
    }

    @Override
    public int indexOf(String str) {
        return delegate.indexOf(str);
    }

    @Override
    public int indexOf(String str, int fromIndex) {
        return delegate.indexOf(str, fromIndex);
    }

    @Override
    public int lastIndexOf(String str) {
        return delegate.lastIndexOf(str);
    }

    @Override
    public int lastIndexOf(String str, int fromIndex) {
        return delegate.lastIndexOf(str, fromIndex);
    }

    @Override
    public String toString() {
        return delegate.toString();
    }
}
