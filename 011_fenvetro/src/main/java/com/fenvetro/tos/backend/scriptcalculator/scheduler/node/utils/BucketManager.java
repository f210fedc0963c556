/*
 * Tracks which bucket holds each key's value and moves entries between buckets without locks. Each
 * operation first marks the key's entry IN_TRANSITION in a concurrent map, then calls the bucket,
 * and afterwards either swaps in an IN_BUCKET entry or removes the entry. Holders are immutable
 * and Holder does not override equals, so replace and remove match them by identity. A swap
 * therefore succeeds only if no other thread has changed the entry since it was read. remove and
 * move spin while another operation holds the key in transition, and add simply reports
 * ALREADY_THERE.
 */
package com.fenvetro.tos.backend.scriptcalculator.scheduler.node.utils;

import com.fenvetro.logging.Logging;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class BucketManager<K, V> {
    private final static Logging log = Logging.getLogging(BucketManager.class);

    /**
     * Key to the holder that records its value, its current bucket and its stage.
     */
    private final ConcurrentMap<K, BucketManager<K, V>.Holder> data = new ConcurrentHashMap<>();

    public OperationStatus add(K key, V value, Bucket<K, V> bucket) {
        // The entry goes in as IN_TRANSITION before bucket.add, so other threads see the key as
        // taken while the bucket changes.
        Holder h = new Holder(value, bucket, State.IN_TRANSITION);
        if (data.putIfAbsent(key, h) == null) {
            /*
             * put operation succeed
             */
            OperationStatus status;
            // done becomes true only if bucket.add returns normally; if it throws, the entry is
            // taken out in the finally and the exception still reaches the caller.
            boolean done = false;
            try {
                bucket.add(key, value);
                done = true;
            } finally {
                if (done) {
                    //add operation has succeeded move to IN_BUCKET stage
                    Holder h2 = new Holder(value, bucket, State.IN_BUCKET);

                    // Succeeds only if the entry is still the exact holder inserted above.
                    if (data.replace(key, h, h2)) {
                        status = OperationStatus.ADDED;
                    } else {
                        log.error("Failed to replace bucket after correct add operation. " +
                                "It's state was changed by someone else! Potential memory leak!");
                        status = OperationStatus.FAILED;
                    }

                } else {
                    /*
                     * Something went wrong
                     */
                    if (data.remove(key, h)) {
                        status = OperationStatus.REMOVED;
                        log.warn("Entity was removed due to a bucket exception");
                    } else {
                        status = OperationStatus.FAILED;
                        log.error("Failed to remove bucket after failed add operation. " +
                                "It's state was changed by someone else! Potential memory leak!");

                    }
                }
            }
            return status;
        }

        // The key already has an entry, whatever its stage or value, and the bucket is not
        // touched.
        return OperationStatus.ALREADY_THERE;
    }

    public OperationStatus remove(K key, V value) {
        // Busy-waits: while the entry is IN_TRANSITION neither branch returns, and the loop
        // re-reads the entry until the other operation finishes.
        while (true) {
            Holder h = data.get(key);
            // The value is compared with equals, so an entry that holds a different value under
            // the same key is left as it is.
            if (h == null || !h.value.equals(value)) {
                return OperationStatus.REMOVED_EARLIER;
            }
            if (h.state == State.IN_BUCKET) {
                // The transition holder keeps the old bucket, so later readers still see where the
                // value lives.
                Holder h2 = new Holder(value, h.currentBucket, State.IN_TRANSITION);
                if (data.replace(key, h, h2)) {
                    OperationStatus status;
                    try {
                        h.currentBucket.remove(key, value);
                    } finally {
                        // Runs in the finally, so the entry leaves the map even when bucket.remove
                        // throws; in that case the exception then propagates.
                        if (data.remove(key, h2)) {
                            status = OperationStatus.REMOVED;
                        } else {
                            log.error("Failed to remove bucket! It's state was changed by someone else!" +
                                    " Potential memory leak!");
                            status = OperationStatus.FAILED;
                        }
                    }
                    return status;
                }
            }
        }
    }

    public OperationStatus move(K key, V value, Bucket<K, V> target) {
        while (true) {
            Holder h = data.get(key);
            if (h == null || !h.value.equals(value)) {
                return OperationStatus.FAILED;
            }
            // Checked before the stage, so a move to the bucket that already holds the value
            // returns at once, even during a transition.
            if (h.currentBucket.equals(target)) {
                return OperationStatus.ALREADY_THERE;
            }
            if (h.state == State.IN_BUCKET) {
                Holder h2 = new Holder(value, h.currentBucket, State.IN_TRANSITION);
                if (data.replace(key, h, h2)) {
                    OperationStatus finalState;
                    boolean done = false;

                    try {
                        // Removes from the old bucket first, then adds to the target; if either
                        // call throws, the key is dropped from the manager and the exception
                        // propagates.
                        h.currentBucket.remove(key, value);
                        target.add(key, value);
                        done = true;
                    } finally {
                        if (done) {
                            Holder h3 = new Holder(value, target, State.IN_BUCKET);
                            if (data.replace(key, h2, h3)) {
                                finalState = OperationStatus.MOVED;
                            } else {
                                finalState = OperationStatus.FAILED;
                                log.error("Failed to replace bucket after correct move operation. " +
                                        "It's state was changed by someone else! Potential memory leak!");
                            }
                        } else if (data.remove(key, h2)) {
                            finalState = OperationStatus.REMOVED;
                            log.warn("Entity was removed from the system due to a bucket exception");
                        } else {
                            finalState = OperationStatus.FAILED;
                            log.error("Failed to remove bucket after failed move operation. " +
                                    "It's state was changed by someone else! Potential memory leak!");
                        }
                    }
                    return finalState;
                }
            }
        }
    }

    /**
     * Returns null for a key the manager does not track.
     */
    public State getCurrentState(K key) {
        Holder h = data.get(key);
        return h != null ? h.state : null;
    }

    public enum State {
        IN_BUCKET, IN_TRANSITION
    }

    /**
     * An inner class, so it shares the manager's K and V; because its fields are final, a holder
     * can serve as a version stamp in the compare-and-swap calls.
     */
    private class Holder {
        private final V value;
        private final Bucket<K, V> currentBucket;
        private final State state;

        private Holder(V value, Bucket<K, V> currentBucket, State state) {
            this.value = value;
            this.currentBucket = currentBucket;
            this.state = state;
        }

    }

    public enum OperationStatus {
        ADDED, REMOVED, REMOVED_EARLIER, MOVED, ALREADY_THERE, FAILED
    }

}
