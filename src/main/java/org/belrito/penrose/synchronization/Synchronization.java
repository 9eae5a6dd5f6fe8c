/*
 * Makes a target map match a source map and counts what it had to add, change and remove. The
 * class is an MBean, so synchronize can be called by name through an MBeanServer. Both maps are
 * held by reference, and the target is changed in place.
 */
package org.belrito.penrose.synchronization;

import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Synchronization implements SynchronizationMBean {

    public Logger log = LoggerFactory.getLogger(getClass());

    private Map source;
    private Map target;

    /**
     * source and target map each entry's name to the entry.
     */
    public Synchronization(Map source, Map target) {
        this.source = source;
        this.target = target;
    }

    /**
     * Makes the target equal to the source. Equal entries are left as they are and not counted.
     */
    public SynchronizationResult synchronize() throws Exception {
        int added = 0;
        int modified = 0;
        int deleted = 0;

        for (Iterator i=source.keySet().iterator(); i.hasNext(); ) {
            Object name = i.next();
            Object entry = source.get(name);

            // A key missing from the target counts as added; a key whose values differ, judged by
            // the source entry's equals, counts as modified.
            if (!target.containsKey(name)) {
                log.debug("Adding "+name);
                target.put(name, entry);
                added++;

            } else if (!entry.equals(target.get(name))) {
                log.debug("Modifying "+name);
                target.put(name, entry);
                modified++;
            }
        }

        // Runs after the first loop, so keys just added are in the source and stay; removing
        // through the key-set iterator deletes from the map without a
        // ConcurrentModificationException.
        for (Iterator i=target.keySet().iterator(); i.hasNext(); ) {
            Object name = i.next();
            if (source.containsKey(name)) continue;

            log.debug("Deleting "+name);
            i.remove();
            deleted++;
        }

        return new SynchronizationResult(added, modified, deleted);
    }
}
