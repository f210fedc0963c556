/*
 * Static helpers that build, combine, compare, split and print collections, plus a small
 * content-compared Tuple. Most builders copy their input into a new ArrayList, HashSet or HashMap
 * before changing it, and the "Const" variants wrap the result in an unmodifiable view. Several
 * overloads forward to each other: the varargs asSortedList goes through asConstList, asConstSet
 * and asConstMap build on asSet and asMap, addToSet goes through add with getHashSetProducer, and
 * isEqualCollection counts elements with getCardinalityMap and getFreq. partition and join can
 * hand back the caller's own list or views of it rather than copies.
 */
package com.fenvetro.tos.util;

import com.fenvetro.tos.util.delegate.NoArgsDelegate;
import com.fenvetro.tos.util.delegate.SingleArgDelegate;
import com.fenvetro.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

public class CollectionUtils {

    /**
     * Private so the class is only used through its static methods.
     */
    private CollectionUtils() {
    }

    /**
     * Arrays.asList is backed by the varargs array, so writes to an array passed in directly still
     * show in the list; the wrapper only blocks changes made through the list.
     */
    public static <T> List<T> asConstList(T... values) {
        return Collections.unmodifiableList(Arrays.asList(values));
    }

    /**
     * The collection is copied first and the values appended, so order is the collection's
     * iteration order followed by values; for example, [a, b] plus c gives [a, b, c].
     */
    public static <T> List<T> asConstList(Collection<T> collection, T... values) {
        List<T> result = new ArrayList<>(collection);
        result.addAll(Arrays.asList(values));
        return Collections.unmodifiableList(result);
    }

    /**
     * asConstList is only a route to the collection overload, which copies into a new ArrayList,
     * so the returned list is mutable.
     */
    public static <T extends Comparable<T>> List<T> asSortedList(T... elements) {
        return asSortedList(asConstList(elements));
    }

    public static <T extends Comparable<T>> List<T> asSortedList(Collection<T> collection) {
        List<T> result = new ArrayList<>(collection);
        Collections.sort(result);
        return result;
    }

    public static <T> List<T> asSortedList(Collection<T> collection, Comparator<? super T> comparator) {
        List<T> result = new ArrayList<>(collection);
        Collections.sort(result, comparator);
        return result;
    }

    /**
     * The HashSet drops duplicates across base and data and does not keep insertion order.
     */
    public static <T> Set<T> asConstSet(Collection<T> base, T... data) {
        Set<T> result = new HashSet<>(base);
        result.addAll(Arrays.asList(data));
        return Collections.unmodifiableSet(result);
    }

    public static <T> Set<T> asConstSet(T... data) {
        return Collections.unmodifiableSet(asSet(data));
    }

    /**
     * Returns a mutable set, and repeated values collapse; for example, asSet(1, 1, 2) has two
     * elements.
     */
    public static <T> Set<T> asSet(T... data) {
        return new HashSet<>(Arrays.asList(data));
    }

    public static <K, V> Map<K, V> asConstMap(Iterable<K> keys, Iterable<V> values) throws IllegalArgumentException {
        return Collections.unmodifiableMap(asMap(keys, values));
    }

