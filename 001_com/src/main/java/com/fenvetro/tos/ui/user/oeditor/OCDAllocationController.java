/*
 * Contract for supplying the dialog's allocation mode, notifying a listener when the mode changes,
 * and acting when the dialog is disposed.
 */
package com.fenvetro.tos.ui.user.oeditor;

interface OCDAllocationController {

    void setAllocationModeListener(AllocationModeListener allocationModeListener);

    AllocationMode getAllocMode();
    void onDialogDispose();

    /**
     * No-op implementation that ignores the listener and dispose, and whose getAllocMode always
     * returns SINGLE_ORDER.
     */
    OCDAllocationController EMPTY = new OCDAllocationController() {

        @Override
        public void setAllocationModeListener(AllocationModeListener allocationModeListener) {
        }

        @Override
        public AllocationMode getAllocMode() {
            return AllocationMode.SINGLE_ORDER;
        }

        @Override
        public void onDialogDispose() {
        }
    };

    @FunctionalInterface
    interface AllocationModeListener {
        void allocationModeChanged(AllocationMode allocationMode);
    }
}
