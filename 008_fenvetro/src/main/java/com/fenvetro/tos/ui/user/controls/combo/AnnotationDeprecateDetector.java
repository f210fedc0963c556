/*
 * Decides whether a combo item is deprecated by looking for the @Deprecated annotation, first on
 * the item's runtime class. Failing that, for enum constants and Enumerable values it looks on the
 * field declared directly on that class whose name matches the item's name. Any other item, or
 * null, counts as not deprecated. One shared, stateless instance is handed out by create().
 */
package com.fenvetro.tos.ui.user.controls.combo;

import com.fenvetro.enumerable.Enumerable;
import com.fenvetro.tos.ui.user.controls.combo.interfaces.DeprecateDetector;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

import java.lang.reflect.Field;

/**
 * @see Deprecated
 */
public final class AnnotationDeprecateDetector implements DeprecateDetector {

    private static final AnnotationDeprecateDetector INSTANCE = new AnnotationDeprecateDetector();

    private static final Class<Deprecated> DEPRECATED = Deprecated.class;

    private static final @NonNls String WHITESPACE = "\\s";

    public static AnnotationDeprecateDetector create() { return INSTANCE; }

    private AnnotationDeprecateDetector() {
    }

    @Override
    public boolean isDeprecated(Object item) {
        if (item== null) { return false; }
        Class<?> cls = item.getClass();
        // Проверяем аннотацию на классе
        if (cls.getAnnotation(DEPRECATED) != null){
            return true;
        }
        // Проверяем аннотацию на поле объекта
        String name = getName(item);
        if (name == null){
            return false;
        }
        try {
            // getDeclaredField looks only at the runtime class itself, not its superclasses.
            Field field = cls.getDeclaredField(name);
            return field.getAnnotation(DEPRECATED) != null;
        } catch (NoSuchFieldException ignored) {
            // A name with no matching field is treated as not deprecated rather than as an error.
            return false;
        }
    }

    private static <T> @Nullable String getName(T item) {
        String name = null;
        if (item instanceof Enum<?>) {
            name = ((Enum<?>) item).name();

        } else if (item instanceof Enumerable){
            name = ((Enumerable) item).name();
        }
        // Each whitespace character becomes one underscore so the name can match a Java field
        // name, e.g. "Very  old" gives "Very__old"; null means the item has no name to check.
        return name != null ? name.replaceAll(WHITESPACE, "_") : null;
    }
}
