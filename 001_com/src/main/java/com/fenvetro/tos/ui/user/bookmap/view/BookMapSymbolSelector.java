/*
 * Wraps a descriptive symbol selector and turns a BookMapSymbolSelectorModel's verdicts into
 * on-screen feedback and listener callbacks. Typed input reaches the model in two ways:
 * SymbolProcessor passes each symbol to model.verifySymbol, and the change listener pushes the
 * selector's state and symbol to model.setData. The model answers through the Listener methods
 * here. Errors put text into the selector, unavailable or denied symbols open balloon messages
 * anchored to the selector field, and valid symbols or state changes close the balloons. Every
 * call to the BookMapSymbolListener is posted through Threads.invokeLater rather than made
 * directly.
 */
package com.fenvetro.tos.ui.user.bookmap.view;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTipController;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.user.bookmap.listener.BookMapSymbolListener;
import com.fenvetro.tos.ui.user.bookmap.model.BookMapSymbolSelectorModel;
import com.fenvetro.tos.ui.user.bookmap.utils.BookMapBalloonMessagesManager;
import com.fenvetro.tos.ui.user.bookmap.view.message.BookMapBalloonMessage;
import com.fenvetro.tos.ui.user.bookmap.view.message.BookMapDeniedSymbolMessage;
import com.fenvetro.tos.ui.user.bookmap.view.message.BookMapUnavailableSymbolMessage;
import com.fenvetro.tos.ui.user.regsheet.descsymbolselector.DescriptiveSymbolSelector;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelector;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelectorState;
import com.fenvetro.tos.ui.user.util.sselector.SymbolValidator;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class BookMapSymbolSelector extends CustomPanel implements BookMapSymbolSelectorModel.Listener {

    /**
     * Error text for symbolIsInvalid.
     */
    private static final String UNSUPPORTED_SYMBOL = LocalizerHook.getString_u("userbase.bookmap.view.BookMapSymbolSelector.UnsupportedSymbol",
        "Only stock, ETF, and futures symbols are supported by Bookmap.");

    /**
     * Error text for subscriptionsExceeded. It contains explicit line breaks, so it shows as three
     * lines.
     */
    private static final String MAXIMUM_NUMBER_OF_SYMBOLS = LocalizerHook.getString_u("userbase.bookmap.view.BookMapSymbolSelector.MaximumNumberOfSymbols",
        "You are viewing the maximum number of symbols in Bookmap.\n" +
            "To select a new symbol here, clear the symbol selector\n" +
            "in any of the opened Bookmap instances.");

    private final BookMapSymbolListener listener;
    private final BookMapSymbolSelectorModel model;

    private final DescriptiveSymbolSelector symbolSelector;
    /**
     * Keyed by message class; the constructor registers exactly two factories, one for
     * unavailable-symbol messages and one for denied-symbol messages.
     */
    private final BookMapBalloonMessagesManager<BookMapBalloonMessage> balloonMessagesManager;

    public BookMapSymbolSelector(@NotNull BookMapSymbolSelectorModel model, @NotNull BookMapSymbolListener listener,
        @NotNull ActionListener subscribeListener)
    {
        super(new BorderLayout());
        this.model = model;
        this.listener = listener;
        symbolSelector = new DescriptiveSymbolSelector(model.getContextDescriptor(), new SymbolProcessor());
        balloonMessagesManager = new BookMapBalloonMessagesManager<>(symbolSelector.getSymbolSelectorOnly());
        // The unavailable-symbol message is built with subscribeListener, which is the only use of
        // that constructor argument.
        balloonMessagesManager.add(BookMapUnavailableSymbolMessage.class,
            () -> new BookMapUnavailableSymbolMessage(subscribeListener));
        balloonMessagesManager.add(BookMapDeniedSymbolMessage.class, BookMapDeniedSymbolMessage::new);

        model.addListener(this);

        // The lambda's local symbolSelector is the event source and shadows the
        // DescriptiveSymbolSelector field of the same name.
        symbolSelector.getSymbolSelector().setChangeListener(e -> {
            SymbolSelector symbolSelector = e.getSource();
            model.setData(symbolSelector.getState(), symbolSelector.getSymbol());
        });

        // just to put balloon on top of the window, when symbol selector popup is shown
        symbolSelector.getSymbolSelector().getSymbolSelectorOnly().getEditorImpl().setPopupListener(() -> {
            // Returns early when neither balloon controller exists, so nothing is queued.
            if (getBalloonTipControllers().allMatch(Objects::isNull)) {
                return;
            }
            Threads.invokeLater(() -> {
                // Filters out nulls because either controller can be absent while the other is
                // present.
                getBalloonTipControllers().filter(Objects::nonNull).forEach(BalloonTipController::toFront);
            });
        });
        add(symbolSelector, BorderLayout.CENTER);
    }

    @Override
    public void symbolNotFound() {
        setErrorState(SymbolSelector.ERROR_MESSAGE);
    }

    @Override
    public void symbolIsInvalid() {
        setErrorState(UNSUPPORTED_SYMBOL);
    }

    @Override
    public void symbolIsUnavailable(@NotNull Instrument instrument) {
        // The only balloon case that does not end in onInvalidSymbol; the listener gets
        // onUnavailableSymbol with the instrument, and the balloon lists the model's demo symbols.
        showBalloon(() -> showInfoBalloon(instrument.getSymbol()), l -> l.onUnavailableSymbol(instrument));
    }

    @Override
    public void symbolIsDenied(@NotNull InstrumentType type) {
        showBalloon(() -> showDeniedBalloon(type));
    }

    @Override
    public void symbolIsValid(@NotNull Instrument instrument) {
        // Hides any open balloon before the listener is told the symbol is valid.
        balloonMessagesManager.hide();
        Threads.invokeLater(() -> listener.onValidSymbol(instrument));
    }

    @Override
    public void allSymbolsAllowed() {
        // Only closes balloons and makes no listener call.
        balloonMessagesManager.hide();
    }

    @Override
    public void subscriptionsExceeded() {
        setErrorState(MAXIMUM_NUMBER_OF_SYMBOLS);
    }

    @Override
    public void stateChanged(@NotNull SymbolSelectorState state) {
        // States without a case here are ignored. Each handled state closes balloons first and
        // then posts its own listener callback.
        switch (state) {
            case WAIT_INPUT:
                balloonMessagesManager.hide();
                Threads.invokeLater(listener::onWaitSymbol);
                break;
            case WAIT_DATA:
                balloonMessagesManager.hide();
                Threads.invokeLater(listener::onWaitData);
                break;
            case LOADED_NOT_FOUND:
                balloonMessagesManager.hide();
                Threads.invokeLater(listener::onInvalidSymbol);
                break;
        }
    }

    public void setMenuButtonVisible(boolean visible) {
        symbolSelector.setMenuButtonVisible(visible);
    }

    /**
     * Attached to both the description component and the empty panel, so a click on either reaches
     * the listener. The remove method mirrors this.
     */
    public void addDescriptionMouseListener(@NotNull MouseListener mouseListener) {
        symbolSelector.getDescriptionComponent().addMouseListener(mouseListener);
        symbolSelector.getEmptyPanel().addMouseListener(mouseListener);
    }

    public void removeDescriptionMouseListener(@NotNull MouseListener mouseListener) {
        symbolSelector.getDescriptionComponent().removeMouseListener(mouseListener);
        symbolSelector.getEmptyPanel().removeMouseListener(mouseListener);
    }

    @NotNull
    private Stream<BalloonTipController> getBalloonTipControllers() {
        return Stream.of(
            balloonMessagesManager.getController(),
            symbolSelector.getSymbolSelector().getBalloonTipController()
        );
    }

    /**
     * Balloons close and focus moves at once, while the error text and onInvalidSymbol are posted
     * in that order for later.
     */
    private void setErrorState(@NotNull String message) {
        balloonMessagesManager.hide();
        Threads.invokeLater(() -> symbolSelector.getSymbolSelector().setErrorState(message));
        requestFocusInSymbolSelector();
        Threads.invokeLater(listener::onInvalidSymbol);
    }

    private void showBalloon(@NotNull Runnable balloon) {
        showBalloon(balloon, BookMapSymbolListener::onInvalidSymbol);
    }

    /**
     * The balloon is shown synchronously, then focus returns to the field, and only the listener
     * action is deferred.
     */
    private void showBalloon(@NotNull Runnable balloon, @NotNull Consumer<BookMapSymbolListener> action) {
        balloon.run();
        requestFocusInSymbolSelector();
        Threads.invokeLater(() -> action.accept(listener));
    }

    private void showInfoBalloon(@NotNull String symbol) {
        // Configures the reused or newly created message with the rejected symbol and the current
        // demo symbol list before showing it.
        balloonMessagesManager.show(BookMapUnavailableSymbolMessage.class, msg -> {
            msg.setSymbol(symbol);
            msg.setSymbols(model.getDemoSymbols());
        });
    }

    private void showDeniedBalloon(@NotNull InstrumentType type) {
        balloonMessagesManager.show(BookMapDeniedSymbolMessage.class, msg -> msg.setType(type));
    }

    private void requestFocusInSymbolSelector() {
        symbolSelector.getSymbolSelector().getSymbolSelectorOnly().requestFocus();
    }

    @NonNls
    private final class SymbolProcessor extends SymbolValidator {

        @Override
        public String verifySymbol(String symbol) {
            // The state supplier is evaluated whenever the model calls it, not when this call is
            // made. The verdict reaches this class through the Listener callbacks, and this method
            // always returns null.
            model.verifySymbol(symbol, () -> symbolSelector.getSymbolSelector().getState());
            return null;
        }
    }
}
