package com.fenvetro.pcontext;

/**
 * An implementation of a {@link PropertyKey} for boolean values. {@code BooleanKey} ensures that {@code null} values will be
 * always replaced with FALSE values on {@link #setValue(PropertyContext, Boolean)} calls.
 */
public class BooleanKey extends PropertyKey<Boolean> {

    /**
     * Fixed to Boolean and not mutable: its fires go out at once even while the context or an
     * ancestor is muted.
     */
    public BooleanKey() {
        super(Boolean.class, false);
    }

    /**
     * Returns true if and only if the value of this property in this context is {@code true}, otherwise returns
     * {@code false}.
     * 
     * @param context the context to get the value in
     * @return {@code true} if and only if the value of this property in this context is {@code true}
     */
    @Override
    public final Boolean getValue(PropertyContext context) {
        // A null stored value, such as before any set, reads as false.
        return Boolean.TRUE.equals(super.getValue(context));
    }
    
    /**
     * Sets the specified value for the specified context. The {@code null} values are translated to {@code false} in this method.
     * 
     * @param context the specified context
     * @param value the {@code null}, {@code true} or {@code false} value; the {@code true} valuer must be specified to activate the property.
     */
    @Override
    public final void setValue(PropertyContext context, Boolean value) {
        // Null and FALSE store the same value, so switching between them fires nothing.
        super.setValue(context, Boolean.TRUE.equals(value) ? Boolean.TRUE : Boolean.FALSE);
    }
}
