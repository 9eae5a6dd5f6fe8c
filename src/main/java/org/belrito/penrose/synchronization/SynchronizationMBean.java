/*
 * Declares a single synchronize operation that returns a SynchronizationResult.
 */
package org.belrito.penrose.synchronization;

public interface SynchronizationMBean {

    /**
     * Callers must handle any checked exception, since it declares Exception.
     */
    public SynchronizationResult synchronize() throws Exception;
}
