package com.fenvetro.tos.props;

/**
 * Thrown when an invalid property's value is passed
 * to a property's GUI value setter.
 */
public class ParsePropertyException extends Exception {

    private static final long serialVersionUID = 1200618217926561744L;

    /**
     * The property whose GUI value was rejected. The setters build messages that start with its
     * GUI name.
     */
    protected AbstractProperty property;

    public ParsePropertyException(AbstractProperty property, String message) {
        super(message);
        this.property = property;
    }

    /**
     * Returns property, which caused this exception.
     *
     * @return property, which caused this exception.
     */
    public AbstractProperty getProperty() {
        return property;
    }
}
