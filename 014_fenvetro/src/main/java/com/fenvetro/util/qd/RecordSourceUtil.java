package com.fenvetro.util.qd;

import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.qd.ng.RecordSource;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Spliterator;
import java.util.function.Consumer;
import java.util.stream.Collector;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.jetbrains.annotations.NotNull;

public class RecordSourceUtil {
    private RecordSourceUtil() {
        // util class
    }

    /**
     * Each tryAdvance consumes one record from the source, so this spliterator can be traversed
     * only once.
     */
    static class RecordSourceSpliterator implements Spliterator<RecordCursor> {

        private final RecordSource source;

        RecordSourceSpliterator(RecordSource source) {
            this.source = source;
        }

        @Override
        public boolean tryAdvance(Consumer<? super RecordCursor> action) {
            // A null action throws NullPointerException even when no record remains, as the
            // Spliterator contract requires.
            Objects.requireNonNull(action);

            RecordCursor cursor = source.next();

            if (cursor != null) {
                action.accept(cursor);
                return true;
            }
            return false;
        }

        @Override
        public Spliterator<RecordCursor> trySplit() {
            // Returning null means this spliterator never splits, so records are read from one
            // source in order even if the stream is made parallel.
            return null;
        }

        @Override
        public long estimateSize() {
            // Long.MAX_VALUE is the Spliterator value for an unknown size, since SIZED is not
            // reported.
            return Long.MAX_VALUE;
        }

        @Override
        public int characteristics() {
            return ORDERED;
        }

    }

    static class RecordSourceIterator implements Iterator<RecordCursor> {

        private final RecordSource source;

        RecordSourceIterator(RecordSource source) {
            this.source = source;
        }

        @Override
        public boolean hasNext() {
            // hasNext only peeks with current(); next() is what advances the source.
            return source.current() != null;
        }

        @Override
        public RecordCursor next() {
            RecordCursor next = source.next();
            if (next == null) {
                throw new NoSuchElementException("no more elements for iteration");
            }
            return next;
        }

    }

    static class RecordSourceIterable implements Iterable<RecordCursor> {
        private final RecordSource source;

        RecordSourceIterable(RecordSource source) {
            this.source = source;
        }

        @NotNull
        @Override
        public Iterator<RecordCursor> iterator() {
            return new RecordSourceIterator(source);
        }

        @Override
        public void forEach(Consumer<? super RecordCursor> action) {
            // forEach saves the position and restores it after the walk, so a later forEach on
            // this iterable sees the same records again. iterator() and spliterator() leave the
            // shared source advanced.
            long oldPosition = source.getPosition();
            RecordCursor cur;
            while ((cur = source.next()) != null) {
                action.accept(cur);
            }
            source.setPosition(oldPosition);
        }

        @Override
        public Spliterator<RecordCursor> spliterator() {
            return new RecordSourceSpliterator(source);
        }
    }

    /**
     * Creates a stream of records from the given {@code RecordSource}. You free under
     * considered source if you creates new {@code RecordSource} using {@code RecordSource.newSource()} method.
     *
     * @param source for which you want to create {@link Stream}.
     * @return a new sequential {@link Stream}.
     */
    public static Stream<RecordCursor> streamFrom(RecordSource source) {
        // Streams over the source returned by newSource(), not over the argument itself.
        return StreamSupport.stream(new RecordSourceSpliterator(source.newSource()),
                /* parallel */ false);

    }

    /**
     * Returns a {@code Collector} that accumulates the input elements into a
     * new {@link RecordBuffer}.
     *
     * @param rm {@code RecordMode} in which cursors will be appended into buffer.
     * @return a {@code Collector} which collects all records into a
     * {@code RecordBuffer}.
     */
    public static Collector<RecordCursor, ?, RecordBuffer> toRecordBuffer(RecordMode rm) {
        // The combiner merges a partial buffer into the left one; it is called only when partial
        // results are combined.
        return Collector.of(
                ()   -> new RecordBuffer(rm),
                RecordBuffer::append,
                (left, right) -> { left.process(right); return left; });
    }

    /**
     * Creates {@code Iterable} for iterations by {@code RecordCursor}'s. You free under
     * considered source if you create new source using {@code RecordSource.newSource()} method.
     *
     * @param source for which you want to create {@code Iterable<RecordCursor>}.
     * @return a new iterable.
     */
    public static Iterable<RecordCursor> iterableFrom(RecordSource source) {
        return new RecordSourceIterable(source.newSource());
    }

}