    /**
     * Walks both iterables in step, pairing the n-th key with the n-th value, and counter records
     * how many pairs were consumed before a length mismatch. A repeated key overwrites its earlier
     * value, so keys [a, b, a] with values [1, 2, 3] give {a=3, b=2}.
     */
    public static <K, V> Map<K, V> asMap(Iterable<K> keys, Iterable<V> values) throws IllegalArgumentException {
        Iterator<K> keyIterator = keys.iterator();
        Iterator<V> valueIterator = values.iterator();
        Map<K, V> result = new HashMap<>();
        int counter = 0;
        while (keyIterator.hasNext()) {
            // Checked before either next() call, so fewer values than keys fails with this message
            // rather than NoSuchElementException.
            if (!valueIterator.hasNext()) {
                throw new IllegalArgumentException(
                    String.format(
                        "Can't compose unmodifiable map for the given keys and values. " +
                            "Reason: number of keys is greater than number of values (%d elements found). Keys: %s, values: %s",
                        counter,
                        keys,
                        values
                    ));
            }
            K key = keyIterator.next();
            V value = valueIterator.next();
            result.put(key, value);
            counter++;
        }
        // Once the keys run out, any value left over means there are more values than keys; keys
        // [a] with values [1, 2] stop with counter 1 and throw here.
        if (valueIterator.hasNext()) {
            throw new IllegalArgumentException(
                String.format(
                    "Can't compose unmodifiable map for the given keys and values. " +
                        "Reason: number of values is greater than number of keys (%d elements found). Keys: %s, values: %s",
                    counter,
                    keys,
                    values
                ));
        }
        return result;
    }

    /**
     * Unlike asMap, a repeated key makes Collectors.toMap throw IllegalStateException instead of
     * overwriting.
     */
    public static <K, V> Map<K, V> asMap(Pair<K, V>... values) {
        return Stream.of(values).collect(Collectors.toMap(Pair::getFirst, Pair::getSecond));
    }

    public static Tuple asTuple(Object... elements) {
        return new Tuple(elements);
    }

    /**
     * Applies the mapper eagerly to each element in iteration order and returns a new list of the
     * same length.
     */
    public static <P, R> List<R> map(SingleArgDelegate<P, R> mapper, Iterable<P> source) {
        List<R> result = new ArrayList<>();
        for (P input : source) {
            result.add(mapper.call(input));
        }
        return result;
    }

    public static <K, V> Map<V, K> reverse(Map<K, V> input) throws IllegalArgumentException {
        Map<V, K> result = new HashMap<>();
        for (Map.Entry<K, V> entry : input.entrySet()) {
            // put returns the key already stored under this value, so a non-null result means two
            // keys share a value; {a=1, b=1} throws, while {a=1, b=2} gives {1=a, 2=b}.
            K previousValue = result.put(entry.getValue(), entry.getKey());
            if (previousValue != null) {
                throw new IllegalArgumentException(
                    String.format(
                        "Can't build reversed map. Reason: there is no 1-1 relation between keys and values of the given map. " +
                            "Duplicate value=%s, given map=%s",
                        entry.getValue(),
                        input
                    ));
            }
        }
        return result;
    }

    @NotNull
    public static <T> Set<T> complement(Collection<T> to, T... from) {
        return complement(to, Arrays.asList(from));
    }

    @NotNull
    public static <T> Set<T> complement(Collection<T> to, Collection<T> from) {
        // Set difference on a fresh HashSet: elements of to that are not in from, with duplicates
        // in to collapsed.
        Set<T> result = new HashSet<>(to);
        result.removeAll(from);
        return result;
    }

    public static <V> NoArgsDelegate<Set<V>> getHashSetProducer() {
        // Each call() returns a new empty HashSet, so map entries filled through it never share a
        // set.
        return new NoArgsDelegate<Set<V>>() {
            @Override
            public Set<V> call() {
                return new HashSet<>();
            }
        };
    }

    public static <K, V> void addToSet(K key, Map<K, Set<V>> map, V... dataToAdd) {
        add(key, map, getHashSetProducer(), dataToAdd);
    }

    public static <K, V, C extends Collection<? super V>> void add(K key,
                                                                   Map<K, C> map,
                                                                   NoArgsDelegate<C> newValueCollectionProvider,
                                                                   V... dataToAdd) {
        // The provider is called only when the key is absent or maps to null; existing collections
        // are appended to in place.
        C collection = map.get(key);
        if (collection == null) {
            map.put(key, collection = newValueCollectionProvider.call());
        }
        collection.addAll(Arrays.asList(dataToAdd));
    }

