/*
 * Groups the serializers of one data type by the header string each writes, so data is written in
 * the newest format and can be read back in any registered format. Writing uses the serializer at
 * the head of the list. Reading takes the header from the input and looks it up, throwing
 * IncompatibleInputException when it is not registered. The shared constants hold one factory per
 * data type, each listing its serializers newest first.
 */
package com.fenvetro.tos.serialization;

import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.data.AlertLeg;
import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderCondition;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.serialization.accountkey.AccountKeySerializerV0Impl;
import com.fenvetro.tos.serialization.alert.AlertSerializerV0Impl;
import com.fenvetro.tos.serialization.alert.AlertSerializerV1Impl;
import com.fenvetro.tos.serialization.alert.AlertSerializerV2Impl;
import com.fenvetro.tos.serialization.alertleg.AlertLegSerializerV0Impl;
import com.fenvetro.tos.serialization.execution.ExecutionSerializerV0Impl;
import com.fenvetro.tos.serialization.instrument.InstrumentSerializerV0Impl;
import com.fenvetro.tos.serialization.instrument.InstrumentSerializerV1Impl;
import com.fenvetro.tos.serialization.instrument.InstrumentSerializerV2Impl;
import com.fenvetro.tos.serialization.instrument.InstrumentSerializerV3Impl;
import com.fenvetro.tos.serialization.instrument.InstrumentSerializerV4Impl;
import com.fenvetro.tos.serialization.order.OrderSerializerV0Impl;
import com.fenvetro.tos.serialization.ordercondition.OrderConditionSerializerV0Impl;
import com.fenvetro.tos.serialization.orderleg.OrderLegSerializerV0Impl;
import com.fenvetro.tos.serialization.userkey.UserKeySerializerV0Impl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VersionedSerializerFactory<T> {

    /**
     * The first entry of each list becomes the writer, so a new version must go at the front;
     * older entries stay so data written in their format can still be read.
     */
    public static final VersionedSerializerFactory<Instrument> INSTRUMENT =
        new VersionedSerializerFactory<>("INSTRUMENT", Arrays.asList(
            new InstrumentSerializerV4Impl(),
            new InstrumentSerializerV3Impl(),
            new InstrumentSerializerV2Impl(),
            new InstrumentSerializerV1Impl(),
            new InstrumentSerializerV0Impl()
        ));

    public static final VersionedSerializerFactory<UserKey> USER_KEY =
        new VersionedSerializerFactory<>("USER_KEY", Arrays.asList(
            new UserKeySerializerV0Impl()
        ));

    public static final VersionedSerializerFactory<AccountKey> ACCOUNT_KEY =
        new VersionedSerializerFactory<>("ACCOUNT_KEY", Arrays.asList(
            new AccountKeySerializerV0Impl()
        ));

    public static final VersionedSerializerFactory<ExecutionData> EXECUTION =
        new VersionedSerializerFactory<>("EXECUTION", Arrays.asList(
            new ExecutionSerializerV0Impl()
        ));

    public static final VersionedSerializerFactory<AlertData> ALERT =
        new VersionedSerializerFactory<>("ALERT", Arrays.asList(
            new AlertSerializerV2Impl(),
            new AlertSerializerV1Impl(),
            new AlertSerializerV0Impl()
        ));

    public static final VersionedSerializerFactory<AlertLeg> ALERT_LEG =
        new VersionedSerializerFactory<>("ALERT_LEG", Arrays.asList(
            new AlertLegSerializerV0Impl()
        ));

    public static final VersionedSerializerFactory<OrderData> ORDER =
        new VersionedSerializerFactory<>("ORDER", Arrays.asList(
            new OrderSerializerV0Impl()
        ));

    public static final VersionedSerializerFactory<OrderLeg> ORDER_LEG =
        new VersionedSerializerFactory<>("ORDER_LEG", Arrays.asList(
            new OrderLegSerializerV0Impl()
        ));

    public static final VersionedSerializerFactory<OrderCondition> ORDER_CONDITION =
        new VersionedSerializerFactory<>("ORDER_CONDITION", Arrays.asList(
            new OrderConditionSerializerV0Impl()
        ));

    /**
     * Keyed by getSerializationHeader(); if two serializers share a header, the later one in the
     * list replaces the earlier and the earlier can no longer be selected for reading.
     */
    private final Map<String, VersionedSerializer<T>> serializerMap = new HashMap<>();
    private final VersionedSerializer<T> mostRecentSerializer;

    public VersionedSerializerFactory(String name, List<? extends VersionedSerializer<T>> serializers) {
        // Precondition: the list must not be empty, since get(0) on an empty list throws
        // IndexOutOfBoundsException.
        this.mostRecentSerializer = serializers.get(0);
        for (VersionedSerializer<T> serializer : serializers) {
            serializerMap.put(serializer.getSerializationHeader(), serializer);
        }
    }

    public VersionedSerializer<T> getMostRecentSerializer() {
        return mostRecentSerializer;
    }

    /**
     * version is the header read from the input; a value with no entry, including null, throws
     * IncompatibleInputException rather than returning null.
     */
    public VersionedSerializer<T> getSerializer(String version) {
        VersionedSerializer<T> serializer = serializerMap.get(version);
        if (serializer == null) {
            throw new IncompatibleInputException(version);
        }
        return serializer;
    }

    //only for tests
    public static <T> VersionedSerializerFactory<T> getTestSingleVersionFactory(
        String name,
        VersionedSerializer<T> serializer)
    {
        // The one serializer is both the writer and the only version that can be read back.
        return new VersionedSerializerFactory<>(name, Collections.singletonList(serializer));
    }
}
