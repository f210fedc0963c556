/*
 * Holds a group's id, name, description, kind and member rows as fixed values, and derives a rule
 * identifier from the id.
 */
package com.fenvetro.tos.data;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class NgOmsGroup implements Serializable {
	private static final long serialVersionUID = 5571547587056426050L;

	public static enum Type {
		INSTRUMENT, STRING, BRANCH
	}

	private final Long groupId;
	private final String name;
	private final String description;
	private final Type type;

	private final Collection<NgOmsGroupMember> members;

	public NgOmsGroup(Long groupId, String name, String description, Type type, List<NgOmsGroupMember> members) {
		this.groupId = groupId;
		this.type = type;
		this.name = name;
		this.description = description;
		// A read-only view: getMembers callers cannot change it, yet edits made later through the
		// caller's own list still show; a null list throws NullPointerException.
		this.members = Collections.unmodifiableCollection(members);
	}

	public Long getGroupId() {
		return groupId;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public Type getType() {
		return type;
	}

	public Collection<NgOmsGroupMember> getMembers() {
		return members;
	}

	public String generateRuleIdentifier() {
		// Group id 42 gives "RGN_42"; a null id gives "RGN_null".
		return "RGN_" + getGroupId();
	}
}
