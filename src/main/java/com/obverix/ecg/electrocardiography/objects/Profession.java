package com.obverix.ecg.electrocardiography.objects;

/**
 * A profession in the registration spinner: its name and icon drawable.
 */
public class Profession {

    private String name;
    /** Drawable resource id, 0 for none. */
    private int flag;

    public Profession() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
