package com.fenvetro.tos.ui.user.bookmap.utils;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTipController;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.InfoBalloonTip;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.JComponent;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * BookMap balloon messages manager. Prepares every message before one is shown.
 *
 * @param <T> the type
 */
@NonNls
public class BookMapBalloonMessagesManager<T extends Component> {

    private static final Logging log = Logging.getLogging(BookMapBalloonMessagesManager.class);

    private final JComponent owner;
    /**
     * Keyed by the exact class passed to add, so show must be given that same class; subclasses
     * are not matched.
     */
    private final Map<Class<? extends T>, BalloonMessageHolder<? extends T>> holders = new HashMap<>();

    @Nullable
    private BalloonTipController controller;

    public BookMapBalloonMessagesManager(@NotNull JComponent owner) {
        this.owner = owner;
    }

    /**
     * Gets controller.
     *
     * @return controller
     */
    @Nullable
    public BalloonTipController getController() {
        return controller;
    }

    /**
     * Adds message factory by its type.
     * When balloon is shown for the first time, message is created by calling {@code factory}.
     *
     * @param type the message type
     * @param factory the message factory
     */
    public void add(@NotNull Class<? extends T> type, @NotNull Supplier<? extends T> factory) {
        // Adding the same type again replaces the holder and drops any message already created for
        // it.
        holders.put(type, new BalloonMessageHolder<>(factory));
    }

    /**
     * Shows balloon with the message of the type. The {@code preparation} appends some data to the message.
     *
     * @param type the message type
     * @param preparation the preparation before showing
     */
    public void show(@NotNull Class<? extends T> type, @NotNull Consumer<? super T> preparation) {
        // Closes any balloon still open, so at most one is shown at a time.
        hide();

        BalloonMessageHolder<? extends T> holder = holders.get(type);
        if (holder == null) {
            log.warn("Factory for " + type.getSimpleName() + " was not added");
            return;
        }
        // The same message instance is reused on every show of this type, so the preparation must
        // overwrite whatever an earlier call set.
        T message = holder.get();
        preparation.accept(message);

        BalloonTip balloonTip = (BalloonTip) UIName.set(new InfoBalloonTip(), "BalloonMessagesManager.1");
        balloonTip.add(UIName.set(message, "BalloonMessagesManager.2"));
        // A new controller is created for each show, and the previous one has already been
        // disposed by hide.
        controller = new BalloonTipController(balloonTip, owner, true);
        controller.show(4);
    }

    /**
     * Hides balloon.
     */
    public void hide() {
        if (controller == null) {
            return;
        }
        controller.dispose();
        // Cleared so that a repeated hide does nothing and getController returns null while
        // nothing is shown.
        controller = null;
    }

    private static final class BalloonMessageHolder<T> {

        private final Supplier<? extends T> factory;

        @Nullable
        private T message;

        BalloonMessageHolder(@NotNull Supplier<? extends T> factory) {
            this.factory = factory;
        }

        @NotNull
        T get() {
            // The factory runs only on first use. If it returns null, it runs again on the next
            // get.
            if (message == null) {
                message = factory.get();
            }
            return message;
        }

    }

}
