/*
 * A serializable bean for one entry of the life list, read and written through getters and
 * setters. name, level and brief start as empty text, so they can be shown without a null check.
 */
package com.jallenia.base.data.bean;

import java.io.Serializable;

/** One life index (name and level, with the advice as brief), or a web entry (isWebPage, webUrl). */
public class LifeInfoBean implements Serializable {
    private String name = "";
    private String level = "";
    private String brief = "";
    /**
     * webUrl and umengKey have no default and stay null until set.
     */
    private String webUrl;
    private boolean isWebPage;
    private String umengKey;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getLevel() { return level; }
    public void setLevel(String level) { this.level = level; }
    public String getBrief() { return brief; }
    public void setBrief(String brief) { this.brief = brief; }
    public String getWebUrl() { return webUrl; }
    public void setWebUrl(String webUrl) { this.webUrl = webUrl; }
    public boolean isWebPage() { return isWebPage; }
    /**
     * The boolean field is named isWebPage but its setter is setWebPage, which is the JavaBean
     * naming for a boolean property called webPage.
     */
    public void setWebPage(boolean webPage) { isWebPage = webPage; }
    public String getUmengKey() { return umengKey; }
    public void setUmengKey(String umengKey) { this.umengKey = umengKey; }
}
