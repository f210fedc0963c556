/*
 * Supplies the pattern wizard with its colors, fonts, icons and cursors. Most colors are read from
 * a PatternWizardColorScheme, and fonts are resolved against the SeahorseLookAndFeel. For each
 * interaction state (regular, hover, pressed, dragged, current-dragged) the class builds one inner
 * look-and-feel object at construction and returns that same object from its getter. A caller
 * picks the object that matches a component's state and then asks it for colors. The inner classes
 * are non-static and call the enclosing scheme on every request, so they never hold a color
 * themselves. Most hover and pressed variants extend the regular one and override only the colors
 * that differ.
 */
package com.fenvetro.tos.ui.user.techchart.laf;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseColoredCharacterIcon;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.FontScaleSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontFace;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.ScaleScheme;
import com.fenvetro.tos.ui.user.techchart.lafcolorscheme.PatternWizardColorScheme;
import com.fenvetro.toschart.patterns.wizard.laf.CandlePointLaf;
import com.fenvetro.toschart.patterns.wizard.laf.ComparisonLaf;
import com.fenvetro.toschart.patterns.wizard.laf.PatternItemButtonLaf;
import com.fenvetro.toschart.patterns.wizard.laf.PatternItemLaf;
import com.fenvetro.toschart.patterns.wizard.laf.PatternWizardItemAdderLaf;
import com.fenvetro.toschart.patterns.wizard.laf.PatternWizardLaf;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;

import javax.swing.Icon;

import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.B_206;
import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.B_208;
import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.B_210;
import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.B_234;
import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.D_107;
import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.D_111;
import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.D_127;
import static com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey.D_148;
import static com.fenvetro.tos.ui.seahorselaf.util.LAFUtil.resolve;

public class TosChartPatternWizardLaf implements PatternWizardLaf {

	/**
	 * Used only in createAdderIcon to enlarge the plus icon. If FontSize.ICON scales to 12 under
	 * the current schemes, the plus is drawn at 12 × 1.5 = 18.
	 */
	private static final float ADDER_PLUS_ICON_FONT_MULTIPLIER = 1.5f;

	/**
	 * Used only by getComparisonLabelFont. If FontSize.REGULAR scales to 10, comparison labels get
	 * a size of 10 × 1.6 = 16.
	 */
	private static final float COMPARISON_LABEL_FONT_MULTIPLIER = 1.6f;

	/**
	 * This dark/bright pair is shared by getAdderIconForText and RegularItemAdderLaf, so the text
	 * adder icon and the regular adder plus icon take their color from the same keys.
	 */
	private static final ColorKey DARK_REGULAR_ADDER_ICON_COLOR_KEY = D_107;
	private static final ColorKey BRIGHT_REGULAR_ADDER_ICON_COLOR_KEY = B_206;

	/**
	 * Every adder icon in this class, including the text one, draws this character. Only its color
	 * and size differ between states.
	 */
	private static final IconFontCharacter ADDER_ICON_CHARACTER = IconFontCharacter.PLUS;

	/**
	 * One getter instance is shared by the highest and lowest icons, so both arrows always use the
	 * same key pair.
	 */
	private static final SimpleColorGetter EXTREMUM_CONDITION_ICON_COLOR = new SimpleColorGetter(D_127, B_208);

