package com.fenvetro.tos.ui.net.auth.schwabmigration;

/**
 * Represents an abstract exception that is thrown during the migration process.
 */
public abstract class SchwabMigrationException extends Exception {
    /**
     * Fixed so serialized instances stay compatible across changes to this class.
     */
    private static final long serialVersionUID = -2824636852692589287L;
}
