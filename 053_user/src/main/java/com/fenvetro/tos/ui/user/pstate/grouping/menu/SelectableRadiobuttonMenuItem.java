package com.fenvetro.tos.ui.user.pstate.grouping.menu;

import com.fenvetro.tos.ui.user.pstate.grouping.PropertySelectionModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JRadioButtonMenuItem;

/**
 * A positions statement radiobutton menu item which uses a selection model for switching the statement property.
 * @see PropertySelectionModel
 */
public class SelectableRadiobuttonMenuItem<T extends PropertySelectionModel> extends JRadioButtonMenuItem
    implements ActionListener {
    private final T model;

    /**
     * Unlike the checkbox variant, this item does not listen to the model. Only the initial state
     * is read from it, so model changes made elsewhere are not reflected here.
     */
    public SelectableRadiobuttonMenuItem(String text, T menuModel) {
        super(text);

        this.model = menuModel;

        setSelected(model.isSelected());

        addActionListener(this);
    }

    @Override public void actionPerformed(ActionEvent e) {
        // Only the clicked item fires an action. The item that the ButtonGroup deselects fires
        // none, so the model only ever receives a selected state from here.
        model.setSelected(isSelected());
    }

}
