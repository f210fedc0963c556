package com.fenvetro.tos.ui.seahorselaf.commonui.table;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.scheme.ColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComboBoxColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.SpinnerColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TableColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightGrayedTableCellRendererColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightTableColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkTableColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LabelSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TableHeaderSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TableSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;

import java.awt.Color;

/**
 * Defaults for {@link javax.swing.JTable} and elements of table ui
 */
public class SeahorseTableDefaults {
	/**
	 * default font settings for tables
	 */
	static final FontSettings TABLE_FONT_SETTINGS = FontSettings.DEFAULT_FONT_SETTINGS;

	/**
	 * default resource getter for table background
	 */
	public static final ResourceGetter<TableColorScheme> TABLE_COLOR_SCHEME_GETTER =
			new SingleResourceGetter<>(laf -> laf.getColorScheme().getTableColorScheme());

	/**
	 * Resource getter for the transparent variant of the table color scheme, with the same value
	 * in dark and bright modes.
	 */
	public static final ResourceGetter<TableColorScheme> TRANSPARENT_TABLE_COLOR_SCHEME_GETTER =
			new SingleResourceGetter<>(laf -> laf.getColorScheme().getTransparentTableColorScheme());

	/**
	 * default resource getter for table selected cell foreground
	 */
	public static final ResourceGetter<ComponentColorScheme> TABLE_SELECTED_CELL_RENDERER_COLOR_SCHEME_GETTER =
			new SingleResourceGetter<>(laf -> laf.getColorScheme().getTableSelectedCellRendererColorScheme());

	/**
	 * default resource getter for table disabled cell renderer foreground
	 */
	public static final ResourceGetter<ComponentColorScheme> TABLE_GRAYED_CELL_RENDERER_COLOR_SCHEME_GETTER =
			new ResourceGetter<ComponentColorScheme>() {
				// The dark mode has no separate grayed scheme and reuses the ordinary cell
				// renderer scheme.
				@Override
				public ComponentColorScheme getDarkResource(SeahorseLookAndFeel laf) {
					return laf.getColorScheme().getTableCellRendererColorScheme();
				}

				@Override
				public ComponentColorScheme getBrightResource(SeahorseLookAndFeel laf) {
					// A new scheme is built on every call, from the palette of the given look and
					// feel.
					return new BrightGrayedTableCellRendererColorScheme(laf.getColorPalette());
				}
			};

	/**
	 * default resource getter for table cell foreground
	 */
	public static final ResourceGetter<ComponentColorScheme> TABLE_CELL_RENDERER_COLOR_SCHEME_GETTER =
			new SingleResourceGetter<>(laf -> laf.getColorScheme().getTableCellRendererColorScheme());

	/**
	 * default resource getter for table header foreground
	 */
	public static final ResourceGetter<ComponentColorScheme> TABLE_HEADER_RENDERER_COLOR_SCHEME_GETTER =
			new SingleResourceGetter<>(laf -> laf.getColorScheme().getTableHeaderRendererColorScheme());

	/**
	 * default resource getter for table sorted header foreground
	 */
	public static final ResourceGetter<ComponentColorScheme> TABLE_SORTED_HEADER_RENDERER_COLOR_SCHEME_GETTER =
			new SingleResourceGetter<>(laf -> laf.getColorScheme().getTableSortedHeaderRendererColorScheme());

	/**
	 * default resource getter for table size scheme
	 */
	static final ResourceGetter<TableSizeScheme> TABLE_SIZE_SCHEME_GETTER =
			new SingleResourceGetter<>(laf -> laf.getControlsSizeScheme().getTableSizeScheme());

	/**
	 * default resource getter for table header size scheme
	 */
	public static final ResourceGetter<TableHeaderSizeScheme> TABLE_HEADER_SIZE_SCHEME_GETTER =
			new SingleResourceGetter<>(laf -> laf.getControlsSizeScheme().getTableHeaderSizeScheme());

	/**
	 * default resource getter for cell renderer label size scheme
	 */
	public static final ResourceGetter<LabelSizeScheme> TABLE_CELL_RENDERER_SIZE_SCHEME_GETTER =
			new SingleResourceGetter<>(laf -> laf.getControlsSizeScheme().getTableCellRendererLabelSizeScheme());

	/**
	 * default resource getter for cell combobox colors
	 */
	public static final ResourceGetter<ComboBoxColorScheme> TABLE_CELL_COMBOBOX_COLOR_SCHEME_GETTER =
			new SingleResourceGetter<>(laf -> laf.getColorScheme().getCellComboboxColorScheme());

	/**
	 * default resource getter for cell grayed combobox colors
	 */
	public static final ResourceGetter<ComboBoxColorScheme> TABLE_GRAYED_CELL_COMBOBOX_COLOR_SCHEME_GETTER =
			new SingleResourceGetter<>(laf -> laf.getColorScheme().getCellGrayedEditableComboboxColorScheme());

	/**
	 * default resource getter for cell editable combobox colors
	 */
	public static final ResourceGetter<ComboBoxColorScheme> TABLE_CELL_EDITABLE_COMBOBOX_COLOR_SCHEME_GETTER =
			new SingleResourceGetter<>(laf -> laf.getColorScheme().getCellEditableComboboxColorScheme());

	/**
	 * default resource getter for cell green combobox colors
	 */
	public static final ResourceGetter<ComboBoxColorScheme> TABLE_CELL_GREEN_COMBOBOX_COLOR_SCHEME_GETTER =
			new SingleResourceGetter<>(laf -> laf.getColorScheme().getGreenComboBoxColorScheme());