    public static <K, V> V putIfAbsentAndGet(ConcurrentMap<K, V> map, K key, V newValue) {
        // putIfAbsent returns the earlier value or null, so the result is whichever value the map
        // holds for the key after the call.
        V oldValue = map.putIfAbsent(key, newValue);
        return oldValue != null ? oldValue : newValue;
    }

    @NotNull
    public static <T> Collection<T> union(Collection<T>... collections) {
        Collection<T> unionCollection = new ArrayList<>();
        for (Collection<T> collection : collections) {
            unionCollection.addAll(collection);
        }
        return unionCollection;
    }

    @NotNull
    public static <T> List<T> union(List<T>... lists) {
        // Totals the sizes first so the result list is allocated once at full capacity.
        int size = 0;
        for (List<T> list : lists) {
            size += list.size();
        }
        List<T> unionList = new ArrayList<>(size);
        for (List<T> list : lists) {
            unionList.addAll(list);
        }
        return unionList;
    }

    public static boolean isEmpty(Collection<?> coll) {
        return coll == null || coll.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> coll) {
        return !isEmpty(coll);
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return !isEmpty(map);
    }

    /**
     * Multiset equality: the same elements with the same counts, in any order. The size test is a
     * cheap early exit; [a, a, b] against [a, b, b] passes it and the distinct-count test, then
     * fails on a's count of 2 against 1. Both arguments must be non-null.
     */
    public static <T> boolean isEqualCollection(Collection<T> a, Collection<T> b) {
        if (a.size() != b.size()) {
            return false;
        }
        Map<T, Integer> mapa = getCardinalityMap(a);
        Map<T, Integer> mapb = getCardinalityMap(b);
        if (mapa.size() != mapb.size()) {
            return false;
        } else {
            for (T obj : mapa.keySet()) {
                if (getFreq(obj, mapa) != getFreq(obj, mapb)) {
                    return false;
                }
            }
            return true;
        }
    }

    public static <E, C extends Collection<E>> Optional<E> getFirstElement(C col) {
        if (isEmpty(col)) {
            return Optional.empty();
        }
        // ofNullable means a null first element also gives an empty Optional, so an empty result
        // does not prove the collection was empty.
        return Optional.ofNullable(col.iterator().next());
    }

    public static <T> Map<T, Integer> getCardinalityMap(Collection<T> coll) {
        // Counts occurrences by equals and hashCode; HashMap accepts a null key, so nulls are
        // counted too.
        Map<T, Integer> count = new HashMap<>();
        Iterator<T> it = coll.iterator();
        while (it.hasNext()) {
            T obj = it.next();
            Integer c = count.get(obj);
            if (c == null) {
                count.put(obj, 1);
            } else {
                count.put(obj, c + 1);
            }
        }
        return count;
    }

    /**
     * Splits into consecutive subList views, which reflect later changes to the source. maxLength
     * must be positive: zero makes the division throw ArithmeticException. With size 7 and
     * maxLength 3 there are 7 / 3 = 2 full chunks [0, 3) and [3, 6), plus the remainder [6, 7).
     */
    public static <T> List<List<T>> partition(List<T> list, int maxLength) {
        if (list.isEmpty()) {
            return Collections.emptyList();
        }
        if (list.size() <= maxLength) {
            // A list that fits in one chunk is returned itself, not as a view or copy.
            return Collections.singletonList(list);
        }
        // One slot per full chunk plus one for a possible remainder.
        List<List<T>> lists = new ArrayList<>(1 + list.size() / maxLength);
        for (int i = 0; i < list.size() / maxLength; i++) {
            lists.add(list.subList(maxLength * i, maxLength * (i + 1)));
        }
        if (list.size() % maxLength != 0) {
            lists.add(list.subList(list.size() - list.size() % maxLength, list.size()));
        }
        return lists;
    }

