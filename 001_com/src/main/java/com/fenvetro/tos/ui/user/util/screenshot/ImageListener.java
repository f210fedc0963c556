/*
 * Callback that receives the finished MultipleImage from an image builder.
 */
package com.fenvetro.tos.ui.user.util.screenshot;

public interface ImageListener {
    public void onImageBuilt(MultipleImage image);
}
