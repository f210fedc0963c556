/*
 * List cell renderer for combo boxes, built on LabelRenderer, which reconfigures itself for every
 * cell request and returns itself as the painting component. A negative index, which JComboBox
 * passes when painting the current value in the closed box, selects a combo-specific size scheme;
 * other indexes use the ordinary list cell one. Colour schemes come from SeahorseComboBoxDefaults
 * according to selection.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.combobox;

import com.fenvetro.tos.ui.seahorselaf.commonui.label.SeahorseLabelDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.table.renderer.LabelRenderer;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LabelSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

import java.awt.Component;
import java.util.function.Function;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class SeahorseComboBoxRenderer<T> extends LabelRenderer<T> implements ListCellRenderer<T> {

    public SeahorseComboBoxRenderer() {
        initialize();
    }

    public SeahorseComboBoxRenderer(Function<T, String> valueRenderFunction) {
        super(valueRenderFunction);
        initialize();
    }

    @Override
    protected void initialize() {
        setSizeSchemeGetter(getRendererSizeSchemeGetter());
    }

    @Override
    public Component getListCellRendererComponent(JList<? extends T> list,
                                                  T value,
                                                  int index,
                                                  boolean isSelected,
                                                  boolean cellHasFocus) {
        // Both getters are reset on every call because one instance paints every cell, so the
        // previous cell's settings would otherwise carry over; for example index -1 gives the
        // current-item scheme, index 0 the list one.
        setSizeSchemeGetter(index < 0 ? getCurrentItemSizeSchemeGetter()
                : getRendererSizeSchemeGetter());
        setColorSchemeGetter(getColorSchemeGetter(isSelected));
        setValue(list, value, index, isSelected, cellHasFocus);
        return this;
    }

    /**
     * Protected hooks like this one let subclasses supply other colour or size schemes without
     * touching getListCellRendererComponent.
     */
    protected ResourceGetter<? extends ComponentColorScheme> getColorSchemeGetter(
            boolean isSelected) {
        return isSelected ? SeahorseComboBoxDefaults.SELECTED_RENDERER_COLOR_SCHEME_GETTER
                : SeahorseComboBoxDefaults.RENDERER_COLOR_SCHEME_GETTER;
    }

    protected ResourceGetter<LabelSizeScheme> getCurrentItemSizeSchemeGetter() {
        return SeahorseLabelDefaults.COMBOBOX_SELECTED_LIST_CELL_RENDERER_SIZE_SCHEME_GETTER;
    }

    protected ResourceGetter<LabelSizeScheme> getRendererSizeSchemeGetter() {
        return SeahorseLabelDefaults.LIST_CELL_RENDERER_SIZE_SCHEME_GETTER;
    }

    protected void setValue(JList<? extends T> list,
                            T value,
                            int index,
                            boolean isSelected,
                            boolean cellHasFocus) {
        // The font is copied from the list each time so the label matches the list's font before
        // LabelRenderer's setValue applies the value.
        setFont(list.getFont());
        setValue(value);
    }

    /**
     * Marker subclass, for the same look-and-feel-installed distinction as the editor's UIResource
     * variant.
     */
    public static class UIResource<T> extends SeahorseComboBoxRenderer<T> implements
            javax.swing.plaf.UIResource {
    }
}
