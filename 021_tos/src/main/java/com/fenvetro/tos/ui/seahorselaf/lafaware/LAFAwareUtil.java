/*
 * Pushes a SeahorseLookAndFeel into LAFAware objects. updateAllFields uses reflection to walk the
 * non-primitive, non-enum fields declared anywhere in a component's class hierarchy. It notifies
 * the LAFAware values among them, except JComponents whose UI is a LafAwareUI. A component that is
 * itself LAFAware is notified later, on the event thread. While a component is being processed it
 * carries a client-property flag, so re-entrant calls return at once. Field lists are cached per
 * class.
 */
package com.fenvetro.tos.ui.seahorselaf.lafaware;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Component;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jetbrains.annotations.NotNull;

public class LAFAwareUtil {

    /**
     * Filled lazily by getFieldsForClass. Each entry holds one class's own declared fields,
     * already made accessible, so the reflection setup runs once per class.
     */
    private static final Map<Class<?>, List<Field>> FIELDS_OF_CLASS_CACHE = new HashMap<>();
    /**
     * Client-property key that marks a component as currently being processed.
     */
    private static final String UPDATING_FIELD = "LAFAwareUtil.updateAllFields";


    private LAFAwareUtil() {
    }



    public static void updateAllFields(JComponent component, SeahorseLookAndFeel laf) {
        if (component == null) {
            return;
        }
        // Returns while an earlier call's flag is still set. For a LAFAware component the flag
        // stays set until its deferred update has run.
        if (Boolean.TRUE.equals(component.getClientProperty(UPDATING_FIELD))) {
            return;
        }
        component.putClientProperty(UPDATING_FIELD, true);
        boolean lafAware;
        if (component instanceof LAFAware) {
            lafAware = true;
            // The component's own update is queued on the event thread, and the flag is cleared
            // only inside that task. Calls that arrive before it runs are therefore ignored.
            SwingUtilities.invokeLater(() -> {
                updateIfNeeded(component, laf);
                component.putClientProperty(UPDATING_FIELD, null);
            });
        } else {
            lafAware = false;
        }
        List<Field> fieldList = getFieldsForClass(component.getClass());
        for (Field field : fieldList) {
            // Synthetic fields, such as an inner class's hidden reference to its enclosing
            // instance, are skipped.
            if (field.isSynthetic()) {
                continue;
            }
            try {
                Object value = field.get(component);
                // Static fields are visited too: getDeclaredFields returns them, and field.get
                // ignores the instance for them. Null values are not LAFAware, so they do nothing.
                updateIfNeededSkipComponents(value, laf);
            } catch (IllegalAccessException e) {
                throw new RuntimeException("Unexpected IllegalAccessException", e);
            }
        }
        // A non-LAFAware component has no deferred task, so its flag is cleared here, after the
        // field walk.
        if (!lafAware) {
            component.putClientProperty(UPDATING_FIELD, null);
        }
    }

    /**
     * Used to leave out JComponents whose installed UI implements LafAwareUI.
     */
    private static boolean hasLAFAwareUI(Object value) {
        return value instanceof JComponent && ((JComponent) value).getUI() instanceof LafAwareUI;
    }

    @NotNull
    private static List<Field> getFieldsForClass(Class<?> clazz) {
        // Concatenates the cached field lists from the class itself up to Object, so subclass
        // fields come first.
        return getClassesHierarchy(clazz).stream()
                .map(aClass -> FIELDS_OF_CLASS_CACHE.computeIfAbsent(aClass, LAFAwareUtil::getDeclaredNonPrimitiveFields))
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    /**
     * The list starts with clazz and ends with Object, for example Toggle, AbstractButton,
     * JComponent, Container, Component, Object.
     */
    private static List<Class<?>> getClassesHierarchy(Class<?> clazz) {
        List<Class<?>> hierarchy = new ArrayList<>();
        for (; clazz != null; clazz = clazz.getSuperclass()) {
            hierarchy.add(clazz);
        }
        return hierarchy;
    }

    /**
     * Primitive and enum fields are dropped because they cannot hold a LAFAware. Accessibility is
     * set once, when the list is cached.
     */
    private static List<Field> getDeclaredNonPrimitiveFields(Class<?> clazz) {
        return Arrays.stream(clazz.getDeclaredFields())
                .filter(field -> !field.getType().isPrimitive())
                .filter(field -> !field.getType().isEnum())
                .peek(field -> field.setAccessible(true))
                .collect(Collectors.toList());
    }

    public static void updateIfNeeded(Object o, SeahorseLookAndFeel laf) {
        if (o instanceof LAFAware) {
            ((LAFAware)o).lookAndFeelUpdated(laf);
        }
    }

    /**
     * Like updateIfNeeded, but ignores components with a LafAwareUI.
     */
    public static void updateIfNeededSkipComponents(Object o, SeahorseLookAndFeel laf) {
        if (o instanceof LAFAware && !hasLAFAwareUI(o)) {
            ((LAFAware)o).lookAndFeelUpdated(laf);
        }
    }

    /**
     * Does nothing unless the installed look and feel is a SeahorseLookAndFeel.
     */
    public static void updateToSeahorseIfNeeded(Object o) {
        LookAndFeel laf = UIManager.getLookAndFeel();
        if (laf instanceof SeahorseLookAndFeel) {
            updateIfNeeded(o, (SeahorseLookAndFeel)laf);
        }
    }

    /**
     * Only components without a parent are passed to LAFUtil.updateComponentTreeUI.
     */
    public static void updateUIWhenNotInTree(Component c) {
        if (c != null && c.getParent() == null) {
            LAFUtil.updateComponentTreeUI(c);
        }
    }
}
