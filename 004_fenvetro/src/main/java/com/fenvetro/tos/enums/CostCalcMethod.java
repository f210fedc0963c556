/*
 * Lists the two cost calculation methods, FIFO and AVERAGE.
 */
package com.fenvetro.tos.enums;

public enum CostCalcMethod {
	FIFO,
	AVERAGE
}
