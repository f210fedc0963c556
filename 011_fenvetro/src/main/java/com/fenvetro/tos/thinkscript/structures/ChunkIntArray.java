/*
 * Stores ints at non-negative indexes in fixed-size chunks that are allocated on first write. Each
 * value chunk is paired with a boolean chunk that marks which slots hold a value. An index maps to
 * chunk index / innerLength and slot index % innerLength. Only put grows the outer arrays, through
 * ensureCapacity, while reads, remove and the clear methods treat missing chunks as empty.
 */
package com.fenvetro.tos.thinkscript.structures;

import org.jetbrains.annotations.NotNull;

/**
 * Array of integers in the memory organized by chunks
 */
public class ChunkIntArray {
    private final int innerLength;
    @NotNull private int[][] values;
    @NotNull private boolean[][] states;

    public ChunkIntArray(int innerLength, int capacity) {
        this.innerLength = innerLength;
        // One extra slot covers the remainder, so capacity 9000 with innerLength 100 gives 91
        // chunk slots, enough for indexes 0 to 9099.
        int length = capacity / innerLength + 1;
        this.values = new int[length][];
        this.states = new boolean[length][];
    }

    public void put(int index, int value) {
        assert index >= 0;
        ensureCapacity(index);

        // For innerLength 100, index 250 lands in chunk 2 at slot 50.
        int base = index / innerLength;
        int offset = index % innerLength;

        // Both chunks are created together, so getOrElse treats a marked slot with no value chunk
        // as an inconsistent state.
        if (states[base] == null) states[base] = new boolean[innerLength];
        if (values[base] == null) values[base] = new int[innerLength];
        values[base][offset] = value;
        states[base][offset] = true;
    }

    public boolean hasValue(int index) {
        assert index >= 0;
        int base = index / innerLength;
        int offset = index % innerLength;
        // Absent chunks and indexes past the chunk slots read as empty instead of throwing.
        return base < states.length && states[base] != null && states[base][offset];
    }

    public int getOrElse(int index, int elseValue) {
        assert index >= 0;
        int base = index / innerLength;
        int offset = index % innerLength;

        if (base >= states.length) return elseValue;

        int[] chunkValues = values[base];
        boolean[] chunkStates = states[base];

        if (chunkStates == null) return elseValue;

        // Presence comes from the flag, so a removed or cleared slot keeps its old int but is
        // never returned.
        if (!chunkStates[offset]) return elseValue;

        if (chunkValues == null) {
            throw new IllegalStateException(
                    "Values array is null at index " + index + " with " + base + ":" + offset);
        }
        return chunkValues[offset];
    }

    /**
     * Removes value for specified index
     * @param index element index to remove
     */
    public void remove(final int index) {
        assert index >= 0;

        int base = index / innerLength;
        int offset = index % innerLength;

        if (base >= states.length) return;

        boolean[] chunkStates = states[base];
        if (chunkStates == null) return;

        chunkStates[offset] = false;
    }

    /**
     * Removes elements with indexes >= specified
     * @param index element already can be removed from the array
     */
    public void clearUp(final int index) {
        assert index >= 0;

        int base = index / innerLength;
        int offset = index % innerLength;

        if (base >= states.length) return;

        boolean[] chunkStates = states[base];
        // Offset zero means the index starts a chunk, so the whole chunk is dropped. Otherwise
        // slots from the offset onward are unmarked, e.g. index 250 with innerLength 100 unmarks
        // slots 50 to 99 of chunk 2.
        if (chunkStates == null || offset <= 0) {
            states[base] = null;
            values[base] = null;
        } else {
            for (int i = offset; i < innerLength; i++) {
                chunkStates[i] = false;
            }
        }

        for (int i = base + 1; i < states.length; i++) {
            states[i] = null;
            values[i] = null;
        }
    }

    /**
     * Removes elements with indexes <= specified; the whole array ends up cleared
     * @param index element already can be removed from the array
     */
    public void clearDown(final int index) {
        assert index >= 0;

        int base = index / innerLength;
        int offset = index % innerLength;

        // An index beyond the allocated chunk slots is clamped to the last slot of the last chunk.
        if (base >= states.length) {
            base = states.length - 1;
            offset = innerLength - 1;
        }

        boolean[] chunkStates = states[base];
        if (chunkStates == null || offset >= innerLength) {
            states[base] = null;
        } else {
            for (int i = offset; i < innerLength; i++) {
                chunkStates[i] = false;
            }
        }

        for (int i = 0; i < states.length; i++) {
            states[i] = null;
            values[i] = null;
        }
    }

    public void clear() {
        for (int i = 0; i < states.length; i++) {
            states[i] = null;
            values[i] = null;
        }
    }

    public int getInternalSize() {
        return states.length;
    }

    public int getChunkSize() {
        return innerLength;
    }

    private void ensureCapacity(int index) {
        final int requestedLength = index / innerLength + 1;
        // Grows to exactly the needed chunk count, e.g. index 9150 turns 91 slots into 92.
        // Existing chunks are carried over by reference and new slots start null.
        if (requestedLength > values.length) {
            int[][] tmpValues = new int[requestedLength][];
            System.arraycopy(values, 0, tmpValues, 0, values.length);
            boolean[][] tmpState = new boolean[requestedLength][];
            System.arraycopy(states, 0, tmpState, 0, states.length);
            values = tmpValues;
            states = tmpState;
        }
    }
}
