/*
 * Each constant pairs a field kind with two flags and a factory lambda that builds the QD field
 * for one record column. Callers use createIntField or createObjField, and both check the object
 * flag before calling the factory and casting its product. createIntField also checks whether a
 * DoubleFormat may be given and whether enumType is an enum class. Only PRICE, INTEGER, LONG and
 * ENUM accept a non-null format.
 */
package com.fenvetro.tos.qdext;

import com.fenvetro.qd.DataField;
import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.kit.ByteArrayField;
import com.fenvetro.qd.kit.MarshalledObjField;
import com.fenvetro.qd.kit.SequenceField;
import com.fenvetro.qd.kit.StringField;
import com.fenvetro.qd.kit.VoidIntField;
import com.fenvetro.tos.qdext.volatility.VolatilityObjField;

/**
 * MarketFieldType defines type of fields of data record.
 */
@SuppressWarnings("unchecked")
public enum MarketFieldType {
    /**
     * The first flag marks object kinds, which must go through createObjField, and the second
     * allows a non-null format. Every lambda receives all four arguments but passes on only what
     * its constructor takes. So format reaches only PRICE, INTEGER and LONG, and enumType reaches
     * only ENUM.
     */
    VOID(false, false, (index, name, format, enumType) -> new VoidIntField(index, name)),
    CHARACTER(false, false, (index, name, format, enumType) -> new CharacterField(index, name)),
    MMID(false, false, (index, name, format, enumType) -> new MMIDField(index, name)),
    PRICE(false, true, (index, name, format, enumType) -> new PriceField(index, name, format)),
    INTEGER(false, true, (index, name, format, enumType) -> new IntegerField(index, name, format)),
    /**
     * LONG builds the same IntegerField as INTEGER. ThinkorswimDataScheme asks for two of them per
     * LONG field, one for the low-order bits and one for the high-order bits.
     */
    LONG(false, true, (index, name, format, enumType) -> new IntegerField(index, name, format)),
    DATE(false, false, (index, name, format, enumType) -> new DateField(index, name)),
    TIME(false, false, (index, name, format, enumType) -> new TimeField(index, name)),
    SEQUENCE(false, false, (index, name, format, enumType) -> new SequenceField(index, name)),
    BOOLEAN(false, false, (index, name, format, enumType) -> new BooleanField(index, name)),
    STRING(true, false, (index, name, format, enumType) -> new StringField(index, name)),
    STRING_LIST(true, false, (index, name, format, enumType) -> new StringField(index, name)),
    BYTE_ARRAY(true, false, (index, name, format, enumType) -> new ByteArrayField(index, name)),
    VOLATILITY_CONTAINER(true, false, (index, name, format, enumType) -> new VolatilityObjField(index, name)),
    ECONODAY_EVENTS(true, false, (index, name, format, enumType) -> new EconodayEventsObjField(index, name)),
    CHART(true, false, (index, name, format, enumType) -> new ChartObjField(index, name)),
    DIVIDEND(true, false, (index, name, format, enumType) -> new DividendObjField(index, name)),
    EARNING(true, false, (index, name, format, enumType) -> new EarningObjField(index, name)),
    SPLIT(true, false, (index, name, format, enumType) -> new SplitObjField(index, name)),
    CONFERENCE_CALL(true, false, (index, name, format, enumType) -> new ConferenceCallObjField(index, name)),
    NEWS_FEED_ITEM(true, false, (index, name, format, enumType) -> new NewsFeedItemField(index, name)),
    EXCHANGE_TRADED_FUND(true, false, (index, name, format, enumType) -> new ExchangeTradedFundField(index, name)),
    DOUBLE_ARRAY(true, false, (index, name, format, enumType) -> new DoubleArrayField(index, name)),
    MARSHALLED(true, false, (index, name, format, enumType) -> new MarshalledObjField(index, name)),
    ORDER_FILL_LEGS(true, false, (index, name, format, enumType) -> new OrderFillLegsField(index, name)),
    ENUM(false, true, (index, name, format, enumType) -> new EnumField(index, name, enumType)),
    PERSONALIZED_NEWS_DIGEST(true, false, (index, name, format, enumType) ->
        new PersonalizedNewsDigestField(index, name))
    ;

    private final boolean object;
    private final boolean formatSupported;
    /**
     * This is a raw type, so the factory's generic result type is lost and both create methods
     * cast what it returns.
     */
    private final FieldFactoryMethod fieldFactoryMethod;

    MarketFieldType(boolean object, boolean formatSupported, FieldFactoryMethod fieldFactoryMethod) {
        this.object = object;
        this.formatSupported = formatSupported;
        this.fieldFactoryMethod = fieldFactoryMethod;
    }

    /**
     * The checks run in order. An object kind throws UnsupportedOperationException first, then a
     * non-null format on a kind without format support throws, then a non-enum enumType throws. A
     * null enumType passes.
     */
    DataIntField createIntField(int index, String name, DoubleFormat format, Class<? extends Enum<?>> enumType) {
        if (object) {
            throw new UnsupportedOperationException();
        }
        if (!formatSupported && format != null) {
            throw new IllegalArgumentException("format is not supported");
        }
        if (enumType != null && !enumType.isEnum()) {
            throw new IllegalArgumentException("enumType is not a class of Enum");
        }

        // A ClassCastException is thrown here if the factory's product is not a DataIntField.
        return (DataIntField)fieldFactoryMethod.createField(index, name, format, enumType);
    }

    /**
     * This is the object-kind counterpart of createIntField. Format and enumType are always passed
     * as null, and the object-kind lambdas above ignore them.
     */
    DataObjField createObjField(int index, String name) {
        if (!object) {
            throw new UnsupportedOperationException();
        }

        return (DataObjField)fieldFactoryMethod.createField(index, name, null, null);
    }

    public boolean isObject() {
        return object;
    }

    /**
     * The common signature of the constant lambdas, so that one call site serves every kind.
     */
    private interface FieldFactoryMethod<T extends DataField> {
        T createField(int index, String name, DoubleFormat format, Class<? extends Enum<?>> enumType);
    }
}
