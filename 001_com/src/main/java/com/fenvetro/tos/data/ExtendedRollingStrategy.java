/*
 * Wraps a rolling strategy with a link to the strategy entry it replaces. An entry counts as shown
 * as a strategy update exactly when that link is set.
 */
package com.fenvetro.tos.data;

public class ExtendedRollingStrategy extends CCRollingStrategy {

    private CCRollingStrategy prevStrategyEntity;

    public ExtendedRollingStrategy(CCRollingStrategy copy) {
        super(copy);
    }

    public void setPrevStrategyEntity(CCRollingStrategy prevEx) {
        this.prevStrategyEntity = prevEx;
    }

    public CCRollingStrategy getPrevStrategyEntity() {
        return prevStrategyEntity;
    }

    public boolean isShownAsStrategyUpdate() {
        return prevStrategyEntity != null;
    }
}
