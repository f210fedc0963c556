/*
 * Serializes an AlertData with the field order of AlertSerializerV1Impl, changed in two places.
 * First, the price offset mode is passed to writeEnumValue and read back with readEnumValue rather
 * than stored as a name string. Second, a watch-list event type and an int watch-list id are
 * appended after the last bar time. write and read must keep the same order call for call, since
 * the stream has no field tags and one misplaced call shifts every later value.
 */
package com.fenvetro.tos.serialization.alert;

import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.data.AlertLeg;
import com.fenvetro.tos.data.SoundTag;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.enums.AlertStatus;
import com.fenvetro.tos.enums.ConditionOperator;
import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.enums.PriceLink;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.enums.WatchListEventType;
import com.fenvetro.tos.serialization.VersionedSerializer;
import com.fenvetro.tos.serialization.VersionedSerializerFactory;
import com.fenvetro.tos.serialization.VersionedSerializerUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 *  changes to V1:
 *  - add watchList event type and related watchList id
 */
public class AlertSerializerV2Impl implements VersionedSerializer<AlertData> {

    /**
     * Returned by getSerializationHeader as the label for this layout, including the two trailing
     * watch-list fields.
     */
    private static final String SERIAL_NUMBER = "ALERT_SERIALIZER_V2";

    @Override
    public void write(DataOutput out, AlertData alert) throws IOException {
        out.writeLong(alert.getTime());
        out.writeLong(alert.getAlertId());
        out.writeLong(alert.getCloseTime());

        VersionedSerializerUtil.writeSerializable(out, alert.getUserKey(), VersionedSerializerFactory.USER_KEY);
        out.writeInt(alert.getVersion());

        // Status, exchange and spread use the key-id helpers, while field and operator use the
        // enumerable helpers. read mirrors each choice with the concrete enum class.
        VersionedSerializerUtil.writeKeyIdValue(out, alert.getStatus());
        VersionedSerializerUtil.writeEnumerableValue(out, alert.getField());
        VersionedSerializerUtil.writeEnumerableValue(out, alert.getOperator());
        VersionedSerializerUtil.writeKeyIdValue(out, alert.getExchange());
        VersionedSerializerUtil.writeKeyIdValue(out, alert.getSpread());

        out.writeDouble(alert.getQuantity());
        out.writeDouble(alert.getPrice());
        out.writeBoolean(alert.isPriceFixed());

        VersionedSerializerUtil.writeKeyIdValue(out, alert.getPriceLink());
        // read restores the offset mode through readEnumValue with PriceLink.OffsetMode.class at
        // this same position, so these two helper calls must stay paired.
        VersionedSerializerUtil.writeEnumValue(out, alert.getPriceOffsetMode());
        out.writeDouble(alert.getPriceOffset());

        out.writeInt(alert.getUserNoteId());
        VersionedSerializerUtil.writeString(out, alert.getExpressionAndAP());

        // timestamp after which trigger will work
        out.writeLong(alert.getTriggerTime());

        // is alert auto re-set
        out.writeBoolean(alert.isRepeat());
        out.writeBoolean(alert.isOpposite());
        out.writeBoolean(alert.isSilent());

        // account id
        out.writeInt(alert.getAccountId());
        VersionedSerializerUtil.writeSerializable(out, alert.getAccountKey(), VersionedSerializerFactory.ACCOUNT_KEY);
        out.writeBoolean(alert.shouldUseInvertThreshold());

        // tag for grouping alerts
        VersionedSerializerUtil.writeString(out, alert.getTag());

        // is an alert faked as trigger anytime
        out.writeBoolean(alert.isTriggerAnyTime());
        //reference alert id
        out.writeLong(alert.getRefAlertId());

        // Order ids are stored as an int count and then one long per id; for example, two ids take
        // 4 + 2×8 = 20 bytes.
        out.writeInt(alert.getOrderIDs().size());
        for(final long id : alert.getOrderIDs()) {
            out.writeLong(id);
        }
        out.writeInt(alert.getLegs().size());
        // Each leg is written whole via ALERT_LEG before the next one, so read can decode them one
        // at a time from the count.
        for (AlertLeg l: alert.getLegs()) {
            VersionedSerializerUtil.writeSerializable(out, l, VersionedSerializerFactory.ALERT_LEG);
        }

        VersionedSerializerUtil.writeString(out, alert.getSymbol());
        out.writeDouble(alert.getPriceIncrementPerBar());
        out.writeLong(alert.getLastBarTime());
        // The watch-list event type and id come after the last bar time and are the last values of
        // the record; read also takes them last.
        VersionedSerializerUtil.writeEnumValue(out, alert.getWatchListEventType());
        out.writeInt(alert.getWatchListId());
    }

