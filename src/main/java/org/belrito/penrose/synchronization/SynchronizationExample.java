/*
 * Command-line driver: it loads two properties files and registers a Synchronization over them on
 * the platform MBeanServer. It then calls synchronize by name through the server, not directly on
 * the object. The changed target is written back over the target file; the source file is only
 * read.
 */
package org.belrito.penrose.synchronization;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.management.ManagementFactory;
import java.util.Properties;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Arguments: SOURCE TARGET, two .properties files. Registers a Synchronization over them, invokes
 * synchronize through the MBeanServer, prints the result and stores the target back.
 */
public class SynchronizationExample {

    public static void main(String args[]) throws Exception {
        if (args.length != 2) {
            System.err.println("Usage: SynchronizationExample SOURCE TARGET");
            System.exit(1);
        }

        Properties source = load(args[0]);
        Properties target = load(args[1]);

        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        ObjectName name = new ObjectName("org.belrito.penrose.synchronization:type=Synchronization");
        // Registering throws if an MBean with this fixed name is already in this JVM's platform
        // server.
        server.registerMBean(new Synchronization(source, target), name);

        // Null parameter and signature arrays select the no-argument synchronize operation.
        SynchronizationResult result = (SynchronizationResult)server.invoke(name, "synchronize", null, null);
        System.out.println(result);

        // store rewrites the whole file, so the target file's own comments and key order are not
        // kept.
        FileOutputStream out = new FileOutputStream(args[1]);
        try {
            target.store(out, null);
        } finally {
            out.close();
        }
    }

    private static Properties load(String filename) throws Exception {
        Properties properties = new Properties();
        FileInputStream in = new FileInputStream(filename);
        try {
            properties.load(in);
        } finally {
            in.close();
        }
        return properties;
    }
}
