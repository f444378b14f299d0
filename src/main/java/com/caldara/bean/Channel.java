/*
 * Serializable model of a channel (版块) filled from a server JSON object, with defaults for the
 * colors, name, cover and counts. getList turns a JSON array into a list of channels, optionally
 * skipping the one whose tag name matches a given name; the selection flags are never set from
 * JSON.
 */
package com.caldara.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版块类
 *
 */
public class Channel implements Serializable {
    private static final long serialVersionUID = 1L;

    private int               channelId        = 0;                                 // 版块ID
    private String            channelName      = "";                                // 版块名称

    /**
     * Filled from the "nums" key.
     */
    private int               channelContentNum= 0;
    private String            channelCover     = "";                                // 版块封面
    private String            bgColor          = "#DD48494B";                       // 背景颜色
    private String            textColor        = "#FFFFFF";                         // 文字颜色
    private int               isHot;                                                // 是否热门
    private int               isNew;                                                // 是否新版块
    private boolean           isSlected;                                            // 是否选中
    private boolean           isSlectedTemp;                                        // 是否选中(临时变量)
    private int               newChannelCount  = 0;                                 // 新帖子数目

    /**
     * Reads keys in a fixed order, and a missing or ill-typed key throws, so every field before it
     * is set and every field after it keeps its default. For example, a missing "is_new" still
     * sets id, name, nums and is_hot, but the text color, background color and cover keep their
     * defaults. The exception is only printed and this is returned even when partly filled. "new"
     * is the only key checked before reading.
     */
    public Channel fromJson(JSONObject json) {
        try {
            setChannelId(json.getInt("id"));
            setChannelName(json.getString("tagName"));
            setChannelContentNum(json.getInt("nums"));
            setIsHot(json.getInt("is_hot"));
            setIsNew(json.getInt("is_new"));
            setTextColor(json.getString("text_color"));
            setBgColor(json.getString("background"));
            setChannelCover(json.getString("cover_image"));
            if (json.has("new")) {
                setNewChannelCount(json.getInt("new"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * A null removeName keeps every entry; otherwise entries whose tagName equals it are dropped.
     * Because fromJson never throws, the loop only stops early if an element is not an object, or,
     * when removeName is set, has no tagName; the channels parsed up to that point are returned.
     */
    public static List<Channel> getList(JSONArray json, String removeName) {
        List<Channel> list = new ArrayList<Channel>();
        try {
            for (int i = 0; i < json.length(); i++) {
                JSONObject jsonObject = json.getJSONObject(i);
                if (removeName == null || !removeName.equals(jsonObject.getString("tagName"))) {
                    Channel bean = new Channel().fromJson(jsonObject);
                    list.add(bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public int getChannelContentNum() {
        return channelContentNum;
    }

    public void setChannelContentNum(int channelContentNum) {
        this.channelContentNum = channelContentNum;
    }

    public String getChannelCover() {
        return channelCover;
    }

    public void setChannelCover(String channelCover) {
        this.channelCover = channelCover;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public int getIsHot() {
        return isHot;
    }

    public void setIsHot(int isHot) {
        this.isHot = isHot;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public boolean isSlected() {
        return isSlected;
    }

    public void setSlected(boolean isSlected) {
        this.isSlected = isSlected;
    }

    public boolean isSlectedTemp() {
        return isSlectedTemp;
    }

    public void setSlectedTemp(boolean isSlectedTemp) {
        this.isSlectedTemp = isSlectedTemp;
    }

    public int getNewChannelCount() {
        return newChannelCount;
    }

    public void setNewChannelCount(int newChannelCount) {
        this.newChannelCount = newChannelCount;
    }
}
