package com.fenvetro.qd.kit;

import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.DataScheme;
import com.fenvetro.qd.SymbolCodec;

import java.util.HashMap;
import java.util.Map;

/**
 * A scheme of the records it is given, in that order.
 */
public class DefaultScheme implements DataScheme {
    private final SymbolCodec codec;
    private final DataRecord[] records;
    private final Map<String, DataRecord> recordsByName = new HashMap<>();

    public DefaultScheme(SymbolCodec codec, DataRecord... records) {
        this.codec = codec;
        this.records = records.clone();
        for (DataRecord record : records)
            recordsByName.putIfAbsent(record.getName(), record);
    }

    /**
     * Makes every {@link DefaultRecord} of the scheme refer to it as the scheme that holds it.
     */
    public static void setParentReferences(DataScheme scheme) {
        for (int i = 0; i < scheme.getRecordCount(); i++) {
            DataRecord record = scheme.getRecord(i);
            if (record instanceof DefaultRecord)
                ((DefaultRecord) record).setScheme(scheme);
        }
    }

    /**
     * Checks that each record's id is its index in the scheme, that record names are unique, and
     * that each field's index is its place among its record's fields.
     *
     * @throws IllegalArgumentException when one of them is not so
     */
    public static void verifyScheme(DataScheme scheme) {
        Map<String, DataRecord> names = new HashMap<>();
        for (int i = 0; i < scheme.getRecordCount(); i++) {
            DataRecord record = scheme.getRecord(i);
            if (record.getId() != i)
                throw new IllegalArgumentException("Record " + record + " has id " + record.getId() + " at index " + i);
            if (names.put(record.getName(), record) != null)
                throw new IllegalArgumentException("Duplicate record name " + record.getName());
            for (int j = 0; j < record.getIntFieldCount(); j++)
                if (record.getIntField(j).getIndex() != j)
                    throw new IllegalArgumentException("Field " + record.getIntField(j).getName() + " has index " +
                        record.getIntField(j).getIndex() + " at " + j);
            for (int j = 0; j < record.getObjFieldCount(); j++)
                if (record.getObjField(j).getIndex() != j)
                    throw new IllegalArgumentException("Field " + record.getObjField(j).getName() + " has index " +
                        record.getObjField(j).getIndex() + " at " + j);
        }
    }

    @Override
    public SymbolCodec getCodec() {
        return codec;
    }

    @Override
    public int getRecordCount() {
        return records.length;
    }

    @Override
    public DataRecord getRecord(int index) {
        return records[index];
    }

    @Override
    public DataRecord findRecordByName(String name) {
        return recordsByName.get(name);
    }
}