	/**
	 * default resource getter for cell red combobox colors
	 */
	public static final ResourceGetter<ComboBoxColorScheme> TABLE_CELL_RED_COMBOBOX_COLOR_SCHEME_GETTER =
			new SingleResourceGetter<>(laf -> laf.getColorScheme().getRedComboBoxColorScheme());

	/**
	 * default resource getter for green spinner editor colors
	 */
	public static final ResourceGetter<SpinnerColorScheme> TABLE_GREEN_SPINNER_COLOR_SCHEME_GETTER =
			new SingleResourceGetter<>(laf -> laf.getColorScheme().getGreenTableSpinnerColorScheme());

	/**
	 * default resource getter for red spinner editor colors
	 */
	public static final ResourceGetter<SpinnerColorScheme> TABLE_RED_SPINNER_COLOR_SCHEME_GETTER =
			new SingleResourceGetter<>(laf -> laf.getColorScheme().getRedTableSpinnerColorScheme());

	/**
	 * default resource getter for spinner editor colors
	 */
	public static final ResourceGetter<SpinnerColorScheme> TABLE_SPINNER_COLOR_SCHEME_GETTER =
			new SingleResourceGetter<>(laf -> laf.getColorScheme().getTableSpinnerColorScheme());

	/**
	 * default resource getter for grayed spinner editor colors
	 */
	public static final ResourceGetter<SpinnerColorScheme> TABLE_GRAYED_SPINNER_COLOR_SCHEME_GETTER =
			new SingleResourceGetter<>(laf -> laf.getColorScheme().getGrayedTableSpinnerColorScheme());

	/**
	 * Private constructor to prevent instantiation.
	 */
	private SeahorseTableDefaults() {
	}

	/**
	 * Default resource getter for zebra table color scheme. Every second row has a special background color.
	 */
	public static final ResourceGetter<TableColorScheme> ZEBRA_TABLE_SCHEME_GETTER =
			new ResourceGetter<TableColorScheme>() {
				// Both modes build new scheme objects on every call, so palette changes in the
				// look and feel are picked up.
				@Override
				public TableColorScheme getDarkResource(SeahorseLookAndFeel laf) {
					ColorScheme colorScheme = laf.getColorScheme();
					// This anonymous subclass overrides only the row color. Selection and focus
					// colors come from the current color scheme.
					return new DarkTableColorScheme(laf.getColorPalette(),
							colorScheme.getTableSelectionColorScheme(),
							colorScheme.getFocusColorScheme()) {
						@Override
						public Color getRowColor(int row) {
							// Odd rows (1, 3, 5...) get the D_102 color with 0.15f, and even rows
							// keep the base color. Because of Java's remainder sign, odd negative
							// indexes such as -1 also count as odd.
							if (row % 2 != 0)
								return colorPalette.getColor(ColorKey.D_102, 0.15f);
							else
								return super.getRowColor(row);
						}
					};
				}

				@Override
				public TableColorScheme getBrightResource(SeahorseLookAndFeel laf) {
					ColorScheme colorScheme = laf.getColorScheme();
					return new ZebraBrightColorScheme(laf.getColorPalette(),
							colorScheme.getTableSelectionColorScheme(),
							colorScheme.getFocusColorScheme());
				}
			};

	/**
	 * Bright scheme implementation for zebra table. Every second row has a special background color.
	 */
	public static class ZebraBrightColorScheme extends BrightTableColorScheme {
		/**
		 * The selection and focus schemes are passed to the base bright table scheme unchanged.
		 */
		public ZebraBrightColorScheme(ColorPalette colorPalette,
				ComponentColorScheme selectionColorScheme, FocusColorScheme focusColorScheme) {
			super(colorPalette, selectionColorScheme, focusColorScheme);
		}

		@Override
		public Color getRowColor(int row) {
			// Odd rows get the B_202 color with 0.07f, and even rows keep the base bright row
			// color.
			if (row % 2 != 0)
				return colorPalette.getColor(ColorKey.B_202, 0.07f);
			else
				return super.getRowColor(row);
		}
	}

	/**
	 * Builds a table scheme where every row has the same color whatever its index, so there is no
	 * zebra striping. The dark key is used in dark mode and the bright key in bright mode.
	 * Selection and focus colors still come from the current look and feel.
	 */
	public static ResourceGetter<TableColorScheme> customizeRowColor(ColorKey dark, ColorKey bright) {
		return new ResourceGetter<TableColorScheme>() {
			@Override
			public TableColorScheme getDarkResource(SeahorseLookAndFeel laf) {
				return new DarkTableColorScheme(laf.getColorPalette(),
						laf.getColorScheme().getTableSelectionColorScheme(),
						laf.getColorScheme().getFocusColorScheme()) {
					@Override
					public Color getRowColor(int row) {
						// The row index is ignored.
						return colorPalette.getColor(dark);
					}
				};
			}

			@Override
			public TableColorScheme getBrightResource(SeahorseLookAndFeel laf) {
				return new BrightTableColorScheme(laf.getColorPalette(),
						laf.getColorScheme().getTableSelectionColorScheme(),
						laf.getColorScheme().getFocusColorScheme()) {
					@Override
					public Color getRowColor(int row) {
						return colorPalette.getColor(bright);
					}
				};
			}
		};
	}
}
