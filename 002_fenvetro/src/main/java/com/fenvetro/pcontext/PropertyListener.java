package com.fenvetro.pcontext;

/**
 * The {@code PropertyListener} is an interface that is implemented by listeners to
 * receive notifications of {@link PropertyKey} values changes.
 * 
 * <p>The {@code PropertyListener} could be subscribed and unsubscribed
 * to receive notifications by using {@link PropertyContext#addListener(PropertyKey, PropertyListener)}
 * and {@link PropertyContext#removeListener(PropertyKey, PropertyListener)} methods, correspondingly.
 * If the listener is already registered for the same key to receive notifications
 * of the same property fires, it will be notified for each occurrence of the same
 * property fire, i.e.: 
 * <pre>
 * final PropertyKey&lt;String&gt; STRING_KEY = new PropertyKey&lt;String&gt;(String.class);
 * final PropertyListener listener = new PropertyListener() {
 *     {@code @Override}
 *     public void propertyFired(PropertyKey&lt;?&gt; key) {
 *         ...
 *     }
 * };
 * 
 * PropertyContext context = new PropertyContext(null);
 * context.bind(STRING_KEY);
 * context.addListener(STRING_KEY, listener);
 * context.addListener(STRING_KEY, listener);
 * STRING_KEY.setValue(context, "Hi");
 * </pre>
 * Here {@code listener} will receive two methods calls to its {@link #propertyFired(PropertyKey)}
 * method.
 *  
 */
public interface PropertyListener {
    
    /**
     * Triggered when property value changes for a specified key.
     * @param key property key with changed binded value.
     */
    public void propertyFired(PropertyKey<?> key);

}
