/*
 * Checked exception with no fields or message; callers must declare or catch it.
 */
package com.fenvetro.tos.thinkscript;

public class TooManyAggregationsCheckedException extends Exception {
}
