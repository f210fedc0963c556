// Stand-in for the chart engine (com.fenvetro.toschart): what the host program tells the describer
// about the user.
package com.fenvetro.toschart.describer.client.api;

import com.fenvetro.toschart.describer.api.DescriberService;

public interface DescriberClientService {
    DescriberService getDescriberService();

    /**
     * Whether the user may use the describer.
     */
    boolean isDescriberEnabled();

    /**
     * How many parts of a description are shown at most.
     */
    int getDescriptionPartsLimit();
}
