/*
 * Creates an allocation orders provider for one group and context, which reports changes to the
 * given listener.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.allocation.OrderAllocationGroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;

public interface AllocationOrdersProviderFactory {

    AllocationOrdersProvider createProvider(ContextDescriptor cd,
        OrderAllocationGroup allocationGroup, AllocationOrdersProvider.Listener listener);
}
