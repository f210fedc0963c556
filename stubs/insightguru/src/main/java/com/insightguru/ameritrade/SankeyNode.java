// Stand-in for com.insightguru.ameritrade.SankeyNode of the outside valuation model library, which
// no registry serves.
package com.insightguru.ameritrade;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A part of the company's value: a division, a segment of one, or the company's cash or net debt.
 * A node without children has the service's value; a node with children is worth what they are
 * together. The user's value scales that by the user's changes to the node's drivers.
 */
public final class SankeyNode {

    /**
     * What kind of part a node is.
     */
    enum Kind {
        DIVISION,
        SEGMENT,
        CASH,
        DEBT
    }

    private final Identifier nodeIdentifier;
    private final String text;
    private final Kind kind;
    private final double value;
    private final String divisionOverviewLink;
    private final List<Driver> topDrivers;
    private final List<SankeyNode> children;

    SankeyNode(Identifier nodeIdentifier, String text, Kind kind, double value, String divisionOverviewLink,
        List<Driver> topDrivers, List<SankeyNode> children)
    {
        this.nodeIdentifier = nodeIdentifier;
        this.text = text;
        this.kind = kind;
        this.value = value;
        this.divisionOverviewLink = divisionOverviewLink;
        this.topDrivers = Collections.unmodifiableList(new ArrayList<>(topDrivers));
        this.children = new ArrayList<>(children);
    }

    public Identifier getNodeIdentifier() {
        return nodeIdentifier;
    }

    public String getText() {
        return text;
    }

    /**
     * The parts of this node. The list is the node's own, so sorting it orders the node's parts.
     */
    public List<SankeyNode> getChildren() {
        return children;
    }

    /**
     * The drivers of this node's value.
     */
    public List<Driver> getTopDrivers() {
        return topDrivers;
    }

    public boolean isDivision() {
        return kind == Kind.DIVISION;
    }

    public boolean isCash() {
        return kind == Kind.CASH;
    }

    /**
     * Net debt, which the service gives as a negative value.
     */
    public boolean isDebt() {
        return kind == Kind.DEBT;
    }

    /**
     * True for the parts shown below the others: cash and net debt.
     */
    public boolean isBottom() {
        return kind == Kind.CASH || kind == Kind.DEBT;
    }

    public String getDivisionOverviewLink() {
        return divisionOverviewLink;
    }

    /**
     * The service's value of this part.
     */
    public double getTrefisValue() {
        if (children.isEmpty()) {
            return value;
        }
        double sum = 0;
        for (SankeyNode child : children) {
            sum += child.getTrefisValue();
        }
        return sum;
    }

    /**
     * The value of this part with the user's driver changes.
     */
    public double getUserValue() {
        double base;
        if (children.isEmpty()) {
            base = value;
        } else {
            base = 0;
            for (SankeyNode child : children) {
                base += child.getUserValue();
            }
        }
        for (Driver driver : topDrivers) {
            base *= driver.userFactor();
        }
        return base;
    }
}