	/**
	 * The inner classes read this field when each color method runs, not when they are built.
	 */
	private final PatternWizardColorScheme colors;
	private final SeahorseLookAndFeel seahorseLookAndFeel;
	/**
	 * These inner objects are created by field initializers, which run before the constructor body
	 * assigns colors. That order is harmless only because none of them touches colors until one of
	 * its methods is called. An inner class that read the scheme in its constructor would see
	 * null.
	 */
	private final RegularPatternItemLaf regularPatternItemLaf = new RegularPatternItemLaf();
	private final DraggedPatternItemLaf draggedPatternItemLaf = new DraggedPatternItemLaf();
	private final CurrentDraggedPatternItemLaf currentDraggedPatternItemLaf = new CurrentDraggedPatternItemLaf();
	private final HoverPatternItemLaf hoverPatternItemLaf = new HoverPatternItemLaf();
	private final RegularCandlePointLaf regularCandlePointLaf = new RegularCandlePointLaf();
	private final HoverCandlePointLaf hoverCandlePointLaf = new HoverCandlePointLaf();
	private final PressedCandlePointLaf pressedCandlePointLaf = new PressedCandlePointLaf();
	private final RegularButtonLaf regularButtonLaf = new RegularButtonLaf();
	private final HoverButtonLaf hoverButtonLaf = new HoverButtonLaf();
	private final PressedButtonLaf pressedButtonLaf = new PressedButtonLaf();

	/**
	 * The comparison objects are separate instances, but their classes form a chain: pressed
	 * extends hover, and hover extends regular.
	 */
	private final RegularComparisonLaf regularComparisonLaf = new RegularComparisonLaf();
	private final HoverComparisonLaf hoverComparisonLaf = new HoverComparisonLaf();
	private final PressedComparisonLaf pressedComparisonLaf = new PressedComparisonLaf();

	/**
	 * The three adder classes each implement the interface directly. They differ only in which
	 * scheme colors they read and which key pair they pass to createAdderIcon.
	 */
	private final RegularItemAdderLaf regularAdderLaf = new RegularItemAdderLaf();
	private final HoverItemAdderLaf hoverAdderLaf = new HoverItemAdderLaf();
	private final PressedItemAdderLaf pressedAdderLaf = new PressedItemAdderLaf();

	/**
	 * Neither argument is checked. A null scheme would surface only as a NullPointerException on
	 * the first color request.
	 */
	public TosChartPatternWizardLaf(PatternWizardColorScheme colorScheme, SeahorseLookAndFeel seahorseLookAndFeel) {
		this.colors = colorScheme;
		this.seahorseLookAndFeel = seahorseLookAndFeel;
	}

	/**
	 * Each state getter returns the single instance made at construction, so no new object is
	 * allocated per query.
	 */
	@Override
	public PatternItemLaf getRegularPatternItemLaf() {
		return regularPatternItemLaf;
	}

	@Override
	public PatternItemLaf getDraggedPatternItemLaf() {
		return draggedPatternItemLaf;
	}

	@Override
	public PatternItemLaf getCurrentDraggedPatternItemLaf() {
		return currentDraggedPatternItemLaf;
	}

	@Override
	public PatternItemLaf getHoverPatternItemLaf() {
		return hoverPatternItemLaf;
	}

	@Override
	public CandlePointLaf getRegularCandlePointLaf() {
		return regularCandlePointLaf;
	}

	@Override
	public CandlePointLaf getHoverCandlePointLaf() {
		return hoverCandlePointLaf;
	}

	@Override
	public CandlePointLaf getPressedCandlePointLaf() {
		return pressedCandlePointLaf;
	}

	@Override
	public PatternItemButtonLaf getRegularButtonLaf() {
		return regularButtonLaf;
	}

	@Override
	public PatternItemButtonLaf getPressedButtonLaf() {
		return pressedButtonLaf;
	}

	@Override
	public PatternItemButtonLaf getHoverButtonLaf() {
		return hoverButtonLaf;
	}

	@Override
	public ComparisonLaf getRegularComparisonLaf() {
		return regularComparisonLaf;
	}

	@Override
	public ComparisonLaf getHoverComparisonLaf() {
		return hoverComparisonLaf;
	}

	@Override
	public ComparisonLaf getPressedComparisonLaf() {
		return pressedComparisonLaf;
	}

