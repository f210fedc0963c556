/*
 * Lists three compass directions in declared order: east, north, south.
 */
package com.fenvetro.tos.ui.user.plaf;

public enum Direction { EAST, NORTH, SOUTH }
