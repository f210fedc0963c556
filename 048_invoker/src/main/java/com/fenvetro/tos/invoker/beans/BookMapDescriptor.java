/*
 * Describes the book map service through a shared descriptor and three BeanMethod constants, none
 * of which declares parameters.
 */
package com.fenvetro.tos.invoker.beans;

import com.fenvetro.tos.bookmap.BookMapService;
import com.fenvetro.tos.invoker.BeanDescriptor;
import com.fenvetro.tos.invoker.BeanMethod;

public class BookMapDescriptor extends BeanDescriptor {
    public static final BookMapDescriptor INSTANCE = new BookMapDescriptor();

    public static final BeanMethod GET_TOKEN = INSTANCE.addMethod("getToken");
    public static final BeanMethod INITIALIZE = INSTANCE.addMethod("initialize");
    public static final BeanMethod SUBSCRIBE = INSTANCE.addMethod("subscribe");

    private BookMapDescriptor() {
        // Class.getName yields the fully qualified name, the same form that the other descriptors
        // pass as a literal string.
        super(40, BookMapService.class.getName(), BookMapService.class);
    }
}