    @Override
    public AlertData read(DataInput in) throws IOException {
        AlertData alertData = new AlertData();

        alertData.setTime(in.readLong());
        alertData.setAlertId(in.readLong());
        alertData.setCloseTime(in.readLong());
        alertData.setUserKey(VersionedSerializerUtil.readSerializable(in, VersionedSerializerFactory.USER_KEY));
        alertData.setVersion(in.readInt());

        alertData.setStatus(VersionedSerializerUtil.readKeyIdValue(in, AlertStatus.class));
        alertData.setField(VersionedSerializerUtil.readEnumerableValue(in, AlertField.class));
        alertData.setOperator(VersionedSerializerUtil.readEnumerableValue(in, ConditionOperator.class));
        alertData.setExchange(VersionedSerializerUtil.readKeyIdValue(in, Exchange.class));
        alertData.setSpread(VersionedSerializerUtil.readKeyIdValue(in, Spread.class));

        alertData.setQuantity(in.readDouble());
        alertData.setPrice(in.readDouble());
        alertData.setPriceFixed(in.readBoolean());

        alertData.setPriceLink(VersionedSerializerUtil.readKeyIdValue(in, PriceLink.class));
        alertData.setPriceOffsetMode(VersionedSerializerUtil.readEnumValue(in, PriceLink.OffsetMode.class));
        alertData.setPriceOffset(in.readDouble());

        alertData.setUserNoteId(in.readInt());
        alertData.setExpressionAndAP(VersionedSerializerUtil.readString(in));

        alertData.setSoundTag(SoundTag.DEFAULT);// sound tag is not serialized, use default
        alertData.setTriggerTime(in.readLong());
        alertData.setRepeat(in.readBoolean());
        alertData.setOpposite(in.readBoolean());
        alertData.setSilent(in.readBoolean());

        alertData.setAccountId(in.readInt());
        alertData.setAccountKey(VersionedSerializerUtil.readSerializable(in, VersionedSerializerFactory.ACCOUNT_KEY));

        alertData.setUseInvertThreshold(in.readBoolean());

        alertData.setTag(VersionedSerializerUtil.readString(in));
        alertData.setTriggerAnyTime(in.readBoolean());

        alertData.setRefAlertId(in.readLong());

        // A zero count gives an empty list, never null; a negative count makes the ArrayList
        // constructor throw IllegalArgumentException before any id is read.
        int oNum = in.readInt();
        List<Long> openOrIds = new ArrayList<>(oNum);
        for (int i = 0; i < oNum; i++) {
            openOrIds.add(in.readLong());
        }
        alertData.setOrderIDs(openOrIds);

        // Legs are read only after all order ids, so the order-id count must be exact or this
        // count is read from the wrong bytes.
        int lNum = in.readInt();
        List<AlertLeg> legs = new ArrayList<>(lNum);
        for (int i = 0; i < lNum; i++) {
            legs.add(VersionedSerializerUtil.readSerializable(in, VersionedSerializerFactory.ALERT_LEG));
        }
        alertData.setLegs(legs);

        alertData.setSymbol(VersionedSerializerUtil.readString(in));
        alertData.setPriceIncrementPerBar(in.readDouble());
        alertData.setLastBarTime(in.readLong());
        // The event type goes through readEnumValue with WatchListEventType.class, pairing with
        // writeEnumValue in write, and the int id follows it.
        alertData.setWatchListEventType(VersionedSerializerUtil.readEnumValue(in, WatchListEventType.class));
        alertData.setWatchListId(in.readInt());
        return alertData;
    }

    @Override
    public String getSerializationHeader() {
        return SERIAL_NUMBER;
    }
}
