/*
 * Keeps a check box menu item and a PropertySelectionModel in step both ways: a click writes the
 * item's selected state into the model, and every change the model reports is read back into the
 * check mark, with the initial mark taken from the model.
 */
package com.fenvetro.tos.ui.user.pstate.grouping.menu;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomCheckBoxMenuItem;
import com.fenvetro.tos.ui.user.pstate.grouping.PropertySelectionModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SelectableCheckboxMenuItem<T extends PropertySelectionModel> extends CustomCheckBoxMenuItem
    implements ActionListener, ChangeListener
{
    private final T model;

    public SelectableCheckboxMenuItem(String text, T menuModel) {
        super(text);

        this.model = menuModel;

        setSelected(model.isSelected());

        addActionListener(this);
        model.addListener(this);
    }

    @Override public void actionPerformed(ActionEvent e) {
        model.setSelected(isSelected());
    }

    @Override public void stateChanged(ChangeEvent e) {
        setSelected(model.isSelected());
    }
}
