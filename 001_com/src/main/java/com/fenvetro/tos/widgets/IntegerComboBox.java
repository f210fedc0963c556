/*
 * A combo box whose items and selection must be integers, given either as Integer or as a decimal
 * string. The model rejects non-integer values with IllegalArgumentException. The box itself
 * instead restores the editor to the current selection when typed or offered text does not parse.
 * getSelectedItemAsInt turns the selection into an int using the same parsing rule.
 */
package com.fenvetro.tos.widgets;

import java.awt.event.ActionEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/*
 JComboBox that value of SelectedItem have to be correct value for Integer
  The Default Value of SelectedItem is choosed data
 */
public class IntegerComboBox extends JComboBox<Object> {

    /**
     * The item strings are checked after the model has been built from them; a single bad item,
     * such as "abc", makes the constructor throw.
     */
    public IntegerComboBox(String[] items) throws IllegalArgumentException {
        super(new IntegerComboBoxModel(items));

        for (Object item : items) {
            if (!checkValue(item))
                throw new IllegalArgumentException("Wrong value: " + item);
        }
    }

    /**
     * Invalid values raise no exception here: the selection stays and the editor is reset to show
     * it. For example, typing "x" while "5" is selected brings back "5".
     */
    public void setSelectedItem(Object anObject) {
        if (checkValue(anObject))
            super.setSelectedItem(anObject);
        else {
            Object item = getSelectedItem();
            editor.setItem(item);
        }
    }

    /**
     * Runs when the editor fires an action. Text that is not an integer is replaced by the current
     * selection instead of being passed on.
     */
    public void actionPerformed(ActionEvent e) {
        if (checkValue(getEditor().getItem()))
            super.actionPerformed(e);
        else {
            Object item = getSelectedItem();
            getEditor().setItem(item);
        }
    }

    /**
     * Relies on dataModel still being the IntegerComboBoxModel installed by the constructor.
     */
    public int getSelectedItemAsInt() throws IllegalArgumentException {
        return ((IntegerComboBoxModel)dataModel).getSelectedItemAsInt();
    }

    private static boolean checkValue(Object value) {
        return intValue(value) != null;
    }

    /**
     * Only String and Integer values count. Strings go through Integer.parseInt, so "-7" and "+7"
     * pass, while " 7", "7.0" and values beyond the int range give null.
     */
    private static Integer intValue(Object value) {
        Integer int_value = null;
        if (value instanceof String){
            String str_value = (String)value;
            try {
                int_value = Integer.parseInt(str_value);
            } catch (NumberFormatException e) {
            }
        } else if (value instanceof Integer ){
            int_value = (Integer)value;
        }
        return int_value;
    }

    public static class IntegerComboBoxModel extends DefaultComboBoxModel<Object> {

        public IntegerComboBoxModel(String ... items) {
            super(items);
        }

        @Override
        public void setSelectedItem(Object value) {
            // Null is allowed so the selection can be cleared; getSelectedItemAsInt then throws.
            if (value != null && !checkValue(value))
                throw new IllegalArgumentException("Wrong value: " + value);
            super.setSelectedItem(value);
        }

        @Override
        public void addElement(Object value) {
            if (!checkValue(value))
                throw new IllegalArgumentException("Wrong value: " + value);
            super.addElement(value);
        }

        @Override
        public void insertElementAt(Object value, int index) {
            if (!checkValue(value))
                throw new IllegalArgumentException("Wrong value: " + value);
            super.insertElementAt(value, index);
        }

        public int getSelectedItemAsInt() throws IllegalArgumentException {
            Object item = getSelectedItem();
            Integer int_value = intValue(item);
            if (int_value == null)
                throw new IllegalArgumentException("Wrong value: " + item);
            else
                return int_value;
        }

    }

}
