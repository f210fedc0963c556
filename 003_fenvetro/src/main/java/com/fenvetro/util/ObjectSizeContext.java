/*
 * Estimates the memory held by a root object and everything reachable from it, adding up fixed
 * header, primitive and reference sizes into totalSize. Arrays are handled at once and
 * recursively, while other objects are queued and later expanded by runLoop, whose field walk may
 * queue more objects. An optional ReportNode tree collects the same amounts per field name and
 * type for the text report. Each context is meant for one calculation, because visited and
 * totalSize are never reset.
 */
package com.fenvetro.util;

import java.lang.reflect.Field;
import java.lang.reflect.InaccessibleObjectException;
import java.lang.reflect.Modifier;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * @see ObjectSizeUtil#getObjectReferencedSize(Object...)
 */
@SuppressWarnings({"ForLoopReplaceableByForEach"})
class ObjectSizeContext {
    // Objects already counted; an object reachable by several paths is sized only once.
    private final Set<Object> visited = new IdentityHashSet<>();
    private final ObjectSizeUtilHelper.FieldsByClassCache fieldsCache = new ObjectSizeUtilHelper.FieldsByClassCache();
    private final Object rootObject;
    private long totalSize;

    static class ObjectQueue extends LinkedList<Pair<Object, ObjectSizeUtil.ReportNode>> {
    }

    ObjectSizeContext(Object rootObject) {
        if (rootObject == null)
            throw new NullPointerException("(null)");
        this.rootObject = rootObject;
    }

    // already visited objects are not counted again
    private void getObjectReferencedSize(@Nullable ObjectSizeUtil.ReportNode parent, Object o, ObjectQueue q) {

        if (o == null) { // object == null: null is not an object in java and has zero size
            return;
        }

        if (visited.contains(o)) {
            return;
        }

        visited.add(o);

        Class<?> type = o.getClass();
        // An array costs a header plus either its primitive payload or one reference per slot,
        // followed by its elements.
        if (type.isArray()) {
            addSizeToParents(o, ObjectSizeUtil.OBJECT_SIZE /* array header */, parent, type);
            getArrayReferencedSize(o, type, parent, q);
        } else {
            // Non-array objects are deferred so that runLoop can size their fields from the queue
            // instead of by deep recursion.
            q.add(new Pair<>(o, parent));
        }
    }

    private void getReferencedObjectSize(Object o, ObjectSizeUtil.ReportNode parent, List<Field> fields, ObjectQueue q) {
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            Class<?> type = field.getType();

            //ignore static fields
            if (Modifier.isStatic(field.getModifiers()))
                continue;

            //ignore primitives which were already calculated
            if (type.isPrimitive())
                continue;

            ObjectSizeSkip skip = field.getAnnotation(ObjectSizeSkip.class);
            if (skip != null) {
                continue;
            }

            //object field
            Object referencedObject = getFieldValue(o, field);
            // With a null parent, as in the plain size calculation, fieldNode stays null and no
            // report data is kept.
            ObjectSizeUtil.ReportNode fieldNode = ObjectSizeUtil.getChild(parent, field.getName());
            getObjectReferencedSize(fieldNode, referencedObject, q);

            // Each followed reference field costs 4 bytes even when it is null, unreadable or
            // points to an already visited object.
            long size = ObjectSizeUtil.REFERENCE_SIZE/* field reference pointing to object */;
            addSizeToParents(o, size, parent, type);
        }
    }

    private void getArrayReferencedSize(Object o, Class<?> type, ObjectSizeUtil.ReportNode parent, ObjectQueue q) {
        Class<?> component = type.getComponentType();
        if (component.isPrimitive()) {
            long result = ObjectSizeUtilHelper.getPrimitiveArraySize(o, type);
            addSizeToParents(o, result, parent, type);
            return;
        }
        // Elements are attributed to the array's own parent node, not to a child node.
        Object[] array = (Object[]) o;

        // Java references are 4 bytes each
        long refSize = ObjectSizeUtil.REFERENCE_SIZE * array.length;
        addSizeToParents(o, refSize, parent, type);

        for (int i = 0; i < array.length; i++) {
            Object arrayElement = array[i];
            getObjectReferencedSize(parent, arrayElement, q);
        }
    }

    private static Object getFieldValue(Object o, Field field) {
        try {
            // fields that cannot be made accessible are treated as null
            field.setAccessible(true);
            return field.get(o);
        } catch (InaccessibleObjectException ignore) {
            // The reference is still charged by the caller, but nothing behind it is counted.
            return null;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    // Expects rootObject to be the varargs array from ObjectSizeUtil. That wrapper array's header
    // and slots are subtracted at the end; with two arguments, 4 plus 2 times 4, that is 12 bytes,
    // is removed.
    long getReferencedSize() {

        ObjectQueue q = new ObjectQueue();

        // no report tree is built for the plain size calculation
        getObjectReferencedSize(null, rootObject, q);

        runLoop(q);

        // exclude the artificial root array: reference to it and references to its elements
        return totalSize - ObjectSizeUtil.OBJECT_SIZE - ObjectSizeUtil.REFERENCE_SIZE * ((Object[]) rootObject).length;
    }

    public String getObjectReferencedSizeFullReport() {
        ObjectSizeUtil.ReportNode root = new ObjectSizeUtil.ReportNode("");
        ObjectQueue q = new ObjectQueue();
        getObjectReferencedSize(root, rootObject, q);
        runLoop(q);

        // This report's total includes the root's own header and fields, with no subtraction.
        StringBuilder sb = new StringBuilder(rootObject.toString());
        sb.append(": total size ").append(totalSize).append("\n");
        root.append(sb, " ");
        return sb.toString();
    }

    // parent can be null
    private void addSizeToParents(Object o, long size, ObjectSizeUtil.ReportNode parent, Class<?> type) {
        if (parent != null) {
            parent.registerAmount(type, size);
        }
        // totalSize grows on every call, whether or not a report node is present.
        totalSize += size;
    }

    private void runLoop(ObjectQueue q) {
        while (!q.isEmpty()) {
            Pair<Object, ObjectSizeUtil.ReportNode> p = q.removeFirst();
            Object o = p.first;
            Class<?> type = o.getClass();

            // The header plus primitive fields are charged first; the reference fields are then
            // followed, which may queue further objects.
            List<Field> fields = fieldsCache.getAllDeclaredFields(type);
            ObjectSizeUtil.ReportNode parent = p.second;
            long objectFieldsSize = ObjectSizeUtil.getObjectFieldsSize(parent, fields);
            addSizeToParents(o, objectFieldsSize, parent, type);
            getReferencedObjectSize(o, parent, fields, q);
        }
    }
}
