package com.obverix.ecg.electrocardiography.objects;

/**
 * A language in the translation spinner: its name and flag drawable.
 */
public class Language {

    private String name;
    /** Drawable resource id, 0 for none. */
    private int flag;

    public Language() {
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
