package com.obverix.ecg.electrocardiography.objects;

/**
 * One entry of the LIBRARY or CASES list (lib_audios_tab), with its name and description in the
 * requested language when a translation exists.
 */
public class Library {

    private String name;
    /** HTML. */
    private String description;
    /** Name of the waveform drawable and of the raw clip (LIBRARY). */
    private String audioPath;
    /** Image URL, loaded with Glide (CASES). */
    private String audioImagePath;
    /** 0 means locked for users without premium or purchase. */
    private int available;
    /** False when the entry is shown in English because no translation exists for the language. */
    private boolean translated;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public String getAudioImagePath() {
        return audioImagePath;
    }

    public void setAudioImagePath(String audioImagePath) {
        this.audioImagePath = audioImagePath;
    }

    public int getAvailable() {
        return available;
    }

    public void setAvailable(int available) {
        this.available = available;
    }

    public boolean isTranslated() {
        return translated;
    }

    public void setTranslated(boolean translated) {
        this.translated = translated;
    }
}
