/*
 * Post record for one section listing, cached in the local SQLite table is_bagua_section and keyed
 * on uid, tid and section. The constructors register the table and key with the DBPreferBeanHelper
 * base, using a static application context. fromJson fills the fields by reflection from a server
 * JSON object, then calls the inherited update to write the row. fromDB reads back up to ten
 * non-deleted rows of a section, newest first, and delete drops a whole section. getCreateTableSql
 * supplies the schema, whose column names match the field names. Image links are stored as one
 * string joined by a separator constant.
 */
package com.caldara.bean;

import android.content.Context;

import com.caldara.MyApplication;
import com.caldara.db.DatabaseApi;
import com.caldara.util.DBPreferBeanHelper;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaguaSectionBean extends DBPreferBeanHelper implements Serializable{
    private static final long serialVersionUID = 1L;

    /**
     * LIKE, DISLIKE and NONE are the values stored in isLike; fromJson maps the server's isnolike
     * flag to DISLIKE.
     */
    public final static int LIKE = 1;                    //非常喜欢
    public final static int DISLIKE = 2;                 //不喜欢
    public final static int NONE = 0;
    /**
     * Joins image links into the single imageLinks column. A link that contains this text would be
     * split apart by getImageLinks.
     */
    public final static String separator = "__i_am_separator__";
    /**
     * Resolved once when the class loads, so MyApplication.getInstance() must already return an
     * instance before this class is first used.
     */
    private static Context context = MyApplication.getInstance().getApplicationContext();
    private int uid = 0;
    private String userName = "";
    private int sex = 0;
    private int age = 0;
    private int collegeId = 0;
    private String collegeName = "";
    private String auth = "";
    private String headimg = "";
    private String section = "";
    private int tid = 0;
    private int topicId = 0;
    private String topicName = "";
    private String tag = "";
    private int dateline = 0;
    private int date_update = 0;
    private String imageLinks = "";
    private int commentNum = 0;
    private int likeNum = 0;
    private String message = "";
    private String fromWhere = "";
    private int browseNum = 0;
    private int isHotNum = 0;
    private int noLikeNum = 0;
    private int isFocus = 0;
    private int isLike = 0;
    private int isDelete = 0;
    private int orPublic = 0;
    private String location = "";
    /**
     * fromJson looks up the JSON key by this field's name or its lowercase form, so renaming the
     * field changes which key fills it. The table column uses the same spelling.
     */
    private double lontitude = 0.0;
    private double latitude = 0.0;

    /**
     * Each row is identified by the uid, tid and section triple, the same keys that
     * getCreateTableSql declares as PRIMARY KEY.
     */
    public BaguaSectionBean()
    {
        super.init(context);
        super.setDatatableName("is_bagua_section", null);
        super.addPrimaryKey("uid");
        super.addPrimaryKey("tid");
        super.addPrimaryKey("section");
    }

    /**
     * Presets section for the row key. A later fromJson keeps this value unless the JSON carries a
     * section key of its own.
     */
    public BaguaSectionBean(String section)
    {
        super.init(context);

        this.section = section;

        super.setDatatableName("is_bagua_section", null);
        super.addPrimaryKey("uid");
        super.addPrimaryKey("tid");
        super.addPrimaryKey("section");
    }

    static public List<BaguaSectionBean> fromDB(String section)
    {
        List<BaguaSectionBean> beans = null;

        try
        {
            // Single quotes are doubled so the section stays inside the SQL literal, and a null
            // section is treated as empty. The query returns at most ten rows, newest dateline
            // first, and leaves out rows whose isDelete is set.
            String sql = "select distinct * from is_bagua_section where section='" + (section == null ? "" : section.replace("'", "''")) + "' and isDelete=0 order by dateline desc limit " + 10;
            beans = DatabaseApi.getDataBaseApi(context).executeQuery(sql, BaguaSectionBean.class);
        }
        catch(Exception e)
        {
            // Any failure yields null rather than an empty list, so callers must check for null.
            beans = null;
            e.printStackTrace();
        }

        return beans;
    }

    static public void delete(String section)
    {
        try
        {
            String sql = "delete from is_bagua_section where section= '" + (section == null ? "" : section.replace("'", "''")) + "'";
            // Runs on the raw database handle. Errors are only printed, so the caller never learns
            // that a delete failed.
            DatabaseApi.getDataBaseApi(context).mDb.execSQL(sql);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Walks every declared field and fills it from the JSON. Static constants are visited too, but
     * setting them throws and is skipped. A failure on one field is swallowed and the loop moves
     * on, so a missing key leaves that field's previous value in place.
     */
    public BaguaSectionBean fromJson(JSONObject json)
    {
        Field[] fieldArray = this.getClass().getDeclaredFields();

        for (Field f : fieldArray)
        {
            try
            {
                String name = f.getName();
                if(name.equals("imageLinks"))
                {
                    // Prefers the images array and falls back to imagelink. When neither exists it
                    // clears the links, so a reused bean keeps no stale images.
                    if(json.has("images"))
                        setImageLinks(json.getJSONArray("images"));
                    else if(json.has("imagelink"))
                        setImageLinks(json.getJSONArray("imagelink"));
                    else
                        this.imageLinks = "";
                }
                else if(name.equals("location"))
                {
                    // Reads the addr key rather than location. If addr is absent, getString throws
                    // and location keeps its old value.
                    location = json.getString("addr");
                }
                else if(name.equals("auth"))
                {
                    // Builds auth by joining flag names. For example, authstudent=1 and
                    // authphone=1 give "authstudentauthphone", and getAuth(String) later tests
                    // membership with contains.
                    this.auth = "";
                    if(json.has("authstudent") && json.getInt("authstudent") == 1)
                        this.auth += "authstudent";
                    if(json.has("authemail") && json.getInt("authemail") == 1)
                        this.auth += "authemail";
                    if(json.has("authphone") && json.getInt("authphone") == 1)
                        this.auth += "authphone";
                }
                else if(name.equals("isLike"))
                {
                    try
                    {
                        // isLike takes islike as it is, and becomes DISLIKE (2) when islike isn't
                        // 1 and isnolike is 1. For example, islike=0 and isnolike=1 give 2. If
                        // either key is missing, the inner catch keeps whatever was assigned so
                        // far.
                        isLike = json.getInt("islike");
                        int isNotLike = json.getInt("isnolike");
                        if(isLike != 1 && isNotLike == 1)
                            isLike = DISLIKE;
                    }
                    catch(Exception e)
                    {

                    }
                }
                else
                {
                    // The lowercase key wins over the exact name when both exist, so collegeName
                    // is filled from collegename whenever the JSON carries that key.
                    String lowerName = name.toLowerCase();
                    String fixName = "";
                    if(json.has(name))
                        fixName = name;
                    if(json.has(lowerName))
                        fixName = lowerName;

                    if(!fixName.isEmpty())
                    {
                        f.setAccessible(true);
                        // Values are read as strings and parsed by field type, so numeric strings
                        // such as "12" work. The text "null" and empty strings become 0 or empty,
                        // and non-numeric text makes the parse throw, which skips the field.
                        String value = json.getString(fixName);
                        if ("null".equals(value))
                            value = "";

                        if (f.getType().equals(Integer.class)
                                || f.getType().equals(int.class))
                        {
                            if(!value.isEmpty())
                                f.set(this, Integer.parseInt(value));
                            else
                                f.set(this, 0);
                        } else if(f.getType().equals(Double.class)
                                || f.getType().equals(double.class))
                        {
                            if(!value.isEmpty())
                                f.set(this, Double.parseDouble(value));
                            else
                                f.set(this, 0);
                        }
                        else if (f.getType().equals(String.class))
                        {
                            f.set(this, value);
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }
        }

        // Writes the filled bean to the table through the inherited update. A storage error is
        // only printed, and the bean is still returned.
        try
        {
            update();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return this;
    }

    /**
     * Column names and defaults mirror the bean's fields. IF NOT EXISTS makes repeated calls
     * harmless, but it also means an existing table keeps its old columns when fields are added.
     */
    static public String getCreateTableSql()
    {
        String sql = "CREATE TABLE IF NOT EXISTS is_bagua_section (";

        sql += "uid INTEGER NOT NULL DEFAULT 0, ";
        sql += "tid INTEGER NOT NULL DEFAULT 0, ";
        sql += "section TEXT NOT NULL DEFAULT '', ";

        sql += "userName TEXT NOT NULL DEFAULT '', ";
        sql += "sex TEXT NOT NULL DEFAULT '', ";
        sql += "age INTEGER NOT NULL DEFAULT 0, ";
        sql += "collegeId INTEGER NOT NULL DEFAULT 0, ";
        sql += "collegeName TEXT NOT NULL DEFAULT '', ";
        sql += "auth TEXT NOT NULL DEFAULT '', ";
        sql += "headimg TEXT NOT NULL DEFAULT '', ";

        sql += "topicId INTEGER NOT NULL DEFAULT 0, ";
        sql += "topicName TEXT NOT NULL DEFAULT '', ";
        sql += "tag TEXT NOT NULL DEFAULT '', ";
        sql += "dateline INTEGER NOT NULL DEFAULT 0, ";
        sql += "date_update INTEGER NOT NULL DEFAULT 0, ";
        sql += "imageLinks TEXT NOT NULL DEFAULT '', ";
        sql += "commentNum INTEGER NOT NULL DEFAULT 0, ";
        sql += "likeNum INTEGER NOT NULL DEFAULT 0, ";
        sql += "message TEXT NOT NULL DEFAULT '', ";
        sql += "fromWhere TEXT NOT NULL DEFAULT '', ";
        sql += "browseNum INTEGER NOT NULL DEFAULT 0, ";
        sql += "isHotNum INTEGER NOT NULL DEFAULT 0, ";
        sql += "noLikeNum INTEGER NOT NULL DEFAULT 0, ";
        sql += "isFocus INTEGER NOT NULL DEFAULT 0, ";
        sql += "isLike INTEGER NOT NULL DEFAULT 0, ";
        sql += "isDelete INTEGER NOT NULL DEFAULT 0, ";
        sql += "orPublic INTEGER NOT NULL DEFAULT 0, ";
        sql += "location TEXT NOT NULL DEFAULT '', ";
        sql += "lontitude DOUBLE NOT NULL DEFAULT 0, ";
        sql += "latitude DOUBLE NOT NULL DEFAULT 0, ";

        sql += "PRIMARY KEY(uid,tid,section)";

        sql += ")";

        return sql;
    }

    /**
     * Splits the stored string on separator and drops empty pieces. It returns null, not an empty
     * list, when no links remain; for example, imageLinks "" splits to one empty piece and gives
     * null.
     */
    public List<String> getImageLinks()
    {
        try
        {
            String[] links = imageLinks.split(separator);
            List<String> list = new ArrayList<String>();

            for(String s : links)
            {
                if(s.length() > 0)
                    list.add(s);
            }

            if(list.size() > 0)
                return list;
            else
                return null;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public void setImageLinks(JSONArray imageLinks)
    {
        String links = "";
        try
        {
            for(int i=0; i<imageLinks.length(); ++i)
            {
                String link = imageLinks.getString(i);
                // Removes the ./App/image and /App/image path fragments wherever they appear. The
                // dotted form goes first, because removing /App/image first would turn
                // "./App/image/x.jpg" into "./x.jpg" with a stray dot.
                link = link.replace("./App/image", "");
                link = link.replace("/App/image", "");
                links += link;
                // The separator goes only between items, so [a, b] becomes a, separator, b. If
                // getString fails partway, the links gathered so far are still stored, and
                // getImageLinks ignores any trailing empty piece.
                if(i != imageLinks.length()-1)
                    links += separator;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        this.imageLinks = links;
    }

    /**
     * Runs a substring test on the joined auth string built by fromJson, so pass one of
     * authstudent, authemail or authphone.
     */
    public boolean getAuth(String auth)
    {
        return this.auth.contains(auth);
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        // Null becomes empty, so getAuth(String) doesn't hit a null auth after this setter runs.
        this.auth = (auth == null ? "" : auth);
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getCollegeId() {
        return collegeId;
    }

    public void setCollegeId(int collegeId) {
        this.collegeId = collegeId;
    }

    public String getCollegeName() {
        return collegeName;
    }

    public void setCollegeName(String collegeName) {
        this.collegeName = collegeName;
    }

    public String getHeadimg() {
        return headimg;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public int getTid() {
        return tid;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getDateline() {
        return dateline;
    }

    public void setDateline(int dateline) {
        this.dateline = dateline;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getFromWhere() {
        return fromWhere;
    }

    public void setFromWhere(String fromWhere) {
        this.fromWhere = fromWhere;
    }

    public int getBrowseNum() {
        return browseNum;
    }

    public void setBrowseNum(int browseNum) {
        this.browseNum = browseNum;
    }

    public int getIsHotNum() {
        return isHotNum;
    }

    public void setIsHotNum(int isHotNum) {
        this.isHotNum = isHotNum;
    }

    public int getNoLikeNum() {
        return noLikeNum;
    }

    public void setNoLikeNum(int noLikeNum) {
        this.noLikeNum = noLikeNum;
    }

    public int getIsFocus() {
        return isFocus;
    }

    public void setIsFocus(int isFocus) {
        this.isFocus = isFocus;
    }

    public int getIsLike() {
        return isLike;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public int getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    public int getOrPublic() {
        return orPublic;
    }

    public void setOrPublic(int orPublic) {
        this.orPublic = orPublic;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public double getLontitude() {
        return lontitude;
    }

    public void setLontitude(double lontitude) {
        this.lontitude = lontitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

	public int getDate_update() {
		return date_update;
	}

	public void setDate_update(int date_update) {
		this.date_update = date_update;
	}
}
