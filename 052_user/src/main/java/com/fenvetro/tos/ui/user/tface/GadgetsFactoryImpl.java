/*
 * Registers a GadgetsFactoryImpl under GadgetsFactory.KEY on a context and builds a new gadget for
 * each supported GadgetType on the gadget's own context. init binds the key and only then sets its
 * value, so it must run before anything reads the factory from that context. createGadget passes
 * the detached flag or the parent component only to the gadget kinds that take them, and returns
 * null for any type without a case.
 */
package com.fenvetro.tos.ui.user.tface;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actaccnt.gadget.ActiveAccountGadget;
import com.fenvetro.tos.ui.user.dashboard.DashboardGadget;
import com.fenvetro.tos.ui.user.gadgets.AbstractGadget;
import com.fenvetro.tos.ui.user.gadgets.Calculator;
import com.fenvetro.tos.ui.user.gadgets.GadgetType;
import com.fenvetro.tos.ui.user.gadgets.Lines;
import com.fenvetro.tos.ui.user.gadgets.MessageCenterGadget;
import com.fenvetro.tos.ui.user.gadgets.MineSweeper;
import com.fenvetro.tos.ui.user.gadgets.QuickChartGadget;
import com.fenvetro.tos.ui.user.gadgets.RegionalQuotesGadget;
import com.fenvetro.tos.ui.user.gadgets.ScratchPadGadget;
import com.fenvetro.tos.ui.user.gadgets.Tetris;
import com.fenvetro.tos.ui.user.gadgets.TraderTVGadget;
import com.fenvetro.tos.ui.user.gadgets.audio.AudioGadget;
import com.fenvetro.tos.ui.user.gadgets.describer.ChartDescriberGadget;
import com.fenvetro.tos.ui.user.gadgets.fxmap.ForexCurrencyMapGadget;
import com.fenvetro.tos.ui.user.gadgets.thinkstuff.ThinkStuffGadget;
import com.fenvetro.tos.ui.user.midnight.MTGadget;
import com.fenvetro.tos.ui.user.mticker.SearchSymbolPanel;
import com.fenvetro.tos.ui.user.phasescores.PhaseScoresGadget;
import com.fenvetro.tos.ui.user.regsheet.LevelIIMontagePanel;
import com.fenvetro.tos.ui.user.tsales.TimeSalesGadget;

import java.awt.Component;

public class GadgetsFactoryImpl implements GadgetsFactory {

    public static void init(ContextDescriptor cd) {
        cd.bind(GadgetsFactory.KEY);
        GadgetsFactory.KEY.setValue(cd, new GadgetsFactoryImpl());
    }

    @Override
    public AbstractGadget createGadget(ContextDescriptor gadgetCd, GadgetType gadgetType, Component parentComponent, boolean parentIsDetached) {
        // Stays null for any GadgetType not listed below, so callers get null instead of an
        // exception.
        AbstractGadget gadget = null;
        switch (gadgetType) {
            case LEVEL_II:
                // Level II is the only kind built through a static factory on its panel class
                // instead of a constructor.
                gadget = LevelIIMontagePanel.FACTORY.createGPanelGadget(gadgetCd);
                break;
            case LIVE_NEWS:
                // The standalone detached variant is used only when both hold: the parent is
                // detached and the parent component is a TraderInterfacePanel; a detached parent
                // of any other type still gets LiveNewsGadget.
                gadget = (parentIsDetached && parentComponent instanceof TraderInterfacePanel)
                        ? new LiveNewsDetachedStandaloneGadget(gadgetCd)
                        : new LiveNewsGadget(gadgetCd);
                break;
            case MARKET_DEPTH:
                // RegionalQuotesGadget, QuickChartGadget and TraderTVGadget are the constructors
                // that receive parentIsDetached.
                gadget = new RegionalQuotesGadget(gadgetCd, parentIsDetached);
                break;
            case QUICK_CHART:
                gadget = new QuickChartGadget(gadgetCd, parentIsDetached);
                break;
            case CHART_DESCRIBER:
                gadget = new ChartDescriberGadget(gadgetCd);
                break;
            case DASHBOARD:
                // DashboardGadget and PhaseScoresGadget get a literal true for their second
                // argument, whatever the detached state.
                gadget = new DashboardGadget(gadgetCd, true);
                break;
            case TIME_SALES:
                gadget = new TimeSalesGadget(gadgetCd);
                break;
            case LIVE_AUDIO:
                gadget = new AudioGadget(gadgetCd);
                break;
            case LIVE_VIDEO:
                gadget = new TraderTVGadget(gadgetCd, parentIsDetached);
                break;
            case SCRATCH_PAD:
                gadget = new ScratchPadGadget(gadgetCd);
                break;
            case CALCULATOR:
                gadget = new Calculator(gadgetCd);
                break;
            case MINE_SWEEPER:
                gadget = new MineSweeper(gadgetCd);
                break;
            case TETRIS:
                // Tetris is the only gadget given the parent component.
                gadget = new Tetris(gadgetCd, parentComponent);
                break;
            case LINES:
                gadget = new Lines(gadgetCd);
                break;
            case WATCHLIST:
                gadget = new WatchListGadget(gadgetCd);
                break;
            case QUICK_QUOTE:
                gadget = new SearchSymbolPanel(gadgetCd);
                break;
            case ACTIVE_ACCOUNT:
                gadget = new ActiveAccountGadget(gadgetCd);
                break;
            case MIDNIGHT_TRADER:
                gadget = new MTGadget(gadgetCd);
                break;
            case FX_CURRENCY_MAP:
                gadget = new ForexCurrencyMapGadget(gadgetCd);
                break;
            case MESSAGE_CENTER:
                gadget = new MessageCenterGadget(gadgetCd);
                break;
            case THINKSTUFF:
                gadget = new ThinkStuffGadget(gadgetCd);
                break;
            case PHASE_SCORES:
                gadget = new PhaseScoresGadget(gadgetCd, true);
                break;
            default:
                break;
        }
        return gadget;
    }

}
