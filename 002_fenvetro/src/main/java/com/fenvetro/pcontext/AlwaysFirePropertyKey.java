package com.fenvetro.pcontext;

/**
 * The {@code AlwaysFirePropertyKey} is a {@link PropertyKey} implementation that always fires associated
 * {@link PropertyListener}s when its value is changed in {@link PropertyContext}. You may also specify it's associated
 * type and ability to be muted in constructors.
 * 
 * @param <V> the type associated with this property key
 */
public class AlwaysFirePropertyKey<V> extends PropertyKey<V> {
    
    public AlwaysFirePropertyKey() {
        super();
    }

    public AlwaysFirePropertyKey(Class<V> clazz) {
        super(clazz);
    }

    public AlwaysFirePropertyKey(boolean canBeMuted) {
        super(canBeMuted);
    }

    public AlwaysFirePropertyKey(Class<V> clazz, boolean canBeMuted) {
        super(clazz, canBeMuted);
    }

    /**
     * Fires even when the new value equals the old one, so every setValue with listeners present,
     * and every bind, unbind or reparent, notifies them.
     */
    @Override
    protected boolean shallFire(V oldValue, V newValue) {
        return true;
    }

}