	@Override
	public Font getComparisonLabelFont() {
		// The anonymous FontSize ignores the 1f passed to its constructor. Its scale method
		// returns the REGULAR size, scaled by the given schemes, times 1.6, so the label keeps
		// following scale changes. A new FontSettings is built and resolved on every call.
		return resolve(seahorseLookAndFeel, new FontSettings(FontFace.REGULAR, new FontSize(1f) {
			@Override
			public float scale(ScaleScheme scaleScheme, FontScaleSizeScheme sizeScheme) {
				return FontSize.REGULAR.scale(scaleScheme, sizeScheme) * COMPARISON_LABEL_FONT_MULTIPLIER;
			}
		}));
	}

	@Override
	public Font getMixedCandlesFont() {
		// Mixed-candle text and candle-point text share the small setting, so both change together
		// if it changes.
		return resolve(seahorseLookAndFeel, FontSettings.SMALL_FONT_SETTINGS);
	}

	@Override
	public Font getCandlePointsFont() {
		return resolve(seahorseLookAndFeel, FontSettings.SMALL_FONT_SETTINGS);
	}

	@Override
	public Font getPatternItemIndexFont() {
		// Index numbers and the drop-here text share the default setting.
		return resolve(seahorseLookAndFeel, FontSettings.DEFAULT_FONT_SETTINGS);
	}

	@Override
	public Font getDropHereFont() {
		return resolve(seahorseLookAndFeel, FontSettings.DEFAULT_FONT_SETTINGS);
	}

	/**
	 * This and the following color getters pass straight through to the scheme with no
	 * state-dependent choice.
	 */
	@Override
	public Color getDropHereTextColor() {
		return colors.getDropHereTextColor();
	}

	@Override
	public Color getMainBackgroundColor() {
		return colors.getMainBackgroundColor();
	}

	@Override
	public Color getGridColor() {
		return colors.getGridColor();
	}

	@Override
	public Color getDragNDropMarkerColor() {
		return colors.getDragNDropMarkerColor();
	}

	@Override
	public Color getDropTargetFillColor() {
		return colors.getDropTargetFillColor();
	}

	@Override
	public Color getDropTargetBorderColor() {
		return colors.getDropTargetBorderColor();
	}

	@Override
	public Color getSeparatorColor() {
		return colors.getSeparatorColor();
	}

	@Override
	public Color getComparisonAdderHighlightColor() {
		return colors.getComparisonAdderHighlightColor();
	}

	@Override
	public PatternWizardItemAdderLaf getRegularItemAdderLaf() {
		return regularAdderLaf;
	}

	@Override
	public PatternWizardItemAdderLaf getHoverItemAdderLaf() {
		return hoverAdderLaf;
	}

	@Override
	public PatternWizardItemAdderLaf getPressedItemAdderLaf() {
		return pressedAdderLaf;
	}

	@Override
	public Icon getHighestIcon() {
		// A new icon is built on each call. The highest and lowest icons differ only in the arrow
		// character.
		return new SeahorseColoredCharacterIcon(IconFontCharacter.WHITE_ARROW_UP, EXTREMUM_CONDITION_ICON_COLOR);
	}

	@Override
	public Icon getLowestIcon() {
		return new SeahorseColoredCharacterIcon(IconFontCharacter.WHITE_ARROW_DOWN, EXTREMUM_CONDITION_ICON_COLOR);
	}

	@Override
	public Icon getDeleteIcon() {
		// This icon and the other plain icons below are fetched from SeahorseIconsCache by
		// character. They carry no color getter of their own, unlike the colored icons built here.
		return SeahorseIconsCache.getIcon(IconFontCharacter.CLOSE);
	}

	@Override
	public Icon getAdderIconForText() {
		// This icon uses the same character and keys as the regular adder plus icon, but no
		// FontSettings is passed. The 1.5 enlargement from createAdderIcon therefore does not
		// apply to it.
		return new SeahorseColoredCharacterIcon(ADDER_ICON_CHARACTER,
				new SimpleColorGetter(DARK_REGULAR_ADDER_ICON_COLOR_KEY, BRIGHT_REGULAR_ADDER_ICON_COLOR_KEY));
	}

