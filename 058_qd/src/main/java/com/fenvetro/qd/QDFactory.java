package com.fenvetro.qd;

import com.fenvetro.qd.impl.HistoryCollector;
import com.fenvetro.qd.impl.StreamCollector;
import com.fenvetro.qd.impl.TickerCollector;
import com.fenvetro.qd.stats.QDStats;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.function.Function;

/**
 * Builds collectors, and finds the default scheme of the program: the class named by the system
 * property {@value #SCHEME_PROPERTY}, else the one named in the resource {@value #SCHEME_RESOURCE}.
 * The scheme is taken from the class's static {@code getInstance()} method, or made with its public
 * constructor without arguments.
 */
public class QDFactory {
    public static final String SCHEME_PROPERTY = "scheme";
    public static final String SCHEME_RESOURCE = "META-INF/services/com.fenvetro.qd.DataScheme";

    private static final QDFactory DEFAULT_FACTORY = new QDFactory();
    private static DataScheme defaultScheme;

    public static QDFactory getDefaultFactory() {
        return DEFAULT_FACTORY;
    }

    /**
     * Returns the default scheme of the program.
     *
     * @throws IllegalStateException when none is named or it cannot be made
     */
    public static synchronized DataScheme getDefaultScheme() {
        if (defaultScheme == null)
            defaultScheme = loadScheme(findSchemeClassName());
        return defaultScheme;
    }

    private static String findSchemeClassName() {
        String name = System.getProperty(SCHEME_PROPERTY);
        if (name != null && !name.trim().isEmpty())
            return name.trim();
        try (InputStream in = QDFactory.class.getClassLoader().getResourceAsStream(SCHEME_RESOURCE)) {
            if (in != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.replaceAll("#.*", "").trim();
                    if (!line.isEmpty())
                        return line;
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + SCHEME_RESOURCE, e);
        }
        throw new IllegalStateException("No default scheme: set system property " + SCHEME_PROPERTY +
            " or resource " + SCHEME_RESOURCE);
    }

    private static DataScheme loadScheme(String className) {
        try {
            Class<?> c = Class.forName(className);
            try {
                Method getInstance = c.getMethod("getInstance");
                if (Modifier.isStatic(getInstance.getModifiers()))
                    return (DataScheme) getInstance.invoke(null);
            } catch (NoSuchMethodException e) {
                // made with its constructor below
            }
            return (DataScheme) c.getConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException("Cannot make scheme " + className, e);
        }
    }

    /**
     * Returns a builder of {@link QDContract#TICKER ticker} collectors.
     */
    public QDCollector.Builder<QDTicker> tickerBuilder() {
        return new CollectorBuilder<>(TickerCollector::new);
    }

    /**
     * Returns a builder of {@link QDContract#HISTORY history} collectors.
     */
    public QDCollector.Builder<QDHistory> historyBuilder() {
        return new CollectorBuilder<>(HistoryCollector::new);
    }

    /**
     * Returns a new {@link QDContract#STREAM stream} collector of the scheme.
     */
    public QDStream createStream(DataScheme scheme) {
        return streamBuilder().withScheme(scheme).build();
    }

    /**
     * Returns a new {@link QDContract#HISTORY history} collector of the scheme.
     */
    public QDHistory createHistory(DataScheme scheme) {
        return historyBuilder().withScheme(scheme).build();
    }

    /**
     * Builds collectors of the default scheme unless another is given; stats are not kept.
     */
    private static final class CollectorBuilder<T extends QDCollector> implements QDCollector.Builder<T> {
        private final Function<DataScheme, T> constructor;
        private DataScheme scheme;

        CollectorBuilder(Function<DataScheme, T> constructor) {
            this.constructor = constructor;
        }

        @Override
        public QDCollector.Builder<T> withScheme(DataScheme scheme) {
            this.scheme = scheme;
            return this;
        }

        @Override
        public QDCollector.Builder<T> withStats(QDStats stats) {
            return this;
        }

        @Override
        public T build() {
            return constructor.apply(scheme != null ? scheme : getDefaultScheme());
        }
    }

    /**
     * Returns a builder of {@link QDContract#STREAM stream} collectors.
     */
    public QDCollector.Builder<QDStream> streamBuilder() {
        return new QDCollector.Builder<QDStream>() {
            private DataScheme scheme;

            @Override
            public QDCollector.Builder<QDStream> withScheme(DataScheme scheme) {
                this.scheme = scheme;
                return this;
            }

            @Override
            public QDCollector.Builder<QDStream> withStats(QDStats stats) {
                return this;
            }

            @Override
            public QDStream build() {
                return new StreamCollector(scheme != null ? scheme : getDefaultScheme());
            }
        };
    }
}
