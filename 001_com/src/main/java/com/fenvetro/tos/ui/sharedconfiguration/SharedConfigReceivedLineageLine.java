/*
 * A base class for a row of the received lineage table that wraps a SharedConfigItem and reads
 * most of its values from that item. Two links place the row: the lineage head marks whether it
 * starts a lineage, and the shown parent line marks whether it is displayed as a parent. Expansion
 * and the active row live in the owning model, keyed by lineage id. Subscription state lives in
 * the shared config central for the model's context. Subclasses define removeMe, which
 * removeMeAndMyChildren calls for every line in the lineage.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import com.fenvetro.tos.config.SharedConfigItem;
import com.fenvetro.tos.config.SharedConfigType;
import com.fenvetro.tos.config.SharedOrderType;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.config.BaseSharedConfigCentral;
import com.fenvetro.tos.ui.user.centrals.config.UserSharedConfigCentral;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Represents a received <code>SharedConfigItem</code> in the received lineage table.
 */
public abstract class SharedConfigReceivedLineageLine implements SharedConfigLineFilterable, Serializable  {

    private static final long serialVersionUID = 201304021928L;

    /**
     * toString returns the fixed English label given to each constant.
     */
    public enum ReceivedType {
        DETACHED_FRAME("Detached Frame"),
        USER_CONFIGURATION("User Configuration"),
        WORKSPACE("Workspace");

        private final String name;

