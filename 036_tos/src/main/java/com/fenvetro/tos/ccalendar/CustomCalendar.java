/*
 * Holds a user calendar's id, name, description, icon name or SVG bytes, RGB color and visible and
 * eternal flags in final fields, created only through the nested Builder, whose createCalendar
 * passes itself to the private constructor. check validates the fields before use and can also
 * require a positive id. Identity rests first on a positive id, then on a non-empty name, and only
 * when both are missing on the other fields through equalsBody; hashCode follows the same order,
 * so calendars that are equal hash alike.
 */
package com.fenvetro.tos.ccalendar;

import com.fenvetro.tos.api.CustomCalendarException;
import com.fenvetro.tos.api.UsedByNGA;
import com.fenvetro.tos.localizer.LocalizerHook;

import java.awt.Color;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;

@UsedByNGA
public final class CustomCalendar implements Serializable {

	private static final long serialVersionUID = -3330325739531359251L;

	/**
	 * Upper bounds enforced by check and counted in Java chars: a 21-char name or a 201-char
	 * description is rejected.
	 */
	public static final int MAX_NAME_LENGTH = 20;
	public static final int MAX_DESCRIPTION_LENGTH = 200;

	/**
	 * Id value meaning unassigned; isDefined treats only ids above 0 as assigned, and
	 * Builder.setId raises negative ids to this value.
	 */
	public static final int ID_NONE = 0;
	private static final String DEFAULT_ICON_NAME = "default_icon";

	public static Builder createBuilder() {
		return new Builder();
	}

	private final int id;
	private final String name;
	private final String description;
	private final String iconName;
	private final byte[] svgIcon;
	private final int color;
	private final boolean visible;
	private final boolean eternal;

	/**
	 * Copies the builder's values field by field, so later builder calls do not change this
	 * instance, though svgIcon refers to the same array the builder holds.
	 */
	private CustomCalendar(Builder builder) {
		id = builder.id;
		name = builder.name;
		description = builder.description;
		iconName = builder.iconName;
		svgIcon = builder.svgIcon;
		color = builder.color;
		visible = builder.visible;
		eternal = builder.eternal;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getIconName() {
		return iconName;
	}

	public byte[] getSvgIcon() {
		return svgIcon;
	}

	public int getColor() {
		return color;
	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * Validates in order and throws at the first failure: the id only when checkId is true, then a
	 * non-empty name of at most 20 chars, a description of at most 200 chars if one is present,
	 * and an icon given either by name or by SVG bytes.
	 */
	public void check(boolean checkId) throws CustomCalendarException {
		if (checkId)
			check(id);
		if (StringUtils.isEmpty(name))
			throw new CustomCalendarException("Calendar name is is empty");
		if (name.length() > MAX_NAME_LENGTH)
			throw new CustomCalendarException("Calendar name is too long");
		if (description != null && description.length() > MAX_DESCRIPTION_LENGTH)
			throw new CustomCalendarException("Calendar description is too long");
		// With the builder's default icon name this passes unless the icon name was set to null or
		// empty and no SVG bytes were given.
		if ((iconName == null || iconName.isEmpty()) && svgIcon == null)
			throw new CustomCalendarException("Calendar icon is not specified");
	}

	// --------------------- object contract ---------------------

	public boolean equalsBody(CustomCalendar o) {
		// Compares every field except id and name, with svgIcon compared by content through
		// Arrays.equals.
		if (this == o)
			return true;
		if (o == null)
			return false;

		if (color != o.color)
			return false;
		if (visible != o.visible)
			return false;
        if (eternal != o.eternal)
			return false;
		if (description != null ? !description.equals(o.description) : o.description != null)
			return false;
		if (!Arrays.equals(svgIcon, o.svgIcon))
			return false;
		return iconName.equals(o.iconName);
	}

	@Override
	public String toString() {
		return "id:" + id + ", name:" + name;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CustomCalendar)) // may be null here
			return false;

		CustomCalendar that = (CustomCalendar)o;
		// A positive id on either side makes the ids decide alone: ids 5 and 0 are unequal even
		// when the names match.
		if (isDefined(id) || isDefined(that.id))
			return id == that.id;
		// With no ids, a non-empty name on either side decides, and Objects.equals lets null match
		// null.
		if (StringUtils.isNotEmpty((name)) || StringUtils.isNotEmpty(that.name))
			return Objects.equals(name, that.name);
		return equalsBody(that);
	}

