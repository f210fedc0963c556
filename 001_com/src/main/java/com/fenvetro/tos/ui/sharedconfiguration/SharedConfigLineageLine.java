/*
 * Wraps one shared config item as a row of a lineage table, reading all item fields straight from
 * the wrapped item and keeping expansion state in the owning table model, keyed by the item's
 * lineage id. A line whose parent is null is the head of its lineage. The model's
 * resetLineageHeads reassigns parents and the children flag after every filter pass. Removal goes
 * through the user shared config central, found from the model's context descriptor. Equality and
 * hash code depend only on the wrapped item.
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

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.jetbrains.annotations.Nullable;

public class SharedConfigLineageLine implements SharedConfigLineFilterable, Serializable {

	private static final long serialVersionUID = 201304021928L;
	
	private final SharedConfigItem sharedConfigItem;
	/**
	 * Null marks this line as a lineage head; not final because the model rewires it each time the
	 * visible rows are rebuilt.
	 */
	private SharedConfigLineageLine parentLine;
	/**
	 * Set by the model after filtering; true only for a head that has at least one other surviving
	 * line with the same lineage id.
	 */
	private boolean hasChildrenToShow;
	private final SharedConfigLineageTableModel owningModel;
	private boolean isHighlighted;

	public SharedConfigLineageLine(SharedConfigItem sharedConfigItem, SharedConfigLineageLine parentLine, 
			SharedConfigLineageTableModel owningModel) {
		this.sharedConfigItem = sharedConfigItem;
		this.parentLine = parentLine;
		this.owningModel = owningModel;
		this.isHighlighted = false;
	}

    public boolean isHighlighted() {
        return isHighlighted;
    }

    public void setHighlighted(boolean highlighted) {
        isHighlighted = highlighted;
    }

	public String getUserName() {
		return sharedConfigItem.getUserName();
	}

	public int getUserId() {
		return sharedConfigItem.getUserId();
	}

	public String getShareName() {
		return sharedConfigItem.getShareName();
	}

	public String getNotes() {
		return sharedConfigItem.getNotes();
	}

	public SharedOrderType getOrderType() {
		return sharedConfigItem.getOrderType();
	}

	public String getTOSLoginName() {
		return sharedConfigItem.getTOSLoginName();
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
	 * The lineage id is shared by every version in one lineage, so grouping, sorting and expansion
	 * state all key on this value.
	 */
	public String getVersionKey() {
		return sharedConfigItem.getLineageId();
	}

	@Override
	public boolean isParentLine() {
		return parentLine == null;
	}

	/**
	 * Returns this for a head, so callers always get the group's head and never null.
	 */
	public SharedConfigLineageLine getParentLine() {
		if (parentLine == null)
			return this;
		return parentLine;
	}

	public void setParentLine(@Nullable SharedConfigLineageLine parentLine) {
		this.parentLine = parentLine;
	}

	/**
	 * Expansion is stored per lineage id, so every line of one lineage reports the same state.
	 */
	@Override
	public boolean isExpanded() {
		return owningModel.lineageIsExpanded(getVersionKey());
	}

	/**
	 * Only records the state; call updateModel afterwards to rebuild the visible rows.
	 */
	public void setExpanded(boolean expanded) {
		owningModel.setLineageExpanded(getVersionKey(), expanded);
	}
	
	public void updateModel() {
		owningModel.update();
	}

	public boolean hasChildrenToShow() {
		return hasChildrenToShow;
	}

	public void setHasChildrenToShow(boolean hasChildren) {
		this.hasChildrenToShow = hasChildren;
	}

	public SharedConfigLineageTableModel getTableModel() {
		return owningModel;
	}

	/**
	 * Parent, highlight and model are ignored, so two lines wrapping equal items are equal;
	 * hashCode follows the same item.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof SharedConfigLineageLine))
			return false;
		SharedConfigLineageLine that = (SharedConfigLineageLine) o;
		return sharedConfigItem.equals(that.sharedConfigItem);
	}

	public SharedConfigItem getSharedConfigItem() {
		return sharedConfigItem;
	}

	/**
	 * Removes only this version by id, leaving the other items of its lineage in the central.
	 */
	public void removeMe() {
		ContextDescriptor cd = owningModel.getContextDescriptor();
		BaseSharedConfigCentral central = UserSharedConfigCentral.USER_CENTRAL_KEY.getValue(cd);
		central.removeItemById(sharedConfigItem.getId());
	}
	
	/**
	 * The lineage members come from the model's library, which is rebuilt on each result, so this
	 * removes the versions known from the latest load.
	 */
	public void removeMeAndMyChildren() {
		ContextDescriptor cd = owningModel.getContextDescriptor();
		BaseSharedConfigCentral central = UserSharedConfigCentral.USER_CENTRAL_KEY.getValue(cd);
		List<SharedConfigItem> itemsToHide = owningModel.getAllItemsInLineage(sharedConfigItem);
		central.removeItems(itemsToHide);
	}
	
	@Override
	public int hashCode() {
		return sharedConfigItem.hashCode();
	}

	@Override
	public String toString() {
		return new ReflectionToStringBuilder(this).toString();
	}
}
