/*
 * Builds the header strip above the position statement. On the left is a cell that stretches,
 * holding either the given beta control or a blank label. On the right is a header table whose
 * columns come from the size model. The blank label is then given the same height as the table's
 * column header so that the strip lines up.
 */
package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.nodetable.NodeTableModel;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.user.actions.ActionGroup;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;

import javax.swing.JLabel;

/**
 * The position statement header
 */
public class PositionStatementHeader extends CustomPanel {
    public PositionStatementHeader(ContextDescriptor cd, PositionStatementSizeModel size_model) {
        // Passing no beta control makes the left cell a blank label.
        this(cd, null, size_model);
    }

    public PositionStatementHeader(ContextDescriptor cd, Component beta_control, PositionStatementSizeModel size_model) {
        // init ui
        setLayout(new EnhancedGridBagLayout());
        setColorSchemeGetter(new SingleResourceGetter(laf -> laf.getColorScheme().getTableHeaderRendererColorScheme()));

        // The label's single space gives it a text height even though nothing visible is shown.
        JLabel label = UIName.set(new JLabel(" "), "PositionStatementHeader.1");

        // container
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // Weight 1 with horizontal fill gives all spare width to the left cell; both are then
        // reset so the table header keeps its preferred size.
        gbc.weightx = 1;
        add(beta_control == null ? label : beta_control, gbc);
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0;

        // position header
        NodeTableModel table_model = new NodeTableModel<>(new ArrayEntityList(), size_model.getPositionColumnList());
        PositionStatementHeaderTable table = UIName.set(new PositionStatementHeaderTable(cd, ActionGroup.POSITION, table_model), "PositionStatementHeader.2");
        add(table.getTableHeader(), gbc);

        // Only the height is changed, and it must be set after the table exists because it is read
        // from the table header.
        label.setPreferredSize(new Dimension(label.getPreferredSize().width,
            table.getTableHeader().getPreferredSize().height));
    }
}
