// Stand-in for the chart engine (com.fenvetro.toschart): the user the host program is signed in
// as.
package com.fenvetro.toschart.base;

import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.ModelListener;

public interface UserInfoProvider {
    UserInfo getUserInfo();

    Closeable addListener(ModelListener<UserInfoEvent> listener);
}
