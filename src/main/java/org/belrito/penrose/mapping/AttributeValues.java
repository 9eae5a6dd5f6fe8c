package org.belrito.penrose.mapping;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.TreeMap;

/**
 * The values of one entry by attribute name. As in a directory, an attribute holds each value once.
 */
public class AttributeValues {

    private Map values = new TreeMap();

    public void set(String name, Object value) {
        values.remove(name);
        add(name, value);
    }

    public void add(String name, Object value) {
        Collection c = (Collection)values.get(name);
        if (c == null) {
            c = new LinkedHashSet();
            values.put(name, c);
        }
        c.add(value);
    }

    public Collection get(String name) {
        return (Collection)values.get(name);
    }

    public String toString() {
        return values.toString();
    }
}
