/*
 * Reports the first index that has not yet been calculated.
 */
package com.fenvetro.tos.thinkscript.data;

public interface IRecalculationStateHelper {
    int getFirstNotCalculatedIndex();
}
