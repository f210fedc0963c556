/*
 * Size scheme derived from NormalControlsSizeScheme that uses smaller numbers than
 * RoomyControlsSizeScheme in the same factories, for example 1.2f against 2.2f for tables and 0f
 * against 0.3f for the table cell label. It also replaces the font scale scheme with
 * FontScaleSizeScheme.TIGHT and changes the check box scheme. Factories not overridden keep the
 * parent's results.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.size;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.CheckBoxSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.DropDownPanelSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.FontScaleSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.HeaderSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TableHeaderSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TableSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TreeSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.DropDownPanelSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.HeaderSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.TableHeaderSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.TableRendererLabelSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.TableSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.TreeSizeSchemeImpl;

public class TightControlsSizeScheme extends NormalControlsSizeScheme {

    @Override
    protected TableRendererLabelSizeSchemeImpl createTableRendererLabelSizeScheme() {
        return new TableRendererLabelSizeSchemeImpl(0f);
    }

    @Override
    protected TableSizeScheme createTableSizeScheme() {
        // The second argument is true here, while RoomyControlsSizeScheme passes false.
        return new TableSizeSchemeImpl(1.2f, true);
    }

    @Override
    protected TableHeaderSizeScheme createTableHeaderSizeScheme() {
        return new TableHeaderSizeSchemeImpl(1.2f);
    }

    @Override
    protected HeaderSizeSchemeImpl createHeaderSizeScheme() {
        // These are the same arguments as RoomyControlsSizeScheme except the second, which is 1.8f
        // instead of 2.5f.
        return new HeaderSizeSchemeImpl(0.1f, 1.8f, 1, 0.7f, true, true);
    }

    @Override
    public FontScaleSizeScheme getFontScaleSizeScheme() {
        return FontScaleSizeScheme.TIGHT;
    }

    @Override
    protected DropDownPanelSizeScheme createDropDownPanelSizeScheme(HeaderSizeScheme headerSizeScheme) {
        return new DropDownPanelSizeSchemeImpl(headerSizeScheme, 2f, true);
    }

    @Override
    protected CheckBoxSizeScheme createCheckBoxSizeScheme() {
        // Starts from the parent's check box scheme through the builder's copyOf and changes only
        // leftRightGaps to 0, so every other check box setting still follows the parent.
        return CheckBoxSizeScheme.builder().copyOf(super.createCheckBoxSizeScheme()).leftRightGaps(0).build();
    }

    @Override
    protected TreeSizeScheme createTreeSizeScheme() {
        return new TreeSizeSchemeImpl(1.1f);
    }
}
