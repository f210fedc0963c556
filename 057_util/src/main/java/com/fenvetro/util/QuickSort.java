package com.fenvetro.util;

import java.util.Comparator;

/**
 * Sorts arrays in place by quicksort, without the extra memory of a merge sort; equal elements
 * may change their order.
 */
public class QuickSort {
    private static final int INSERTION_SORT_LENGTH = 8;

    private QuickSort() {
    }

    /**
     * Sorts the elements from {@code from}, inclusive, to {@code to}, exclusive.
     */
    public static <T> void sort(T[] a, int from, int to, Comparator<? super T> c) {
        while (to - from > INSERTION_SORT_LENGTH) {
            int mid = (from + to) >>> 1;
            // median of three as the pivot, moved to the end
            if (c.compare(a[mid], a[from]) < 0)
                swap(a, mid, from);
            if (c.compare(a[to - 1], a[from]) < 0)
                swap(a, to - 1, from);
            if (c.compare(a[mid], a[to - 1]) < 0)
                swap(a, mid, to - 1);
            T pivot = a[to - 1];
            int store = from;
            for (int i = from; i < to - 1; i++)
                if (c.compare(a[i], pivot) < 0)
                    swap(a, i, store++);
            swap(a, store, to - 1);
            // recurse into the smaller part, loop over the larger one
            if (store - from < to - store - 1) {
                sort(a, from, store, c);
                from = store + 1;
            } else {
                sort(a, store + 1, to, c);
                to = store;
            }
        }
        for (int i = from + 1; i < to; i++)
            for (int j = i; j > from && c.compare(a[j], a[j - 1]) < 0; j--)
                swap(a, j, j - 1);
    }

    private static void swap(Object[] a, int i, int j) {
        Object t = a[i];
        a[i] = a[j];
        a[j] = t;
    }
}