	@Override
	public Icon getArrowUpIcon() {
		return SeahorseIconsCache.getIcon(IconFontCharacter.ARROW_UP);
	}

	@Override
	public Icon getArrowDownIcon() {
		return SeahorseIconsCache.getIcon(IconFontCharacter.ARROW_DOWN);
	}

	@Override
	public Icon getWedgeUpIcon() {
		return SeahorseIconsCache.getIcon(IconFontCharacter.V_ARROW_UP);
	}

	@Override
	public Icon getWedgeDownIcon() {
		return SeahorseIconsCache.getIcon(IconFontCharacter.V_ARROW_DOWN);
	}

	@Override
	public Icon getPointsIcon() {
		return SeahorseIconsCache.getIcon(IconFontCharacter.ROUND);
	}

	@Override
	public Cursor getDraggableCursor() {
		// Both cursors are constants from CursorUtils, so every call returns the same object.
		return CursorUtils.DRAGGABLE_CURSOR;
	}

	@Override
	public Cursor getDragInProgressCursor() {
		return CursorUtils.DRAG_IN_PROGRESS_CURSOR;
	}

	/**
	 * Colors for a pattern item in its resting state. The mixed-candle text and text background
	 * come from the scheme's general regular text colors, not from mixed-candle-specific ones.
	 * RegularButtonLaf reads the same two text colors.
	 */
	private class RegularPatternItemLaf implements PatternItemLaf {

		@Override
		public Color getUpBorderColor() {
			return colors.getRegularUpBorderColor();
		}

		@Override
		public Color getUpFillColor() {
			return colors.getRegularUpFillColor();
		}

		@Override
		public Color getDownBorderColor() {
			return colors.getRegularDownBorderColor();
		}

		@Override
		public Color getDownFillColor() {
			return colors.getRegularDownFillColor();
		}

		@Override
		public Color getDojiBorderColor() {
			return colors.getRegularDojiBorderColor();
		}

		@Override
		public Color getDojiFillColor() {
			return colors.getRegularDojiFillColor();
		}

		@Override
		public Color getMixedCandlesBorderColor() {
			return colors.getRegularMixedCandlesBorderColor();
		}

		@Override
		public Color getMixedCandlesFillColor() {
			return colors.getRegularMixedCandlesFillColor();
		}

		@Override
		public Color getMixedCandlesTextColor() {
			return colors.getRegularTextColor();
		}

		@Override
		public Color getMixedCandlesTextBackgroundColor() {
			return colors.getRegularTextBackgroundColor();
		}

		@Override
		public Color getIndexColor() {
			return colors.getRegularIndexColor();
		}
	}

	/**
	 * Colors for items in the dragged state. This class and the others like it read the matching
	 * set of per-state scheme methods, so adding a color to PatternItemLaf means adding it to all
	 * four classes.
	 */
	private class DraggedPatternItemLaf implements PatternItemLaf {

		@Override
		public Color getUpBorderColor() {
			return colors.getDraggedUpBorderColor();
		}

		@Override
		public Color getUpFillColor() {
			return colors.getDraggedUpFillColor();
		}

		@Override
		public Color getDownBorderColor() {
			return colors.getDraggedDownBorderColor();
		}

		@Override
		public Color getDownFillColor() {
			return colors.getDraggedDownFillColor();
		}

		@Override
		public Color getDojiBorderColor() {
			return colors.getDraggedDojiBorderColor();
		}

		@Override
		public Color getDojiFillColor() {
			return colors.getDraggedDojiFillColor();
		}

		@Override
		public Color getMixedCandlesBorderColor() {
			return colors.getDraggedMixedCandlesBorderColor();
		}

		@Override
		public Color getMixedCandlesFillColor() {
			return colors.getDraggedMixedCandlesFillColor();
		}

