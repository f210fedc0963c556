/*
 * A balloon message telling the user that a symbol is not in the demo. It stacks a bold title, a
 * line with a Subscribe link, and a label listing the demo symbols. The caller passes the link's
 * click listener to the constructor. setSymbol records the current symbol, which the link later
 * hands to analytics. setSymbols rebuilds the demo-symbol text.
 */
package com.fenvetro.tos.ui.user.bookmap.view.message;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseHorizontalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.controls.link.BlueLinkLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.user.bookmap.analytics.BookMapAnalyticsAction;
import com.fenvetro.tos.ui.user.bookmap.analytics.BookMapAnalyticsReporter;
import com.fenvetro.tos.ui.user.bookmap.utils.BookMapUtils;
import com.fenvetro.tos.util.FutureUtil;

import java.awt.event.ActionListener;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BookMapUnavailableSymbolMessage extends BookMapBalloonMessage {

    public BookMapUnavailableSymbolMessage(@NotNull ActionListener subscribeListener) {
        super(new SeahorseVerticalLineLayout(MARGIN));
        add(UIName.set(createBoldLabel(UNAVAILABLE_SYMBOL_TITLE), "BookMapUnavailableSymbolMessage.1"));
        add(UIName.set(createCenterText(subscribeListener), "BookMapUnavailableSymbolMessage.2"));
        // demoSymbolsLabel is already non-null here because field initializers run after super()
        // returns and before the rest of the constructor body.
        add(UIName.set(demoSymbolsLabel, "BookMapUnavailableSymbolMessage.3"));
    }

    @Override
    public void setSymbol(@NotNull String symbol) {
        // Only stored, not displayed; the SubscribeLink supplier reads this field each time it
        // reports, so it always reports the latest value.
        this.symbol = symbol;
    }

    @Override
    public void setSymbols(@NotNull List<String> symbols) {
        // The default namespace is stripped from each symbol before display; the caller's list is
        // not modified.
        List<String> symbolsWithoutNamespace = symbols.stream()
            .map(FutureUtil::dropDefaultNamespace)
            .collect(Collectors.toList());
        // The localized prefix, the cleaned list, and the end, comma and "and" separators are
        // passed to the shared builder, which joins them into one sentence.
        demoSymbolsLabel.setText(BookMapUtils.buildUnavailableSymbolsMessage(UNAVAILABLE_SYMBOL_DEMO_SYMBOLS,
            symbolsWithoutNamespace, UNAVAILABLE_SYMBOL_DOT, UNAVAILABLE_SYMBOL_COMMA, UNAVAILABLE_SYMBOL_AND));
    }

    @NotNull
    private JComponent createCenterText(@NotNull ActionListener subscribeListener) {
        JPanel panel = new JPanel(new SeahorseHorizontalLineLayout(0.25f));
        // The lambda reads the field lazily instead of capturing its current value, so later
        // setSymbol calls are still seen.
        panel.add(new SubscribeLink(subscribeListener, () -> symbol));
        panel.add(new JLabel(UNAVAILABLE_SYMBOL_AFTER_LINK));
        return panel;
    }

    @NotNull
    private static JComponent createBoldLabel(@NotNull String text) {
        CustomLabel title = new CustomLabel(text);
        title.setFontSettings(FontSettings.BOLD_FONT_SETTINGS);
        return title;
    }

    private static final float MARGIN = 0.5f;

    private static final float WORDS_GAP = 0.25f;

    private static final String UNAVAILABLE_SYMBOL_TITLE = LocalizerHook.getString_u(
        "userbase.bookmap.view.message.BookMapUnavailableSymbolMessage.UnavailableSymbolTitle",
        "This symbol is not included in demo version.");

    private static final String UNAVAILABLE_SYMBOL_LINK = LocalizerHook.getString_u(
        "userbase.bookmap.view.message.BookMapUnavailableSymbolMessage.UnavailableSymbolLink",
        "Subscribe");

    private static final String UNAVAILABLE_SYMBOL_AFTER_LINK = LocalizerHook.getString_u(
        "userbase.bookmap.view.message.BookMapUnavailableSymbolMessage.UnavailableSymbolAfterLink",
        " to make the most of Bookmap functionality.");

    private static final String UNAVAILABLE_SYMBOL_DEMO_SYMBOLS = LocalizerHook.getString_u(
        "userbase.bookmap.view.message.BookMapUnavailableSymbolMessage.UnavailableSymbolDemoSymbols",
        "Symbols available in demo: ");

    private static final String UNAVAILABLE_SYMBOL_AND = LocalizerHook.getString_u(
        "userbase.bookmap.view.message.BookMapUnavailableSymbolMessage.UnavailableSymbolAnd",
        " and ");

    private static final String UNAVAILABLE_SYMBOL_COMMA = LocalizerHook.getString_u(
        "userbase.bookmap.view.message.BookMapUnavailableSymbolMessage.UnavailableSymbolComma",
        ", ");

    private static final String UNAVAILABLE_SYMBOL_DOT = LocalizerHook.getString_u(
        "userbase.bookmap.view.message.BookMapUnavailableSymbolMessage.UnavailableSymbolDot",
        ".");

    private final JLabel demoSymbolsLabel = new JLabel();
    /**
     * Starts as an empty string so the analytics supplier never yields null before setSymbol is
     * first called.
     */
    private String symbol = "";

    @NonNls
    private static final class SubscribeLink extends BlueLinkLabel implements BookMapAnalyticsAction {

        SubscribeLink(@NotNull ActionListener listener, @NotNull Supplier<String> symbolSupplier) {
            super(UNAVAILABLE_SYMBOL_LINK);
            this.symbolSupplier = symbolSupplier;
            addActionListener(listener);
        }

        @Override
        public void perform(@NotNull BookMapAnalyticsReporter reporter, @Nullable Object context) {
            reporter.subscribeDialogFromSelectorOpened(symbolSupplier.get());
        }

        private final Supplier<String> symbolSupplier;
    }
}
