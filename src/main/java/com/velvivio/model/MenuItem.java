/*
 * Mutable holder for one menu entry: a name plus a normal and a pressed resource id, all
 * replaceable through setters.
 */
package com.velvivio.model;

public class MenuItem {
    /**
     * Values are stored as given, with no null or range check; the pressed id is the second
     * argument, before the name.
     */
    public MenuItem(int resourceId, int pressedResourceId, String name) {
        this.resourceId = resourceId;
        this.pressedResourceId = pressedResourceId;
        this.name = name;
    }

    private int resourceId;
    private int pressedResourceId;
    private String name;

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getPressedResourceId() {
        return pressedResourceId;
    }

    public void setPressedResourceId(int pressedResourceId) {
        this.pressedResourceId = pressedResourceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
