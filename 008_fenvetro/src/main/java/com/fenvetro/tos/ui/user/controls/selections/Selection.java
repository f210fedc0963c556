package com.fenvetro.tos.ui.user.controls.selections;

/**
 * A selected span of a {@link SelectedText}: where it starts, how long it is and the style it is
 * shown in. Instances are immutable.
 */
public final class Selection {
	private final int offset;
	private final int length;
	private final String style;

	public Selection(int offset, int length, String style) {
		this.offset = offset;
		this.length = length;
		this.style = style;
	}

	public int getOffset() {
		return offset;
	}

	public int getLength() {
		return length;
	}

	public String getStyle() {
		return style;
	}

	@Override
	public String toString() {
		return "Selection{" + offset + ", " + length + ", " + style + "}";
	}
}
