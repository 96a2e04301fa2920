package com.obverix.ecg.electrocardiography.app.objects;

/**
 * A learn item (learn_item_tab row): id is its topic's id, itemId tells the topic's items apart
 * (0 marks a topic header row in AppLearnFragment's list).
 */
public class LearnItem {
    private int id;
    private int itemId;
    private String name;
    private String learnName;
    private String content;
    private boolean free, offered, promotion;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getItemId() { return itemId; }
    public void setItemId(int itemId) { this.itemId = itemId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getLearnName() { return learnName; }
    public void setLearnName(String learnName) { this.learnName = learnName; }
    public void setContent(String content) { this.content = content; }

    /** The server sends each item's content in one language (English); lang does not select another. */
    public String getContent(String lang) { return content; }

    public boolean isFree() { return free; }
    public void setFree(boolean free) { this.free = free; }
    public boolean isOffered() { return offered; }
    public void setOffered(boolean offered) { this.offered = offered; }
    public boolean isPromotion() { return promotion; }
    public void setPromotion(boolean promotion) { this.promotion = promotion; }
}
