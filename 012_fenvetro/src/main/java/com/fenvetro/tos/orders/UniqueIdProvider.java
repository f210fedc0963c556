/*
 * Single-method contract that hands out a long identifier on request.
 */
package com.fenvetro.tos.orders;

public interface UniqueIdProvider {
    long getUniqueId();
}
