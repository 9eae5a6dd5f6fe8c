package org.belrito.penrose.partition;

public class FieldConfig {

    private String name;
    private String originalName;
    private boolean primaryKey;

    /**
     * name is what the value is stored under; originalName is the attribute's name in the NIS result.
     */
    public FieldConfig(String name, String originalName, boolean primaryKey) {
        this.name = name;
        this.originalName = originalName;
        this.primaryKey = primaryKey;
    }

    public String getName() {
        return name;
    }

    public String getOriginalName() {
        return originalName;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }
}
