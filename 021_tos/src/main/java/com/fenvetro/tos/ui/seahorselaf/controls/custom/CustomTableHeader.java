/*
 * Declares what a themed table header exposes: font settings, a size scheme getter, a colour
 * scheme getter that accepts any TableRelatingComponentColorScheme subtype, and a per-column hover
 * query.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.custom;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TableRelatingComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TableHeaderSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

public interface CustomTableHeader {
    ResourceGetter<? extends TableRelatingComponentColorScheme> getColorSchemeGetter();
    void setColorSchemeGetter(ResourceGetter<? extends TableRelatingComponentColorScheme> colorSchemeGetter);

    FontSettings getFontSettings();
    void setFontSettings(FontSettings fontSettings);

    ResourceGetter<TableHeaderSizeScheme> getSizeSchemeGetter();
    void setSizeSchemeGetter(ResourceGetter<TableHeaderSizeScheme> sizeSchemeGetter);

    /**
     * CustomTableHeaderImpl ignores the column and gives the same answer for every header cell.
     */
    boolean isHeaderHoverable(int column);
}
