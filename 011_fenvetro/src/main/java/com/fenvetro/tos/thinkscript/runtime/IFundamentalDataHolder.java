package com.fenvetro.tos.thinkscript.runtime;

import com.fenvetro.tos.thinkscript.data.INamedDataHolder;

/**
 * Data holder for Fundamental series data.
 */
public interface IFundamentalDataHolder extends INamedDataHolder {
    /**
     * Returns the value for bar curBar of the series.
     */
    double take(int curBar);
}
