/*
 * Makes one synchronize call through a fresh MBeanServer, set up so each kind of change happens
 * exactly once, then checks that a second call finds nothing to do.
 */
package org.belrito.penrose.synchronization;

import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import org.junit.Test;

import static org.junit.Assert.*;

public class SynchronizationTest {

    @Test
    public void synchronizeThroughMBeanServer() throws Exception {
        // "new" is only in the source (added), "changed" differs (modified), "equal" matches and
        // is not counted, and "gone" is only in the target (deleted).
        Map source = new HashMap();
        source.put("new", "1");
        source.put("changed", "2");
        source.put("equal", "3");

        Map target = new HashMap();
        target.put("changed", "old");
        target.put("equal", "3");
        target.put("gone", "4");

        // newMBeanServer gives a server of its own, apart from the platform server, so the fixed
        // ObjectName does not clash with one registered there.
        MBeanServer server = MBeanServerFactory.newMBeanServer();
        ObjectName name = new ObjectName("org.belrito.penrose.synchronization:type=Synchronization");
        server.registerMBean(new Synchronization(source, target), name);

        SynchronizationResult result = (SynchronizationResult)server.invoke(name, "synchronize", null, null);
        assertEquals(1, result.getAdded());
        assertEquals(1, result.getModified());
        assertEquals(1, result.getDeleted());
        assertEquals(source, target);

        // After the first run the target equals the source, so all three counts must be zero.
        result = (SynchronizationResult)server.invoke(name, "synchronize", null, null);
        assertEquals(0, result.getAdded() + result.getModified() + result.getDeleted());
    }
}
