/*
 * Shared codec instances and factories that turn numbers, strings, booleans, enums, times, offsets
 * and collections into text and back. The numeric and boolean constants rely on String.valueOf and
 * the wrapper parse methods. The list and set factories wrap an element codec in CollectionCodec
 * and only choose the collection type. The time factories build a TimeCodec from a pattern.
 */
package com.fenvetro.tos.util.codecs;

import com.fenvetro.tos.util.codecs.impl.CollectionCodec;
import com.fenvetro.tos.util.codecs.impl.DoubleArrayCodec;
import com.fenvetro.tos.util.codecs.impl.TimeCodec;
import com.fenvetro.tos.util.codecs.impl.TimeOffsetCodec;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

/**
 * Collection of simple codecs
 */
public class SimpleCodecs {
    public static final Codec<Integer, String> INTEGER_CODEC = new Codec<Integer, String>() {
        @Override
        public String encode(Integer integer) {
            return String.valueOf(integer);
        }

        @Override
        public Integer decode(String s) {
            // Throws NumberFormatException for text that is not a decimal int, such as "12.5" or
            // an empty string; the long and double decoders below behave the same way for their
            // own formats.
            return Integer.parseInt(s);
        }
    };

    public static final Codec<Long, String> LONG_CODEC = new Codec<Long, String>() {
        @Override
        public String encode(Long aLong) {
            return String.valueOf(aLong);
        }

        @Override
        public Long decode(String s) {
            return Long.parseLong(s);
        }
    };

    public static final Codec<Double, String> DOUBLE_CODEC = new Codec<Double, String>() {
        @Override
        public String encode(Double aDouble) {
            return String.valueOf(aDouble);
        }

        @Override
        public Double decode(String s) {
            return Double.parseDouble(s);
        }
    };

    public static final Codec<String, String> STRING_CODEC = new Codec<String, String>() {
        @Override
        public String encode(String s) {
            // Identity in both directions: the text is neither escaped nor checked.
            return s;
        }

        @Override
        public String decode(String s) {
            return s;
        }
    };

    public static final Codec<Boolean, String> BOOLEAN_CODEC = new Codec<Boolean, String>() {
        @Override
        public String encode(Boolean aBoolean) {
            return String.valueOf(aBoolean);
        }

        @Override
        public Boolean decode(String s) {
            // parseBoolean yields true only for "true" in any letter case; every other string,
            // null included, gives false.
            return Boolean.parseBoolean(s);
        }
    };

    public static final TimeOffsetCodec TIME_OFFSET_CODEC = new TimeOffsetCodec();

    private static final String DD_MM_YYYY = "dd/MM/yyyy";

    /**
     * Both date codecs share the dd/MM/yyyy part. TIME_CODEC adds time of day and zone, and both
     * use the default zone of TimeCodec's single-argument constructor.
     */
    public static final Codec<Long, String> TIME_CODEC = new TimeCodec(DD_MM_YYYY + " HH:mm:ss z");

    public static final Codec<Long, String> DATE_CODEC = new TimeCodec(DD_MM_YYYY);

    public static final DoubleArrayCodec DOUBLE_ARRAY_DATA_CODEC = new DoubleArrayCodec();

    public static <T extends Enum<T>> Codec<T, String> enumCodec(final Class<T> clazz) {
        return new Codec<T, String>() {
            @Override
            public String encode(T t) {
                // A null constant encodes to null, not to the "null" text the other codecs
                // produce.
                return t == null ? null : t.name();
            }

            @Override
            public T decode(String s) {
                try {
                    // Enum.valueOf throws for a null or unknown name, and any such failure becomes
                    // a null result instead of an exception.
                    return Enum.valueOf(clazz, s);
                } catch (Exception e) {
                    return null;
                }
            }
        };
    }

    public static <T> Codec<List<T>, String> listCodec(Codec<T, String> elementCodec) {
        return new CollectionCodec<T, List<T>>(elementCodec) {
            @Override
            protected List<T> newCollection() {
                return new ArrayList<>();
            }
        };
    }

    public static <T> Codec<Set<T>, String> setCodec(Codec<T, String> elementCodec) {
        return new CollectionCodec<T, Set<T>>(elementCodec) {
            @Override
            protected Set<T> newCollection() {
                // A HashSet drops equal elements, so decoding "{a}{a}" with STRING_CODEC gives one
                // element; encoding order follows the set's iteration order.
                return new HashSet<>();
            }
        };
    }

    public static Codec<Long, String> timeCodec(String pattern){
        return new TimeCodec(pattern);
    }

    /**
     * Use this overload when the pattern must be read and written in a zone other than the default
     * one used by the single-argument TimeCodec constructor.
     */
    public static Codec<Long, String> timeCodec(String pattern, TimeZone timeZone){
        return new TimeCodec(pattern, timeZone);
    }
}
