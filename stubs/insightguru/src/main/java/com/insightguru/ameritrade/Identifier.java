// Stand-in for com.insightguru.ameritrade.Identifier of the outside valuation model library,
// which no registry serves.
package com.insightguru.ameritrade;

/**
 * Names a node, a driver or a point of a valuation model. Identifiers with the same code are
 * equal.
 */
public interface Identifier {
}
