package com.fenvetro.tos.data.chart;

import java.io.Serializable;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Key and version of one chart entity, without its value. Infos with equal key and version are
 * equal.
 */
public class ChartEntityInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The kind of a chart entity. Chart sets are kept by name, any number of each; every other kind
     * has one entity per user.
     */
    public enum Type {
        STYLE_SET(true),
        PUBLIC_STYLE_SET(true),
        STUDY_SET(true),
        STUDY_DEFAULT(false),
        PATTERNS_DEFAULT(false);

        private final boolean chartSet;

        Type(boolean chartSet) {
            this.chartSet = chartSet;
        }

        public boolean isChartSet() {
            return chartSet;
        }

        public String getId() {
            return name();
        }
    }

    /**
     * The type of an entity and, for a chart set, its name; the name of any other kind is null.
     */
    public static final class Key implements Serializable {
        private static final long serialVersionUID = 1L;

        private final Type type;
        @Nullable
        private final String name;

        private Key(@NotNull Type type, @Nullable String name) {
            this.type = Objects.requireNonNull(type);
            this.name = name;
        }

        public static Key createSetKey(String name, @NotNull Type type) {
            return new Key(type, name);
        }

        public static Key createDefaultKey(@NotNull Type type) {
            return new Key(type, null);
        }

        @NotNull
        public Type getType() {
            return type;
        }

        @Nullable
        public String getName() {
            return name;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            Key that = (Key) o;
            return type == that.type && Objects.equals(name, that.name);
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, name);
        }

        @Override
        public String toString() {
            return name == null ? type.getId() : type.getId() + "-" + name;
        }
    }

    private final Key key;
    private final int version;

    public ChartEntityInfo(@NotNull Key key, int version) {
        this.key = Objects.requireNonNull(key);
        this.version = version;
    }

    @NotNull
    public Key getKey() {
        return key;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ChartEntityInfo that = (ChartEntityInfo) o;
        return version == that.version && key.equals(that.key);
    }

    @Override
    public int hashCode() {
        return 31 * key.hashCode() + version;
    }

    @Override
    public String toString() {
        return "ChartEntityInfo{key=" + key + ", version=" + version + '}';
    }
}
