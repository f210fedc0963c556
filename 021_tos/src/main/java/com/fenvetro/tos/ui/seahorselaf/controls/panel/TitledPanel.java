/*
 * Gives a CustomPanel a SeahorseTitledBorder built from the title; the constructor taking a
 * component lays it out in the center of a BorderLayout.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.panel;

import com.fenvetro.tos.ui.seahorselaf.commonui.border.SeahorseTitledBorder;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.LayoutManager;

public class TitledPanel extends CustomPanel {

    public TitledPanel(String title, LayoutManager layout) {
        super(layout);
        init(title);
    }

    /**
     * Leaves the layout to whatever CustomPanel's no-argument constructor sets.
     */
    public TitledPanel(String title) {
        init(title);
    }

    public TitledPanel(String title, Component content) {
        this(title, new BorderLayout());
        add(content, BorderLayout.CENTER);
    }

    protected void init(String title) {
        setBorder(new SeahorseTitledBorder(title));
    }

}
