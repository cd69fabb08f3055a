/*
 * Base holder for a name and a description, both null until set, which the other resource types
 * here extend.
 */
package com.bramerel.libcommon.res;

public class TitledItem {

    private String name;

    private String description;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

}
