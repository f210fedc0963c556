/*
 * Base class that gives subclasses a shared holder of listeners keyed by K.
 */
package com.fenvetro.tos.thinkscript.calculator;

import com.fenvetro.util.PairListenersHolder;

public class DataProxy<K, V> {
    protected final PairListenersHolder<K, V> listeners = new PairListenersHolder<>();
    public DataProxy() {
    }
}