        ReceivedType(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    protected final SharedConfigItem sharedConfigItem;
    /**
     * Null when this line is itself the head of its lineage, which is what isParentLine tests.
     */
    private SharedConfigReceivedLineageLine lineageHead;
    @Nullable
    private SharedConfigReceivedLineageLine parentLine;
    /**
     * Read by the EXPAND column to decide whether an arrow is drawn.
     */
    protected boolean hasChildrenToShow;
    protected final SharedConfigReceivedLineageTableModel owningModel;
    private boolean isHighlighted;
    protected boolean hasChildren;
    /**
     * Set only through setCanBeUpdated and read from the lineage head by canBeUpdated.
     */
    protected boolean canBeUpdated;
    protected boolean subscribed;
    private final ReceivedType receivedType;
    protected final String name;

    protected SharedConfigReceivedLineageLine(SharedConfigItem sharedConfigItem, SharedConfigReceivedLineageTableModel owningModel, ReceivedType receivedType, String name) {
        this.sharedConfigItem = sharedConfigItem;
        this.owningModel = owningModel;
        isHighlighted = false;
        this.receivedType = receivedType;
        this.name = name;
        this.subscribed = true;
    }

    public ReceivedType getReceivedType() {
        return receivedType;
    }

    public String getName() {
        return name;
    }

    public void setLineageHead(@Nullable SharedConfigReceivedLineageLine head) {
        lineageHead = head;
    }

    public void setShownParentLine(@Nullable SharedConfigReceivedLineageLine parent) {
        parentLine = parent;
    }

    public boolean isHighlighted() {
        return isHighlighted;
    }

    public void setHasChildren() {
        hasChildren = true;
    }

    public void setHighlighted(boolean isHighlighted) {
        this.isHighlighted = isHighlighted;
    }

    /**
     * Returns the name of the user of the app in which config was created
     * @return name of the user
     */
    public String getUserName() {
        return sharedConfigItem.getUserName();
    }

    /**
     * Returns the id of the user of the app in which the config was created
     * @return id of the user
     */
    public int getUserId() {
        return sharedConfigItem.getUserId();
    }

    /**
     * Returns the name of the received config
     * @return received config name
     */
    public String getReceivedName() {
        return sharedConfigItem.getShareName();
    }

    public SharedOrderType getOrderType() {
        return sharedConfigItem.getOrderType();
    }

    @Override
    public SharedConfigType getType() {
        return sharedConfigItem.getType();
    }

    public long getId() {
        return sharedConfigItem.getId();
    }

    @Override
    public long getTimestamp() {
        return sharedConfigItem.getTimestamp();
    }

    public String getLink() {
        return sharedConfigItem.getLink();
    }

    public String getUrl() {
        return sharedConfigItem.getUrl();
    }

    /**
     * The lineage id serves as the version key, so every line of one lineage shares a single
     * expanded state in the model.
     */
    public String getVersionKey() {
        return sharedConfigItem.getLineageId();
    }

    @Override
    public boolean isParentLine() {
        return lineageHead == null;
    }

    public boolean isShownParentLine() {
        return parentLine == null;
    }

    /**
     * Returns this line when it is displayed as a parent, and otherwise the parent row it is shown
     * under.
     */
    public SharedConfigReceivedLineageLine getShownParentLine() {
        if (parentLine == null) {
            return this;
        } else {
            return parentLine;
        }
    }

    @Override
    public boolean isExpanded() {
        return owningModel.lineageIsExpanded(getVersionKey());
    }

    public void setExpanded(boolean setExpanded) {
        owningModel.setLineageExpanded(getVersionKey(), setExpanded);
    }

    public boolean hasChildrenToShow() {
        return hasChildrenToShow;
    }

    public void setHasChildrenToShow(boolean hasChildren) {
        hasChildrenToShow = hasChildren;
    }

    public void updateModel() {
        owningModel.update();
    }

    public SharedConfigReceivedLineageTableModel getTableModel() {
        return owningModel;
    }

    public void setCanBeUpdated() {
        canBeUpdated = true;
    }

    /**
     * Returns whether the lineage of this line can be updated, as marked on its lineage head.
     * Returns <code>false</code> for lines that are not shown parent lines.
     */
    public boolean canBeUpdated() {
        // A shown parent line reports its own flag when it is the head, and otherwise the head's
        // flag, so marking the head marks the whole lineage.
        if (isShownParentLine())
            return (lineageHead == null) ? canBeUpdated : lineageHead.canBeUpdated;
        else
            return false;
    }

    public SharedConfigReceivedLineageTableModel getOwningModel() {
        return owningModel;
    }

    /**
     * Identity comparison: true only for the exact instance the model holds as active.
     */
    public Boolean isActiveLine() {
        return owningModel.getActiveLine() == this;
    }

    public abstract void removeMe();

    public void removeMeAndMyChildren() {
        // The model supplies the lineage's lines, and each one removes itself through its own
        // subclass's removeMe.
        List<SharedConfigReceivedLineageLine> itemsToHide = getOwningModel().getAllItemsInLineage(this);
        itemsToHide.forEach(SharedConfigReceivedLineageLine::removeMe);
    }


    public boolean isSubscribed() {
        BaseSharedConfigCentral central = BaseSharedConfigCentral.lookup(owningModel.getContextDescriptor());
        if (central != null) {
            return central.isLineageSubscribed(sharedConfigItem.getLineageId());
        }
        // When no central is registered for the context, the lineage counts as subscribed.
        return true;
    }

    public void setSubscribed(boolean setSub) {
        BaseSharedConfigCentral central = BaseSharedConfigCentral.lookup(owningModel.getContextDescriptor());
        if (central != null) {
            // Subscribing refreshes only this lineage in the model, while unsubscribing rebuilds
            // every line; nothing happens without a central.
            if (setSub) {
                central.removeFromUnsubscribed(sharedConfigItem.getLineageId());
                owningModel.updateSubscribedLineage(sharedConfigItem.getLineageId());
            } else {
                central.addToUnsubscribed(sharedConfigItem.getLineageId());
                owningModel.buildAllLines();
            }
        }
    }

    protected void cleanReceivedLineageItems() {
        // The received config item is removed only when the model reports this line as the last
        // received line with this link, so other lines sharing the link keep it.
        if (owningModel.isLastReceivedLine(getLink())) {
            ContextDescriptor cd = getOwningModel().getContextDescriptor();
            UserSharedConfigCentral central = (UserSharedConfigCentral)UserSharedConfigCentral.lookup(cd);
            if (central != null) {
                central.removeReceivedConfigItem(getLink());
            }
        }
    }
}
