/*
 * Keeps one virtual account model serializer factory per context descriptor, each built from four
 * versioned serializers bound to that descriptor.
 */
package com.fenvetro.tos.ui.user.virtualtrading.serializer;

import com.fenvetro.tos.serialization.VersionedSerializerFactory;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.virtualtrading.VirtualAccountModel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NonNls;

/**
 * Factory class for serializers used to manipulate virtual account model
 */
public class VAMSerializerFactory extends VersionedSerializerFactory<VirtualAccountModel> {
    @NonNls
    private static final String NAME = "VAM";
    /**
     * Cached factories, keyed by descriptor, so lookups rely on the descriptor's equals and
     * hashCode.
     */
    private static final Map<ContextDescriptor, VAMSerializerFactory> INSTANCE_MAP = new HashMap<>();

    private VAMSerializerFactory(ContextDescriptor cd) {
        // Serializers are listed newest first, from V3 down to V0.
        super(NAME, Arrays.asList(
                new VAMSerializerV3Impl(cd),
                new VAMSerializerV2Impl(cd), 
                new VAMSerializerV1Impl(cd),
                new VAMSerializerV0Impl(cd)));
    }
    
    public static VAMSerializerFactory instance(ContextDescriptor cd) {
        // The first call for a descriptor builds the factory, and later calls with an equal
        // descriptor return that same instance.
        return INSTANCE_MAP.computeIfAbsent(cd, VAMSerializerFactory::new);
    }
}
