/*
 * Queues order-share requests and publishes each one as a shared configuration with an image, once
 * a username is known. The requests in queue wait while userNameState is WAITING. resetUsername
 * resolves the state from the nickname and then drains the queue, and submit drains it straight
 * away in any other state. Each request builds config data, then an image; the image callback
 * saves the config and, on success, the item's image. A missing username, a build error or a
 * failed config save opens a non-modal dialog whose retry option resets the username and
 * resubmits. The fields have no locking, and the constructor calls Utils.checkEventDispatchThread.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.config.SharedConfigData;
import com.fenvetro.tos.config.SharedConfigItem;
import com.fenvetro.tos.gui.widgets.TitledMessage;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.dialog.DialogBuilder;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.sharedconfiguration.configbuilder.SharedConfigBuilder;
import com.fenvetro.tos.ui.sharedconfiguration.screenshot.SharedOrderImageBuilder;
import com.fenvetro.tos.ui.user.NicknameManager;
import com.fenvetro.tos.ui.user.centrals.config.SharedConfigListener;
import com.fenvetro.tos.ui.user.centrals.orders.BackgroundOrderSharingManager;
import com.fenvetro.tos.ui.user.centrals.orders.ShareOrderRequest;
import com.fenvetro.tos.ui.user.util.text.Buttons;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.function.Consumer;

import javax.swing.JOptionPane;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class BackgroundOrderSharingManagerImpl implements BackgroundOrderSharingManager {

    private static final String ERROR_TITLE =
        LocalizerHook.getString_u("userbase.sharedconfiguration.BackgroundOrderSharingManagerImpl.ErrorTitle", "Order not shared");
    private static final String YOUR_ORDER_COULDN_BE_SHARED =
        LocalizerHook.getString_u("userbase.sharedconfiguration.BackgroundOrderSharingManagerImpl.YourOrderCouldnBeShared",
            "Your order was accepted but we couldn’t share it at this time. You can try sharing it later from the Order Book.");
    private static final String ERROR_RETRY_OPTION =
        LocalizerHook.getString_u("userbase.sharedconfiguration.BackgroundOrderSharingManagerImpl.ErrorRetryOption", "Retry sharing");

    /**
     * Passed as both delay arguments of RepeatSettings, with a count of 1, for the order image
     * builder.
     */
    private static final int RISK_PROFILE_BUILDING_DELAY = 2000;

    @NonNls
    private final Logging log = Logging.getLogging(getClass());

    private final ContextDescriptor cd;

    private final Queue<ShareOrderRequest> queue = new ArrayDeque<>();


    /**
     * Starts as ERROR, so any request submitted before resetUsername is called is processed at
     * once and ends in the error dialog.
     */
    private RequestState userNameState = RequestState.ERROR;
    private String userName;

    public BackgroundOrderSharingManagerImpl(ContextDescriptor cd) {
        this.cd = cd;
        Utils.checkEventDispatchThread();
        // The instance is registered under KEY for the context only when a context is given.
        if(cd != null) {
            cd.bind(KEY);
            KEY.setValue(cd, this);
        }
    }

    @Override
    public void resetUsername(@Nullable Consumer<Boolean> resultConsumer) {
        // The state is WAITING only while this method runs; it always leaves as SUCCESS or ERROR.
        // It is set before the consumer is told the result, and the queue is drained afterwards.
        userNameState = RequestState.WAITING;
        if (MyTradeProfileTask.nicknameProvided(NicknameManager.NICKNAME.getValue(cd))) {
                userNameState = RequestState.SUCCESS;
                userName = NicknameManager.NICKNAME.getValue(cd);
                if(resultConsumer != null)
                    resultConsumer.accept(true);
        } else {
            userNameState = RequestState.ERROR;
            if(resultConsumer != null)
                resultConsumer.accept(false);
        }
        processQueue();
    }

    public void submit(ShareOrderRequest request) {
        log.info("ShareOrderRequest is accepted");
        // Requests are queued first so that they are handled in FIFO order with any already
        // waiting. They stay queued only while the state is WAITING.
        queue.offer(request);
        if(userNameState != RequestState.WAITING)
            processQueue();
    }

    private void processQueue() {
        // Drains every queued request. Each one either starts its asynchronous sharing chain or
        // reports an error before the next is polled.
        while (!queue.isEmpty()) {
            processRequest(queue.poll());
        }
    }

    private void processRequest(ShareOrderRequest request) {
        log.info("Processing ShareOrderRequest...");

        // Without a nickname nothing can be shared, so the user is offered a retry instead.
        if(userNameState == RequestState.ERROR) {
            log.error("Unable to share order without username");
            reportError(request);
            return;
        }

        SharedOrderImageBuilder.RepeatSettings repeatSettings
            = new SharedOrderImageBuilder.RepeatSettings(RISK_PROFILE_BUILDING_DELAY, RISK_PROFILE_BUILDING_DELAY, 1);

        SharedConfigBuilder configBuilder = OrderSharing.createConfigBuilder(request.getOrderGroup(),
            new SharedOrderImageBuilder(request.getOrderGroup(), request.getAccountForCalculations(), repeatSettings));

        SharedConfigData configData;
        // The share name comes from the order group, and the config data carries the notes and the
        // resolved username. An IOException from building ends processing for this request and
        // reports the error.
        try {
            String shareName = OrderSharing.buildShareName(request.getOrderGroup());
            configData = configBuilder.buildConfigData(cd, shareName, request.getNotes(), userName);
        } catch (IOException e) {
            log.error("Exception while building shared order", e);
            reportError(request);
            return;
        }

        // The image builder keeps updating until the callback, so updating is stopped before the
        // config is saved. The config data built above is reused inside the callback.
        configBuilder.buildImage(cd, image -> {
            configBuilder.stopUpdatingImage();
            SharedConfigLoader.saveSharedConfig(cd, configData, new SharedConfigListener<SharedConfigItem>() {
                @Override
                public void onResultReceived(SharedConfigItem item) {
                    try {
                        // A null image from the builder is passed on as a null main image.
                        // Failures to save the image are only logged, because the config itself
                        // has already been shared.
                        RenderedImage renderedImage = image != null ? image.getMainImage() : null;
                        SharedConfigLoader.saveSharedItemImage(cd, item.getId(), renderedImage,
                            new SharedConfigListener<Object>() {
                                @Override
                                public void onResultReceived(Object o) {
                                    log.info("Shared on tos.mx");
                                }

                                @Override
                                public void onFailure(Throwable cause) {
                                    log.error("Failed to store an image for item " + item.getId() + " on tos.mx", cause);
                                }
                            });
                    } catch(IOException e) {
                        log.error("Failed to store an image for item " + item.getId() + " on tos.mx", e);
                    }
                }

                @Override
                public void onFailure(Throwable cause) {
                    // Only a failed config save is reported to the user; image failures never
                    // reach reportError.
                    log.error("Failed to share order", cause);
                    reportError(request);
                }
            });
        });
    }

    private void reportError(ShareOrderRequest request) {
        // A non-modal question placed under the window header. JOptionPane returns the index of
        // the chosen option, so choosing "Retry sharing" (index 0) equals OK_OPTION, and Cancel or
        // closing the dialog does nothing.
        DialogBuilder.createDialog(DialogBuilder.DialogType.QUESTION,
                new TitledMessage(ERROR_TITLE, YOUR_ORDER_COULDN_BE_SHARED))
                .options(JOptionPane.OK_CANCEL_OPTION,
                         new Object[]{ERROR_RETRY_OPTION, Buttons.CANCEL},
                         ERROR_RETRY_OPTION)
                .placeUnder(DialogBuilder.windowHeader(cd)).overrideModality(false)
                .show(answer -> {
                    if(answer == JOptionPane.OK_OPTION)
                        retry(request);
                });
    }

    private void retry(ShareOrderRequest request) {
        log.info("Retrying sharing...");
        // Resetting first drains anything queued and leaves the state as SUCCESS or ERROR, so the
        // submit that follows processes the request straight away.
        resetUsername(null);
        submit(request);
    }

    private enum RequestState {
        WAITING, SUCCESS, ERROR
    }

}
