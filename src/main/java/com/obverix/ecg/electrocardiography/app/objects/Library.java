/*
 * Holds one library entry: id, name, description, the waveform drawable name and three access
 * flags, each with a plain getter and setter. Callers fill it field by field, and nothing is
 * checked or derived.
 */
package com.obverix.ecg.electrocardiography.app.objects;

/** A library entry (library_tab row); its waveform is the drawable named by getWaveImagePath. */
public class Library {
    private int id;
    private String name;
    private String description;
    private String waveImagePath;
    /**
     * The flags start false; an entry counts as free, offered or promoted only after its setter is
     * called with true.
     */
    private boolean free, offered, promotion;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getWaveImagePath() { return waveImagePath; }
    public void setWaveImagePath(String waveImagePath) { this.waveImagePath = waveImagePath; }
    public boolean isFree() { return free; }
    public void setFree(boolean free) { this.free = free; }
    public boolean isOffered() { return offered; }
    public void setOffered(boolean offered) { this.offered = offered; }
    public boolean isPromotion() { return promotion; }
    public void setPromotion(boolean promotion) { this.promotion = promotion; }
}