	@Override
	public int hashCode() {
		// Mirrors equals: id first, then name, then the remaining fields, so equal calendars
		// produce the same hash.
		if (isDefined(id))
			return id;
		if (StringUtils.isNotEmpty(name))
			return name.hashCode();

		int result;

		result = Objects.hashCode(description);
		result = 31 * result + Objects.hashCode(iconName.hashCode());
		result = 31 * result + Arrays.hashCode(svgIcon);
		result = 31 * result + color;
		result = 31 * result + (visible ? 1 : 0);
        result = 31 * result + (eternal ? 1 : 0);
		return result;
	}

	/**
	 * Shared test for a usable id: only positive values count.
	 */
	public static boolean isDefined(int id) {
		return id > 0;
	}

	public static void check(int id) throws CustomCalendarException {
		if (!isDefined(id))
			throw new CustomCalendarException("Calendar id is not specified");
	}

	public boolean isEternal() {
		return eternal;
	}

	/**
	 * Fixed name, description and icon name for the futures liquidation calendar; GUI_NAME is
	 * fetched once at class load from LocalizerHook with a key and the English text, and the
	 * private constructor blocks instantiation.
	 */
	public static class FuturesLiquidation {
		private FuturesLiquidation() {}
		public static final String GUI_NAME = LocalizerHook.getString_u("commonmedia.ccalendar.CustomCalendar.FuturesLiquidation", "Futures Liquidation");
		@NonNls
		public static final String NAME = "Futures Liquidation";
		@NonNls
		public static final String DESCRIPTION = "Futures Liquidation Calendar";
		@NonNls
		public static final String ICON_NAME = "Futures Liquidation Icon";
	}

	// --------------------- builder ---------------------

	public static class Builder {

		private int id = ID_NONE;
		private String name;
		private String description;
		private String iconName = DEFAULT_ICON_NAME;
		private byte[] svgIcon;
		/**
		 * Defaults: no id, the default icon name, opaque black color, not visible and not eternal.
		 */
		private int color = Color.BLACK.getRGB();
		private boolean visible;
		private boolean eternal;

		private Builder() {
		}

		public CustomCalendar createCalendar() {
			return new CustomCalendar(this);
		}

		/**
		 * Copies every field including id, so the built calendar equals cc whenever cc's id is
		 * positive; svgIcon is the same array, not a copy.
		 */
		public Builder copyFrom(CustomCalendar cc) {
			id = cc.id;
			name = cc.name;
			description = cc.description;
			iconName = cc.iconName;
			svgIcon = cc.svgIcon;
			color = cc.color;
			visible = cc.visible;
            eternal = cc.eternal;
			return this;
		}

		public Builder setId(int id) {
			// Negative ids become ID_NONE, so setId(-3) stores 0; positive ids pass through
			// unchanged.
			this.id = Math.max(ID_NONE, id);
			return this;
		}

		public Builder setName(String name) {
			this.name = name;
			return this;
		}

		public Builder setDescription(String description) {
			this.description = description;
			return this;
		}

		public Builder setIconName(String iconName) {
			this.iconName = iconName;
			return this;
		}

		public Builder setColor(int color) {
			this.color = color;
			return this;
		}

		public Builder setSvgIcon(byte[] svgIcon) {
			this.svgIcon = svgIcon;
			return this;
		}

		public Builder setVisible(boolean visible) {
			this.visible = visible;
			return this;
		}

        public Builder setEternal(boolean eternal) {
            this.eternal = eternal;
            return this;
        }
	}

}
