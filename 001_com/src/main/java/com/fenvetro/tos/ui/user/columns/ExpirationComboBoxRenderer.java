/*
 * Renders an expiration value in a combo box list as one panel of four labels: the expiration
 * text, its namespace, its expiration style and an AM settlement icon. The labels and the panel
 * are built once in initialize and reused for every cell. Each call to
 * getListCellRendererComponent picks a size scheme, copies the list's selection colors and font
 * onto the panel, then feeds the value through the shared formatter and fills the labels from its
 * answers. setFont and setValue are protected hooks that run in that order.
 */
package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.controls.layout.HorizontalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.commonui.label.SeahorseLabelDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.controls.label.NoMarginLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.table.renderer.LabelRenderer;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LabelSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleComponentResourceGetter;
import com.fenvetro.tos.ui.user.columns.formatter.ExpirationComboFormatter;
import com.fenvetro.tos.util.SymbolUtil;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/**
 * Track the selected value and depending on its content update
 * the renderer label.
 *
 * @param <T> the type of the values in the model
 */
public class ExpirationComboBoxRenderer<T> extends LabelRenderer<T> implements ListCellRenderer<T> {

    // some white-space
    private static final float INSET = .25f;

    /**
     * Shared by every cell: setValue must be called on it before getText, getExpirationStyle or
     * isAmSettled, since those read the value it last received.
     */
    private final ExpirationComboFormatter<T> expirationComboFormatter;

    private CustomLabel expirationLabel;

    private CustomLabel namespaceLabel;

    private CustomLabel expirationStyleLabel;

    private CustomLabel settlementTypeLabel; // AM/PM

    /**
     * Holds the four labels in left-to-right order and is returned for every cell, so its contents
     * always reflect the last value rendered.
     */
    private JPanel expirationRenderer;

    /**
     * initialize runs after the formatter is stored, so the components exist before the first
     * render.
     */
    public ExpirationComboBoxRenderer(ExpirationComboFormatter<T> expirationComboFormatter) {
        this.expirationComboFormatter = expirationComboFormatter;
        initialize();
    }

    protected void initialize() {
        expirationLabel = UIName.set(new NoMarginLabel(), "ExpirationComboBoxRenderer.2");

        namespaceLabel = UIName.set(new NoMarginLabel(), "ExpirationComboBoxRenderer.3");
        namespaceLabel.setColorSchemeGetter(new SimpleComponentResourceGetter(
        ColorKey.D_126, ColorKey.D_132, ColorKey.B_208, ColorKey.B_232));

        expirationStyleLabel = UIName.set(new CustomLabel(), "ExpirationComboBoxRenderer.4");
        expirationStyleLabel.setBorder(new SeahorseEmptyBorder(INSET));

        settlementTypeLabel = UIName.set(new CustomLabel(), "ExpirationComboBoxRenderer.4");
        // The icon is set only here; setValue just toggles the label's visibility.
        settlementTypeLabel.setIcon(SeahorseIconsCache.getIcon(IconFontCharacter.EXPIRATION_AM));
        settlementTypeLabel.setBorder(new SeahorseEmptyBorder(INSET));


        expirationRenderer = UIName.set(new JPanel(new HorizontalLineLayout()), "ExpirationComboBoxRenderer.1");
        // The empty border pads only the left and right sides, by INSET each.
        expirationRenderer.setBorder(new SeahorseEmptyBorder(0, INSET, 0, INSET));

        expirationRenderer.add(expirationLabel);
        expirationRenderer.add(namespaceLabel);
        expirationRenderer.add(expirationStyleLabel);
        expirationRenderer.add(settlementTypeLabel);
    }

    @Override
    public Component getListCellRendererComponent(JList<? extends T> list,
        T value, int index, boolean isSelected, boolean cellHasFocus) {

        // Swing passes index -1 when rendering the value shown in the closed combo box itself, so
        // that case gets the combo-box size scheme and list rows get the list-cell one.
        setSizeSchemeGetter(index < 0
            ? getComboBoxRendererSizeSchemeGetter()
            : SeahorseLabelDefaults.LIST_CELL_RENDERER_SIZE_SCHEME_GETTER);

        if (isSelected) {
            // The colors go on the panel, because the panel is the component actually returned,
            // not this label renderer.
            expirationRenderer.setBackground(list.getSelectionBackground());
            expirationRenderer.setForeground(list.getSelectionForeground());
        } else {
            expirationRenderer.setBackground(list.getBackground());
            expirationRenderer.setForeground(list.getForeground());
        }

        setFont(list, value, index, isSelected, cellHasFocus);
        setValue(list, value, index, isSelected, cellHasFocus);

        return expirationRenderer;
    }

    /**
     * Overridable so a subclass can give the closed combo box a different size scheme.
     */
    protected ResourceGetter<LabelSizeScheme> getComboBoxRendererSizeSchemeGetter() {
        return SeahorseLabelDefaults.COMBOBOX_SELECTED_LIST_CELL_RENDERER_SIZE_SCHEME_GETTER;
    }

    protected void setFont(JList<? extends T> list, T value, int index, boolean isSelected, boolean cellHasFocus) {
        expirationRenderer.setFont(list.getFont());
    }

    protected void setValue(JList<? extends T> list, T value, int index, boolean isSelected, boolean cellHasFocus) {

        // The labels are cleared first, so a null value, or null formatter text, leaves them empty
        // rather than showing whatever the previous value set.
        expirationLabel.setText("");
        namespaceLabel.setText("");
        expirationStyleLabel.setText("");
        settlementTypeLabel.setVisible(false);
        if (value == null) {
            return;
        }

        // The formatter is loaded before any of its getters is read; a null text stops here,
        // leaving every label empty and the icon hidden.
        expirationComboFormatter.setValue(value);
        String stringValue = expirationComboFormatter.getText();
        if (stringValue == null) {
             return;
        }
        // A colon in the text marks a namespace: SymbolUtil splits it into the text without the
        // namespace for the first label and the namespace itself for the second label, which has
        // its own color scheme. Without a colon the whole text goes to the first label.
        if (stringValue.contains(String.valueOf(':'))) {
            expirationLabel.setText(SymbolUtil.dropNamespace(stringValue));
            namespaceLabel.setText(SymbolUtil.getNamespace(stringValue));
        } else {
           expirationLabel.setText(stringValue);
           namespaceLabel.setText("");
        }

        expirationStyleLabel.setText(expirationComboFormatter.getExpirationStyle());

        // Only an AM-settled value shows the icon set in initialize.
        settlementTypeLabel.setVisible(expirationComboFormatter.isAmSettled());
    }

}
