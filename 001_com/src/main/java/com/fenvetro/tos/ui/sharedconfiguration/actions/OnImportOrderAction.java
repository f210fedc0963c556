/*
 * Imports a shared order group by parsing the decompressed configuration and handing its orders to
 * the order editor through the MOVE_TO_EDITOR action, instead of storing anything under a name.
 * The import is disposable, rename does nothing and no name ever conflicts. The name length limit
 * is Integer.MAX_VALUE.
 */
package com.fenvetro.tos.ui.sharedconfiguration.actions;

import com.fenvetro.tos.config.SharedConfigData;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderGroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.sharedconfiguration.SharedOrderSerializer;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.oeditor.OrderActionItem;
import com.fenvetro.tos.ui.user.oeditor.OrderGroupEntity;
import com.fenvetro.tos.ui.user.util.OrderDataNode;

import java.util.Collection;
import java.util.stream.Collectors;

public class OnImportOrderAction extends OnImportSharedItemAction {
    public OnImportOrderAction(ContextDescriptor cd, SharedConfigData sharedConfigData) {
        super(cd, sharedConfigData, Integer.MAX_VALUE);
    }

    @Override
    public void save() throws Exception {
        String configuration = SharedConfigData.decompressConfiguration(data.getCompressedConfiguration());
        OrderGroup orderGroup = SharedOrderSerializer.parse(configuration);
        // A configuration that parses to null is skipped silently, and no editor is opened.
        if (orderGroup != null) {
            Collection<OrderDataNode> editableOrders = orderGroup.getOrders().stream()
                .map(OnImportOrderAction::toEditableOrder)
                .collect(Collectors.toList());
            OrderGroupEntity guiOrderGroup = new OrderGroupEntity(orderGroup.getMarker(), editableOrders);
            ActionRegistry.executeAction(cd, OrderActionItem.MOVE_TO_EDITOR, guiOrderGroup);
        }
    }

    public static OrderDataNode toEditableOrder(OrderData order) {
        OrderDataNode orderDataNode = new OrderDataNode(order);
        // Each order is wrapped in an editable node with its price marked fixed, and the group
        // keeps its original marker.
        orderDataNode.setPriceFixed(true);
        return orderDataNode;
    }

    @Override
    public ImportType getImportType() {
        return ImportType.DISPOSABLE;
    }

    @Override
    protected void rename(String oldName, String newName) throws Exception {
    }

    @Override
    public boolean checkOverwriteConflict(String name) {
        return false;
    }
}
