/*
 * Keeps one proxy series per supported fundamental type and hands those proxies to scripts in
 * place of the real series. The proxies are built once in the constructor. updateTimeMachine can
 * later point them at the holders of a new time machine, or at nothing, so a caller keeps one
 * reference while the data under it changes. A proxy with no holder yields NaN. getSymbolPlot
 * refuses entity plots and any call after dispose, and dispose clears every slot.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.runtime.IFundamentalDataHolder;
import com.fenvetro.tos.thinkscript.runtime.ITimeMachine;

import java.util.EnumSet;
import java.util.Set;

public class OneInstanceFundamentalDataProvider implements FundamentalDataProvider {

    private static final String INVALID_PARAMETER = LocalizerHook.getString_u(
            "toschart.thinkscript.data.OneInstanceFundamentalDataProvider.InvalidParameter",
            "Invalid parameter: %s"
    );

    /**
     * Only these types get a proxy. For any other type that isEntityPlot does not reject, the
     * array slot stays null, so getSymbolPlot returns null for it.
     */
    public static final Set<FundamentalType> SUPPORTED_FUNDAMENTAL_TYPES = EnumSet.of(
            FundamentalType.LOW,
            FundamentalType.HIGH,
            FundamentalType.OPEN,
            FundamentalType.CLOSE,
            FundamentalType.VOLUME,
            FundamentalType.IMP_VOLATILITY,
            FundamentalType.OPEN_INTEREST,
            FundamentalType.VWAP,
            FundamentalType.TICK_COUNT,
            FundamentalType.SEQUENCE,
            FundamentalType.HL2,
            FundamentalType.HLC3,
            FundamentalType.OHLC4,
            FundamentalType.BID,
            FundamentalType.ASK
    );

    /**
     * Indexed by FundamentalType ordinal and sized to cover every type, so a lookup never goes out
     * of range even for types that have no proxy.
     */
    private final FundamentalDataProxy[] proxies = new FundamentalDataProxy[FundamentalType.values().length];

    private boolean disposed;

    public OneInstanceFundamentalDataProvider(ITimeMachine timeMachine) {
        for (FundamentalType type : SUPPORTED_FUNDAMENTAL_TYPES)
            proxies[type.ordinal()] = new FundamentalDataProxy(type.getName());

        // Must run after the proxies exist, because updateTimeMachine only rebinds slots that are
        // already non-null.
        updateTimeMachine(timeMachine);
    }

    /**
     * Updates data provider with the new time machine.
     * @param timeMachine new time machine, could be null to reset all series.
     */
    public void updateTimeMachine(ITimeMachine timeMachine) {
        if (timeMachine != null) {
            for (FundamentalType type : FundamentalType.values()) {
                FundamentalDataProxy proxy = proxies[type.ordinal()];
                // Skips the null slots of unsupported types. It also skips all slots after
                // dispose, so a later update does nothing.
                if (proxy != null)
                    proxy.updateDataHolder(timeMachine.provide(type));
            }
        } else {
            // With a null time machine every proxy is unbound, and its reads return NaN until a
            // new time machine is supplied.
            for (FundamentalDataProxy proxy : proxies) {
                if (proxy != null)
                    proxy.updateDataHolder(null);
            }
        }
    }

    @Override
    public IFundamentalDataHolder getSymbolPlot(FundamentalType type) {
        if (disposed)
            throw new IllegalStateException("This instance has been disposed!");
        // Checked before the array lookup, so an entity plot raises an argument error even if a
        // proxy exists for it.
        if (FundamentalType.isEntityPlot(type))
            throw new ThinkScriptArgumentException(String.format(INVALID_PARAMETER, type));
        return proxies[type.ordinal()];
    }

    /**
     * After this call getSymbolPlot throws IllegalStateException. Proxies handed out earlier still
     * hold whatever holder they had last.
     */
    public void dispose() {
        disposed = true;
        for (FundamentalType type : FundamentalType.values())
            proxies[type.ordinal()] = null;
    }

    /**
     * Stable named wrapper that forwards reads to whichever holder was last set. It returns NaN
     * while unbound.
     */
    private static class FundamentalDataProxy extends NamedDataHolderImpl implements IFundamentalDataHolder {

        private IFundamentalDataHolder dataHolder;

        private FundamentalDataProxy(String name) {
            super(name);
        }

        private void updateDataHolder(IFundamentalDataHolder holder) {
            dataHolder = holder;
        }

        @Override
        public double takeValue(int index) throws ThinkScriptArgumentException {
            // Delegates to take, so an unbound proxy returns NaN here rather than throwing.
            return take(index);
        }

        @Override
        public double take(int index) {
            // Copies the field into a local once, so the null check and the call use the same
            // holder even if updateDataHolder runs in between.
            IFundamentalDataHolder holder = dataHolder;
            return holder == null ? Double.NaN : holder.take(index);
        }

        @Override
        public double takeValue2(int index, int offset) throws ThinkScriptArgumentException {
            INamedDataHolder holder = dataHolder;
            return holder == null ? Double.NaN : holder.takeValue2(index, offset);
        }

        @Override
        public String toString() {
            return getName();
        }

    }
}
