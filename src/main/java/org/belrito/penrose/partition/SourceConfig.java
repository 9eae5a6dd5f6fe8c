/*
 * Holds the FieldConfig entries of one source in the order they were added, and picks out those
 * marked as primary key.
 */
package org.belrito.penrose.partition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class SourceConfig {

    private Collection fieldConfigs = new ArrayList();

    public void addFieldConfig(FieldConfig fieldConfig) {
        fieldConfigs.add(fieldConfig);
    }

    public Collection getFieldConfigs() {
        return fieldConfigs;
    }

    /**
     * Builds a new list on each call, in insertion order, so changing the result leaves this
     * config as it is; with no key fields it returns an empty list.
     */
    public Collection getPrimaryKeyFieldConfigs() {
        Collection results = new ArrayList();
        for (Iterator i=fieldConfigs.iterator(); i.hasNext(); ) {
            FieldConfig fieldConfig = (FieldConfig)i.next();
            if (fieldConfig.isPrimaryKey()) results.add(fieldConfig);
        }
        return results;
    }
}