		@Override
		public Color getMixedCandlesTextColor() {
			return colors.getDraggedTextColor();
		}

		@Override
		public Color getMixedCandlesTextBackgroundColor() {

			return colors.getDraggedTextBackgroundColor();
		}

		@Override
		public Color getIndexColor() {
			return colors.getDraggedIndexColor();
		}
	}

	/**
	 * Colors for an item under the pointer. It is a separate class rather than a subclass of the
	 * regular one, so every color has its own hover entry in the scheme.
	 */
	private class HoverPatternItemLaf implements PatternItemLaf {

		@Override
		public Color getUpBorderColor() {
			return colors.getHoverUpBorderColor();
		}

		@Override
		public Color getUpFillColor() {
			return colors.getHoverUpFillColor();
		}

		@Override
		public Color getDownBorderColor() {
			return colors.getHoverDownBorderColor();
		}

		@Override
		public Color getDownFillColor() {
			return colors.getHoverDownFillColor();
		}

		@Override
		public Color getDojiBorderColor() {
			return colors.getHoverDojiBorderColor();
		}

		@Override
		public Color getDojiFillColor() {
			return colors.getHoverDojiFillColor();
		}

		@Override
		public Color getMixedCandlesBorderColor() {
			return colors.getHoverMixedCandlesBorderColor();
		}

		@Override
		public Color getMixedCandlesFillColor() {
			return colors.getHoverMixedCandlesFillColor();
		}

		@Override
		public Color getMixedCandlesTextColor() {
			return colors.getHoverTextColor();
		}

		@Override
		public Color getMixedCandlesTextBackgroundColor() {

			return colors.getHoverTextBackgroundColor();
		}

		@Override
		public Color getIndexColor() {
			return colors.getHoverIndexColor();
		}
	}

	/**
	 * Colors for the item currently being dragged, as distinct from the plain dragged state above.
	 */
	private class CurrentDraggedPatternItemLaf implements PatternItemLaf {

		@Override
		public Color getUpBorderColor() {
			return colors.getCurrentDraggedUpBorderColor();
		}

		@Override
		public Color getUpFillColor() {
			return colors.getCurrentDraggedUpFillColor();
		}

		@Override
		public Color getDownBorderColor() {
			return colors.getCurrentDraggedDownBorderColor();
		}

		@Override
		public Color getDownFillColor() {
			return colors.getCurrentDraggedDownFillColor();
		}

		@Override
		public Color getDojiBorderColor() {
			return colors.getCurrentDraggedDojiBorderColor();
		}

		@Override
		public Color getDojiFillColor() {
			return colors.getCurrentDraggedDojiFillColor();
		}

		@Override
		public Color getMixedCandlesBorderColor() {
			return colors.getCurrentDraggedMixedCandlesBorderColor();
		}

		@Override
		public Color getMixedCandlesFillColor() {
			return colors.getCurrentDraggedMixedCandlesFillColor();
		}

		@Override
		public Color getMixedCandlesTextColor() {
			return colors.getCurrentDraggedTextColor();
		}

		@Override
		public Color getMixedCandlesTextBackgroundColor() {

			return colors.getCurrentDraggedTextBackgroundColor();
		}

		@Override
		public Color getIndexColor() {
			return colors.getCurrentDraggedIndexColor();
		}
	}

	/**
	 * Builds a new plus icon on each call. Its size is the scaled ICON size times
	 * ADDER_PLUS_ICON_FONT_MULTIPLIER, and its color getter is built from the given key pair. Each
	 * of the three adder classes calls this with its own pair.
	 */
	private static Icon createAdderIcon(ColorKey darkColorKey, ColorKey brightColorKey) {
		return new SeahorseColoredCharacterIcon(ADDER_ICON_CHARACTER,
				new FontSettings(FontFace.ICON, new FontSize(1f) {
					@Override
					public float scale(ScaleScheme scaleScheme, FontScaleSizeScheme sizeScheme) {
						return FontSize.ICON.scale(scaleScheme, sizeScheme) * ADDER_PLUS_ICON_FONT_MULTIPLIER;
					}
				}), new SimpleColorGetter(darkColorKey, brightColorKey));
	}

