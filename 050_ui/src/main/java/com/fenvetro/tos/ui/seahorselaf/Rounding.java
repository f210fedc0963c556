package com.fenvetro.tos.ui.seahorselaf;

/**
 * Which corners of a border or background shape are rounded.
 */
public enum Rounding {
  /** No rounded corners */
  NONE,
  /** With rounded corners */
  STANDARD,
  /** With rounded left corners, the right borders are straight */
  LEFT_SIDE,
  /** With rounded right corners, the left borders are straight */
  RIGHT_SIDE;
}
