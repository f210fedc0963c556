/*
 * Shared styling for fundamentals tables: one size scheme, three color-scheme getters and
 * factories that combine them into a section header, value renderers and a label renderer. Every
 * factory applies the same 0.5 font-size cell inset, so headers, labels and values line up in a
 * column. Each color getter wraps the look-and-feel color scheme in a LabelColorSchemeAdapter and
 * overrides only the foreground color. The factories build a new object on each call, so no two
 * columns or tables share a renderer instance.
 */
package com.fenvetro.tos.ui.user.fundamentals.section;

import com.fenvetro.nodetable.renderers.CustomLabelTextCellRenderer;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.scheme.LabelColorSchemeAdapter;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LabelSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LabelSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class FundamentalsTables {

	/**
	 * Cell inset in font-size units, passed as the first two arguments of the size scheme below.
	 */
	public static final float CELL_INSET_FS = 0.5f;

	/**
	 * One fixed size scheme shared by every header and renderer this class creates, so changing it
	 * changes all of them.
	 */
	public static final ResourceGetter<LabelSizeScheme> RENDERER_SIZE_SCHEME_GETTER =
		new FixedResourceGetter<LabelSizeScheme>(
			new LabelSizeSchemeImpl(CELL_INSET_FS, CELL_INSET_FS, null, null));

	/**
	 * Foreground comes from the table color scheme and is looked up again on each call, so it
	 * follows the scheme currently set on the look and feel. All other colors come from the
	 * adapter.
	 */
	public static final ResourceGetter<ComponentColorScheme> PLAIN_RENDERER_COLOR_GETTER =
		new SingleResourceGetter<>(laf -> new LabelColorSchemeAdapter(laf.getColorScheme()) {
			@Override
			public Color getForegroundColor() {
				return laf.getColorScheme().getTableColorScheme().getForegroundColor();
			}
		});

	/**
	 * The dark and bright variants differ only in the palette key used for the foreground. Used by
	 * section headers and by the header-like value renderer.
	 */
	public static final ResourceGetter<ComponentColorScheme> HEADER_COLOR_GETTER =
		new ResourceGetter<ComponentColorScheme>() {
			@Override
			public ComponentColorScheme getDarkResource(SeahorseLookAndFeel laf) {
				return new LabelColorSchemeAdapter(laf.getColorScheme()) {
					@Override
					public Color getForegroundColor() {
						return laf.getColorPalette().getColor(ColorKey.D_102);
					}
				};
			}

			@Override
			public ComponentColorScheme getBrightResource(final SeahorseLookAndFeel laf) {
				return new LabelColorSchemeAdapter(laf.getColorScheme()) {
					@Override
					public Color getForegroundColor() {
						return laf.getColorPalette().getColor(ColorKey.B_202);
					}
				};
			}
		};

	/**
	 * Same pattern as HEADER_COLOR_GETTER with different palette keys; used for the label column
	 * of label/value tables.
	 */
	public static final ResourceGetter<ComponentColorScheme> LABEL_RENDERER_COLOR_GETTER =
		new ResourceGetter<ComponentColorScheme>() {
			@Override
			public ComponentColorScheme getDarkResource(SeahorseLookAndFeel laf) {
				return new LabelColorSchemeAdapter(laf.getColorScheme()) {
					@Override
					public Color getForegroundColor() {
						return laf.getColorPalette().getColor(ColorKey.D_142);
					}
				};
			}

			@Override
			public ComponentColorScheme getBrightResource(final SeahorseLookAndFeel laf) {
				return new LabelColorSchemeAdapter(laf.getColorScheme()) {
					@Override
					public Color getForegroundColor() {
						return laf.getColorPalette().getColor(ColorKey.B_203);
					}
				};
			}
		};

	/**
	 * Holds only constants and static factories, so it is never instantiated.
	 */
	private FundamentalsTables() {
	}

	/**
	 * Returns a plain bold label, not a cell renderer, so it can be placed directly in a layout
	 * above a table.
	 */
	public static JComponent createSectionHeader(String text) {
		CustomLabel header = new CustomLabel(text);
		header.setSizeSchemeGetter(RENDERER_SIZE_SCHEME_GETTER);
		header.setColorSchemeGetter(HEADER_COLOR_GETTER);
		header.setFontSettings(FontSettings.BOLD_FONT_SETTINGS);
		return header;
	}

	/**
	 * The color getter reaches only the value label, so the N/A text keeps its own color.
	 */
	public static TableCellRenderer createValueRenderer() {
		FundamentalsValueRenderer valueRenderer = new FundamentalsValueRenderer();
		valueRenderer.setSizeSchemeGetter(RENDERER_SIZE_SCHEME_GETTER);
		valueRenderer.setColorSchemeGetter(PLAIN_RENDERER_COLOR_GETTER);
		valueRenderer.setHorizontalAlignment(SwingConstants.LEFT);
		return valueRenderer;
	}

	/**
	 * Same as createValueRenderer but with header colors, for value cells that should read like
	 * headings.
	 */
	public static TableCellRenderer createHeaderLikeValueRenderer() {
		FundamentalsValueRenderer valueRenderer = new FundamentalsValueRenderer();
		valueRenderer.setSizeSchemeGetter(RENDERER_SIZE_SCHEME_GETTER);
		valueRenderer.setColorSchemeGetter(HEADER_COLOR_GETTER);
		valueRenderer.setHorizontalAlignment(SwingConstants.LEFT);
		return valueRenderer;
	}

	/**
	 * For the label column; plain text with the label colors, left-aligned like the values.
	 */
	public static TableCellRenderer createLabelRenderer() {
		CustomLabelTextCellRenderer labelRenderer = new CustomLabelTextCellRenderer();
		labelRenderer.setSizeSchemeGetter(RENDERER_SIZE_SCHEME_GETTER);
		labelRenderer.setColorSchemeGetter(LABEL_RENDERER_COLOR_GETTER);
		labelRenderer.setHorizontalAlignment(SwingConstants.LEFT);
		return labelRenderer;
	}
}
