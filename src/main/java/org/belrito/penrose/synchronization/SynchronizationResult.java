/*
 * Immutable, serializable holder for the three counts from one synchronize run; being Serializable
 * lets it come back from an MBean invocation.
 */
package org.belrito.penrose.synchronization;

import java.io.Serializable;

public class SynchronizationResult implements Serializable {

    private int added;
    private int modified;
    private int deleted;

    public SynchronizationResult(int added, int modified, int deleted) {
        this.added = added;
        this.modified = modified;
        this.deleted = deleted;
    }

    public int getAdded() {
        return added;
    }

    public int getModified() {
        return modified;
    }

    public int getDeleted() {
        return deleted;
    }

    /**
     * For example "added: 1, modified: 0, deleted: 2".
     */
    public String toString() {
        return "added: "+added+", modified: "+modified+", deleted: "+deleted;
    }
}