	/**
	 * The button border and fill reuse the candle point colors, so a button matches a regular
	 * candle point. The menu icon is tinted with the candle point text color and is rebuilt on
	 * every call.
	 */
	private class RegularButtonLaf implements PatternItemButtonLaf {
		@Override
		public Color getCandleButtonBorderColor() {
			return colors.getCandlePointBorderColor();
		}

		@Override
		public Color getCandleButtonFillColor() {
			return colors.getCandlePointFillColor();
		}

		@Override
		public Color getMixedCandlesTextColor() {
			return colors.getRegularTextColor();
		}

		@Override
		public Color getMixedCandlesTextBackgroundColor() {

			return colors.getRegularTextBackgroundColor();
		}

		@Override
		public Color getTrendLabelTextColor() {
			return colors.getRegularTrendTextColor();
		}

		@Override
		public Color getTrendLabelBackgroundColor() {
			return colors.getRegularTrendBackgroundColor();
		}

		@Override
		public Icon getMenuIcon() {
			return createMenuIcon(colors.getCandlePointTextColor());
		}
	}

	/**
	 * Button fill, mixed-candle text background and trend label background all use the hover
	 * candle point fill, so these areas merge into one color. Border, trend text color and menu
	 * icon are inherited from the regular state.
	 */
	private class HoverButtonLaf extends RegularButtonLaf {

		@Override
		public Color getCandleButtonFillColor() {
			return colors.getHoverCandlePointFillColor();
		}

		@Override
		public Color getMixedCandlesTextColor() {
			return colors.getHoverTextColor();
		}

		@Override
		public Color getMixedCandlesTextBackgroundColor() {

			return colors.getHoverCandlePointFillColor();
		}

		@Override
		public Color getTrendLabelBackgroundColor() {
			return colors.getHoverCandlePointFillColor();
		}
	}

	/**
	 * All three backgrounds use the pressed fill, and both text colors and the menu icon use the
	 * pressed text color. Only the border and the candle-related regular colors are still
	 * inherited.
	 */
	private class PressedButtonLaf extends RegularButtonLaf {

		@Override
		public Color getCandleButtonFillColor() {
			return colors.getPressedCandlePointFillColor();
		}

		@Override
		public Color getMixedCandlesTextColor() {
			return colors.getPressedCandlePointTextColor();
		}

		@Override
		public Color getMixedCandlesTextBackgroundColor() {

			return colors.getPressedCandlePointFillColor();
		}

		@Override
		public Color getTrendLabelTextColor() {
			return colors.getPressedCandlePointTextColor();
		}

		@Override
		public Color getTrendLabelBackgroundColor() {
			return colors.getPressedCandlePointFillColor();
		}

		@Override
		public Icon getMenuIcon() {
			return createMenuIcon(colors.getPressedCandlePointTextColor());
		}
	}

	/**
	 * FixedResourceGetter wraps an actual Color rather than a key pair, so the icon shows exactly
	 * the color passed in, as read from the scheme at call time.
	 */
	private static Icon createMenuIcon(Color color) {
		return new SeahorseColoredCharacterIcon(IconFontCharacter.MENU_SMALL, new FixedResourceGetter(color));
	}

	/**
	 * Candle point colors for the resting state. The hover and pressed subclasses override only
	 * some of these methods.
	 */
	private class RegularCandlePointLaf implements CandlePointLaf {

		@Override
		public Color getCandlePointBorderColor() {
			return colors.getCandlePointBorderColor();
		}

		@Override
		public Color getCandlePointFillColor() {
			return colors.getCandlePointFillColor();
		}

		@Override
		public Color getCandlePointTextColor() {
			return colors.getCandlePointTextColor();
		}

	}

