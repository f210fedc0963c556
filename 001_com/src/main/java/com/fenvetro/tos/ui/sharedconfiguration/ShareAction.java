/*
 * Base Swing action that shares a configuration item. When triggered, it makes sure a nickname
 * exists, builds the share data from the dialog model and saves it asynchronously through
 * SharedConfigLoader. For screenshotable types it then uploads the item image. Subclasses get
 * callbacks: onStartSharing before building, onItemNotSaved when building or saving fails, and
 * onItemSaved followed by onAllDone after a save succeeds, whatever the image upload result. The
 * model takes the saved name, link and timestamp before onItemSaved runs.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.config.SharedConfigData;
import com.fenvetro.tos.config.SharedConfigItem;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.sharedconfiguration.configbuilder.SharedConfigBuilder;
import com.fenvetro.tos.ui.user.NicknameManager;
import com.fenvetro.tos.ui.user.centrals.config.SharedConfigListener;
import com.fenvetro.tos.ui.user.util.DetachedFrame;

import java.awt.event.ActionEvent;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.util.Objects;

import javax.swing.AbstractAction;

import org.jetbrains.annotations.NonNls;

/**
 * Action for sharing a configuration item.
 */
abstract class ShareAction extends AbstractAction {

    // ----------------------- private fields -----------------------
    @NonNls
    private static final Logging log = Logging.getLogging(ShareConfigDialog.class);
    private final ContextDescriptor cd;
    /**
     * Anchor descriptor of the detached context; the save and image requests go through it, while
     * cd serves the nickname lookup and the data build.
     */
    private final ContextDescriptor requestCd;

    private final ShareConfigDialogModel model;
    private final SharedConfigBuilder configBuilder;
    private final MyTradeProfileTask requestProfileTask;
    private final SharedConfigurationsClickStreamReporter reportOn;

    /**
     * Creates a new share action.
     *
     * @param cd                 the context descriptor
     * @param model              the corresponding share configuration model
     * @param configBuilder      the corresponding share configuration builder
     * @param requestProfileTask the task used to show the registration dialog when no nickname is set
     */
    protected ShareAction(ContextDescriptor cd, ShareConfigDialogModel model, SharedConfigBuilder configBuilder,
        MyTradeProfileTask requestProfileTask)
    {
        super(SHARE_ACTION_NAME);
        this.cd = cd;
        this.requestCd = DetachedFrame.DETACHED_CONTEXT_ANCHOR.getValue(cd);
        this.model = model;
        this.configBuilder = configBuilder;
        this.requestProfileTask = requestProfileTask;
        this.reportOn = new SharedConfigurationsClickStreamReporter(cd);
    }

    // --------------------------- actions ---------------------------

    @Override
    public void actionPerformed(ActionEvent e) {
        shareConfig();
    }

    private void shareConfig() {
        String userName = NicknameManager.NICKNAME.getValue(cd);

        // If no nickname is set, the profile task's registration dialog decides; a false result
        // ends sharing via onNicknameNotPicked.
        if (!ensureNicknameProvided(userName)) {
            onNicknameNotPicked();
            return;
        }

        // The nickname is read again so that one set on the registration path is used.
        if (!Objects.equals(userName, NicknameManager.NICKNAME.getValue(cd))) {
            userName = NicknameManager.NICKNAME.getValue(cd);
        }

        onStartSharing();

        // Image updating is stopped before building and is not restarted here, even when building
        // fails.
        configBuilder.stopUpdatingImage();

        SharedConfigData configData = null;
        try {
            configData = configBuilder.buildConfigData(cd, model.getShareName(), model.getNotes(),
                userName, model.getVersionKey());
        } catch (IOException e) {
            onItemNotSaved(e);
            return;
        }

        SharedConfigLoader.saveSharedConfig(requestCd, configData, new SharedConfigListener<SharedConfigItem>() {
            public void onResultReceived(SharedConfigItem item) {
                // The model is updated before subclasses are notified, so onItemSaved already sees
                // the new link and timestamp.
                updateModel(item);
                onItemSaved(item);
                saveItemImage(item);
                // A non-null version key means an existing item was updated, so it is reported as
                // an update; otherwise it is reported as a new share.
                if (model.getVersionKey() != null)
                    reportOn.sharedItemUpdate(model.getTypeGroup().getGuiName(), item.getLink());
                else
                    reportOn.sharedItemNew(model.getTypeGroup().getGuiName(), item.getLink());
            }

            public void onFailure(Throwable cause) {
                onItemNotSaved(cause);
            }
        });
    }

    private boolean ensureNicknameProvided(String nickname) {
        // Short-circuits, so the registration dialog is shown only when the nickname check fails.
        return MyTradeProfileTask.nicknameProvided(nickname) || requestProfileTask.abortAndshowRegistrationDialog();
    }

    private void updateModel(SharedConfigItem item) {
        model.setShareName(item.getShareName());
        model.setLink(item.getUrl());
        model.setTimestamp(item.getTimestamp());
    }

    /**
     * Called when nickname is not picked.
     */
    protected abstract void onNicknameNotPicked();

    /**
     * Called when sharing started.
     */
    protected abstract void onStartSharing();

    /**
     * Called when item is successfully saved.
     *
     * @param item the saved item
     */
    protected abstract void onItemSaved(SharedConfigItem item);

    /**
     * Called when item is not saved.
     *
     * @param cause cause of the error
     */
    protected abstract void onItemNotSaved(Throwable cause);

    /**
     * Called when sharing is done.
     */
    protected abstract void onAllDone();

    private void saveItemImage(final SharedConfigItem item) {
        if (item.getType().isScreenshotable()) {
            try {
                // A null image is passed when the model holds no item image.
                RenderedImage renderedImage = model.getItemImage() != null ? model.getItemImage().getMainImage() : null;
                SharedConfigLoader.saveSharedItemImage(requestCd, item.getId(), renderedImage,
                    new SharedConfigListener<Object>() {
                        public void onResultReceived(Object o) {
                            log.info("Image for item " + item.getId() + " was successfully stored on the server.");
                            afterImageSaved();
                        }

                        public void onFailure(Throwable cause) {
                            handleImageStoringFailure(item, cause);
                            afterImageSaved();
                        }
                    });
            } catch (IOException ex) {
                handleImageStoringFailure(item, ex);
                afterImageSaved();
            }
        } else {
            afterImageSaved();
        }
    }

    private void afterImageSaved() {
        onAllDone();
    }

    // --------------------------- private utility methods ---------------------------

    private static void handleImageStoringFailure(SharedConfigItem item, Throwable cause) {
        // Image failures are only logged; the item stays saved and subclasses are not told of the
        // error.
        log.error("Failed to store an image for item " + item.getId() + ".", cause);
    }

    // --------------------------- constant strings ---------------------------

    private static final String SHARE_ACTION_NAME = LocalizerHook.getString_u("userbase.sharedconfiguration.ShareAction.ShareActionName", "Share");
}
