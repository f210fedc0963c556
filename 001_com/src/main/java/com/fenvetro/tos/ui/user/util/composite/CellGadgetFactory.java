/*
 * Maps each gadget type to a factory that builds its standalone gadget. The static EnumMap gets
 * one factory per item type, keyed by that item type's gadget type. It also gets two subclasses,
 * for pairs trading and book map, that carry no item type and ignore the trade config.
 * createGadget looks up the factory for the requested type and delegates to
 * createStandaloneGadget.
 */
package com.fenvetro.tos.ui.user.util.composite;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.acttrader.ActiveTraderCompositeGadget;
import com.fenvetro.tos.ui.user.acttrader.ActiveTraderMain;
import com.fenvetro.tos.ui.user.bookmap.grid.BookMapGadget;
import com.fenvetro.tos.ui.user.gadgets.AbstractGadget;
import com.fenvetro.tos.ui.user.gadgets.GadgetType;
import com.fenvetro.tos.ui.user.gadgets.TradeGadgetConfig;
import com.fenvetro.tos.ui.user.pairstrading.PairsTradingGadget;

import java.util.EnumMap;
import java.util.Map;

/**
 * It is factory for creation gadgets (CompositeGadget, ...).
 */
public class CellGadgetFactory {

    private final static Map<GadgetType, CellGadgetFactory> FACTORIES = new EnumMap<GadgetType, CellGadgetFactory>(GadgetType.class);

    static {
        for (ItemType itemType : ItemType.getValues())
            FACTORIES.put(itemType.getType(), new CellGadgetFactory(itemType));
        // Stored after the loop, so these replace any factory the loop put under the same gadget
        // type.
        FACTORIES.put(GadgetType.PAIRS_TRADING, new CellGadgetFactory(null) {
            @Override
            public AbstractGadget createStandaloneGadget(ContextDescriptor cd, TradeGadgetConfig tradeGadgetConfig) {
                return new PairsTradingGadget(cd);
            }
        });
        FACTORIES.put(GadgetType.BOOK_MAP, new CellGadgetFactory(null) {
            @Override
            public AbstractGadget createStandaloneGadget(ContextDescriptor cd, TradeGadgetConfig tradeGadgetConfig) {
                return new BookMapGadget(cd);
            }
        });
    }

    private static CellGadgetFactory getFactory(GadgetType type) {
        assert type != null;
        return FACTORIES.get(type);
    }

    private final ItemType itemType;

    private CellGadgetFactory(ItemType itemType) {
        this.itemType = itemType;
    }

    /**
     * Chooses the Active Trader composite when the context's IS_ACTIVE_TRADER flag is set,
     * otherwise the plain CompositeGadget; both receive this factory's item type.
     */
    public AbstractGadget createStandaloneGadget(ContextDescriptor cd, TradeGadgetConfig tradeGadgetConfig) {
        if (ActiveTraderMain.IS_ACTIVE_TRADER.getValue(cd))
            return new ActiveTraderCompositeGadget(cd, tradeGadgetConfig, itemType);
        else
            return new CompositeGadget(cd, tradeGadgetConfig, itemType);
    }

    public static AbstractGadget createGadget(ContextDescriptor cd, GadgetType type, TradeGadgetConfig tradeGadgetConfig) {
        CellGadgetFactory factory = getFactory(type);
        return factory.createStandaloneGadget(cd, tradeGadgetConfig);
    }

}
