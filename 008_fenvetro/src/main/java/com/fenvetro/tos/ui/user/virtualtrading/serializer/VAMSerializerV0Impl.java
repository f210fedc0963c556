package com.fenvetro.tos.ui.user.virtualtrading.serializer;

import com.fenvetro.tos.ui.net.ContextDescriptor;

import org.jetbrains.annotations.NonNls;

/**
 * Reads and writes a virtual account model in the version 0 layout, which version 1 kept field for
 * field under a header of its own.
 */
public class VAMSerializerV0Impl extends VAMSerializerV1Impl {
    @NonNls
    private static final String SERIAL_NUMBER = "VAM_SERIALIZATION_V0";

    public VAMSerializerV0Impl(ContextDescriptor cd) {
        super(cd);
    }

    @Override
    public String getSerializationHeader() {
        return SERIAL_NUMBER;
    }
}
