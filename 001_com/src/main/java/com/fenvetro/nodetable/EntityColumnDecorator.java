/*
 * Wraps another column so it can serve a different entity type. Each call turns the incoming
 * entity into the parent's entity with translateEntity, may remap the offset with translateOffset,
 * and then delegates to the parent. The column name gets a prefix joined by a dot, which tells a
 * decorated column apart from its parent. Comparators are wrapped once so that sorting also
 * compares translated entities. Header, alignment, hover flags, table setup and color schemes come
 * straight from the parent.
 */
package com.fenvetro.nodetable;

import com.fenvetro.nodetable.renderers.ConfigurableRenderer;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAwareUtil;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.user.tables.ContextDescriptorConsumer;

import java.util.Comparator;

import javax.swing.table.TableColumn;

import org.jetbrains.annotations.Nullable;

public abstract class EntityColumnDecorator<T> implements EntityColumn<T>, LAFAware {
    private static final char NAME_PREFIX_SEPARATOR = '.';

    protected final EntityColumn parent;

    protected final String columnName;

    // delegate comparators that translate incoming objects
    protected final Comparator ascendingComparator;
    protected final Comparator descendingComparator;

    /**
     * The decorated name and both comparators are computed once here from the parent; later
     * changes to the parent's name or comparators are not reflected.
     */
    protected EntityColumnDecorator(EntityColumn parent, String name_prefix) {
        this.parent = parent;
        columnName = getDecoratedName(parent, name_prefix);

        // a missing parent comparator stays missing
        Comparator c = parent.getComparator(true);
        ascendingComparator = (c == null) ? null : new ComparatorDecorator(c);

        c = parent.getComparator(false);
        descendingComparator = (c == null) ? null : new ComparatorDecorator(c);
    }

    public static String getDecoratedName(EntityColumn parent, String namePrefix) {
        return decorateName(parent.getName(), namePrefix);
    }

    /**
     * A null prefix returns the parent name unchanged; otherwise prefix "opt" and name "Bid" give
     * "opt.Bid".
     */
    public static String decorateName(String parentName, String namePrefix) {
        if (namePrefix == null)
            return parentName;
        return namePrefix + NAME_PREFIX_SEPARATOR + parentName;
    }

    /**
     * Strips everything up to and including the first dot, so "opt.Bid" becomes "Bid" and "a.b.c"
     * becomes "b.c"; a name without a dot is returned as is.
     */
    public static String undecorateName(String name) {
        int prefixIndex = name.indexOf(NAME_PREFIX_SEPARATOR);
        if (prefixIndex < 0)
            return name;
        return name.substring(prefixIndex + 1);
    }

    /**
     * Maps an entity of this column's type and a row offset to the object the parent column
     * expects; every delegating call that passes an entity goes through it.
     */
    protected abstract Object translateEntity(T arg, int offset);

    /**
     * Identity by default; it receives the untranslated entity, so an override can derive the
     * parent offset from the original entity.
     */
    protected int translateOffset(Object o, int offset) {
        return offset;
    }

    /**
     * Both sides are translated with offset 0, so the parent comparator orders entities by their
     * first-offset translation.
     */
    protected int translateCompare(Comparator parent_comparator, Object o1, Object o2) {
        return parent_comparator.compare(translateEntity((T) o1, 0), translateEntity((T) o2, 0));
    }

    @Override
    public String getName() {
        return columnName;
    }

    @Override
    public Object getHeaderValue() {
        return parent.getHeaderValue();
    }

    /**
     * Delegated because the default isCustom checks getName(), and the prefixed name here could
     * answer differently from the parent's own name.
     */
    @Override
    public boolean isCustom() {
        return parent.isCustom();
    }

    @Override
    public Comparator getComparator(boolean is_ascending) {
        return is_ascending ? ascendingComparator : descendingComparator;
    }

    /**
     * The length comes from the entity translated at offset 0.
     */
    @Override
    public int getEntityLength(T o) {
        return parent.getEntityLength(translateEntity(o, 0));
    }

    @Override
    public Object getValueAt(T o, int offset) {
        return parent.getValueAt(translateEntity(o, offset), translateOffset(o, offset));
    }

    @Override
    public void setValueAt(Object o, int offset, Object value) {
        parent.setValueAt(translateEntity((T) o, offset), translateOffset(o, offset), value);
    }

    @Override
    public boolean isCellEditableAt(T o, int offset) {
        return parent.isCellEditableAt(translateEntity(o, offset), translateOffset(o, offset));
    }

    @Override
    public void setupTableColumn(TableColumn tableColumn, NodeTable<T> nodeTable) {
        parent.setupTableColumn(tableColumn, nodeTable);
    }

    @Override
    public void configureCellRenderer(ConfigurableRenderer renderer, NodeTable<T> table, Object o, int offset, boolean selected, boolean hasFocus, boolean is_editable, Object value) {
        parent.configureCellRenderer(renderer, table, translateEntity((T) o, offset), translateOffset(o, offset),
                selected, hasFocus, is_editable, value);
    }

    @Override
    public ResourceGetter<? extends ComponentColorScheme> getRendererColorSchemeGetter(
            NodeTable<T> table, boolean isSelected, boolean isHovered, int row,
            int column, Object value)
    {
        // Row and column indexes pass through untranslated.
        return parent.getRendererColorSchemeGetter(table, isSelected, isHovered, row, column, value);
    }

    @Override
    public int getAlignment() {
        return parent.getAlignment();
    }

    @Override
    public boolean isHoverable() {
        return parent.isHoverable();
    }

    @Override
    public boolean isHeaderHoverable() {
        return parent.isHeaderHoverable();
    }

    /**
     * Non-static inner class so compare can reach the enclosing decorator's translateCompare.
     */
    protected class ComparatorDecorator<E> implements ContextDescriptorConsumer, Comparator<E> {
        protected final Comparator<?> parentComparator;

        public ComparatorDecorator(Comparator<?> parentComparator) {
            this.parentComparator = parentComparator;
        }

        @Override
        public void setContextDescriptor(@Nullable ContextDescriptor contextDescriptor) {
            // A context descriptor is forwarded only when the parent comparator accepts one;
            // otherwise it is dropped.
            if (parentComparator instanceof ContextDescriptorConsumer)
                ((ContextDescriptorConsumer) parentComparator).setContextDescriptor(contextDescriptor);
        }

        @Override
        public int compare(Object o1, Object o2) {
            return translateCompare(parentComparator, o1, o2);
        }
    }

    /**
     * Passes look-and-feel changes on to the parent column through LAFAwareUtil.
     */
    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        LAFAwareUtil.updateIfNeeded(parent, laf);
    }
}
