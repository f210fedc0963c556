/*
 * Maps a primary index, with or without an offset, to a secondary index. Two shared instances are
 * provided: one passes indices through unchanged, and one marks an invalid period that must not be
 * asked to map.
 */
package com.fenvetro.tos.thinkscript.data;

public interface IndexShifter {
    int INVALID_INDEX = Integer.MIN_VALUE;

    String FN_DO_NOTHING = "DO_NOTHING";
    /**
     * Identity mapping: the two-argument form only adds the offset, so index 5 with offset 2 gives
     * 7.
     */
    IndexShifter DO_NOTHING = new IndexShifter() {
        @Override
        public int getSecondaryIndex(int index) {
            return index;
        }

        @Override
        public int getSecondaryIndex(int index, int offset) {
            return index + offset;
        }

        @Override
        public boolean isInvalid() {
            return false;
        }

        @Override
        public String toString() {
            return FN_DO_NOTHING;
        }
    };

    /**
     * Both mapping methods throw IllegalStateException, so isInvalid has to be checked before
     * mapping through this instance.
     */
    IndexShifter INVALID_PERIOD = new IndexShifter() {
        @Override
        public int getSecondaryIndex(int index) {
            throw new IllegalStateException("Shouldn't be called");
        }

        @Override
        public int getSecondaryIndex(int index, int offset) {
            throw new IllegalStateException("Shouldn't be called");
        }

        @Override
        public boolean isInvalid() {
            return true;
        }

        @Override
        public String toString() {
            return "INVALID_PERIOD";
        }
    };

    int getSecondaryIndex(int index);

    int getSecondaryIndex(int index, int offset);

    boolean isInvalid();
}
