/*
 * Builds the seven price color scheme getters from one getter of a whole price value scheme. Each
 * derived getter, when asked for a dark or bright resource, first asks the shared source getter
 * for that variant's price value scheme and then takes one component scheme out of it. Nothing is
 * cached, so every call reaches the source getter again and follows whatever scheme the look and
 * feel holds at that moment.
 */
package com.fenvetro.tos.ui.user.regsheet;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.PriceValueColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

public class PriceValueSchemeGettersImpl implements PriceValueSchemeGetters {
    private final ResourceGetter<ComponentColorScheme> upColorSchemeGetter;
    private final ResourceGetter<ComponentColorScheme> downColorSchemeGetter;
    private final ResourceGetter<ComponentColorScheme> neutralColorSchemeGetter;
    private final ResourceGetter<ComponentColorScheme> staleColorSchemeGetter;
    private final ResourceGetter<ComponentColorScheme> updateUpColorSchemeGetter;
    private final ResourceGetter<ComponentColorScheme> updateDownColorSchemeGetter;
    private final ResourceGetter<ComponentColorScheme> updateNeutralColorSchemeGetter;

    /**
     * All seven getters share the given source getter. For example,
     * getUpColorSchemeGetter().getDarkResource(laf) returns
     * getter.getDarkResource(laf).getUpColorScheme(), and the bright path does the same with
     * getBrightResource.
     */
    public PriceValueSchemeGettersImpl(ResourceGetter<PriceValueColorScheme> getter) {
        upColorSchemeGetter = new ExtractGetter<>(getter) {
            @Override
            protected ComponentColorScheme extract(PriceValueColorScheme scheme) {
                return scheme.getUpColorScheme();
            }
        };

        downColorSchemeGetter = new ExtractGetter<>(getter) {
            @Override
            protected ComponentColorScheme extract(PriceValueColorScheme scheme) {
                return scheme.getDownColorScheme();
            }
        };

        neutralColorSchemeGetter = new ExtractGetter<>(getter) {
            @Override
            protected ComponentColorScheme extract(PriceValueColorScheme scheme) {
                return scheme.getNeutralColorScheme();
            }
        };

        // Built like the others, though PriceValueColoringUtil.getColor never selects the stale
        // getter.
        staleColorSchemeGetter = new ExtractGetter<>(getter) {
            @Override
            protected ComponentColorScheme extract(PriceValueColorScheme scheme) {
                return scheme.getStaleColorScheme();
            }
        };

        updateUpColorSchemeGetter = new ExtractGetter<>(getter) {
            @Override
            protected ComponentColorScheme extract(PriceValueColorScheme scheme) {
                return scheme.getUpdateUpColorScheme();
            }
        };

        updateDownColorSchemeGetter = new ExtractGetter<>(getter) {
            @Override
            protected ComponentColorScheme extract(PriceValueColorScheme scheme) {
                return scheme.getUpdateDownColorScheme();
            }
        };

        updateNeutralColorSchemeGetter = new ExtractGetter<>(getter) {
            @Override
            protected ComponentColorScheme extract(PriceValueColorScheme scheme) {
                return scheme.getUpdateNeutralColorScheme();
            }
        };
    }

    /**
     * Each accessor returns the one instance built in the constructor, so repeated calls give the
     * same object.
     */
    @Override
    public ResourceGetter<ComponentColorScheme> getUpColorSchemeGetter() {
        return upColorSchemeGetter;
    }

    @Override
    public ResourceGetter<ComponentColorScheme> getDownColorSchemeGetter() {
        return downColorSchemeGetter;
    }

    @Override
    public ResourceGetter<ComponentColorScheme> getNeutralColorSchemeGetter() {
        return neutralColorSchemeGetter;
    }

    @Override
    public ResourceGetter<ComponentColorScheme> getStaleColorSchemeGetter() {
        return staleColorSchemeGetter;
    }

    @Override
    public ResourceGetter<ComponentColorScheme> getUpdateUpColorSchemeGetter() {
        return updateUpColorSchemeGetter;
    }

    @Override
    public ResourceGetter<ComponentColorScheme> getUpdateDownColorSchemeGetter() {
        return updateDownColorSchemeGetter;
    }

    @Override
    public ResourceGetter<ComponentColorScheme> getUpdateNeutralColorSchemeGetter() {
        return updateNeutralColorSchemeGetter;
    }

    /**
     * Adapts a getter of a whole scheme of type A into a getter of one part of type T. Subclasses
     * supply only extract, and the dark and bright paths each pass the matching variant of the
     * source through that same extract.
     */
    private static abstract class ExtractGetter<A, T> implements ResourceGetter<T> {
        private final ResourceGetter<A> getter;

        protected ExtractGetter(ResourceGetter<A> getter) {
            this.getter = getter;
        }

        protected abstract T extract(A scheme);

        @Override
        public T getDarkResource(SeahorseLookAndFeel laf) {
            return extract(getter.getDarkResource(laf));
        }

        @Override
        public T getBrightResource(SeahorseLookAndFeel laf) {
            return extract(getter.getBrightResource(laf));
        }
    }
}
