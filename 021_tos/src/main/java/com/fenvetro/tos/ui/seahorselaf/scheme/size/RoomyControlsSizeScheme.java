/*
 * Size scheme derived from NormalControlsSizeScheme that overrides the factories for table cell
 * labels, tables, table headers, headers, drop-down panels and trees with its own constructor
 * arguments, and adds an alert chart layout. Compared with TightControlsSizeScheme the numbers are
 * larger, for example 2.2f instead of 1.2f for tables and 2.1f instead of 1.1f for trees. Any
 * factory not overridden here keeps the parent's result.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.size;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.DropDownPanelSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.HeaderSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TableHeaderSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TableSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TreeSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.DropDownPanelSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.HeaderSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.TableHeaderSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.TableRendererLabelSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.TableSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.TreeSizeSchemeImpl;

public class RoomyControlsSizeScheme extends NormalControlsSizeScheme {

    @Override
    protected TableRendererLabelSizeSchemeImpl createTableRendererLabelSizeScheme() {
        return new TableRendererLabelSizeSchemeImpl(0.3f);
    }

    @Override
    protected TableSizeScheme createTableSizeScheme() {
        return new TableSizeSchemeImpl(2.2f, false);
    }

    @Override
    protected TableHeaderSizeScheme createTableHeaderSizeScheme() {
        return new TableHeaderSizeSchemeImpl(2.2f);
    }

    @Override
    protected HeaderSizeSchemeImpl createHeaderSizeScheme() {
        return new HeaderSizeSchemeImpl(0.1f, 2.5f, 1, 0.7f, true, true);
    }

    @Override
    protected DropDownPanelSizeScheme createDropDownPanelSizeScheme(HeaderSizeScheme headerSizeScheme) {
        return new DropDownPanelSizeSchemeImpl(headerSizeScheme, 2.5f, true);
    }

    @Override
    protected TreeSizeScheme createTreeSizeScheme() {
        return new TreeSizeSchemeImpl(2.1f);
    }

    @Override
    public LayoutSizeScheme getAlertChartSizeScheme() {
        return new LayoutSizeSchemeImpl(new FontSizeDimension(null, 20f), new FontSizeDimension(null, 20f));
    }
}
