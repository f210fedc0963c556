/*
 * Declares the single operation of reading an order's numeric id.
 */
package com.fenvetro.tos.data;

public interface OrderReference {

    long getOrderId();
}
