package com.fenvetro.tos.instruments.ipf;

import com.fenvetro.tos.enums.InstrumentSubType;
import com.fenvetro.tos.util.TimeDef;
import com.dxfeed.ipf.InstrumentProfile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * Extension to dxFeed InstrumentProfile with custom TDA fields.
 * @param <T> field type.
 */
public abstract class InstrumentProfileCustomField<T> {
    /**
     * Option sub-type.
     */
    public static final InstrumentProfileCustomField<InstrumentSubType> SUB_TYPE = new InstrumentProfileCustomField<InstrumentSubType>("SUB_TYPE") {
        // UNDEFINED is written as null, and a missing or unknown value reads back as UNDEFINED.
        @Override
        public void setValue(@NotNull InstrumentProfile profile, @NotNull InstrumentSubType value) {
            String stringValue = value != InstrumentSubType.UNDEFINED ? value.name() : null;
            profile.setField(getName(), stringValue);
        }

        @Override
        @NotNull
        public InstrumentSubType getValue(@NotNull InstrumentProfile profile) {
            String stringValue = profile.getField(getName());
            return InstrumentSubType.find(stringValue, InstrumentSubType.UNDEFINED);
        }
    };

    /**
     * Specifies whether the instrument has a front end load or not.
     */
    public static final InstrumentProfileCustomField<Boolean> FRONT_END_LOAD = new InstrumentProfileCustomField<Boolean>("FRONT_END_LOAD") {
        @Override
        public void setValue(@NotNull InstrumentProfile profile, @NotNull Boolean value) {
            // false is written as null rather than a letter. getValue treats anything other than
            // "Y" as false.
            String stringValue = value ? "Y" : null;
            profile.setField(getName(), stringValue);
        }

        @Override
        @NotNull
        public Boolean getValue(@NotNull InstrumentProfile profile) {
            String stringValue = profile.getField(getName());
            return "Y".equals(stringValue);
        }
    };

    /**
     * First Notice Day for futures.
     */
    public static final InstrumentProfileCustomField<Integer> FND = new InstrumentProfileCustomField<Integer>("FND") {
        @Override
        public void setValue(@NotNull InstrumentProfile profile, @NotNull Integer value) {
            // getValue expects the stored text in yyyy-MM-dd form.
            profile.setDateField(getName(), value);
        }

        @Override
        public @NotNull Integer getValue(@NotNull InstrumentProfile profile) {
            String stringValue = profile.getField(getName());
            // A new SimpleDateFormat is created on each call because instances are not
            // thread-safe. Unparseable text yields 0.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date date = simpleDateFormat.parse(stringValue);
                // The date is parsed in the JVM default time zone and then mapped to a day id
                // through TimeDef.SERVER.
                return TimeDef.SERVER.getByTime(date.getTime()).day_id;
            } catch (ParseException e) {
                return 0;
            }
        }
    };

    /**
     * First Delivery Day for futures.
     */
    public static final InstrumentProfileCustomField<Integer> FDD = new InstrumentProfileCustomField<Integer>("FDD") {
        @Override
        public void setValue(@NotNull InstrumentProfile profile, @NotNull Integer value) {
            profile.setDateField(getName(), value);
        }

        @Override
        public @NotNull Integer getValue(@NotNull InstrumentProfile profile) {
            String stringValue = profile.getField(getName());
            // Parsed the same way as FND, giving 0 for unparseable text.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date date = simpleDateFormat.parse(stringValue);
                return TimeDef.SERVER.getByTime(date.getTime()).day_id;
            } catch (ParseException e) {
                return 0;
            }
        }
    };

    /**
     * Interest rate, NaN is stored as 0.
     */
    public static final InstrumentProfileCustomField<Double> INTEREST_RATE = new InstrumentProfileCustomField<Double>("INTEREST_RATE") {
        @Override
        public void setValue(@NotNull InstrumentProfile profile, @NotNull Double value) {
            // Because NaN is written as 0, a read cannot distinguish NaN from a zero rate.
            profile.setNumericField(getName(), Double.isNaN(value) ? 0 : value);
        }

        @Override
        public @NotNull Double getValue(@NotNull InstrumentProfile profile) {
            return profile.getNumericField(getName());
        }
    };

    /**
     * Mini specifies whether the instrument is mini (M) or standard (null)
     */
    public static final InstrumentProfileCustomField<Boolean> MINI = new InstrumentProfileCustomField<Boolean>("MINI") {
        @Override
        public void setValue(@NotNull InstrumentProfile profile, @NotNull Boolean value) {
            // Non-mini is stored as null, and only "M" reads back as true.
            String stringValue = value ? "M" : null;
            profile.setField(getName(), stringValue);
        }

        @Override
        @NotNull
        public Boolean getValue(@NotNull InstrumentProfile profile) {
            String stringValue = profile.getField(getName());
            return "M".equals(stringValue);
        }
    };

    /**
     * Contains all additional underlyings of the instrument, including those
     * not compatible with dxFeed format.
     */
    public static final InstrumentProfileCustomField<String> TOS_ADDITIONAL_UNDERLYINGS = new InstrumentProfileCustomField<String>("TOS_ADDITIONAL_UNDERLYINGS") {
        @Override
        public void setValue(@NotNull InstrumentProfile profile, @NotNull String value) {
            profile.setField(getName(), value);
        }

        @Override
        @NotNull
        public String getValue(@NotNull InstrumentProfile profile) {
            return profile.getField(getName());
        }
    };

    @NotNull
    private final String qualifiedName;

    /**
     * Private, so the constants declared here are the only fields.
     */
    private InstrumentProfileCustomField(@NotNull String localName) {
        // Every field name gets the TDA_ prefix, e.g. FND is stored as TDA_FND.
        qualifiedName = "TDA_" + localName;
    }

    /**
     * Returns field name.
     * @return field name.
     */
    @NotNull
    public String getName() {
        return qualifiedName;
    }

    /**
     * Sets a new value for this field in the given profile.
     * @param profile instrument profile to set value to.
     * @param value field value.
     */
    public abstract void setValue(@NotNull InstrumentProfile profile, @NotNull T value);

    /**
     * Returns field value for the given profile.
     * @param profile instrument profile to get value from.
     * @return field value.
     */
    @NotNull
    public abstract T getValue(@NotNull InstrumentProfile profile);
}
