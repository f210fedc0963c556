/*
 * Renders a table cell as a look-and-feel combo box when the cell is editable, and through the
 * inherited node-table renderer otherwise. One combo box is built once and reused for every cell.
 * A wrapper item is added to it at construction, and each render replaces the object that wrapper
 * holds. Its color scheme getter is swapped between the box's own default and a selected-row
 * scheme. The two static getters each supply dark and bright variants that make the button border
 * transparent and take colors from the table's cell or selected-cell renderer scheme.
 */
package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.nodetable.renderers.NodeTableCellRenderer;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomComboBox;
import com.fenvetro.tos.ui.seahorselaf.controls.table.renderer.TableCellComboBox;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComboBoxColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TextInputColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightBorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightComboBoxColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightComboBoxInputColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkBorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkComboBoxColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkComboBoxInputColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

/**
 * Stateful: each render call reconfigures the same box and wrapper, so the returned component
 * reflects only the most recent call. That fits Swing's renderer use of painting one cell at a
 * time.
 */
@SuppressWarnings("MagicName")
public class SwitchableComboBoxRenderer extends NodeTableCellRenderer {
    /**
     * Combo box colors meant to blend with an unselected table cell: a transparent button border
     * in every state and a text foreground taken from the table cell renderer scheme. The dark and
     * bright variants differ only in where the button background comes from.
     */
    public static final ResourceGetter<ComboBoxColorScheme> COLOR_SCHEME_GETTER =
        new ResourceGetter<ComboBoxColorScheme>() {
            // Dark variant: starts from the look and feel's standard combo box scheme and
            // overrides three sub-schemes, each built as a new object on every call.
            public ComboBoxColorScheme getDarkResource(final SeahorseLookAndFeel laf) {
                return new DarkComboBoxColorScheme(laf.getColorPalette(), laf.getColorScheme().getComboBoxColorScheme()) {
                    // The renderer scheme object is looked up once, when this combo box scheme is
                    // created, and reused by every getter below.
                    private final ComponentColorScheme colorScheme = laf.getColorScheme().getTableCellRendererColorScheme();

                    @Override
                    public ButtonColorScheme getButtonColorScheme() {
                        // Keeps the standard button scheme as the base and replaces only the
                        // background, so the button matches the cell background.
                        return new DarkButtonColorScheme(colorPalette, super.getButtonColorScheme()) {
                            @Override
                            public Color getBackgroundColor() {
                                return colorScheme.getBackgroundColor();
                            }
                        };
                    }

                    @Override
                    public BorderColorScheme getComboBoxButtonBorderColorScheme() {
                        return new DarkBorderColorScheme(colorPalette) {

                            @Override
                            public Color getBorderColor() {
                                // Transparent in the normal state; the focused and shadow getters
                                // below return this same value, so all three states share the
                                // transparent color.
                                return colorPalette.getTransparent();
                            }

                            @Override
                            public Color getFocusedBorderColor() {
                                return getBorderColor();
                            }

                            @Override
                            public Color getBorderShadowColor() {
                                return getBorderColor();
                            }
                        };
                    }

                    @Override
                    public TextInputColorScheme getTextInputColorScheme() {
                        // Text foreground follows the cell renderer scheme so the box text matches
                        // the plain cells. The other input colors are left to
                        // DarkComboBoxInputColorScheme, built on the icon button scheme.
                        return new DarkComboBoxInputColorScheme(colorPalette, laf.getColorScheme().getIconButtonColorScheme()) {
                            @Override
                            public Color getTextInputForeground() {
                                return colorScheme.getForegroundColor();
                            }

                        };
                    }

                };
            }

            // Bright variant: same structure as the dark one, except that the button background
            // comes from a fixed palette key instead of the cell renderer scheme.
            public ComboBoxColorScheme getBrightResource(final SeahorseLookAndFeel laf) {
                return new BrightComboBoxColorScheme(laf.getColorPalette(), laf.getColorScheme().getComboBoxColorScheme()) {
                    private final ComponentColorScheme colorScheme = laf.getColorScheme().getTableCellRendererColorScheme();

                    @Override
                    public ButtonColorScheme getButtonColorScheme() {
                        return new BrightButtonColorScheme(colorPalette, super.getButtonColorScheme()) {
                            @Override
                            public Color getBackgroundColor() {
                                // Read from the palette on each call rather than from colorScheme,
                                // so this background does not follow the table cell renderer
                                // background.
                                return laf.getColorPalette().getColor(ColorKey.B_231);
                            }
                        };
                    }

                    @Override
                    public BorderColorScheme getComboBoxButtonBorderColorScheme() {
                        return new BrightBorderColorScheme(colorPalette) {

                            @Override
                            public Color getBorderColor() {
                                return colorPalette.getTransparent();
                            }

                            @Override
                            public Color getFocusedBorderColor() {
                                return getBorderColor();
                            }

                            @Override
                            public Color getBorderShadowColor() {
                                return getBorderColor();
                            }
                        };
                    }

                    @Override
                    public TextInputColorScheme getTextInputColorScheme() {
                        return new BrightComboBoxInputColorScheme(colorPalette, laf.getColorScheme().getIconButtonColorScheme()) {
                            @Override
                            public Color getTextInputForeground() {
                                return colorScheme.getForegroundColor();
                            }

                        };
                    }
                };

            }
        };
    /**
     * Counterpart used for selected rows: the same overrides in both variants, but the button
     * background and text foreground come from the table's selected-cell renderer scheme. This
     * makes an editable cell's box match the selection colors.
     */
    private static final ResourceGetter<ComboBoxColorScheme> SELECTED_COLOR_SCHEME_GETTER =
        new ResourceGetter<ComboBoxColorScheme>() {
            public ComboBoxColorScheme getDarkResource(final SeahorseLookAndFeel laf) {
                return new DarkComboBoxColorScheme(laf.getColorPalette(), laf.getColorScheme().getComboBoxColorScheme()) {
                    private final ComponentColorScheme colorScheme = laf.getColorScheme().getTableSelectedCellRendererColorScheme();

                    @Override
                    public ButtonColorScheme getButtonColorScheme() {
                        return new DarkButtonColorScheme(colorPalette, super.getButtonColorScheme()) {
                            @Override
                            public Color getBackgroundColor() {
                                return colorScheme.getBackgroundColor();
                            }
                        };
                    }

                    @Override
                    public BorderColorScheme getComboBoxButtonBorderColorScheme() {
                        return new DarkBorderColorScheme(colorPalette) {

                            @Override
                            public Color getBorderColor() {
                                return colorPalette.getTransparent();
                            }

                            @Override
                            public Color getFocusedBorderColor() {
                                return getBorderColor();
                            }

                            @Override
                            public Color getBorderShadowColor() {
                                return getBorderColor();
                            }
                        };
                    }

                    @Override
                    public TextInputColorScheme getTextInputColorScheme() {
                        return new DarkComboBoxInputColorScheme(colorPalette, laf.getColorScheme().getIconButtonColorScheme()) {
                            @Override
                            public Color getTextInputForeground() {
                                return colorScheme.getForegroundColor();
                            }

                        };
                    }

                };
            }

            public ComboBoxColorScheme getBrightResource(final SeahorseLookAndFeel laf) {
                return new BrightComboBoxColorScheme(laf.getColorPalette(), laf.getColorScheme().getComboBoxColorScheme()) {
                    private final ComponentColorScheme colorScheme = laf.getColorScheme().getTableSelectedCellRendererColorScheme();

                    @Override
                    public ButtonColorScheme getButtonColorScheme() {
                        return new BrightButtonColorScheme(colorPalette, super.getButtonColorScheme()) {
                            @Override
                            public Color getBackgroundColor() {
                                return colorScheme.getBackgroundColor();
                            }
                        };
                    }

                    @Override
                    public BorderColorScheme getComboBoxButtonBorderColorScheme() {
                        return new BrightBorderColorScheme(colorPalette) {

                            @Override
                            public Color getBorderColor() {
                                return colorPalette.getTransparent();
                            }

                            @Override
                            public Color getFocusedBorderColor() {
                                return getBorderColor();
                            }

                            @Override
                            public Color getBorderShadowColor() {
                                return getBorderColor();
                            }
                        };
                    }

                    @Override
                    public TextInputColorScheme getTextInputColorScheme() {
                        return new BrightComboBoxInputColorScheme(colorPalette, laf.getColorScheme().getIconButtonColorScheme()) {
                            @Override
                            public Color getTextInputForeground() {
                                return colorScheme.getForegroundColor();
                            }

                        };
                    }
                };

            }
        };
    /**
     * The one box returned for every editable cell; it is reconfigured on each render call.
     */
    private final CustomComboBox cboxRenderer;
    /**
     * The getter the box had when it was handed to the constructor. It is restored for unselected
     * rows after a selected row has swapped in SELECTED_COLOR_SCHEME_GETTER.
     */
    private final ResourceGetter<ComboBoxColorScheme> defaultColorSchemeGetter;
    /**
     * Holds the current cell value. It is added once as an item of the box and mutated per render,
     * rather than adding or replacing items.
     */
    private final ObjectWrapper objectWrapper;


