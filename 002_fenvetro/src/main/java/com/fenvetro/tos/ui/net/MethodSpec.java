/*
 * Exposes a bean method together with its parameter values.
 */
package com.fenvetro.tos.ui.net;

import com.fenvetro.tos.invoker.BeanMethod;

public interface MethodSpec {
    BeanMethod getMethod();
    Object[] getParams();
}
