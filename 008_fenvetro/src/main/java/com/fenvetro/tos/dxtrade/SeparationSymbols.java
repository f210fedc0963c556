/*
 * Chooses the response's column separator: COMMAS uses ',' and TABS uses a tab.
 */
package com.fenvetro.tos.dxtrade;

public enum SeparationSymbols {
  COMMAS,
  TABS;
}
