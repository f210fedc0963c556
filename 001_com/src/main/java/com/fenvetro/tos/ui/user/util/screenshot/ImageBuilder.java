/*
 * Contract for building an image for a context descriptor and delivering it to a listener.
 */
package com.fenvetro.tos.ui.user.util.screenshot;

import com.fenvetro.tos.ui.net.ContextDescriptor;

public interface ImageBuilder {

    public void buildImage(ContextDescriptor cd, ImageListener imageListener);

    void stop();

}