	/**
	 * Only the fill changes on hover; border and text stay regular.
	 */
	private class HoverCandlePointLaf extends RegularCandlePointLaf {

		@Override
		public Color getCandlePointFillColor() {
			return colors.getHoverCandlePointFillColor();
		}
	}

	/**
	 * Pressing changes the fill and the text color; the border stays regular.
	 */
	private class PressedCandlePointLaf extends RegularCandlePointLaf {

		@Override
		public Color getCandlePointFillColor() {
			return colors.getPressedCandlePointFillColor();
		}

		@Override
		public Color getCandlePointTextColor() {
			return colors.getPressedCandlePointTextColor();
		}

	}

	/**
	 * Colors for a comparison line and its label in the resting state.
	 */
	private class RegularComparisonLaf implements ComparisonLaf {

		@Override
		public Color getComparisonLineColor() {
			return colors.getRegularComparisonLineColor();
		}

		@Override
		public Color getLabelBackgroundColor() {
			return colors.getRegularComparisonLabelFillColor();
		}

		@Override
		public Color getLabelBorderColor() {
			return colors.getRegularComparisonLabelBorderColor();
		}

		@Override
		public Color getLabelTextColor() {
			return colors.getRegularComparisonLabelTextColor();
		}
	}

	/**
	 * Hover overrides the line, label fill and label text colors. The label border is inherited
	 * from the regular state.
	 */
	private class HoverComparisonLaf extends RegularComparisonLaf {

		@Override
		public Color getComparisonLineColor() {
			return colors.getHoverComparisonLineColor();
		}

		@Override
		public Color getLabelBackgroundColor() {
			return colors.getHoverComparisonLabelFillColor();
		}

		@Override
		public Color getLabelTextColor() {
			return colors.getHoverComparisonLabelTextColor();
		}
	}

	/**
	 * Because this extends the hover class, a pressed comparison uses the hover line and text
	 * colors, the pressed label fill, and the regular label border. Changing HoverComparisonLaf
	 * therefore changes the pressed state too.
	 */
	private class PressedComparisonLaf extends HoverComparisonLaf {

		@Override
		public Color getLabelBackgroundColor() {
			return colors.getPressedComparisonLabelFillColor();
		}
	}

	/**
	 * The plus icon uses the same keys as getAdderIconForText but is drawn larger.
	 */
	private class RegularItemAdderLaf implements PatternWizardItemAdderLaf {
		@Override
		public Color getBorderColor() {
			return colors.getAdderBorderColor();
		}

		@Override
		public Color getFillColor() {
			return colors.getAdderFillColor();
		}

		@Override
		public Icon getPlusIcon() {
			return createAdderIcon(DARK_REGULAR_ADDER_ICON_COLOR_KEY, BRIGHT_REGULAR_ADDER_ICON_COLOR_KEY);
		}
	}

	/**
	 * The hover plus icon takes its own key pair, passed in directly rather than held in a named
	 * constant.
	 */
	private class HoverItemAdderLaf implements PatternWizardItemAdderLaf {
		@Override
		public Color getBorderColor() {
			return colors.getHoverAdderBorderColor();
		}

		@Override
		public Color getFillColor() {
			return colors.getHoverAdderFillColor();
		}

		@Override
		public Icon getPlusIcon() {
			return createAdderIcon(D_111, B_210);
		}
	}

	/**
	 * The pressed plus icon also takes its own key pair. Its border and fill come from the
	 * scheme's pressed adder colors.
	 */
	private class PressedItemAdderLaf implements PatternWizardItemAdderLaf {
		@Override
		public Color getBorderColor() {
			return colors.getPressedAdderBorderColor();
		}

		@Override
		public Color getFillColor() {
			return colors.getPressedAdderFillColor();
		}

		@Override
		public Icon getPlusIcon() {
			return createAdderIcon(D_148, B_234);
		}
	}
}
