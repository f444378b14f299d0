/*
 * Serializable model of one post, filled from a server JSON object by fromJson and carrying its
 * text, text color, Background, counters, author and college fields, and the current user's like
 * state. The list adapter renders these fields and changes only the like status, the like count
 * and the changing flag. The post id also picks a fixed anonymous avatar through getRandomImage.
 */
package com.caldara.bean;

import com.caldara.R;
import com.caldara.bean.Background.TYPE;
import com.caldara.bean.Background.VALUE;

import java.io.Serializable;

import org.json.JSONObject;

public class Sparks implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Fifteen anonymous avatar drawables; getRandomImage picks one from the post id, so a given
     * post always gets the same avatar.
     */
    private static final int[] randomImage = new int[]{R.drawable.ic_anonymous_headimg_1, R.drawable.ic_anonymous_headimg_2, R.drawable.ic_anonymous_headimg_3, R.drawable.ic_anonymous_headimg_4, R.drawable.ic_anonymous_headimg_5, R.drawable.ic_anonymous_headimg_6, R.drawable.ic_anonymous_headimg_7, R.drawable.ic_anonymous_headimg_8, R.drawable.ic_anonymous_headimg_9, R.drawable.ic_anonymous_headimg_10, R.drawable.ic_anonymous_headimg_11, R.drawable.ic_anonymous_headimg_12, R.drawable.ic_anonymous_headimg_13, R.drawable.ic_anonymous_headimg_14, R.drawable.ic_anonymous_headimg_15};

    private int sparks_id; // 星火ID
    private int sparks_category_id; // 类别Id
    private int sparks_uid; // 发帖用户Id
    private String sparks_content; // 星火内容
    private String sparks_content_text_color; // 文字颜色
    private String sparks_tags = ""; // 标签
    private long sparks_create_timestamp; // 星火发帖时间
    private int sparks_comments; // 星火评论次数
    private int sparks_views; // 星火被查看次数
    private int sparks_likes; // 星火被赞次数
    private int sparks_dislikes; // 星火被踩次数
    private int sparks_status; // 星火状态
    private int sparks_anonymous; // 星火是否匿名
    private int sparks_sort; // 星火排序
    private int like_status; // 当前用户对此贴的点赞状态:1-已点赞
    private boolean like_status_changing = false; // 点赞状态是否正在改变
    private String relation_ship = ""; // 人际关系

    private String name; // 发帖用户昵称
    private String headimg; // 发帖用户头像
    private int college_id; // 学院ID
    private String college_name; // 学院名称

    private Background background; // 星火背景

    /**
     * Unlike Channel.fromJson, a missing or ill-typed key makes this return null, so callers must
     * check the result; fields set before the failure still remain on this object. "relation_ship"
     * is the only optional key, and without it the field stays "".
     */
    public Sparks fromJson(JSONObject json) {
        try {
            setSparks_id(json.getInt("sparks_id"));
            setSparks_category_id(json.getInt("sparks_category_id"));
            setSparks_uid(json.getInt("sparks_uid"));
            setSparks_content(json.getString("sparks_content"));
            setSparks_content_text_color(json.getString("sparks_content_text_color"));
            setSparks_tags(json.getString("sparks_tags"));
            JSONObject background_json = json.getJSONObject("sparks_background");
            // The "type" string picks the TYPE. "color" reads only the value, so its mode is
            // FIT_XY; the other three types also require an int "mode". An unrecognised type sets
            // no background and does not fail the parse, so a new object keeps a null background.
            if ("color".equals(background_json.getString("type"))) {
                setBackground(new Background(TYPE.COLOR, new VALUE(background_json.getString("value"))));
            } else if ("resource".equals(background_json.getString("type"))) {
                setBackground(new Background(TYPE.RESOURCE, new VALUE(background_json.getString("value"), 0, 0,
                        background_json.getInt("mode"))));
            } else if ("net_image".equals(background_json.getString("type"))) {
                setBackground(new Background(TYPE.NET_IMAGE, new VALUE(background_json.getString("value"), 0, 0,
                        background_json.getInt("mode"))));
            } else if ("local_image".equals(background_json.getString("type"))) {
                setBackground(new Background(TYPE.LOCAL_IMAGE, new VALUE(background_json.getString("value"), 0, 0,
                        background_json.getInt("mode"))));
            }
            setSparks_create_timestamp(json.getLong("sparks_create_timestamp"));
            setSparks_comments(json.getInt("sparks_comments"));
            setSparks_views(json.getInt("sparks_views"));
            setSparks_likes(json.getInt("sparks_likes"));
            setSparks_dislikes(json.getInt("sparks_dislikes"));
            setSparks_status(json.getInt("sparks_status"));
            setSparks_anonymous(json.getInt("sparks_anonymous"));
            setSparks_sort(json.getInt("sparks_sort"));
            setName(json.getString("name"));
            setHeadimg(json.getString("headimg"));
            setCollege_id(json.getInt("college_id"));
            setCollege_name(json.getString("college_name"));
            setLike_status(json.getInt("like_status"));
            if (json.has("relation_ship")) {
                setRelation_ship(json.getString("relation_ship"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return this;
    }


    public int getSparks_id() {
        return sparks_id;
    }


    public void setSparks_id(int sparks_id) {
        this.sparks_id = sparks_id;
    }


    public int getSparks_category_id() {
        return sparks_category_id;
    }


    public void setSparks_category_id(int sparks_category_id) {
        this.sparks_category_id = sparks_category_id;
    }


    public int getSparks_uid() {
        return sparks_uid;
    }


    public void setSparks_uid(int sparks_uid) {
        this.sparks_uid = sparks_uid;
    }


    public String getSparks_content() {
        return sparks_content;
    }


    public void setSparks_content(String sparks_content) {
        this.sparks_content = sparks_content;
    }


    public String getSparks_content_text_color() {
        return sparks_content_text_color;
    }


    public void setSparks_content_text_color(String sparks_content_text_color) {
        this.sparks_content_text_color = sparks_content_text_color;
    }


    public String getSparks_tags() {
        return sparks_tags;
    }


    public void setSparks_tags(String sparks_tags) {
        this.sparks_tags = sparks_tags;
    }


    public Background getBackground() {
        return background;
    }


    public void setBackground(Background background) {
        this.background = background;
    }


    public long getSparks_create_timestamp() {
        return sparks_create_timestamp;
    }


    public void setSparks_create_timestamp(long sparks_create_timestamp) {
        this.sparks_create_timestamp = sparks_create_timestamp;
    }


    public int getSparks_comments() {
        return sparks_comments;
    }


    public void setSparks_comments(int sparks_comments) {
        this.sparks_comments = sparks_comments;
    }


    public int getSparks_views() {
        return sparks_views;
    }


    public void setSparks_views(int sparks_views) {
        this.sparks_views = sparks_views;
    }


    public int getSparks_likes() {
        return sparks_likes;
    }


    public void setSparks_likes(int sparks_likes) {
        this.sparks_likes = sparks_likes;
    }

    /**
     * Increments with no upper bound.
     */
    public void incSparks_likes() {
        this.sparks_likes++;
    }

    /**
     * Clamps at zero, so 3 becomes 2 and 0 stays 0.
     */
    public void decSparks_likes() {
        this.sparks_likes = Math.max(0, this.sparks_likes - 1);
    }


    public int getSparks_dislikes() {
        return sparks_dislikes;
    }


    public void setSparks_dislikes(int sparks_dislikes) {
        this.sparks_dislikes = sparks_dislikes;
    }


    public int getSparks_status() {
        return sparks_status;
    }


    public void setSparks_status(int sparks_status) {
        this.sparks_status = sparks_status;
    }


    public int getSparks_anonymous() {
        return sparks_anonymous;
    }


    public void setSparks_anonymous(int sparks_anonymous) {
        this.sparks_anonymous = sparks_anonymous;
    }


    public int getSparks_sort() {
        return sparks_sort;
    }


    public void setSparks_sort(int sparks_sort) {
        this.sparks_sort = sparks_sort;
    }


    public String getName() {
        return name;
    }


    public void setName(String name) {
        this.name = name;
    }


    public String getHeadimg() {
        return headimg;
    }


    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }


    public int getCollege_id() {
        return college_id;
    }


    public void setCollege_id(int college_id) {
        this.college_id = college_id;
    }


    public String getCollege_name() {
        return college_name;
    }


    public void setCollege_name(String college_name) {
        this.college_name = college_name;
    }

    public int getLike_status() {
        return like_status;
    }

    public void setLike_status(int like_status) {
        this.like_status = like_status;
    }

    public String getRelation_ship() {
        return relation_ship;
    }

    public void setRelation_ship(String relation_ship) {
        this.relation_ship = relation_ship;
    }

    public boolean isLike_status_changing() {
        return like_status_changing;
    }

    public void setLike_status_changing(boolean like_status_changing) {
        this.like_status_changing = like_status_changing;
    }

    /**
     * Uses the id modulo the array length; for example, id 32 gives 32 % 15 = 2, the third avatar.
     */
    public int getRandomImage() {
        return randomImage[sparks_id % randomImage.length];
    }
}
