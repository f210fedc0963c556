/*
 * Subtype of its parent exception class that adds no state or behaviour beyond a serialization
 * version id.
 */
package com.fenvetro.tos.ui.net.auth.schwabmigration;

public class SchwabLoginRequiredException extends SchwabMigrationException {

    private static final long serialVersionUID = 7146281506567530004L;

}
