// Stand-in for the chart engine (com.fenvetro.toschart): the plain dialog section header, a bold
// title with optional parts on its left and right.
package com.fenvetro.toschart.widgets.dialog;

import com.fenvetro.toschart.widgets.DialogSectionHeaderBuilder;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DefaultDialogSectionHeaderBuilder implements DialogSectionHeaderBuilder {
    protected String title;
    protected JComponent leftContent;
    protected JComponent rightContent;

    @Override
    public DialogSectionHeaderBuilder withTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    public DialogSectionHeaderBuilder withLeftContent(JComponent leftContent) {
        this.leftContent = leftContent;
        return this;
    }

    @Override
    public DialogSectionHeaderBuilder withRightContent(JComponent rightContent) {
        this.rightContent = rightContent;
        return this;
    }

    @Override
    public JComponent build() {
        JPanel header = new JPanel(new BorderLayout());
        JPanel titleRow = new JPanel(new BorderLayout());
        JLabel titleLabel = new JLabel(title);
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
        titleRow.add(titleLabel, BorderLayout.WEST);
        if (leftContent != null) {
            titleRow.add(leftContent, BorderLayout.CENTER);
        }
        header.add(titleRow, BorderLayout.CENTER);
        if (rightContent != null) {
            header.add(rightContent, BorderLayout.EAST);
        }
        return header;
    }
}
