/*
 * A table line for a shared config item received in a detached frame. Removing it clears that
 * frame index in the shared config central for the owning model's context, then drops the received
 * config item for its link once no other received line uses that link.
 */
package com.fenvetro.tos.ui.sharedconfiguration;

import com.fenvetro.tos.config.SharedConfigItem;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.config.BaseSharedConfigCentral;
import com.fenvetro.tos.ui.user.centrals.config.UserSharedConfigCentral;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

public class SharedConfigReceivedDetachedLine extends SharedConfigReceivedLineageLine {

    private static final long serialVersionUID = 201304021928L;

    private final int frameIndex;

    public SharedConfigReceivedDetachedLine(SharedConfigItem item, int frameIndex, SharedConfigReceivedLineageTableModel owningModel, String name) {
        super(item, owningModel, ReceivedType.DETACHED_FRAME, name);
        this.frameIndex = frameIndex;
    }

    @Override
    public void removeMe() {
        ContextDescriptor cd = getOwningModel().getContextDescriptor();
        BaseSharedConfigCentral central = UserSharedConfigCentral.lookup(cd);
        if (central != null) {
            central.clearReceivedFrame(frameIndex);
        }
        // This runs even when no central was found, because cleanReceivedLineageItems does its own
        // lookup and acts only on the model's last received line for this link.
        cleanReceivedLineageItems();
    }

    @Override
    public String toString() {
        return new ReflectionToStringBuilder(this).toString();
    }
}
