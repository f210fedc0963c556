package com.fenvetro.tos.audit;

import java.io.Serializable;

/**
 * The item an {@link AuditRecord} tells of: its id and, where it has one, its name.
 */
public class AffectedItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private final int id;
	private final String name;

	public AffectedItem(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	/**
	 * The item's name, or null when it has none.
	 */
	public String getName() {
		return name;
	}

	/**
	 * The name is preferred, and the id is used only when the name is null.
	 */
	@Override
	public String toString() {
		return "[" + (name == null ? Integer.toString(id) : name) + "]";
	}
}
