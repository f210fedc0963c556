/*
 * Records origin labels on context descriptors and rebuilds an order's origin path from them.
 * saveOriginBranch stores a branch on one descriptor. collectContextPath later walks from a
 * descriptor up through its parents and joins every stored branch, root first. collectOriginPath
 * then appends the action's report name and its options. For example, [tos, monitor] on the parent
 * and [grid] on the child, with BUY_ORDER and WITH_OCO, give tos, monitor, grid, buy, with_oco.
 */
package com.fenvetro.tos.analytics.order;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Provides methods for saving and collecting contextPath
 */
public class OrderOriginPathManager {
    private static final PropertyKey<String[]> ORIGIN_BRANCH = new PropertyKey<>(String[].class);

    public static void saveOriginBranch(ContextDescriptor cd, String... branch) {
        cd.bind(OrderOriginPathManager.ORIGIN_BRANCH);
        ORIGIN_BRANCH.setValue(cd, branch);
    }

    /**
     * Flattens the whole chain from rootCd upward into one array on targetCd, so a later walk from
     * targetCd starts with the root's full path.
     */
    public static void copyRootPath(ContextDescriptor rootCd, ContextDescriptor targetCd) {
        List<String> rootPath = collectContextPath(rootCd);
        String[] rootPathArray = new String[rootPath.size()];
        rootPathArray = rootPath.toArray(rootPathArray);
        ORIGIN_BRANCH.setValue(targetCd, rootPathArray);
    }

    @NotNull
    public static OrderOriginPath collectOriginPath(ContextDescriptor cd,
                                                    @NotNull OrderOriginAction originAction,
                                                    @NotNull OrderOriginActionOptions orderOriginActionOptions) {
        if (originAction == OrderOriginAction.EMPTY) {
            return OrderOriginPath.EMPTY;
        }
        List<String> path = collectContextPath(cd);
        // With no stored branch anywhere in the chain the result is EMPTY, so an action label is
        // never reported on its own.
        if (path.isEmpty()) {
            return OrderOriginPath.EMPTY;
        }
        path.add(originAction.getReportName());
        path.addAll(orderOriginActionOptions.getOptions());
        return OrderOriginPath.create(path);
    }

    private static List<String> collectContextPath(ContextDescriptor cd) {
        LinkedList<String> path = new LinkedList<>();
        String[] lastElements = null;

        do {
            String[] elements = ORIGIN_BRANCH.getValue(cd);
            // A level whose array equals the last one added is skipped, so a branch seen again one
            // level up is not repeated; blank elements are dropped as well.
            if (elements != null && !Arrays.equals(elements, lastElements)) {
                if (elements.length > 0) {
                    // Adding backwards to the front keeps each branch's own order and puts every
                    // higher level before the lower ones.
                    for (int i = elements.length - 1; i >= 0; --i) {
                        String element = elements[i];
                        if (!element.trim().isEmpty()) {
                            path.addFirst(element);
                        }
                    }
                }
                lastElements = elements;
            }
            cd = (ContextDescriptor) cd.getParent();
        } while (cd != null);
        return path;
    }

    private OrderOriginPathManager() {
        throw new AssertionError("This class cannot be instantiated");
    }
}
