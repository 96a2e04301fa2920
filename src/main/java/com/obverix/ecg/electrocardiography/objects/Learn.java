package com.obverix.ecg.electrocardiography.objects;

/**
 * One row of the Learn list: either a topic or a subtopic.
 * A topic row has sub_topic_key (and sub_topic) "NA". A subtopic row has topic_key set to its
 * parent topic's key, and topic set to the stored topic column (also the parent key, never a
 * topic's display name).
 */
public class Learn {

    private String topic;
    private String topic_key;
    private String sub_topic;
    private String sub_topic_key;
    /** 0 means locked for users without premium or purchase. */
    private int available;

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getTopic_key() {
        return topic_key;
    }

    public void setTopic_key(String topic_key) {
        this.topic_key = topic_key;
    }

    public String getSub_topic() {
        return sub_topic;
    }

    public void setSub_topic(String sub_topic) {
        this.sub_topic = sub_topic;
    }

    public String getSub_topic_key() {
        return sub_topic_key;
    }

    public void setSub_topic_key(String sub_topic_key) {
        this.sub_topic_key = sub_topic_key;
    }

    public int getAvailable() {
        return available;
    }

    public void setAvailable(int available) {
        this.available = available;
    }
}
