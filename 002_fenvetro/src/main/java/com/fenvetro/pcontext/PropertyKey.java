package com.fenvetro.pcontext;

import com.fenvetro.jnlp.utils.Logger;

/**
 * The {@code PropertyKey} is a key used to identify and retrieve property value from a {@link PropertyContext}.
 * The {@code PropertyKey} describes the type of an associated value and the rules for firing a {@link PropertyContext}
 * events on value changes.
 * 
 * <p> The {@code PropertyContext} could be inherited. If in sub-context the value wasn't associated with some key
 * and was not be set, it inherits a value from super-context. 
 * 
 * <p> The following example shows a {@link PropertyKey} declaration and how to associate a certain value
 *  with it: 
 * <pre>
 * final PropertyKey&lt;String&gt; STRING_KEY = new PropertyKey&lt;String&gt;(String.class);
 * 
 * PropertyContext context = new PropertyContext(null);
 * context.bind(STRING_KEY);
 * STRING_KEY.setValue(context, "Hello, world!");
 * </pre>
 * @param <V> the type associated with this property key
 * 
 * @see PropertyContext
 */
public class PropertyKey <V> {

    /**
     * No equals or hashCode override: each key instance is a distinct map key in contexts, even
     * with the same class.
     */
    private final Class<V> clazz;
    private final boolean canBeMuted;
    private String symb = new String();
    private static final Logger log =  Logger.getInstance();

    /**
     * Creates property key that can be muted.
     */
    public PropertyKey() {
        this(null, true);
    }
    
    /**
     * Creates property key with specified type
     * @param clazz the class of the property
     */
    public PropertyKey(Class<V> clazz) {
        this(clazz, true);
    }

    /**
     * Creates property key that can or can not be muted.
     * @param canBeMuted true if property key should be postponed when {@link PropertyContext} is muted.
     * @see PropertyContext#isMuted() 
     */
    public PropertyKey(boolean canBeMuted) {
        this(null, canBeMuted);
    }
    
    /**
     * Creates property key with specified type and muted policy.
     * @param clazz the class of the property
     * @param canBeMuted true if property key should be postponed when {@link PropertyContext} is muted.
     * @see PropertyContext#isMuted() 
     */
    public PropertyKey(Class<V> clazz, boolean canBeMuted) {
        // The class is used only by toString here; values are not checked against it.
        this.clazz = clazz;
        this.canBeMuted = canBeMuted;
    }

    /**
     * Returns the local value of this property in the context or {@code null} if this property has no holder in the context.
     * @param context the context in which to get local value of this property
     * @return the local value of this property in the context or {@code null} if this property has no holder in the context
     * @see #setValue(PropertyContext, Object)
     */
    @SuppressWarnings("unchecked")
    public V getLocalValue(PropertyContext context) {
        // With assertions off, a null context fails at the call below instead.
        assert context != null : "null PropertyContext";
        return (V)context.getLocalValue(this);
    }
    
    /**
     * Returns the value of this property in the context or {@code null} if this property was not set in the context or in the inherited contexts.
     * Inherited value are looked up in the parent context if some value was not set in this context.
     * @param context the context to get value in
     * @return the value of this property in the context or {@code null} if this property was not set in the context or in the inherited contexts
     * @see #setValue(PropertyContext, Object)
     */
    @SuppressWarnings("unchecked")
    public V getValue(PropertyContext context) {
        if (context == null) {
            throw new NullPointerException("null PropertyContext");
        }
        return (V)context.getValue(this);
    }
    
    /**
     * Returns <code>true</code> if registered postponable {@code PropertyListener}
     * will be postponed in the case that correspondent {@code PropertyContext} is 
     * muted or its ancestor muted. Otherwise returns <code>false</code>.
     * @return {@code true} if {@link PropertyListener} on this property will be postponed when
     * correspondent {@link PropertyContext} is muted or its ancestor muted. 
     */
    public boolean canBeMuted() {
        return canBeMuted;
    }
    
    /**
     * Sets the value associated with this property in the specified context.
     * @param context the context where to set the value
     * @param value the value of this property to set in the context; <tt>null</tt>'s make sense!
     * @see #getLocalValue(PropertyContext)
     * @see #getValue(PropertyContext)
     */
    public void setValue(PropertyContext context, V value) {
        // The symbol lives on the key, so it is shared by every context. It is updated before the
        // context checks binding, even when that call then throws. Null values leave it unchanged.
        if (value != null)
            setSymb(value.toString());
        context.setValue(this, value);
    }
    
    /**
	 * @param symbP
	 *            the symbP to set
	 */
    public void setSymb(String symbP) {
        this.symb = symbP;
    }

    /**
     * @return the symb
     */
    public String getSymb() {
        return symb;
    }

    /**
     * Verifies if this property value changes between specified values are worth to fire listeners
     * of this property on this change. This implementation returns {@code true} when {@code oldValue}
     * and {@code newValue} are not the same object and are not equal to each other.
     * 
     * <p> This method may be redefined to implement specific logic of values comparison for this
     * property key. Errors thrown by it are passed to the {@link PropertyErrorHandler}.
     * 
     * @param oldValue the old value of this property in the context
     * @param newValue the new value of this property in the context
     * @return true if this property value in the context was changed from the old value to the new value
     */
    protected boolean shallFire(V oldValue, V newValue) {
        // Examples: null to null, or "a" to an equal "a", gives false; null to "a" or "a" to null
        // gives true. If an override throws, the context treats the change as firing.
        return oldValue != newValue && (oldValue == null || !oldValue.equals(newValue));
    }
    
    /**
     * Create a {@code String} representation of this {@code PropertyKey}.
     * @return a {@code String} representation of this {@code PropertyKey}
     */
    @Override
    public String toString() {
        // Without a class, the identity form of Object is used; with String.class the result is
        // "PropertyKey{String}@" followed by the hex hash code.
        if (clazz == null) {
            return super.toString();
        }
        return "PropertyKey{" + clazz.getSimpleName() +"}@" + Integer.toHexString(hashCode());
    }

}
