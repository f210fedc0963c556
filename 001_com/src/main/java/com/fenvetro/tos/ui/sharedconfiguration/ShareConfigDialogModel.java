/*
 * Holds the editable state of a share dialog (name, notes, nickname, link, image, timestamp and
 * lineage choice) and announces most changes to Runnable listeners, keeping one list per property.
 * The sharing constructor starts from the current time and the nickname in the context, and keeps
 * that nickname in step through a context listener. The preview constructor copies the values from
 * a saved item. Text validators report through a ValidatorGroup whose error collection is
 * forwarded to the error listeners, and the lineage fields decide whether getShareName and
 * getVersionKey come from a selected existing item.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import com.fenvetro.tos.config.SharedConfigItem;
import com.fenvetro.tos.config.SharedConfigTypeGroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.validator.TextValidator;
import com.fenvetro.tos.ui.seahorselaf.util.validator.ValidatorGroup;
import com.fenvetro.tos.ui.user.NicknameManager;
import com.fenvetro.tos.ui.user.util.screenshot.ImageListener;
import com.fenvetro.tos.ui.user.util.screenshot.MultipleImage;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class ShareConfigDialogModel implements ImageListener {
    /**
     * The pattern yyyyMMdd gives eight digits with no separators, used in generated share names.
     */
    private static final DateFormat FORMAT = new SimpleDateFormat("yyyyMMdd");

    /**
     * Copy-on-write lists let a listener be registered while another list is being iterated,
     * without a ConcurrentModificationException.
     */
    private final List<Runnable> userNameListeners = new CopyOnWriteArrayList<>();
    private final List<Runnable> howToShareListeners = new CopyOnWriteArrayList<>();
    private final List<Runnable> linkListeners = new CopyOnWriteArrayList<>();
    private final List<Runnable> imageListeners = new CopyOnWriteArrayList<>();
    private final List<Runnable> notesListeners = new CopyOnWriteArrayList<>();
    private final List<Runnable> timestampListeners = new CopyOnWriteArrayList<>();
    private final List<Runnable> disposeListeners = new CopyOnWriteArrayList<>();
    private final List<Runnable> dialogShownListeners = new CopyOnWriteArrayList<>();
    private final List<Consumer<Collection<String>>> errorsListener = new CopyOnWriteArrayList<>();

    private final SharedConfigTypeGroup typeGroup;
    /**
     * Every change in the group's error set is pushed to errorsListener; ShareConfigDialog enables
     * OK only when that set is empty.
     */
    private final ValidatorGroup validators =
        new ValidatorGroup(errors -> fireListeners(errorsListener, errors));

    /**
     * Creation time in milliseconds, which is also the date source for generateShareName.
     */
    private long timestamp;
    private String shareName;
    private String notes;
    private String myTradeUsername;
    private String link;
    private MultipleImage itemImage;

    // Lineage management
    private final List<SharedConfigItem> existingLineages;
    /**
     * Read only when useLineage is true; setExistingLineages sets it to the first entry
     * automatically.
     */
    private SharedConfigItem selectedLineage;
    private boolean shareOnMyTrade;
    private boolean useLineage; // Whether to save as new version to existing lineage

    /**
     * Subscribes to NICKNAME in cd, so later nickname changes reach userNameListeners through
     * setMyTradeUsername.
     */
    public ShareConfigDialogModel(ContextDescriptor cd, SharedConfigTypeGroup typeGroup, String shareName) {
        this.typeGroup = typeGroup;
        timestamp = System.currentTimeMillis();
        myTradeUsername = NicknameManager.NICKNAME.getValue(cd);
        this.shareName = shareName;

        cd.addListener(NicknameManager.NICKNAME, key ->
            setMyTradeUsername(NicknameManager.NICKNAME.getValue(cd))
        );
        existingLineages = new ArrayList<>();
    }

    /**
     * Preview constructor
     */
    public ShareConfigDialogModel(SharedConfigItem item) {
        // The type group is derived from the item's type. The lineage list stays empty and
        // useLineage stays false, so getShareName returns the stored name and getVersionKey
        // returns null.
        this.typeGroup = SharedConfigTypeGroup.findByType(item.getType());
        timestamp = item.getTimestamp();
        shareName = item.getShareName();
        notes = item.getNotes();
        myTradeUsername = item.getUserName();
        link = item.getUrl();
        existingLineages = new ArrayList<>(); // Empty for preview mode
    }

    // Lineage management methods

    public void setUseLineage(boolean useLineage) {
        this.useLineage = useLineage;
    }

    public void setSelectedLineage(SharedConfigItem selectedLineage) {
        this.selectedLineage = selectedLineage;
    }

    /**
     * Example: a GUI name of chart with suffix v2 gives Chart_, then the eight date digits, then
     * _v2; a null suffix drops the trailing part.
     */
    public String generateShareName(String suffix) {
        return capitalize(typeGroup.getGuiName()) + "_" + FORMAT.format(new Date(timestamp)) +
               (suffix != null ? "_" + suffix : "");
    }

    /**
     * Null or empty text is returned as is; otherwise only the first character is upper-cased.
     */
    private static String capitalize(String text) {
        if (text == null || text.length() < 1)
            return text;
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    // Standard getters and setters

    public String getShareName() {
        // If using lineage, return the selected lineage's share name
        if (useLineage && selectedLineage != null) {
            return selectedLineage.getShareName();
        }
        // Reached when lineage mode is off or nothing is selected, and returns the value from the
        // constructor or setShareName.
        return shareName;
    }

    /**
     * Unlike most setters here, this one fires no listener.
     */
    public void setShareName(String shareName) {
        this.shareName = shareName;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
        fireListeners(notesListeners);
    }

    public SharedConfigTypeGroup getTypeGroup() {
        return typeGroup;
    }

    /**
     * Package-private, like setMyTradeUsername and setTimestamp; it assigns first and then fires
     * its own listener list.
     */
    void setLink(String link) {
        this.link = link;
        fireListeners(linkListeners);
    }

    public String getLink() {
        return link;
    }

    public void setShareOnMyTrade(boolean shareOnMyTrade) {
        this.shareOnMyTrade = shareOnMyTrade;
        fireListeners(howToShareListeners);
    }

    public boolean isShareOnMyTrade() {
        return shareOnMyTrade;
    }

    /**
     * ImageListener callback that routes a built image through setItemImage, so image listeners
     * fire.
     */
    @Override
    public void onImageBuilt(MultipleImage image) {
        setItemImage(image);
    }

    public void setItemImage(MultipleImage itemImage) {
        this.itemImage = itemImage;
        fireListeners(imageListeners);
    }

    public void dialogShown() {
        fireListeners(dialogShownListeners);
    }

    /**
     * Called from the dialog's dispose override, so the dispose listeners run when the window is
     * released.
     */
    public void dispose() {
        fireListeners(disposeListeners);
    }

    public MultipleImage getItemImage() {
        return itemImage;
    }

    public String getMyTradeUsername() {
        return myTradeUsername;
    }

    public void addUserNameListener(Runnable listener) {
        userNameListeners.add(listener);
    }

    public void addNotesListener(Runnable listener) {
        notesListeners.add(listener);
    }

    public void addHowToShareListener(Runnable listener) {
        howToShareListeners.add(listener);
    }

    public void addLinkListener(Runnable listener) {
        linkListeners.add(listener);
    }

    public void addImageListener(Runnable listener) {
        imageListeners.add(listener);
    }

    public void addTimestampListener(Runnable listener) {
        timestampListeners.add(listener);
    }

    public void addErrorsListener(Consumer<Collection<String>> listener) {
        errorsListener.add(listener);
    }

    public void addDisposeListener(Runnable listener) {
        disposeListeners.add(listener);
    }

    public void addDialogShownListener(Runnable listener) {
        dialogShownListeners.add(listener);
    }

    public void listenTo(TextValidator validator) {
        validators.listenTo(validator);
    }

    void setMyTradeUsername(String myTradeUsername) {
        this.myTradeUsername = myTradeUsername;
        fireListeners(userNameListeners);
    }

    public long getTimestamp() {
        return timestamp;
    }

    void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        fireListeners(timestampListeners);
    }

    /**
     * Listeners run synchronously on the calling thread, in registration order.
     */
    private static void fireListeners(Collection<Runnable> listeners) {
        listeners.forEach(Runnable::run);
    }

    /**
     * Generic variant that passes the same value to each consumer; used for error collections.
     */
    private static <T> void fireListeners(Collection<Consumer<T>> listeners, T val) {
        listeners.forEach(c -> c.accept(val));
    }

    // Lineage management methods

    public List<SharedConfigItem> getExistingLineages() {
        // Returns a copy, so changes the caller makes to the returned list don't affect the model.
        return new ArrayList<>(existingLineages);
    }

    /**
     * Replaces the whole list. A non-empty list selects its first item, while an empty list keeps
     * the previous selection.
     */
    public void setExistingLineages(List<SharedConfigItem> lineages) {
        existingLineages.clear();
        existingLineages.addAll(lineages);

        // Auto-select the first lineage if available
        if (!lineages.isEmpty()) {
            selectedLineage = lineages.get(0);
        }
    }

    public String getVersionKey() {
        // Return the lineageId if using lineage mode, null otherwise
        if (useLineage && selectedLineage != null) {
            // Non-null only in lineage mode with a selection; otherwise the method returns null.
            return selectedLineage.getLineageId();
        }
        return null;
    }
}
