/*
 * Holds a learn topic's numeric id and display name, each read and written through a plain getter
 * and setter.
 */
package com.obverix.ecg.electrocardiography.app.objects;

/** A learn topic (learn_tab row). */
public class Learn {
    private int id;
    private String name;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
