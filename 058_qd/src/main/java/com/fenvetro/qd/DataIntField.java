package com.fenvetro.qd;

/**
 * A field of a record that holds an int value, with the value's text and double forms.
 */
public interface DataIntField extends DataField {
    /**
     * Returns the text form of a value of this field.
     */
    String toString(int value);

    /**
     * Returns the value that the text form stands for.
     */
    int parseString(String value);

    /**
     * Returns the value as a double.
     */
    double toDouble(int value);

    /**
     * Returns the value that stands for the double.
     */
    int toInt(double value);
}
