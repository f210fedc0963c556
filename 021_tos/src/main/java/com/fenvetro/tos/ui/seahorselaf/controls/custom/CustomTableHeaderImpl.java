/*
 * Builds a JTableHeader that stores the theming references declared by CustomTableHeader and
 * answers hover queries from its table's sorting state. Each setter returns early on the same
 * reference; otherwise it replaces the field and fires a property change. Font settings are
 * announced as fontScheme. CustomTableImpl creates this header as its default, built on the
 * table's column model.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.custom;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TableRelatingComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TableHeaderSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public class CustomTableHeaderImpl extends JTableHeader implements CustomTableHeader {
    private FontSettings fontSettings;
    private ResourceGetter<? extends TableRelatingComponentColorScheme> colorSchemeGetter;
    private ResourceGetter<TableHeaderSizeScheme> sizeSchemeGetter;

    public CustomTableHeaderImpl(TableColumnModel cm) {
        super(cm);
    }

    @Override
    public ResourceGetter<? extends TableRelatingComponentColorScheme> getColorSchemeGetter() {
        return colorSchemeGetter;
    }

    @Override
    public void setColorSchemeGetter(ResourceGetter<? extends TableRelatingComponentColorScheme> colorSchemeGetter) {
        if (this.colorSchemeGetter == colorSchemeGetter) {
            return;
        }

        ResourceGetter<? extends TableRelatingComponentColorScheme> oldOne = this.colorSchemeGetter;
        this.colorSchemeGetter = colorSchemeGetter;
        firePropertyChange("colorSchemeGetter", oldOne, colorSchemeGetter);
    }

    @Override
    public FontSettings getFontSettings() {
        return fontSettings;
    }

    @Override
    public void setFontSettings(FontSettings fontSettings) {
        if (this.fontSettings == fontSettings) {
            return;
        }

        FontSettings oldOne = this.fontSettings;
        this.fontSettings = fontSettings;
        firePropertyChange("fontScheme", oldOne, fontSettings);
    }

    @Override
    public ResourceGetter<TableHeaderSizeScheme> getSizeSchemeGetter() {
        return sizeSchemeGetter;
    }

    @Override
    public void setSizeSchemeGetter(ResourceGetter<TableHeaderSizeScheme> sizeSchemeGetter) {
        if (this.sizeSchemeGetter == sizeSchemeGetter) {
            return;
        }

        ResourceGetter<TableHeaderSizeScheme> oldOne = this.sizeSchemeGetter;
        this.sizeSchemeGetter = sizeSchemeGetter;
        firePropertyChange("sizeSchemeGetter", oldOne, sizeSchemeGetter);
    }

    @Override
    public boolean isHeaderHoverable(int column) {
        // Every header cell is hoverable exactly when the owning table has a row sorter, for
        // example after setAutoCreateRowSorter(true). table is the JTableHeader field that is set
        // when the header is attached to a JTable, so calling this on a detached header throws
        // NullPointerException.
        return table.getRowSorter() != null;
    }
}
