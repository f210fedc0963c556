/*
 * A label that appears only when the resolved instrument's symbol is in the EXTO symbol set of the
 * global parameters. It then shows the eligibility text and a three-line tooltip; otherwise it is
 * hidden and its text and tooltip are cleared. The instrument resolver drives it through
 * onInstrumentResolve, which stores the instrument and repaints.
 */
package com.fenvetro.tos.ui.user.qsheet;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.label.FlatLabel;
import com.fenvetro.tos.ui.user.acttrader.GuiInstrumentResolver;
import com.fenvetro.tos.ui.user.acttrader.InstrumentResolver;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;

import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;

public class ExtoLabel extends FlatLabel implements InstrumentResolver.Listener {
        public static final String EXTO_ELIGIBLE = getString_u("userbase.qsheet.ExtoLabel.ExtoEligible", "EXTO Eligible");
        public static final String EXTO_TOOLTIP1 = getString_u("userbase.qsheet.ExtoLabel.ExtoTooltip1", "This instrument is available to");
        public static final String EXTO_TOOLTIP2 = getString_u("userbase.qsheet.ExtoLabel.ExtoTooltip2", "buy and sell 24/5");
        /**
         * A positional format joined with line breaks. With the fallback texts it yields "EXTO
         * Eligible", "This instrument is available to" and "buy and sell 24/5" on three lines.
         */
        private static final String MULTILINE_TOOLTIP = getString_u("userbase.qsheet.ExtoLabel.MultilineTooltip", "%1$s\n%2$s\n%3$s");

        private final ContextDescriptor cd;
        private Instrument currentInstrument;

        public ExtoLabel(ContextDescriptor cd) {
            this.cd = cd;
            // The foreground color is set once here, since every later update only changes text,
            // tooltip and visibility.
            setColorSchemeGetter(OptionColors.PUT_FOREGROUND_GETTER);
            new GuiInstrumentResolver(cd, this);
        }

        public void onInstrumentResolve(Instrument instrument) {
            updateInstrument(instrument);
        }

        private void updateInstrument(Instrument currentInstrument) {
            this.currentInstrument = currentInstrument;
            updateLabel();
        }

        private void updateLabel() {
            // The check uses the instrument's own symbol and reads the global EXTO set at each
            // call. A null instrument, or a symbol not in the set, takes the hidden branch. The
            // label refreshes only when an instrument is resolved.
            if (currentInstrument != null && GlobalParametersProperty.getGlobalParameters(cd).getExtoSymbols().contains(currentInstrument.getSymbol())) {
                setVisible(true);
                setText(EXTO_ELIGIBLE);
                setToolTipText(String.format(MULTILINE_TOOLTIP, EXTO_ELIGIBLE, EXTO_TOOLTIP1, EXTO_TOOLTIP2));
            } else {
                setVisible(false);
                setText(null);
                setToolTipText(null);
            }
        }
    }
