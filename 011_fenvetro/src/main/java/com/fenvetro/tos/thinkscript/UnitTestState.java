/*
 * Holds one global, mutable testMode flag, false until set; the class cannot be instantiated.
 */
package com.fenvetro.tos.thinkscript;

public class UnitTestState {
    public static boolean testMode = false;

    private UnitTestState() {
    }
}