    /**
     * True when every argument is null or empty, and also when no arguments are given.
     */
    public static boolean allAreEmpty(Collection<?>... collections) {
        for (Collection<?> collection : collections) {
            if (isNotEmpty(collection)) {
                return false;
            }
        }
        return true;
    }

    public static <T> List<T> join(List<List<T>> lists) {
        if (lists.isEmpty()) {
            return Collections.emptyList();
        }
        if (lists.size() == 1) {
            // A single inner list is returned as it is, not copied, so changing the result changes
            // the caller's list.
            return lists.get(0);
        }
        List<T> list = new ArrayList<>();
        for (List<T> l : lists) {
            list.addAll(l);
        }
        return list;
    }

    private static <T> int getFreq(T obj, Map<T, Integer> freqMap) {
        Integer count = freqMap.get(obj);
        // A missing key counts as zero, so elements present in only one map compare unequal.
        return count == null ? 0 : count;
    }

    public static String getCommaSeparatedString(Collection<Integer> collection) {
        return getCommaSeparatedString(collection.stream());
    }

    /**
     * No brackets are added; a null element prints as "null", and an empty stream gives an empty
     * string.
     */
    public static String getCommaSeparatedString(Stream<Integer> stream) {
        return stream
            .map(String::valueOf)
            .collect(Collectors.joining(", "));
    }

    public static <T, E> String getLimitedCollectionValuesString(Collection<T> collection, int limit) {
        // Null or empty gives "[]" without opening a stream; otherwise the full size is passed so
        // the overflow marker can be decided.
        return isEmpty(collection) ?
            "[]" :
            getLimitedValuesString(collection.stream(), limit, collection.size());
    }

    public static <T, E> String getLimitedCollectionValuesString(Collection<T> collection,
                                                                 int limit,
                                                                 Function<T, E> function) {
        return isEmpty(collection) ?
            "[]" :
            getLimitedValuesString(collection.stream().map(function), limit, collection.size());
    }

    /**
     * Keeps the first limit elements and appends "..." when the original size exceeds limit; [1,
     * 2, 3, 4] with limit 2 gives "[1, 2...]". A negative limit makes Stream.limit throw
     * IllegalArgumentException.
     */
    public static <T> String getLimitedValuesString(Stream<T> stream,
                                                    int limit,
                                                    int originalCollectionSize) {
        final String limitedCollection =
            stream
                .limit(limit)
                .map(Objects::toString)
                .collect(Collectors.joining(", "));
        return "[" + (originalCollectionSize > limit ? (limitedCollection + "...") : limitedCollection) + "]";
    }

    /**
     * Fixed-length holder of mixed-type values, compared and hashed by content.
     */
    public static final class Tuple {

        private final Object[] elements;

        public Tuple(Object... elements) {
            this.elements = new Object[elements.length];
            // The array is copied so that later writes to the caller's array do not change the
            // tuple.
            System.arraycopy(elements, 0, this.elements, 0, elements.length);
        }

        @SuppressWarnings({"unchecked"})
        public <T> T get(int index) throws IllegalArgumentException {
            if (index >= 0 && index < elements.length) {
                // The cast is unchecked, so a wrong T shows up as ClassCastException where the
                // caller uses the value, not here.
                return (T) elements[index];
            }
            throw new IllegalArgumentException(
                String.format(
                    "Can't get tuple element for the index %d. Reason: the index is out of range ([0; %d]). Tuple: %s",
                    index,
                    elements.length,
                    Arrays.toString(elements)
                ));
        }

        public int getLength() {
            return elements.length;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Tuple)) {
                return false;
            }
            Tuple that = (Tuple) o;
            // Arrays.equals compares element by element with equals, and hashCode uses the
            // matching Arrays.hashCode; nested arrays compare by identity.
            return Arrays.equals(this.elements, that.elements);
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(elements);
        }

        @Override
        public String toString() {
            return Arrays.toString(elements);
        }
    }
}
