/*
 * Chooses how deprecated combo nodes are shown. DISABLE greys them out with the deprecated tooltip
 * and keeps them disabled even when callers later try to enable them.
 */
package com.fenvetro.tos.ui.user.controls.combo;

public enum DeprecateViewStrategy {

    DISABLE {
        @Override
        public <V> TListNode<V> apply(TListNode<V> node) {
            boolean deprecate = node.isDeprecated();
            node.setEnabled(!deprecate, deprecate ? NoneDeprecateDetector.TOOLTIP : null);
            return node;
        }

        @Override
        public void setEnabled(TListNode<?> item, boolean enabled, String tip) {
            // A deprecated node ignores the requested state and tip and is disabled again with the
            // deprecated tooltip.
            if (item.isDeprecated()){
                apply(item);
            } else {
                item.setEnabled(enabled, tip);
            }
        }
    };

    <V> TListNode<V> apply(TListNode<V> item){
        // Constants that do not override this leave the node unchanged.
        return item;
    }

    public void setEnabled(TListNode<?> item, boolean enabled, String tip){
        item.setEnabled(enabled, tip);
    }
}
