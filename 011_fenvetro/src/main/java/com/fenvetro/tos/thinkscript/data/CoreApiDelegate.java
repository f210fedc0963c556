/*
 * Forwards each ScriptDataAccessApi call to a swappable target, so code holding this delegate
 * reads from whichever implementation was installed last, without needing a new reference.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.runtime.IFundamentalDataHolder;

/**
 * Delegator class gives possibility to change data access implementation without affect all related core API to it.
 */
public class CoreApiDelegate implements ScriptDataAccessApi {

    /**
     * The target is not final and is never null-checked, so a null from the constructor or
     * updateDataAccess makes the next forwarded call throw NullPointerException.
     */
    private ScriptDataAccessApi dataAccess;

    public CoreApiDelegate(ScriptDataAccessApi dataAccess) {
        this.dataAccess = dataAccess;
    }

    public void updateDataAccess(ScriptDataAccessApi dataAccess) {
        this.dataAccess = dataAccess;
    }

    @Override
    public IFundamentalDataHolder getSymbolPlot(FundamentalType type) {
        return dataAccess.getSymbolPlot(type);
    }

    @Override
    public int getLastRealIndex() {
        return dataAccess.getLastRealIndex();
    }

    @Override
    public int getDataAmount() {
        return dataAccess.getDataAmount();
    }

    @Override
    public int getHistoricalBarsCount() {
        return dataAccess.getHistoricalBarsCount();
    }

    @Override
    public long getTime(int index) {
        return dataAccess.getTime(index);
    }
}
