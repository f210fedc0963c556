/*
 * Orders nodes by descending user value, with null, cash and debt nodes placed after ordinary
 * ones.
 */
package com.fenvetro.tos.ui.user.trefis.sankeychart;

import com.insightguru.ameritrade.SankeyNode;

import java.util.Comparator;

public class SankeyNodeDescComparator implements Comparator<SankeyNode> {

    @Override
    public int compare(SankeyNode firstNode, SankeyNode secondNode) {
        if (firstNode == null || firstNode.isCash() || firstNode.isDebt()) {
            return secondNode == null ? 0 : 1;
        } else if (secondNode == null || secondNode.isCash() || secondNode.isDebt()) {
            return -1;
        } else {
            Double firstNodeValue = firstNode.getUserValue();
            Double secondNodeValue = secondNode.getUserValue();
            // Negating reverses the natural order: values 10 and 5 compare as -1, so 10 comes
            // first.
            return -1 * firstNodeValue.compareTo(secondNodeValue);
        }
    }
}
