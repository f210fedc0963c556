package com.fenvetro.tos.distributed.service;

/**
 * A service spread over several nodes, each owning a share of the keys. The hosting server hands
 * its implementation in.
 */
public interface DistributedService {
    /**
     * Whether this node owns the key, given by its hash code.
     */
    boolean isOwned(int keyHash);

    /**
     * Adds a listener told each time nodes join or leave, which moves keys between them.
     */
    void addTopologyChangeListener(Runnable listener);
}