    /**
     * Builds a table-cell combo box with a component name, then gives it the inherited focus
     * border. The border is set only here, so a box passed directly to the other constructor keeps
     * its own border.
     */
    public SwitchableComboBoxRenderer() {
        this((CustomComboBox) UIName.set(new TableCellComboBox(), "SwitchableComboBoxRenderer.1"));
        cboxRenderer.setBorder(focusBorder);
    }

    public void updateUI() {
        super.updateUI();
        // Covers any call that arrives before a constructor has assigned the field. Otherwise the
        // box is refreshed along with this renderer when the look and feel changes.
        if (cboxRenderer != null) {
            LAFUtil.updateComponentTreeUI(cboxRenderer);
        }
    }

    /**
     * Reads the box's current scheme getter before any render changes it, so that getter becomes
     * the unselected default.
     */
    public SwitchableComboBoxRenderer(CustomComboBox cboxRenderer) {
        this.cboxRenderer = cboxRenderer;
        defaultColorSchemeGetter = cboxRenderer.getColorSchemeGetter();
        objectWrapper = new ObjectWrapper();
        cboxRenderer.addItem(objectWrapper);
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
        boolean isSelected, boolean hasFocus, int row, int column) {
        // Only editable cells get the box; read-only cells are drawn entirely by the superclass.
        // On the editable path the super call still runs first, so the superclass is configured
        // for this cell and its alignment can be copied onto the box.
        if (table.isCellEditable(row, column)) {
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // Chosen on every call because the same box serves all rows: after a selected row, the
            // next unselected row switches back to the default getter.
            cboxRenderer.setColorSchemeGetter(isSelected ? SELECTED_COLOR_SCHEME_GETTER : defaultColorSchemeGetter);
            cboxRenderer.setAlignmentX(c.getAlignmentX());
            // Updated after the scheme and alignment, just before the box is returned for
            // painting.
            objectWrapper.setObject(value);
            return cboxRenderer;
        } else {
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
    }
}
