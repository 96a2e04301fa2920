package com.obverix.ecg.electrocardiography.objects;

/**
 * A country in the registration spinner: its name and flag drawable.
 */
public class Country {

    private String name;
    /** Drawable resource id, 0 for none. */
    private int flag;

    public Country() {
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
