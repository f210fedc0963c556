/*
 * Orders elements by absolute expiry time so that expired ones can be polled oldest first. holders
 * maps each element to its Holder and allows only one registration per equal element.
 * expirationSet orders the same Holder objects by time. register adds to both structures. remove
 * and nextExiredElementOrNull take from both, and the removal from the map decides which caller
 * gets the element. Both structures are concurrent collections.
 */
package com.fenvetro.tos.backend.scriptcalculator.scheduler;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentSkipListSet;

public class ExpirationQueue<T> {

    private final ConcurrentMap<T, Holder<T>> holders = new ConcurrentHashMap<T, Holder<T>>();
    /**
     * Ties on time are broken by element equality and then by identity hash. For example, two
     * unequal elements that both expire at 5000 are ordered by System.identityHashCode.
     */
    private final ConcurrentSkipListSet<Holder<T>> expirationSet = new ConcurrentSkipListSet<Holder<T>>(
            new Comparator<Holder<T>>() {
                @Override
                public int compare(Holder<T> o1, Holder<T> o2) {
                    int timeCompare = Long.compare(o1.expirationTime, o2.expirationTime);
                    return timeCompare != 0 ?
                            timeCompare :
                            o2.object.equals(o1.object) ? 0 : Integer.compare(System.identityHashCode(o1.object), System.identityHashCode(o2.object));
                }
            });

    public boolean register(T element, long expireTime) {
        Holder<T> value = new Holder<T>(element, expireTime);
        // Registering an equal element again returns false and keeps the first deadline.
        if (holders.putIfAbsent(element, value) == null) {
            expirationSet.add(value);
            return true;
        }
        return false;
    }

    public long nextExpirationTime() {
        try {
            Holder<T> holder = expirationSet.first();
            // first() throws on an empty set, so an empty queue yields Long.MAX_VALUE through the
            // catch.
            return holder != null ? holder.expirationTime : Long.MAX_VALUE;
        } catch (NoSuchElementException e) {
            return Long.MAX_VALUE;
        }
    }


    public T nextExiredElementOrNull() {
        Holder<T> h;
        try {
            h = expirationSet.first();
        } catch (NoSuchElementException e) {
            return null;
        }

        // The test is strict, so an element due at 5000 is returned only once the clock reaches
        // 5001.
        while (h != null && h.expirationTime < System.currentTimeMillis()) {
                // The remove succeeds only if this holder is still mapped. If another caller got
                // it first, the loop reads the new head and tries again.
                if (holders.remove(h.object, h)) {
                    expirationSet.remove(h);
                    return h.object;
                }
            try {
                h = expirationSet.first();
            } catch (NoSuchElementException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Removing from the map first makes a concurrent poll's conditional remove of the same holder
     * fail.
     */
    public void remove(T element) {
        Holder<T> h = holders.remove(element);
        if (h != null) {
            expirationSet.remove(h);
        }
    }

    public int size() {
        return holders.size();
    }

    public int amountOfExpiredElement() {
        Iterator<Holder<T>> it = expirationSet.iterator();
        int amount = 0;
        long currentTime = System.currentTimeMillis();
        // The set is sorted by time, so counting stops at the first element that has not expired.
        while (it.hasNext() && it.next().expirationTime < currentTime) {
            amount++;
        }
        return amount;
    }

    public Map<T, Long> getContent() {
        Map<T, Long> data = new HashMap<>(holders.size());
        for (Holder<T> holder : holders.values()) {
            data.put(holder.object, holder.expirationTime);
        }
        return data;
    }

    private static class Holder<T> {
        private final T object;
        private final long expirationTime;

        private Holder(T object, long expirationTime) {
            this.object = object;
            this.expirationTime = expirationTime;
        }
    }
}
