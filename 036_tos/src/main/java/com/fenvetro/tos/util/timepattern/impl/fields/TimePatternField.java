/*
 * Something that can render itself as text within a time pattern.
 */
package com.fenvetro.tos.util.timepattern.impl.fields;

public interface TimePatternField {

	String toPatternString();
}
