/*
 * Wraps the app's local SQLite database for a campus social client and converts server JSON into
 * bean objects. It covers lookup tables of colleges and departments, chat, topic and system
 * messages with their unread counts, friends, browsing history, cached chatter, twitter and topic
 * posts with their comments, upload tasks, and saved courses and schedules. Callers get the one
 * shared instance from getDataBaseApi. Most writers wrap their SQL in the inherited open() and
 * close() and run it on mDb, while readers either hand back a raw Cursor for the caller to close
 * or map rows to beans through executeQuery. Several update methods first purge cached rows older
 * than twenty days, then REPLACE each JSON record whose required fields are all present, and the
 * matching load methods page those rows by a dateline or createtime cut-off.
 */
package com.caldara.db;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import com.caldara.bean.ChatDiscussBean;
import com.caldara.bean.ChatMsgBean;
import com.caldara.bean.ChatMsgBeanEx;
import com.caldara.bean.ChatterBean;
import com.caldara.bean.CommentBean;
import com.caldara.bean.FriendsBean;
import com.caldara.bean.InvOrJoinTopic;
import com.caldara.bean.MsgChatMsgListBeab;
import com.caldara.bean.MyCourseBean;
import com.caldara.bean.MyScheduleBean;
import com.caldara.bean.PicAndFilmBean;
import com.caldara.bean.SpaceBean;
import com.caldara.bean.SurroundCourseBean;
import com.caldara.bean.SurroundCourseUserBean;
import com.caldara.bean.SurroundSchollmateBean;
import com.caldara.bean.SysMsgBean;
import com.caldara.bean.TaskBean;
import com.caldara.bean.TopicBean;
import com.caldara.bean.TopicMsgBean;
import com.caldara.bean.TwitterBean;
import com.caldara.bean.UploadItemBean;
import com.caldara.bean.User;
import com.caldara.bean.UserIntegralBean;
import com.caldara.util.Common;
import com.caldara.util.VAR;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseApi extends DatabaseAccess {
	/** 请求评论的最大条数 */
	public final int commentmaxitems	= 30;
	/** 请求关注或是访客的最大条数 */
	public final int relationmaxitems	= 10;
	/** 请求聊吧的最大条数 */
	public final int limitnum = 10; 
	/** 请求便签的最大条数 */
	public final int twittermaxitems	= 10;
	/**
	 * Single shared instance, created lazily by getDataBaseApi and kept in a static field, so the
	 * Context given on the first call is the one used afterwards.
	 */
	private static DatabaseApi dbApi = null;
	private static final String TABLE_COLLEGE = "is_college";
	private static final String TABLE_DEPARTMENT = "is_faculty";

	/** 唠叨评论的字段 */
	String[] ChatDiscussField = {"id","content","touid","createtime","wid","fromname","fromuid","toname","report"};
	/** 唠叨的字段 */
	String[] chatterListField = {"id","owner","content","img1","img2","img3","createtime","totaldislike",
			"totallike","totalcomment","views","report","dislike","like"};
	String[] msgGetField = {"id","msg","fromuid","fromuname","dateline"};
	String[] msgSaveField = {"msgid","msg","targetuid","targetname","dateline","hasuid","issend"};
	String[] notifyGetField = {"id","fromuid","fromuname","msg","type","dateline"};
	String[] notifySaveField = {"hasuid","nid","targetid","targetname","msg","type","dateline"};
	String[] scheduleField = {"sid","uid","color","name","note","startweek","endweek","teacher","year",
			"term","uniqueid","share","source"};
	String[] spaceField = {"uid","sex","username","birthyear","collegeid","entryyear","departid",
			"specialtyid","classid","collegename","department","specialty","classnum","favourite","note",
			"spaceupdate","avatarupdate","fansnum","abbreviation","scheduleupdate","isfriend","isfocus"};
	   
	/**
	 * Private, so instances are only obtained through getDataBaseApi.
	 */
	private DatabaseApi(Context mCtx) {
		super(mCtx);
	}
	
	// =============================================================================================
	//--college--
	// =============================================================================================	
	/**
	 * 获取数据API
	 * @param context
	 * @return
	 */
	public static DatabaseApi getDataBaseApi(Context context) {
		// Only the first call constructs the object; every later call ignores its context argument
		// and returns the same instance.
		if (dbApi == null) {
			dbApi = new DatabaseApi(context);
		}
		return dbApi;
	}
	/**
	 * 通过输入字符串模糊搜索学院列表
	 * @param str 搜索的关键字
	 * @return 学院列表的游标
	 */
	public Cursor queryName(String str){
		// Returns a raw cursor over at most 10 college rows whose name contains the keyword
		// anywhere; the caller owns the cursor and must close it.
		open();
		String s = Common.formatSqlValue(str);
		// The keyword sits between two % wildcards, so for input "tech" the pattern becomes
		// '%tech%' and matches the name at any position.
		String condition = "select * from "+TABLE_COLLEGE+" where name like '%" + Common.formatSqlValue(s) + "%' limit 10";
		Cursor mCursor = mDb.rawQuery(condition, null);
		return mCursor;
	}
	
	/**
	 * 通过输入字符串模糊搜索学院列表的简写
	 * @param str 搜索的关键字
	 * @return 学院列表的游标
	 */
	public Cursor queryAbbreviation(String str){
		// Same substring search as queryName but on the abbreviation column, also capped at 10
		// rows, with the cursor left open for the caller.
		open();
		String condition = "select * from "+TABLE_COLLEGE+" where abbreviation like '%" + Common.formatSqlValue(str)+
				"%' limit 10";
		Cursor mCursor = mDb.rawQuery(condition, null);
		return mCursor;
	}
	
	/**
	 * 通过名字查询ID
	 * 
	 * @param str
	 * @return
	 */
	public Cursor queryIDByName(String str) {
		// Exact-name match rather than a LIKE search, so only a college whose stored name equals
		// the argument is returned; the caller closes the cursor.
		open();
		String s = Common.formatSqlValue(str);
		String condition = "select * from " + TABLE_COLLEGE + " where name = '" +
				Common.formatSqlValue(s) + "'";
		Cursor mCursor = mDb.rawQuery(condition, null);
		return mCursor;
	}
	/**
	 * 根据学院ID查询本地数据库所存的系的个数
	 * @param cid college id
	 * @return 数量
	 */
	public int queryDepartmentCountByCID(int cid){
		// Counts department rows cached for one college, letting a caller decide whether the local
		// table already holds that college's departments.
		open();
		String select_sql="select count(*) as cnt from " + TABLE_DEPARTMENT + " where cid = "+cid;
		Log.i(VAR.LEVEL_INFO, select_sql);
		int count = 0;
		Cursor c=mDb.rawQuery(select_sql, null);
		// count(*) yields a single row, and its "cnt" alias is read here; the preset 0 stays only
		// if the cursor returns no row at all.
		if(c.moveToNext()){
			count = c.getInt(c.getColumnIndex("cnt"));
		}
		c.close();
		return count;
	}
	/**
	 * 根据学院ID查询系信息列表
	 * @param cid college id
	 * @return 系信息列表的游标
	 */
	public Cursor queryDepartmentByCID(int cid){
		// Cursor over every department of the given college; the caller must close it.
		open();
		String select_sql="select * from " + TABLE_DEPARTMENT +
				" where cid = "+cid;
		Log.i(VAR.LEVEL_INFO, select_sql);
		Cursor c=mDb.rawQuery(select_sql, null);
		return c;
	}
	/**
	 * 根据学院ID和系名查询系信息
	 * 
	 * @param cid college id
	 * @param name 系名
	 * @return 系信息的游标
	 */
	public Cursor IDByqueryDepartment(int cid ,String name){
		// Matches on both college id and exact department name, so the same department name under
		// another college is not returned.
		open();
		String select_sql="select * from " + TABLE_DEPARTMENT + " where cid = " + cid +
				" and name = '" +Common.formatSqlValue(name) + "'";
		Log.i(VAR.LEVEL_INFO, select_sql);
		Cursor c=mDb.rawQuery(select_sql, null);
		return c;
	}
	
	/**
	 * 根据学院ID查询学院名字
	 * @param id collegeid
	 * @return 院系名
	 */
	public String queryCollegeNameByid(int id){
		// Returns "" when no row has this _id or when the query throws; if several rows matched,
		// the loop would leave the name of the last one.
		String collegename="";
		try {
			open();
			Cursor mCursor = mDb.rawQuery("select * from "+TABLE_COLLEGE+" where _id = "+id,null);
			while (mCursor.moveToNext()){
				collegename = mCursor.getString(mCursor.getColumnIndex("name")); 
			}
			mCursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return collegename;
	}
	
	/**
	 * 根据系ID查询系名
	 * @param id departid
	 * @return 系名
	 */
	public String queryDepartmentNameByid(int id){
		// Same lookup pattern as queryCollegeNameByid against the department table, returning ""
		// on no match or on an exception.
		String departmentname="";
		try {
			open();
			Cursor mCursor = mDb.rawQuery("select * from "+TABLE_DEPARTMENT+" where _id = "+id,null);
			while (mCursor.moveToNext()){
				departmentname = mCursor.getString(mCursor.getColumnIndex("name")); 
			}
			mCursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return departmentname;
	}
	/**
	 * 获取本地设置的参数
	 * @return
	 */
	public List<DBSettings> getSettingsFromLoal(int uid){
		// Reads every stored settings row for one user and maps each to a DBSettings object via
		// executeQuery.
		String sql="SELECT * FROM is_settings where uid="+uid;
		return executeQuery(sql, DBSettings.class);
	}
	// =============================================================================================
	//--chatmsg--
	// =============================================================================================	
	/**
	 * 获取本地消息
	 * @return
	 */
	public List<ChatMsgBeanEx> queryMyChatMsgNotifyList(int myuid){
		// Builds one ChatMsgBeanEx per contact in is_chatmsg_list for the inbox view; an exception
		// is printed and whatever was collected so far is returned.
		List<ChatMsgBeanEx> msglist=new ArrayList<ChatMsgBeanEx>();
		// The inner union takes messages this user sent to listed contacts and messages received
		// from them, joins each to the contact's list row, then groups by contact name so cnt is
		// the sum of the unread flags across both directions. UNION also drops rows that are exact
		// duplicates, and the groups are ordered by time, newest first.
		try {
			//在获取最新消息的同时，获取下面联系人列表
			String sql="select sum(unread) as cnt,* from(" +
					"select a.msgid,a.content,a.time,a.unread,b.* from " +
					"\t(select *  from is_chatmsg where (fromuid="+myuid+" and touid in (select fromuid from is_chatmsg_list where touid = "+myuid+"))) a, is_chatmsg_list b " +
					"where a.fromuid = b.touid and a.touid=b.fromuid " +
					"union" +
					"\tselect c.msgid,c.content,c.time,c.unread,d.* from" +
					"\t(select *  from is_chatmsg where (touid="+myuid+" and fromuid in (select fromuid from is_chatmsg_list where touid = "+myuid+"))) c, is_chatmsg_list d " +
					"where c.touid = d.touid and c.fromuid=d.fromuid)" +
					"\tgroup by fromname order by time desc";
			Log.i("queryMyChatMsgNotifyList", sql);
			Cursor c=mDb.rawQuery(sql, null);
			// Each grouped row carries message columns (msgid, content, time) from is_chatmsg and
			// contact columns from the list row selected by b.* and d.*.
			while(c.moveToNext()){
				ChatMsgBeanEx bean=new ChatMsgBeanEx();
				bean.countnew=c.getInt(c.getColumnIndex("cnt"));
				bean.lastestmsg=new ChatMsgBean();
				bean.lastestmsg.msgid=c.getInt(c.getColumnIndex("msgid"));
				// touid and fromuid are read from the list row, so fromuid is the contact and
				// touid is this user even when the message shown was sent by this user.
				bean.lastestmsg.touid=c.getInt(c.getColumnIndex("touid"));
				bean.lastestmsg.fromuid=c.getInt(c.getColumnIndex("fromuid"));
				bean.lastestmsg.fromuname=c.getString(c.getColumnIndex("fromname"));
				
				bean.lastestmsg.content=c.getString(c.getColumnIndex("content"));
				bean.lastestmsg.time=c.getString(c.getColumnIndex("time"));
				
				bean.lastestmsg.headimg=c.getString(c.getColumnIndex("headimg"));
				// The per-message unread flag is fixed at 1 here; the real unread total for the
				// contact is held in countnew.
				bean.lastestmsg.unread=1;
				msglist.add(bean);
			}
			return msglist;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msglist;
	}
	/**
	 * 设置为已读
	 * @param fromuid
	 */
	public void setMyChatMsgReaded(int myuid, int fromuid){
		// Clears the unread flag only on messages this user received from the one sender, leaving
		// other conversations untouched.
		open();
		String sql="UPDATE is_chatmsg set unread = 0 where  touid ="+myuid+" and fromuid = "+fromuid;
		mDb.execSQL(sql);
		close();
	}
	/**
	 * 全部设置为已读
	 * @param myuid
	 */
	public void setMyChatMsgReadedAll(int myuid){
		// Clears the unread flag on every message addressed to this user, whatever its sender.
		open();
		String sql="UPDATE is_chatmsg set unread = 0 where  touid ="+myuid;
		mDb.execSQL(sql);
		close();
	}
	/**
	 * 删除聊天提示列表
	 * @param fromuid 提示 0所有 >0删除指定
	 * @param myuid
	 */
	public void delMyChatMsgNotifyList(int fromuid, int myuid){
		open();
		String sql;
		// Any fromuid of 0 or below removes every list entry owned by this user; a positive value
		// removes just that contact's entry.
		if(fromuid>0){
			sql="DELETE from is_chatmsg_list WHERE touid="+myuid+" and fromuid="+fromuid;
		}else{
			sql="DELETE from is_chatmsg_list WHERE touid="+myuid;
		}
		mDb.execSQL(sql);
		close();
	}
	/**
	 * 
	 * 添加一个提示，避免重复
	 * @param fromuid
	 * @param fromname
	 * @param headimg
	 * @param myuid
	 */
	public void addMyChatMsgNotifyList(int fromuid, String fromname, String headimg, int myuid){
		// A user is never added to their own contact list.
		if(fromuid==myuid)
			return ;
		// Checks for an existing (fromuid, touid) pair first so the same contact is not inserted
		// twice.
		String sql1="select * from is_chatmsg_list where fromuid="+fromuid+" and touid="+myuid;
		List<MsgChatMsgListBeab> list=executeQuery(sql1, MsgChatMsgListBeab.class);
		//没有查询到数据
		if(list==null||list.size()==0){
			open();
			// Positional insert with no column list, so the values must follow the table's column
			// order: fromuid, fromname, headimg, then the owner uid.
			String sql2="insert into is_chatmsg_list values(?,?,?,?)";
			mDb.execSQL(sql2, new Object[]{fromuid, fromname, headimg, myuid});
			close();
		}
	}
	/**
	 * 获取聊天内容
	 * @param touid
	 * @param fromuid
	 * @param lasttime 10位时间戳
	 * @return
	 */
	public List<ChatMsgBean> queryNewChatMsg(int touid, int fromuid, String lasttime){
		// Selects both directions of one conversation newer than lasttime, oldest first, so new
		// messages can be appended to the end of the view; lasttime is spliced in unquoted and
		// compared as a number.
		String sql="SELECT * FROM is_chatmsg WHERE ((touid="+touid+" and fromuid="+fromuid+") or (touid="+fromuid+" and fromuid="+touid+")) and time > "+lasttime+" order by time asc";
		Log.i(VAR.LEVEL_INFO, sql);
		List<ChatMsgBean> list=executeQuery(sql, ChatMsgBean.class);
		return list;
	}
	/**
	 * 获取最新的聊天记录
	 * @param touid
	 * @param fromuid
	 * @return
	 */
	public List<ChatMsgBean> queryLatestChatMsg(int touid, int fromuid){
		// Takes the 20 newest messages of the conversation in both directions, newest first, so
		// the limit keeps the most recent ones.
		String sql="SELECT * FROM is_chatmsg WHERE ((touid="+touid+" and fromuid="+fromuid+") or (touid="+fromuid+" and fromuid="+touid+")) order by time desc limit 20";
		Log.i(VAR.LEVEL_INFO, sql);
		// After the reversal the list runs oldest to newest; with messages at times 1 to 25 the
		// query returns 25 down to 6 and the caller receives 6 up to 25.
		List<ChatMsgBean> list=executeQuery(sql, ChatMsgBean.class);
		//逆序重排
		if(list!=null)
			Collections.reverse(list);
		return list;
	}
	/**
	 * 获取历史聊天内容
	 * @param touid
	 * @param fromuid
	 * @param latestMsgtime 时间戳
	 * @return
	 */
	public List<ChatMsgBean> queryHistoryChatMsg(int touid, int fromuid, String latestMsgtime){
		// Pages backwards: pass the time of the oldest message on screen to get up to 20 older
		// ones, reversed below into oldest-first order for prepending.
		String sql="SELECT * FROM is_chatmsg WHERE ((touid="+touid+" and fromuid="+fromuid+") or (touid="+fromuid+" and fromuid="+touid+"))" +
				"  and time < "+latestMsgtime+" order by time desc limit 20";
		Log.i(VAR.LEVEL_INFO, sql);
		List<ChatMsgBean> list=executeQuery(sql, ChatMsgBean.class);
		//逆序重排
		if(list!=null)
			Collections.reverse(list);
		return list;
	}
	// =============================================================================================
	//--TopicMsg--
	// =============================================================================================	
	/***
	 * 查询我的话题消息列表
	 * @param myuid
	 * @return
	 */
	public List<TopicMsgBean> queryMyTopicMsgList(int myuid){
		List<TopicMsgBean> list=null;
		try {
			// Newest-first topic messages for the user; if the query throws, the stack trace is
			// printed and null is returned.
			String sql = "select * from is_topicmsg where touid=" + myuid
					+ " order by time desc";
			list = executeQuery(sql, TopicMsgBean.class);
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 设置所有消息为已读
	 */
	public void setMyTopicMsgReaded(int myuid){
		try {
			open();
			// Only rows still flagged unread=1 are touched, which limits the update to messages
			// that actually change.
			String sql="update is_topicmsg set unread=0 where unread=1 and touid="+myuid;
			mDb.execSQL(sql);
			close();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	/***
	 * 清空我的系消息列表
	 * @param myuid
	 */
	public void clearMyTopicMsgList(int myuid){
		try {
			open();
			// Removes every topic message addressed to this user; errors are printed and
			// swallowed.
			String sql="delete from is_topicmsg where touid="+myuid;
			mDb.execSQL(sql);
			close();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	/***
	 * 删除我的系消息列表
	 * @param msgid
	 */
	public void delMyTopicMsgList(int msgid){
		try {
			open();
			// Deletes one topic message by msgid without checking its recipient.
			String sql = "delete from is_topicmsg where msgid=" + msgid;
			mDb.execSQL(sql);
			close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// =============================================================================================
	//--sysMsg--
	// =============================================================================================	
	/***
	 * 查询我的系统消息列表
	 * @param myuid
	 * @return
	 */
	public List<SysMsgBean> queryMySysMsgList(int myuid){
		List<SysMsgBean> list=null;
		try {
			// Newest-first system messages for the user; null is returned if the query throws.
			String sql = "select * from is_sysmsg where touid=" + myuid
					+ " order by time desc";
			list = executeQuery(sql, SysMsgBean.class);
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	/***
	 * 清空我的系消息列表
	 * @param myuid
	 */
	public void clearMySysMsgList(int myuid){
		try {
			open();
			// Removes every system message addressed to this user; errors are printed and
			// swallowed.
			String sql="delete from is_sysmsg where touid="+myuid;
			mDb.execSQL(sql);
			close();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	/**
	 * 设置所有消息为已读
	 */
	public void setMySysMsgListReaded(int myuid){
		try {
			open();
			// Clears the unread flag on this user's system messages that still have it set.
			String sql="update is_sysmsg set unread=0 where unread=1 and touid="+myuid;
			mDb.execSQL(sql);
			close();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	/***
	 * 删除我的系消息列表
	 * @param msgid
	 */
	public void delMySysMsgList(int msgid){
		try {
			open();
			// Deletes one system message by msgid without checking its recipient.
			String sql="delete from is_sysmsg where msgid="+msgid;
			mDb.execSQL(sql);
			close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// =============================================================================================
	//--MsgCount--
	// =============================================================================================	
	/***
	 * 返回全部未读消息数目
	 */
	public int getAllMsgCount(int uid){
		int cnt=0;
		// UNION ALL keeps all three counts even when they are equal; with plain UNION, counts of
		// 2, 2 and 0 would collapse to 2 and 0 and sum to 2 instead of 4.
		String sql="select sum(cnt) as cnt from(" +
				"select count(*) as cnt from is_chatmsg where unread=1 and touid="+uid +
				" union all " +
				"select count(*) as cnt from is_topicmsg where unread=1 and touid="+uid +
				" union all " +
				"select count(*) as cnt from is_sysmsg where unread=1 and touid="+uid +")";
		Cursor c=mDb.rawQuery(sql, null);
		// The outer sum returns one row, so the "cnt" value read here is the total of unread chat,
		// topic and system messages.
		if(c.moveToNext()){
			cnt= c.getInt(c.getColumnIndex("cnt"));
		}
		c.close();
		return cnt;
	}
	/***
	 * 返回未读消息数目
	 */
	public int getChatMsgCount(int uid){
		int cnt=0;
		// Unread chat messages addressed to this user; 0 if the query yields no row.
		String sql="select count(*) as cnt from is_chatmsg where unread=1 and touid="+uid;
		Cursor c=mDb.rawQuery(sql, null);
		if(c.moveToNext()){
			cnt= c.getInt(c.getColumnIndex("cnt"));
		}
		c.close();
		return cnt;
		
	}
	/***
	 * 返回未读消息数目
	 */
	public int getGossipMsgCount(int uid){
		int cnt=0;
		// Unread rows in is_topicmsg for this user, the same count that getAllMsgCount includes as
		// its second term.
		String sql="select count(*) as cnt from is_topicmsg where unread=1 and touid="+uid;
		Cursor c=mDb.rawQuery(sql, null);
		if(c.moveToNext()){
			cnt= c.getInt(c.getColumnIndex("cnt"));
		}
		c.close();
		return cnt;
	}
	/***
	 * 返回未读消息数目
	 */
	public int getSysMsgCount(int uid){
		int cnt=0;
		// Unread system messages for this user, the third term of getAllMsgCount.
		String sql="select count(*) as cnt from is_sysmsg where unread=1 and touid="+uid;
		Cursor c=mDb.rawQuery(sql, null);
		if(c.moveToNext()){
			cnt= c.getInt(c.getColumnIndex("cnt"));
		}
		c.close();
		return cnt;
	}
	// =============================================================================================
	//--friend--
	// =============================================================================================	
	/***
	 * 删除好友
	 * @param userid my id
	 * @param friendid ta id
	 */
	public void delFriends(int userid, int friendid){
		open();
		// Removes only the one friendship row owned by userid, so the other user's own list is
		// unaffected.
		String s = "delete from is_friends where uid=" + userid + " and fuid=" + friendid; 
		Log.i(VAR.LEVEL_INFO, s);
		mDb.execSQL(s);
		close();
	}
	/***
	 * 删除全部好友
	 */
	public void delAllFriends(int uid){
		open();
		// Clears this user's whole friend list, usually ahead of a fresh reload.
		String sql="delete from is_friends where uid="+uid;
		mDb.execSQL(sql);
		close();
	}
	/***
	 * 获取好友列表
	 * @param uid 用户id
	 */
	public List<FriendsBean> getFriendsList(int uid){
		// All friend rows owned by uid, mapped to FriendsBean.
		String sql="select * from is_friends where uid="+uid;
		List<FriendsBean> list=executeQuery(sql, FriendsBean.class);
		return list;
	}
	/***
	 * 获取好友详细信息
	 * @param uid 用户id
	 * @param fuid ta的uid
	 */
	public FriendsBean getFriend(int uid, int fuid){
		String sql="select * from is_friends where uid="+uid +" and fuid="+fuid;
		// Expects at most one row per (uid, fuid); null is returned when none is found or when
		// executeQuery gives null.
		List<FriendsBean> lfb=executeQuery(sql, FriendsBean.class);
		FriendsBean fb = null;
		if(lfb != null && lfb.size()>0){
			fb = lfb.get(0);
		}
		return fb;
	}
	// =============================================================================================
	//--web--
	// =============================================================================================	
	/***
	 * 获取最近的浏览记录
	 * @param uid 用户id
	 */
	public List<DBWebHistory> queryWebHistory(int uid){
		// The 20 most recent entries for the user, ordered by id so that the latest inserted row
		// comes first.
		String sql = "SELECT * FROM is_web_history WHERE uid=" + uid + " order by id desc limit 20";
		return executeQuery(sql, DBWebHistory.class);
	}
	/***
	 * 添加浏览(同时也会更新访问)
	 * @param uid 用户id
	 */
	public void addWebHistory(int uid, String title, String url){
		// REPLACE deletes any existing row that clashes with a unique constraint before inserting,
		// so whether a revisit updates an entry or adds a new one depends on the table's keys.
		String sql = "REPLACE INTO  is_web_history(uid,title,url) VALUES (?,?,?)";
		
		Log.i(VAR.LEVEL_INFO, sql);
		open();
		mDb.execSQL(sql, new Object[]{uid, title, url});
		close();
	}
	/***
	 * 删除浏览记录
	 * @param id 大于等于0
	 * @param uid 大于等于0
	 */
	public void delWebHistory(int id, int uid){
		// Both arguments negative means there is nothing to match, so no statement is run.
		if(id < 0 && uid < 0){
			return;
		}
		String delete = "DELETE FROM is_web_history where";
		// A negative id clears all history for uid; otherwise the row is deleted by id alone and
		// uid plays no part.
		if(id < 0){
			delete += " uid=" + uid;
		}else{
			delete += " id=" + id;
		}
		open();
		mDb.execSQL(delete);
		close();
	}
	// =======================================================================
	//				user_chatter_discuss    user_chatter数据库操作 
	/**
	 * 删除当前唠叨下所有的评论
	 * @param chatterID 唠叨ID
	 */
	public void deleteChatDiscuss(int chatterID) {

		// Targets every local comment whose wid matches the given chatter, leaving the chatter row
		// itself in place.
		open();
		String del_sql = "DELETE FROM user_chatter_discuss WHERE wid = ' " 
				+ chatterID + " ' ";
		this.executeQuery(del_sql, null);
		Log.w("Tip", "正在删除所有本地唠叨评论数据....");
		this.close();
	}
	/**
	 * 删除本地所有的唠叨和评论
	 */
	public void deleteChatAndDiscuss(){
		open();
		// Clears both chatter tables for all owners at once, not just one user's space.
		String del_sql = "DELETE FROM user_chatter  ";
		this.executeQuery(del_sql, null);
		
		del_sql = "DELETE FROM user_chatter_discuss  ";
		this.executeQuery(del_sql, null);
		Log.w("Tip", "正在删除所有本地唠叨数据....");
		this.close();
	}

	/**
	 * 加载本地唠叨的评论
	 * @param chatterID 唠叨ID
	 * @param disInterval 一次获取x条评论
	 * @return 
	 */
	public List<ChatDiscussBean> loadChatDiscuss(int chatterID , int disInterval) {
		
		this.open();
		List<ChatDiscussBean>discussList = new ArrayList<ChatDiscussBean>();
		// Newest comments first, capped at disInterval rows.
		String query = "SELECT * FROM user_chatter_discuss where wid = '"
				+ chatterID + " ' " + " ORDER BY createtime"
				+ " DESC LIMIT 0 ," +  disInterval ;

		discussList = this.executeQuery(query, ChatDiscussBean.class);
		this.close();
		return discussList;
	}
    /**
     * 删除唠叨及其所有评论，或删除单条评论
     * @param chatterID 唠叨ID，-1表示不删除
     *  @param discussID  评论的ID，-1表示不删除
     */
     public void  deleteChatterORDiscuss(int chatterID , int discussID){
    	    this.open();
    	    // -1 is the "skip" marker for each argument, so one call can drop a chatter with all
    	    // its comments, a single comment, or both.
    	    if(chatterID != -1){
    	    	String sql_chat = " DELETE FROM user_chatter WHERE id = ' " + chatterID + " ' ";
        	    
        	    String sql_discuss = " DELETE FROM user_chatter_discuss WHERE wid = ' " + chatterID + " ' ";
        	    Log.w("delete", "正在删除本地单条唠叨" + sql_chat );
        	    Log.w("delete", "正在删除本地该唠叨下所有评论" + sql_discuss );
        	    this.executeQuery(sql_chat, null);
           	    this.executeQuery(sql_discuss, null);
    	    }
    	    // Runs independently of the chatter branch, so passing a discussID that belongs to
    	    // another chatter still deletes it.
    	    if(discussID != -1){
    	    	String sql_discuss = " DELETE FROM user_chatter_discuss WHERE id = ' " + discussID + " ' ";
        	    Log.w("delete", "正在删除本地单条评论" + sql_discuss );
    	    	this.executeQuery(sql_discuss, null);
    	    }
            this.close();
            
    }
	/**
	 * 加载本地唠叨数据
	 * @param homeMasterUid 主人的uid
	 * @param createTime 加载数据的时间 
	 * @param chatInterval 一次获取x条唠叨 
	 * @param disInterval 一次获取x条评论
	 * @return 
	 */
	public List<ChatterBean> loadChatter(int homeMasterUid ,int createTime , int chatInterval , int disInterval) {
		String sql = "";
	
		// Rows are filtered by owner, so each user's space keeps its own cached chatter.
		sql += "SELECT * FROM user_chatter WHERE owner = ' " + homeMasterUid + " ' ";
		// A positive createTime pages backwards: only chatter older than it is returned; 0 loads
		// the newest page.
		if(createTime > 0 ){
			sql += " AND createtime < ' " + createTime + " ' ";
			
		}
		// Newest first, at most chatInterval rows from offset 0.
		sql += " ORDER BY createtime DESC LIMIT 0 ," + chatInterval;
		  Log.w("Tip", "正在查询本地唠叨数据....");
		  this.open();
		  Cursor cursor = this.mDb.rawQuery(sql, null);
	      List<String> rowList = new ArrayList<String>();
	      while (cursor.moveToNext()) {
	          int count = cursor.getColumnCount();
	          for (int i = 0; i < count; i++) {

	              String row = cursor.getString(i);
	              row += ":" + cursor.getColumnName(i);
	              rowList.add(row);
	          }
	      }
	      List<ChatDiscussBean>discussList = new ArrayList<ChatDiscussBean>();
		  // The same SQL is run again through executeQuery to produce the ChatterBean list that is
		  // returned.
		  List<ChatterBean> list = executeQuery(sql, ChatterBean.class);
		if(!Common.empty(list)){
		      // setComments
			  for(ChatterBean onechat : list){
				  // Comments are fetched only when the chatter reports totalcomment above zero,
				  // and are attached only if at least one local row exists, so the discuss list
				  // may stay unset.
				  if(onechat.getTotalcomment() > 0){
					  String query = "SELECT * FROM user_chatter_discuss where wid = '"
								+ onechat.getId() +"'" +
								" ORDER BY createtime"
								+ " DESC LIMIT 0 ," +  disInterval ;
					  Log.w("Tip", "正在查询本地唠叨评论数据....");
					    discussList = executeQuery(query, ChatDiscussBean.class);
					    System.out.println(" 评论共 " +  discussList.size() + " 条");
			  	  	    if(discussList.size() > 0)
			  	    	   onechat.setDiscuss(discussList);
				    }
			    }
		 	
		}
		this.close();
		return list;
	}
	//=======================================================================
	//				SpaceFragment - TwitterAdapter数据库操作 
	/**
	 * 加载本地的便签数据
	 * @param uid 用户的ID
	 * @param type 加载的类型
	 * @param dateline 要格式化的时间 
	 *   type 
	 *   0 加载最新的都毛		1加载最热的都毛         2加载我关注的都毛
	 *   3加载学校的都毛	                               4加载我自己的都毛
	 * @return 
	 */
	public List<TwitterBean> loadTwitter(int uid ,int type , int dateline ,  int college) {
		
		String dateSql = "";
		
		// Joins each cached post to its author's space row for the same owner to pick up
		// avatarupdate; the left join keeps posts whose author has no space row.
		String sql = " SELECT s.avatarupdate,t.* FROM spm_twitter t left join spm_space s"+
				" ON t.hasuid=s.hasuid" + 
					" AND t.uid=s.uid" +
				" WHERE t.hasuid='"+uid+"'";
		
		// A positive dateline restricts results to older posts, which is how the next page is
		// requested.
		if(dateline > 0)
			dateSql = " AND t.dateline<'"+dateline+"'";
		//最新
		if(type == 0){
			// Type 0 has no extra filter, only the date limit, newest first and at most
			// twittermaxitems (10).
			sql += dateSql + " ORDER BY t.dateline DESC"
					+ " limit 0," + twittermaxitems;
		}
		//最热
		else if(type == 1){
			sql += " AND t.ishot='1' "+dateSql +
					"ORDER BY t.dateline DESC"
					+ " limit 0," + twittermaxitems;
		}
		//关注的
		else if(type == 2){
			sql += " AND t.isfocus='1' "+dateSql +
					"ORDER BY t.dateline DESC"
					+ " limit 0," + twittermaxitems;
		}
		//学校页面
		else if(type == 3){
			sql += " AND t.collegeid='"+college+"' "+dateSql +
					"ORDER BY t.dateline DESC"
					+ " limit 0," + twittermaxitems;
		}else if(type == 4){
			sql += " AND t.uid='"+uid+"' "+dateSql +
					"ORDER BY t.dateline DESC"
					+ " limit 0," + twittermaxitems;
		}
		  
		  this.open();
		  Cursor cursor = this.mDb.rawQuery(sql, null);
	      List<String> rowList = new ArrayList<String>();
	      while (cursor.moveToNext()) {
	          int count = cursor.getColumnCount();
	          for (int i = 0; i < count; i++) {

	              String row = cursor.getString(i);
	              row += ":" + cursor.getColumnName(i);
	              rowList.add(row);
	          }
	      }
	      this.close();
	      
		  List<TwitterBean> list = null;
		  
		  // Types 0, 2 and 3 are returned without comments; every other type goes through the
		  // branch below, which attaches comments.
		  if(type == 0 ||
				  type == 2 ||
				  type == 3 ){
			  list = executeQuery(sql, TwitterBean.class);
		  }else{
			  // For types 1 and 4 each post with a positive commentnum gets up to 10 of its cached
			  // comments in ascending dateline order. A type outside 0 to 4 adds no filter, order
			  // or limit to the query.
			  list = executeQuery(sql, TwitterBean.class);
			  if(!Common.empty(list)){
			      // setComments
				  for(TwitterBean onetwi : list){
					  if(onetwi.getCommentnum() > 0){
						  String query = "SELECT * FROM spm_comment where tid='" +
								onetwi.getTid() + "' " +
								"ORDER BY dateline limit 0,10";
						 List<CommentBean> commentBeans = executeQuery(query, CommentBean.class);
						 if(commentBeans.size() > 0)
					  		onetwi.setComments(commentBeans);
				    }
			    }
		 	
			}
		  }
		return list;
	}
	/**
	 * 更新唠叨评论
	 * @param object 带有comments的唠叨
	 */
	public void updateChatterDiscuss(JSONObject object) throws JSONException {		
		this.open();
		// Cut-off is the current Unix time in seconds minus 24*60*60*20 = 1,728,000 seconds, so
		// comments created more than twenty days ago are purged.
		String now_time = (System.currentTimeMillis() / 1000L - 24 * 60 * 60 * 20) + "";
		String sql_del = "DELETE FROM user_chatter_discuss"
				+ " where createtime<'" + now_time + "'";
		System.out.println(sql_del);
		mDb.execSQL(sql_del);
			// Without a "comments" array only the purge happens.
			if( object.has("comments") ){
				JSONArray comments = object.getJSONArray("comments");
				if(comments != null && comments.length() != 0 ) {
					for(int j=0;j<comments.length();j++){
						JSONObject onecomment = comments.getJSONObject(j);
						String commentValueStr = "";
						//判断是否是空串
						boolean isValid = true;
						// Builds the VALUES list in the same order as ChatDiscussField, so the
						// nine quoted values line up with the nine column names produced by
						// sImplode.
						for(String field :ChatDiscussField ){
							// A missing key makes getString throw JSONException, which propagates
							// out of this method instead of skipping the one comment.
							String value = onecomment.getString(field);
							if(value == null){
								isValid = false;
								break;
							}
							if(!"".equals(commentValueStr)){
								commentValueStr += ",";
							}
							// Each value is passed through Common.formatSqlValue and wrapped in
							// single quotes before being joined with commas.
							commentValueStr += "'" + Common.formatSqlValue(value) + "'";
						}	
						if(isValid){
							// REPLACE lets a comment already cached under the same key be
							// overwritten instead of duplicated.
							String sql_insert_discuss = "REPLACE INTO user_chatter_discuss(" + Common.sImplode(ChatDiscussField)
									+ ") VALUES (" + commentValueStr + ")";
							Log.e("Tip", sql_insert_discuss);
							mDb.execSQL(sql_insert_discuss);
						}
					}
				}
			}
		this.close();
	}
	/**
	 * 更新服务器返回的唠叨及其评论
	 * @param homeMasterUid 主人的uid
	 * @param chatterList
	 */
	public void updateChatter(int homeMasterUid, JSONArray chatterList) throws JSONException {
		this.open();
		// Chatter and comment rows older than twenty days (1,728,000 seconds) are purged before
		// the new batch is written.
		String now_time = (System.currentTimeMillis() / 1000L - 24 * 60 * 60 * 20) + "";
		String sql_del = "DELETE FROM user_chatter where createtime<'" + now_time + "'";
		this.mDb.execSQL(sql_del);
		sql_del = "DELETE FROM user_chatter_discuss where createtime<'" + now_time + "'";
		this.mDb.execSQL(sql_del);
		for(int i=0;i<chatterList.length();i++){
			JSONObject object = chatterList.getJSONObject(i);
			String chatterValueStr = "";
			Cursor cursor = this.mDb.rawQuery("SELECT * FROM user_chatter where owner = '" + homeMasterUid
					+ "' AND id ='" + object.getInt("id") + "'", null);
			//图片最多保存三张
			if(object.has("img")){
				// img1 to img3 are reset to "" first, then filled from the server's img array;
				// five images keep only the first three, and one image leaves img2 and img3 as "".
				JSONArray img = object.getJSONArray("img");
				object.put("img1", "");
				object.put("img2", "");
				object.put("img3", "");
				for(int n = 0; n < img.length() && n < 3; n++){
					int fixitem = n + 1;
					object.put("img" + fixitem, img.get(n).toString());
				}
			}
			//判断是否是空串
			boolean isCanSave = true;
			// A chatter missing any field of chatterListField is skipped entirely, together with
			// its comments.
			for(String field :chatterListField ){
				if(!object.has(field)){
					isCanSave = false;
					break;
				}
				String value = object.getString(field);
				if(value == null){
					isCanSave = false;
					break;
				}
				if(!"".equals(chatterValueStr)){
					chatterValueStr += ",";
				}
				chatterValueStr += "'" + Common.formatSqlValue(value) + "'";
			}
			if(isCanSave){
				String sql_insert_chat = "REPLACE INTO user_chatter('owner'," + Common.sImplode(chatterListField)
						+ ") VALUES ('" + homeMasterUid + "'," + chatterValueStr + ")";
				this.mDb.execSQL(sql_insert_chat);
				// Comments here come under the "comment" key and are written only after their
				// parent chatter row has been stored.
				if(object.has("comment")){
					JSONArray comment = object.getJSONArray("comment");
					if(comment != null && comment.length() != 0){
						for(int j=0;j<comment.length();j++){
							JSONObject onecomment = comment.getJSONObject(j);
							String commentValueStr = "";
							boolean isValid = true;
							for(String field :ChatDiscussField ){
								// As in updateChatterDiscuss, a comment lacking any field throws
								// JSONException out of the method.
								String value = onecomment.getString(field);
								if(value == null){
									isValid = false;
									break;
								}
								if(!"".equals(commentValueStr)){
									commentValueStr += ",";
								}
								commentValueStr += "'" + Common.formatSqlValue(value) + "'";
							}
							if(isValid){
								String sql_insert_discuss = "REPLACE INTO user_chatter_discuss(" + Common.sImplode(ChatDiscussField)
										+ ") VALUES (" + commentValueStr + ")";
								this.mDb.execSQL(sql_insert_discuss);
							}
						}
					}
				}
			}
			// The cursor opened for this chatter is closed at the end of each iteration.
			if(cursor != null){
				cursor.close();
			}
		}
		this.close();
	}
	/**
	 * 更新服务器返回的便签
	 * @param uid
	 * @param twitterlist
	 * @param lasttime 为0时清除所有旧便签和评论
	 */
	public void updateTwitter(int uid, JSONArray twitterlist, int lasttime) throws JSONException{
		this.open();
		String now_time;
		// With lasttime 0 the cut-off is the current time, so every cached post and comment is
		// deleted before the reload; otherwise only rows older than twenty days go.
		if(lasttime == 0){
			now_time = System.currentTimeMillis() / 1000L + "";
		}else{
			now_time = (System.currentTimeMillis() / 1000L - 24 * 60 * 60 * 20) + "";
		}
		String sql_del = "DELETE FROM spm_twitter where dateline<'" + now_time + "'";
		this.mDb.execSQL(sql_del);
		sql_del = "DELETE FROM spm_comment where dateline<'" + now_time + "'";
		this.mDb.execSQL(sql_del);

		
		for(int i=0;i<twitterlist.length();i++){
			JSONObject course = twitterlist.getJSONObject(i);
			try{
				// Maps the imagelink array onto the fixed columns image_1_link to image_5_link,
				// dropping the first 11 characters of each trimmed link.
				JSONArray imagelinkArray = course.getJSONArray("imagelink");
				for(int j = 1; j <= imagelinkArray.length(); j++){
					String imagelink = "image_" + j + "_link";
					
					String il = imagelinkArray.get(j-1).toString().trim().substring(11);
					course.put(imagelink, il);
					
				}
				// Pads the remaining columns with ""; two links give image_1 and image_2, with
				// image_3 to image_5 empty. Extra links beyond five become keys that twitterField
				// never reads.
				for(int j = imagelinkArray.length()+1; j <= 5; j++){
					String imagelink = "image_" + j + "_link";
					course.put(imagelink, "");
				}
			}catch(Exception e){
				// A missing or malformed imagelink array leaves all five image columns empty
				// instead of aborting the post.
				for(int j = 1; j <= 5; j++){
					String imagelink = "image_" + j + "_link";
					course.put(imagelink, "");
				}
			}
			//扩充属性
			String medals = "";
			try{
				// Joins the trimmed "extend" entries with underscores into one medals string, so
				// ["a","b"] becomes "a_b"; when the key is absent, medals stays "".
				JSONArray extend = course.getJSONArray("extend");
				if(extend != null){
					for(int j = 0; j < extend.length(); j++){
						if(j == 0){
							medals = extend.get(j).toString().trim();
						}else{
							medals = medals+"_"+extend.get(j).toString().trim();
						}
					}	
				}
			}catch(Exception e){
				
			}
			course.put("medals", medals);
			
			String twitterValueStr = "";
			//判断是否是空串
			boolean isAdd = true;
			// A post missing any column listed in twitterField is not stored.
			for(String getName :twitterField ){
				if(!course.has(getName)){
					isAdd = false;
					break;
				}
				String value = course.getString(getName);
				if(value == null){
					isAdd = false;
					break;
				}
				if(!"".equals(twitterValueStr)){
					twitterValueStr += ",";
				}
				twitterValueStr += "'" + Common.formatSqlValue(value) + "'";
			}	
			if(isAdd){
				// The hasuid column is prepended so each user's cached feed is separate; REPLACE
				// overwrites a post that is already cached.
				String insertTwitter = "REPLACE INTO spm_twitter" +
						"('hasuid'," + Common.sImplode(twitterField) + ") VALUES ('" + uid + "'," 
						+ twitterValueStr + ")";
				this.mDb.execSQL(insertTwitter);
			}
		}
		this.close();
	}
	/** 请求话题字段 */
	String[] InviteOrJoinTopicField = {"topicid","uid","username","invorjoin"}; 
	/**
	 * 更新话题成员
	 */
	public void updateTopicMember(int topicid,JSONArray topicmember, int invorjoin) throws JSONException{
		this.open();
		for(int i=0;i<topicmember.length();i++){
			JSONObject course = topicmember.getJSONObject(i);
			// topicid and invorjoin come from the arguments and are written into every member
			// object before the field check, so only uid and username need to come from the
			// server.
			course.put("topicid", topicid); 
			course.put("invorjoin", invorjoin);
			String memberValueStr = "";
			//判断是否是空串
			boolean isAdd = true;
			for(String getName :InviteOrJoinTopicField ){
				if(!course.has(getName)){
					isAdd = false;
					break;
				}
				String value = course.getString(getName);
				if(value == null){
					isAdd = false;
					break;
				}
				if(!"".equals(memberValueStr)){
					memberValueStr += ",";
				}
				memberValueStr += "'" + Common.formatSqlValue(value) + "'";
			}	
			if(isAdd){
				String insertMemberinfo = "REPLACE INTO spm_invorjointopic(" +  Common.sImplode(InviteOrJoinTopicField) + ") VALUES (" 
						+ memberValueStr + ")";
				this.mDb.execSQL(insertMemberinfo);
			}
		}
		this.close();
	}
	
	/**
	 * 查询话题成员
	 * @param topicid
	 * @param invorjoin
	 * @return
	 */
	public List<InvOrJoinTopic> loadTopicMenber(int topicid,int invorjoin){
		// Members of one topic, filtered by the invorjoin value that was stored with them by
		// updateTopicMember.
		String sql = " SELECT * FROM spm_invorjointopic"+
				" WHERE topicid='"+topicid+"'"+
				"AND invorjoin='"+invorjoin+"'";
				List<InvOrJoinTopic> list = executeQuery(sql, InvOrJoinTopic.class);
		return list;
	}
	
	/***======================     话题   ======================**/
	/**
	 * 按话题名或话题ID搜索本地的话题数据
	 * @param uid 用户的ID
	 * @param searchinfo 搜索的关键字
	 * @param dateline 要格式化的时间 
	 * @return 
	 */
	public List<TopicBean> loadsearchTopic(int uid ,String searchinfo,  int dateline) {
		
		String dateSql = "";
		
		String sql = " SELECT s.avatarupdate,t.* FROM spm_topic t left join spm_space s"+
				" ON t.hasuid=s.hasuid" + 
					" AND t.uid=s.uid" +
				" WHERE t.hasuid='"+uid+"'";
				
		if(dateline > 0)
			dateSql = " AND t.dateline<'"+dateline+"'";

		// sqlEscapeString wraps the keyword in single quotes and doubles any quote inside it, and
		// the || operators add the % wildcards on both sides.
		String searchPattern = DatabaseUtils.sqlEscapeString(searchinfo);
		// Matches the keyword anywhere in either the topic name or the topic id, newest first,
		// capped at twittermaxitems.
		sql += " AND (t.topicname like '%' || "+searchPattern+" || '%'"
				+" OR t.topicid like '%' || "+searchPattern+" || '%')"
				+dateSql +
				"ORDER BY t.dateline DESC"
				+ " limit 0," + twittermaxitems;
		  
		  List<TopicBean> list = executeQuery(sql, TopicBean.class);
		  return list;
	}
	/**
	 * 加载本地的话题数据
	 * @param uid 用户的ID
	 * @param type 加载的类型  最新最热/关注/话题详情
	 * @param dateline 要格式化的时间 
	 * @return 
	 */
	
	public List<TopicBean> loadTopic(int uid ,int type, int dateline) {
		
		// Delegates with topicid 0, which only type 10 would use.
		List<TopicBean>list = loadTopic(uid, type , 0 , dateline);
		return list;
	}
	/**
	 * 返回话题
	 * @param uid
	 * @param type
	 * @param topicid
	 * @param dateline
	 * @return
	 */
	public List<TopicBean> loadTopic(int uid ,int type, int topicid, int dateline) {
			
		String dateSql = "";
		// The same avatar join as the twitter queries, run against cached topics.
		String sql = " SELECT s.avatarupdate,t.* FROM spm_topic t left join spm_space s"+
				" ON t.hasuid=s.hasuid" + 
					" AND t.uid=s.uid" +
				" WHERE t.hasuid='"+uid+"'";
				
		if(dateline > 0)
			dateSql = " AND t.dateline<'" + dateline + "'";
		
		//最新
		if(type == 0){
			sql += dateSql + " ORDER BY t.dateline DESC"
					+ " limit 0," + twittermaxitems;
		}
		//最热
		else if(type == 1){
			sql += " AND t.ishot='1' "+dateSql +
					"ORDER BY t.dateline DESC"
					+ " limit 0," + twittermaxitems;
		}	
		//自己的
		else if(type == 2){
			sql += " AND t.uid='"+uid+"' "+dateSql +
					"ORDER BY t.dateline DESC"
					+ " limit 0," + twittermaxitems;
		}
		//关注的
		else if(type == 3){
			sql += " AND t.isfocus='1' "+dateSql +
					"ORDER BY t.dateline DESC"
					+ " limit 0," + twittermaxitems;
		}
		//单个话题
		else if(type == 10){
		
		// Type 10 selects the single topic with the given id; other types ignore topicid. A type
		// outside 0 to 3 and 10 adds no filter, order or limit.
		sql += " AND t.topicid='"+topicid+"' " +
				"ORDER BY t.dateline DESC"
				+ " limit 0,1";
		}
		  
		  List<TopicBean> list = executeQuery(sql, TopicBean.class);
		
		  return list;
	}
	/**
	 * 更新服务器返回的话题
	 * @param uid
	 * @param topiclist
	 */
	public void updateTopic(int uid, JSONArray topiclist) throws JSONException{
		this.open();
		// Purges topics, posts and comments older than twenty days together before writing the new
		// topic list.
		String now_time = (System.currentTimeMillis() / 1000L - 24 * 60 * 60 * 20) + "";
		String sql_del = "DELETE FROM spm_topic"
				+ " where dateline<'" + now_time + "'";
		this.mDb.execSQL(sql_del);
		sql_del = "DELETE FROM spm_twitter"
				+ " where dateline<'" + now_time + "'";
		this.mDb.execSQL(sql_del);
		sql_del = "DELETE FROM spm_comment"
				+ " where dateline<'" + now_time + "'";
		this.mDb.execSQL(sql_del);

		for(int i=0;i<topiclist.length();i++){
			JSONObject course = topiclist.getJSONObject(i);
			String topicValueStr = "";
			//判断是否是空串
			boolean isAdd = true;
			// A topic missing any field listed in topicField is skipped.
			for(String getName :topicField ){
				if(!course.has(getName)){
					isAdd = false;
					break;
				}
				String value = course.getString(getName);
				if(value == null){
					isAdd = false;
					break;
				}
				if(!"".equals(topicValueStr)){
					topicValueStr += ",";
				}
				topicValueStr += "'" + Common.formatSqlValue(value) + "'";
			}	
			if(isAdd){
				String insertTopic = "REPLACE INTO spm_topic('hasuid'," + Common.sImplode(topicField) + ") VALUES ('" + uid + "'," 
						+ topicValueStr + ")";
				this.mDb.execSQL(insertTopic);
			}
		}
		this.close();
	}

	
	/**
	 * 查找朋友的都毛列表
	 * @param uid 用户id
	 * @param timeline 时间戳
	 * @return
	 */
	public List<TwitterBean> loadFromFriend(int uid,int timeline){
		String timeSql = "";
		// A non-zero timeline pages backwards to posts older than it.
		if(timeline != 0)
			timeSql = " AND dateline<'"+timeline+"' ";
		String sql = "SELECT * FROM spm_twitter where hasuid='"+uid+"' "+timeSql+
				" ORDER BY dateline DESC "+
				" limit 0,"+twittermaxitems;
		return executeQuery(sql, TwitterBean.class);
	}
	
	/**
	 * 加载本地的用户空间
	 * @param hasuid
	 * @param uid
	 * @return
	 */
	public SpaceBean loadUserSpace(int hasuid, int uid){
		String sql = "SELECT * FROM spm_space WHERE hasuid='" + hasuid + "' AND uid='" + uid + "'";
		List<SpaceBean> spacelist = executeQuery(sql, SpaceBean.class);
		// Returns the first matching space row or null; executeQuery is expected to return a list
		// here, never null.
		return spacelist.size() > 0 ? spacelist.get(0) : null;
	}
	
	/**
	 * 保存评论
	 * @param comments
	 */
	public void saveComment(JSONArray comments) throws JSONException{
		// A null or empty array returns before the database is opened.
		if(comments == null || comments.length() == 0)
			return;
		this.open();
		for(int j=0;j<comments.length();j++){
			JSONObject onecomment = comments.getJSONObject(j);
			String commentValueStr = "";
			//缺少字段时不保存
			boolean isValid = true;
			// Unlike updateComment, this checks has() first, so a comment lacking a field is
			// skipped instead of throwing.
			for(String field :commentField ){
				if(!onecomment.has(field)){
					isValid = false;
					break;
				}
				String value = onecomment.getString(field);
				if(!"".equals(commentValueStr)){
					commentValueStr += ",";
				}
				commentValueStr +="'"+Common.formatSqlValue(value)+"'";
			}
			if(isValid){
				String insertComment = "REPLACE INTO spm_comment(" + Common.sImplode(commentField)
						+ ") VALUES (" + commentValueStr + ")";
				mDb.execSQL(insertComment);
			}
		}
		this.close();
	}
	
	/**
	 * 查询便签的评论
	 * @param twitterid
	 * @param dateline 不为0时只查询更早的评论
	 * @return
	 */
	public List<CommentBean> queryComment(int twitterid, int dateline){
		String dateStr = "";
		open();
		// A non-zero dateline restricts results to comments older than it; they are still returned
		// in ascending order, at most 15.
		if (dateline != 0) {
			dateStr = " AND dateline<'"+dateline+"' " ;
		}
		String sql="SELECT * FROM spm_comment WHERE tid ='"+twitterid+"' "+dateStr +
				" ORDER BY dateline limit 0,15";
		List<CommentBean> comments =  executeQuery(sql, CommentBean.class);
		close();
		return comments;
	}
	
	/** 便签请求的字段 */
	String[] twitterField = {"tid","uid","fromwhere","username","message","commentnum",
			"dateline","likenum","collegeid","image_1_link","image_2_link",
			"image_3_link","image_4_link","image_5_link","islike","isnolike",
			"nolikenum","ishotnum","isfocus","collegename","topicid","topicname",
			"browsenum","avatarupdate","isdelete","sex","age","medals","headimg","tag"};
	
	
	/* *****************话题***************************/
	/** 话题请求的字段 */
	String[] topicField = {"topicid","uid","username","message","joinnum",
			"dateline","avatar_link","ishotnum","isfocus","topicname","isjoin",
			"joiqnuestion","joinanswer","joinqua","todaynum"}; 
	
	
	
	/* *****************评论***************************/
	/** 评论请求的字段 */
	String[] commentField = {"commid","tid","upid","username","uid",
				"dateline","message","touid","tousername","replycount","tuid","isdelete","headimg"};
	/**
	 * 更新评论
	 * @param uid
	 * @param commentlist
	 */
	public void updateComment(int uid, JSONArray commentlist) throws JSONException{
		this.open();
		
		for(int j=0;j<commentlist.length();j++){
			JSONObject onecomment = commentlist.getJSONObject(j);
			String commentValueStr = "";
			//判断是否是空串
			boolean isValid = true;
			for(String field :commentField ){
				// No has() check here, so a missing field makes getString throw JSONException out
				// of the method; the uid argument plays no part in the statement.
				String value = onecomment.getString(field);
				if(value == null){
					isValid = false;
					break;
				}
				if(!"".equals(commentValueStr)){
					commentValueStr += ",";
				}
				commentValueStr +="'"+Common.formatSqlValue(value)+"'";
			}
			if(isValid){
				String insertComment = "REPLACE INTO spm_comment(" + Common.sImplode(commentField)
						+ ") VALUES (" + commentValueStr + ")";
				mDb.execSQL(insertComment);
			}
		}
		this.close();
	}
	
	/**
	 * 加载便签的评论
	 * 
	 * @param tid
	 * @param dateline 大于0时只加载更新的评论
	 * @param commid 大于0时只加载这条评论
	 * @return
	 */
	public List<CommentBean> loadComment(int tid, int dateline, int commid){
		
		String dateStr = "";
		String oneCommStr = "";
		
		// A positive commid narrows the result to that one comment of the post.
		if (commid > 0) {
			oneCommStr = " AND commid='"+commid+"' " ;
		}
		// A positive dateline keeps only comments newer than it, the opposite direction to
		// queryComment.
		if (dateline > 0) {
			dateStr = " AND dateline>'"+dateline+"' " ;
		}
		
		// Oldest first, up to commentmaxitems (30) rows.
		String sql="SELECT * FROM spm_comment WHERE "+
				"tid ='"+tid+"' "+oneCommStr+dateStr +
				" ORDER BY dateline limit 0,"+commentmaxitems;
		
		List<CommentBean> comments =  executeQuery(sql, CommentBean.class);
		return comments;
}
	public TwitterBean loadTwitterDetail(int uid ,int tid , int dateline) {
		TwitterBean twitterBean = null;
		// With dateline 0 the post itself is loaded through the type-10 query and, if it reports
		// comments, up to 30 cached comments are attached.
		if (dateline == 0) {
			List<TwitterBean> twitterBeans = loadTwitter(uid, 10,tid,0,0,0,0,"");
			if (twitterBeans.size() > 0) {
				twitterBean = twitterBeans.get(0);
				if(twitterBean.getCommentnum() > 0 ){
					  List<CommentBean> commentBean = loadComment(tid , dateline , 0);
					  if(commentBean.size() > 0){
						  twitterBean.setComments(commentBean);
					}
					
				}
			}
		}else {
			// With a dateline the result is a new, empty TwitterBean that only carries the
			// comments newer than dateline, for appending to a view that is already shown.
			twitterBean = new TwitterBean();
			List<CommentBean> CommentBean = loadComment(tid , dateline , 0);
			twitterBean.setComments(CommentBean);
		}

		return twitterBean;
	}
	public TopicBean loadTopicDetail(int uid, int topicid, int dateline) {
		TopicBean topicBean = null;
		// With dateline 0 the topic row is loaded through the type-10 query, and its posts (type
		// 11, no date filter) are attached if any exist.
		if (dateline == 0) {
			List<TopicBean> TopicBeans = loadTopic(uid,10,topicid,0);
			if(TopicBeans.size() > 0){
				topicBean = TopicBeans.get(0);
				List<TwitterBean> twitterBeans = loadTwitter(uid,11,0,dateline,0,0,topicid,"");
				if (twitterBeans.size() > 0) {
					topicBean.setTwi(twitterBeans);
				}
			}
		}else{
			// With a dateline only the next page of the topic's posts, older than dateline, is
			// returned inside a new TopicBean.
			topicBean = new TopicBean();
			List<TwitterBean> twitterBeans = loadTwitter(uid,11,0,dateline,0,0,topicid,"");
			topicBean.setTwi(twitterBeans);
			
		}

		return topicBean;
	}
	/**
	 * 根据UID 和 tid加载便签
	 * @param uid
	 * @param tid
	 * @return
	 */
	public TwitterBean loadTwitter(int uid, int tid) {
		List<TwitterBean> twitterBeans = loadTwitter(uid,10,tid,0,0,0,0,"");
		// Returns the first post of the type-10 query or null when it is not cached for this user.
		return twitterBeans.size() > 0 ? twitterBeans.get(0) : null;
	}
	/**
	 * 根据Uid返回TwitterBean
	 * 
	 * @param uid
	 * @param type
	 * @return
	 */
	public List<TwitterBean> loadTwitter(int uid ,int type,int tid, int dateline ,int ishotnum, int college,int topicid,String tag) {
		String dateSql = "";
		String ishotsql="";
		String tagsql="";
		
		String sql = " SELECT s.avatarupdate,t.* FROM spm_twitter t left join spm_space s"+
				" ON t.hasuid=s.hasuid" + 
					" AND t.uid=s.uid" +
				" WHERE t.hasuid='"+uid+"'";
		
		// dateline and ishotnum both act as paging cursors: each positive value limits the result
		// to rows below it.
		if(dateline > 0)
			dateSql = " AND t.dateline<'"+dateline+"'";
		
		if(ishotnum > 0)
			ishotsql = " AND t.ishotnum<'"+ishotnum+"' ";
		
		// Tags are stored wrapped in #, so tag "abc" becomes the pattern '%#abc#%' after
		// sqlEscapeString quotes it.
		if(!Common.empty(tag))
			tagsql = " AND t.tag like '%#' || "+DatabaseUtils.sqlEscapeString(tag)+" || '#%' ";
		
		// Feed types 0 to 4 hide posts marked deleted; the single-post (10) and topic (11) queries
		// do not add this filter.
		String isdelete = " AND t.isdelete='0' ";
		
		//最新
		if(type == 0){
			sql += dateSql +isdelete+tagsql+ " ORDER BY t.dateline DESC"
					+ " limit " + twittermaxitems;
		}
		//最热
		else if(type == 1){
			// Hottest first, with dateline as a tie-breaker; the next page passes the lowest
			// ishotnum seen so far.
			sql += ishotsql+ dateSql +isdelete+tagsql+" ORDER BY t.ishotnum DESC,"
					+ " t.dateline DESC"
					+ " limit " + twittermaxitems;  
		}
		//自己的和关注的
		else if(type == 2){
			// Type 2 mixes the user's own posts with posts from followed authors.
			sql += " AND (t.uid='"+uid+"' or" +
					" t.isfocus='1')" 
					+ dateSql +isdelete+tagsql+" ORDER BY t.dateline DESC"
					+ " limit " + twittermaxitems;
		}
		//关注的
		else if(type == 3){
			sql += " AND t.isfocus='1'" 
					+ dateSql +isdelete+tagsql+" ORDER BY t.dateline DESC"
					+ " limit " + twittermaxitems;
		}
		
		//学校页面
		else if(type == 4){

			sql += " AND t.collegeid='"+college+"' " 
					+ dateSql +isdelete+tagsql+" ORDER BY t.dateline DESC"
					+ " limit " + twittermaxitems;
		}
		
		//查询一条便签
		else if(type == 10){
			// Looks up one post by tid; the limit of twittermaxitems only matters if the same tid
			// was cached more than once.
			sql += " AND t.tid='"+tid+"' " +
					"ORDER BY t.dateline DESC"
					+ " limit " + twittermaxitems;
		}
		
		//话题下便签
		else if(type == 11){
			// Posts belonging to one topic, paged by dateline.
			sql += " AND t.topicid='"+topicid+"' " +
					dateSql + "ORDER BY t.dateline DESC"
					+ " limit " + twittermaxitems;
		}
		  // A type outside 0 to 4, 10 and 11 runs the base query with no type filter, order or
		  // limit.
		  List<TwitterBean> list = executeQuery(sql, TwitterBean.class);

		return list;
	}
	/**
	 * 根据hasuid更新TwitterBean
	 * @param hasuid
	 * @param tBean
	 */
	public void UpdataOneTwitter(int hasuid,TwitterBean tBean){
		// Overwrites the counters and like and delete flags of the cached copy identified by tid
		// and hasuid, so other users' copies of the same post keep their values.
		String sql = "UPDATE spm_twitter SET "
				+ "uid ='"+tBean.getUid()+"',"
				+ "commentnum ='"+tBean.getCommentnum()+"',"
				+ "likenum ='"+tBean.getLikenum()+"',"
				+ "islike ='"+tBean.getIslike()+"',"
				+ "nolikenum ='"+tBean.getnolikenum()+"',"
				+ "isnolike ='"+tBean.getisnolike()+"',"
				+ "isdelete ='"+tBean.getIsDelete()+"'"
				+ "WHERE tid ='"+tBean.getTid()+"'"
				+ "AND hasuid = '"+hasuid+"'";
		
		open();
		mDb.execSQL(sql);
		close();

	}
	
	/**
	 * 更新评论的删除状态
	 * @param CBean
	 */
	public void UpdataOneComment(CommentBean CBean){
		// Only the isdelete flag changes; the row is found by commid alone.
		String sql = "UPDATE spm_comment SET " 
				+ "isdelete ='"+CBean.getIsDelete()+"'"
				+ "WHERE commid ='"+CBean.getCommid()+"'";
		
		open();
		mDb.execSQL(sql);
		close();
	}
	
	/**
	 * 返回TwitterBean的数据信息
	 * @param tid	
	 * @return Map<String, Integer> presult
	 */
	public Map<String, Integer> QueryTwitterInfo(int tid, int hasuid){
		// Reads the like and comment counters of one cached post without building a full
		// TwitterBean.
		String sql = "SELECT * FROM spm_twitter WHERE tid"
								+" = '"+tid+"'AND hasuid = '"+hasuid+"'";
		int likenum = 0, islike = 0, commentnum = 0;
		Map<String, Integer> presult = null;
		open();
		presult = new HashMap<String, Integer>();
		Cursor c = mDb.rawQuery(sql, null);
		// If several rows match, the last one's values win; when none match, all three stay 0.
		if(c != null){
			while(c.moveToNext()){
				likenum = c.getInt(c.getColumnIndex("likenum"));
				commentnum = c.getInt(c.getColumnIndex("commentnum"));
				islike = c.getInt(c.getColumnIndex("islike"));
			}	
		}
		// The map always carries the three keys commentnum, islike and likenum, filled with 0 when
		// the post is not cached.
		presult.put("commentnum", commentnum);
		presult.put("islike", islike);
		presult.put("likenum", likenum);
		if(c!=null){
			c.close();
		}
		close();
		
		return presult;
	}
	
	/**
	 * 删除一条Twitter
	 * @param tid
	 * @param uid
	 */
	public void DelTiwtter(int tid, int uid){
		// The post is removed only from this user's cache, but its comments are removed by tid for
		// every owner.
		String sql_Twitter = "DELETE FROM spm_twitter WHERE tid = '"+tid+"' AND "
				+ "hasuid = '"+uid+"'";
		open();
		mDb.execSQL(sql_Twitter);
		
		sql_Twitter = "DELETE FROM spm_comment WHERE tid = '"+tid+"'";
		
		mDb.execSQL(sql_Twitter);
		close();
	}
	
	/**
	 * 删除一条Topic
	 * @param uid
	 * @param topicid
	 */
	public void DelTopic(int uid, int topicid){
		// Removes one cached topic for this user; its posts and comments stay in their tables.
		String sql_Twitter = "DELETE FROM spm_topic WHERE topicid = '"+topicid+"' AND "
				+ "hasuid = '"+uid+"'";
		open();
		mDb.execSQL(sql_Twitter);
		close();
	}
	/***
	 * 删除评论
	 * @param uid
	 * @param commid
	 * @param tid
	 */
	public void DelComment(int uid, int commid, int tid){
		// Rows are matched on commid and tid together.
		String sql_Comment = "DELETE FROM spm_comment WHERE commid = '"+commid+"' AND "
				+ "tid = '"+tid+"'";
		open();
		mDb.execSQL(sql_Comment);
		close();
		
	}
	
	// =============================================================================================
	//--mycourse---我的课程
	// =============================================================================================	
	public MyCourseBean getMaxCourseBean(int uid){
		// The course with the latest endtime for the user, or null when none is stored.
		String sql="select * from is_usercourse where uid="+uid +" order by endtime desc limit 1";
		List<MyCourseBean> list = executeQuery(sql, MyCourseBean.class);
		if(list != null && list.size()>=1){
			return list.get(0);
		}
		return null;
	}
	/**
	 * 清除本地课程
	 * @param uid
	 */
	public void clearUserCourse(int uid){
		// Drops every cached course for the user, usually ahead of a fresh sync.
		String sql="delete from is_usercourse where uid="+uid;
		Log.i(VAR.LEVEL_INFO, sql);
		open();
		mDb.execSQL(sql);
		close();
	}
	/**
	 * 清除本地日程
	 * @param uid
	 */
	public void clearUserSchedule(int uid){
		// Drops every cached schedule entry for the user.
		String sql="delete from is_userschedule where uid="+uid;
		Log.i(VAR.LEVEL_INFO, sql);
		open();
		mDb.execSQL(sql);
		close();
	}
	/**
	 * 删除本地单个课程
	 * @param id
	 */
	public void delUserCourse(int id){
		// Deletes one course by row id without checking its owner.
		String sql="DELETE FROM is_usercourse where id=" + id;
		Log.i(VAR.LEVEL_INFO, sql);
		open();
		mDb.execSQL(sql);
		close();
	}
	/**
	 * 获取本地日程
	 * @param uid
	 */
	public List<MyScheduleBean> getUserScheduleListLocal(int uid){
		// All schedule entries stored for the user.
		String sql="SELECT * FROM is_userschedule where uid=" + uid;
		Log.i(VAR.LEVEL_INFO, sql);
		return executeQuery(sql, MyScheduleBean.class);
	}
	/**
	 * 获取本地课程
	 * @param uid
	 */
	public List<MyCourseBean> getUserCourseListLocal(int uid){
		// All courses stored for the user.
		String sql="SELECT * FROM is_usercourse where uid=" + uid;
		Log.i(VAR.LEVEL_INFO, sql);
		return executeQuery(sql, MyCourseBean.class);
	}
	/**
	 * 获取本地单个日程
	 * @param sid
	 */
	public MyScheduleBean getLocalSchedule(int uid ,int sid){
		MyScheduleBean sbean = null;
		String sql="SELECT * FROM is_userschedule where uid=" + 
				uid + " and id=" + sid;
		try {
			// The sid argument is matched against the id column; when no row exists, get(0)
			// throws, the exception is printed and null is returned.
			sbean = executeQuery(sql, MyScheduleBean.class).get(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sbean ;
	}
	
	/**
	 * 获取本地单个课程
	 * @param cid
	 */
	public MyCourseBean getLocalCourse(int cid){
		MyCourseBean cbean = null;
		String sql="SELECT * FROM is_usercourse where " + 
				"id=" + cid;
		try {
			// Same fallback as getLocalSchedule: a missing course row yields null instead of an
			// exception.
			cbean = executeQuery(sql, MyCourseBean.class).get(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cbean ;
	}
	
	// =============================================================================================
	//--gps--  周边
	// =============================================================================================	
	// ==============================周边同学================================
	public List<SurroundSchollmateBean> getSurroundSchollmate(
			JSONArray JsonSchoolmate) {
		// Converts the nearby-schoolmates JSON array into beans; null is returned only when an
		// exception escapes the per-item handler.
		List<SurroundSchollmateBean> Schollmatedatelist;
		try {
			Schollmatedatelist = new ArrayList<SurroundSchollmateBean>();
			for (int i = 0; i < JsonSchoolmate.length(); i++) {
				// Each schoolmate is parsed in its own try, so one malformed entry is skipped and
				// the rest are still returned.
				try {
					SurroundSchollmateBean Schoolmate = new SurroundSchollmateBean();
					JSONObject JSchoolmate = JsonSchoolmate.getJSONObject(i);
					// The three verification flags are optional and stay at the bean's defaults
					// when absent.
					if (JSchoolmate.has("authstudent"))
						Schoolmate.setAuthstudent(JSchoolmate
								.getInt("authstudent"));
					if (JSchoolmate.has("authphone"))
						Schoolmate.setAuthphone(JSchoolmate.getInt("authphone"));
					if (JSchoolmate.has("authemail"))
						Schoolmate.setAuthemail(JSchoolmate.getInt("authemail"));
					Schoolmate.setUid(Integer.parseInt(JSchoolmate
							.getString("uid")));
					Schoolmate.setUsername(JSchoolmate.getString("name"));
					Schoolmate.setSex(Integer.parseInt(JSchoolmate
							.getString("sex")));
					Schoolmate.setAge(Integer.parseInt(JSchoolmate
							.getString("age")));
					Schoolmate.setDateline(Integer.parseInt(JSchoolmate
							.getString("time")));
					Schoolmate.setCollegeid(0);

					// The college name comes from the local college table by id; a lookup failure
					// leaves the name unset without dropping the schoolmate.
					try {
						String college = queryCollegeNameByid(JSchoolmate
								.getInt("college"));
						queryDepartmentNameByid(JSchoolmate
								.getInt("faculty"));
						Schoolmate.setCollegename(college);
					} catch (Exception e) {}
					Schoolmate.setDistance(Integer.parseInt(JSchoolmate
							.getString("distance")));
					Schoolmate.setHeadimg(JSchoolmate.getString("headimg"));
					
					// Later checks overwrite earlier ones, so precedence is cur_course,
					// next_course, cur_schedule, next_schedule, then cur; doingtime is 1 for "正在",
					// 2 for "即将" and 0 for a signature.
					if (JSchoolmate.has("cur_course")) {
						Schoolmate.setDoing("正在：" + JSchoolmate.getString("cur_course"));
						Schoolmate.setDoingtime(1);
					}
					if (JSchoolmate.has("next_course")) {
						Schoolmate.setDoing("即将：" + JSchoolmate.getString("next_course"));
						Schoolmate.setDoingtime(2);
					}
					if (JSchoolmate.has("cur_schedule")) {
						Schoolmate.setDoing("正在：" + JSchoolmate.getString("cur_schedule"));
						Schoolmate.setDoingtime(1);
					}
					if (JSchoolmate.has("next_schedule")) {
						Schoolmate.setDoing("即将：" + JSchoolmate.getString("next_schedule"));
						Schoolmate.setDoingtime(2);
					}
					
					// A present cur key always resets doingtime to 0, but the text is replaced
					// only when cur is non-empty; with cur_course present and cur empty, doing
					// keeps the course text while doingtime becomes 0.
					if (JSchoolmate.has("cur")) {
						Schoolmate.setDoingtime(0);
						String curdata = new StringBuilder(
								JSchoolmate.getString("cur")).toString();
						if (curdata.length() > 0) {
							Schoolmate
									.setDoing("签名：" + JSchoolmate.getString("cur"));
						}
					}
					Schoolmate.setLocation(JSchoolmate.getString("location"));
					if (JSchoolmate.has("isfriend"))
						Schoolmate.setIsFriend(JSchoolmate.getInt("isfriend"));
				
					// The friends list is created only when the array has entries, and the loop
					// runs only in that case, so getFriendsList() is non-null whenever add is
					// called.
					if(JSchoolmate.has("mutual_friends")){
						JSONArray ja = JSchoolmate.getJSONArray("mutual_friends");
						if(ja.length()>0){
							List<Map<String,Object>> friendsList = new ArrayList<Map<String,Object>>();
							Schoolmate.setFriendsList(friendsList);
						}
						for(int n=0; n<ja.length(); n++){
							JSONObject one = ja.getJSONObject(n);
							Map<String,Object> friend = new HashMap<String,Object>();
							friend.put("uid",one.getInt("uid"));
							friend.put("name",one.getString("name"));
							friend.put("headimg",one.getString("headimg"));
							Schoolmate.getFriendsList().add(friend);
						}
					}
				
					Schollmatedatelist.add(Schoolmate);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return Schollmatedatelist;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	// ==============================周边课程=====================================
	public List<SurroundCourseBean> getSurroundCourse(JSONArray JsonCourse) {
		// Converts nearby courses; a JSONException on any course ends the whole conversion and
		// returns null.
		try {
			List<SurroundCourseBean> Courselist = new ArrayList<SurroundCourseBean>();
			for (int i = 0; i < JsonCourse.length(); i++) {
				SurroundCourseBean Course = new SurroundCourseBean();
				JSONObject Jcourse = JsonCourse.getJSONObject(i);

				// The user list is optional: a missing or malformed SurroundCourseUser array
				// leaves the course's users unset.
				try {
					List<SurroundCourseUserBean> SurroundCourseUser = new ArrayList<SurroundCourseUserBean>();
					JSONArray JsonCourseUser = Jcourse.getJSONArray("SurroundCourseUser");
					if(JsonCourseUser != null){
						for(int j = 0; j < JsonCourseUser.length(); j++){
							JSONObject User = JsonCourseUser.getJSONObject(j);
							SurroundCourseUserBean CourseUser = new SurroundCourseUserBean();
							CourseUser.setUid(Integer.parseInt(User.getString("uid")));
							CourseUser.setUsername(User.getString("username"));
							SurroundCourseUser.add(CourseUser);
						}
						Course.setUser(SurroundCourseUser);
					}
					

				} catch (Exception e) {}

				Course.setCourseid(Integer.parseInt(Jcourse
						.getString("courseid")));
				Course.setCoursename(Jcourse.getString("coursename"));
				Course.setTeacher(Jcourse.getString("teacher"));
				Course.setDateline(Jcourse.getString("dateline"));
				Course.setCollegeid(Integer.parseInt(Jcourse
						.getString("collegeid")));
				Course.setCollegename(Jcourse.getString("collegename"));
				Course.setLocation(Jcourse.getString("location"));
				Courselist.add(Course);
			}
			return Courselist;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	// ==================================任务============================================
		public List<TaskBean> getTaskData(JSONArray JsonTask){
			// Every task field is required; any missing or mistyped key returns null for the whole
			// list.
			try{
				List<TaskBean> list = new ArrayList<TaskBean>();
				for(int i = 0; i < JsonTask.length(); i++){
					TaskBean task = new TaskBean();
					JSONObject Jtask = JsonTask.getJSONObject(i);
					task.setTaskId(Jtask.getInt("taskid"));
					task.setTaskLvl(Jtask.getInt("tasklvl"));
					task.setTaskName(Jtask.getString("taskname"));
					task.setSubName(Jtask.getString("subname"));
					task.setType(Jtask.getInt("type"));
					task.setTotal(Jtask.getInt("total"));
					task.setTaskDesc(Jtask.getString("desc"));
					task.setTaskDescUrl(Jtask.getString("descurl"));
					task.setReward(Jtask.getString("reward"));
					task.setTaskfinishUrl(Jtask.getString("finishurl"));
					task.setRewardfix(Jtask.getString("rewardfix"));
					task.setFinished(Jtask.getInt("finished"));
					task.setTaskfinished(Jtask.getInt("taskfinished"));
					list.add(task);
				}
				return list;
			}catch(JSONException e){
				e.printStackTrace();
			}
			return null;
		}
	// ==================================积分============================================
		public UserIntegralBean getUserIntegralData(JSONObject JsonUserIntegralinfo){
			// All nine fields are required; a missing one yields null instead of a partly filled
			// bean.
			try{
				UserIntegralBean uIntegralBean = new UserIntegralBean();
				uIntegralBean.setTotalIntergral(JsonUserIntegralinfo.getInt("integral"));
				uIntegralBean.setNeedIntergral(JsonUserIntegralinfo.getInt("shopminintegral"));
				uIntegralBean.setGivingName(JsonUserIntegralinfo.getString("minintegralname"));
				uIntegralBean.setNeedinvitefriends(JsonUserIntegralinfo.getInt("needinvitefriends"));
				uIntegralBean.setInviteFriendsCode(JsonUserIntegralinfo.getString("invitecode"));
				uIntegralBean.setInviteOfficialCode(JsonUserIntegralinfo.getString("officialcode"));
				uIntegralBean.setInviteFriendsItg(JsonUserIntegralinfo.getInt("inviteintegral"));
				uIntegralBean.setFriendsInvitedItg(JsonUserIntegralinfo.getInt("friendintegral"));
				uIntegralBean.setOffIcialInvitedItg(JsonUserIntegralinfo.getInt("officialintegral"));
				return uIntegralBean;
			}catch(JSONException e){
				e.printStackTrace();
			}
			return null;
		}
	// ==================================图片与电影===========================================
		public static List<PicAndFilmBean> getPicAndFilmData(JSONObject JDatePicAndFilm){
			// Static because it touches no database state: each item of the "vision" array is
			// filled by PicAndFilmBean.fromJson.
			try {
				List<PicAndFilmBean> PicAndFilmlist = new ArrayList<PicAndFilmBean>();
				JSONArray JsonPicAndFilm = JDatePicAndFilm.getJSONArray("vision");
				for (int i = 0; i < JsonPicAndFilm.length(); i++) {
					PicAndFilmBean picAndFilm = new PicAndFilmBean();
					JSONObject JpicAndFilm = JsonPicAndFilm.getJSONObject(i);
					picAndFilm.fromJson(JpicAndFilm);
					PicAndFilmlist.add(picAndFilm);
				}
				return PicAndFilmlist;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		// ==================================图片与电影详细=====================================
		public PicAndFilmBean getPicAndFilmDetailData(JSONObject JpicAndFilm){
			try {
				 // fromJson returns the bean it filled, which allows the chained construction; the
				 // college name is then looked up locally from its collegeid.
				 PicAndFilmBean picAndFilm = new PicAndFilmBean().fromJson(JpicAndFilm);
				 picAndFilm.setCollegename(queryCollegeNameByid(picAndFilm.getCollegeid()));
				return picAndFilm;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		// ================================图片与电影详细评论集合========================================
		public List<CommentBean> getPicAndFilmCommentBeans(JSONArray CommentJA){
			try {
				List<CommentBean> list = new ArrayList<CommentBean>();
				for(int i = 0; i < CommentJA.length(); i++){
					try {
						CommentBean Comment = new CommentBean();
						JSONObject CommentJJ = CommentJA.getJSONObject(i);
						// Server keys differ from CommentBean names: visionid maps to tid, content
						// to message, parentid to upid, isdel to the delete flag and datetime to
						// dateline.
						Comment.setCommid(CommentJJ.getInt("commid"));
						Comment.setTid(CommentJJ.getInt("visionid"));
						Comment.setUid(CommentJJ.getInt("uid"));
						Comment.setUsername(CommentJJ.getString("name"));
						Comment.setMessage(CommentJJ.getString("content"));
						Comment.setUpid(CommentJJ.getInt("parentid"));
						Comment.setTouid(CommentJJ.getInt("touid"));
						Comment.setTousername(CommentJJ.getString("toname"));
						// age is optional and left unset when absent; every other key is required
						// for the comment to be kept.
						if(CommentJJ.has("age")){
							Comment.setAge(CommentJJ.getInt("age"));
						}
						Comment.setSex(CommentJJ.getInt("sex"));
						Comment.setIsDelete(CommentJJ.getInt("isdel"));
						Comment.setHeadimg(CommentJJ.getString("headimg"));
						Comment.setDateline(CommentJJ.getLong("datetime"));
						// A failure here, as on any line of the item, drops just this comment.
						Comment.setCollegename(queryCollegeNameByid(CommentJJ.getInt("college")));
						list.add(Comment);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				return list;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		// ==================================图片与电影粉丝（跟踪）集合========================================
		public List<PicAndFilmBean> getPicAndFilmFans(JSONArray JsonPicAndFilm) {
			// Each fan entry is parsed separately, so a malformed one is skipped.
			try {
				List<PicAndFilmBean> list = new ArrayList<PicAndFilmBean>();
				for (int i = 0; i < JsonPicAndFilm.length(); i++) {
					try {
						JSONObject JpicAndFilm = JsonPicAndFilm.getJSONObject(i);
						PicAndFilmBean picAndFilm = new PicAndFilmBean().fromJson(JpicAndFilm);
						list.add(picAndFilm);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return list;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		// ==================================图片与电影标签========================================
		public String[][] getTagList(JSONObject JbTagName){
			String[][] tagList = null;
			try {
				JSONArray tags = JbTagName.getJSONArray("tags");
				if (tags != null) {
					// Row 0 holds tag names with every # removed and row 1 their counts;
					// {"tag":"#a#","cnt":"3"} gives "a" and "3" in column 0.
					tagList = new String[2][tags.length()];
					for (int j = 0; j < tags.length(); j++) {
						tagList[0][j] = tags.getJSONObject(j).getString("tag")
								.trim().replaceAll("#", "");
						tagList[1][j] = tags.getJSONObject(j).getString("cnt")
								.trim();
					}
					return tagList;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// null when the "tags" key is missing; if an element fails part-way, the array already
			// allocated is returned with its later slots left null.
			return tagList;
		}
		// ==================================图片与电影搜索热出========================================
				public String[] getTagName(JSONObject JbTagName){
					// Trimmed entries of the "tagname" array; null when the key is missing, with
					// the exception silently ignored.
					String[] tagname = null;
					try {
						JSONArray tagdata = JbTagName.getJSONArray("tagname");
						if (tagdata != null) {
							tagname = new String[tagdata.length()];
							for (int j = 0; j < tagdata.length(); j++) {
								tagname[j] = tagdata.get(j).toString().trim();
							}
							return tagname;
						}
					} catch (Exception e) {
					}
					return tagname;
				}
				public String[] getTagNum(JSONObject JbTagNun){
					// Same as getTagName for the "tagnum" array.
					String[] tagnum = null;
					try {
						JSONArray tagdata = JbTagNun.getJSONArray("tagnum");
						if (tagdata != null) {
							tagnum = new String[tagdata.length()];
							for (int j = 0; j < tagdata.length(); j++) {
								tagnum[j] = tagdata.get(j).toString().trim();
							}
							return tagnum;
						}
					} catch (Exception e) {
					}
					return tagnum;
				}
				
	// =============================================================================================
	//--publish--
	// =============================================================================================
				public Map<Integer, UploadItemBean> getUploadItemList(int uid){
					// A TreeMap keyed by uploadId, so iteration follows ascending id regardless of
					// the item_time ordering of the query.
					Map<Integer, UploadItemBean> itemList = new TreeMap<Integer, UploadItemBean>();
					String sql = "SELECT * FROM  is_publish_task where uid=" + uid + " order by item_time desc";
					Log.i(VAR.LEVEL_INFO, sql);
					List<UploadItemBean> list = executeQuery(sql, UploadItemBean.class);
					if(list != null){
						for(UploadItemBean item :list){
							// Tasks still marked uploading or waiting when read back from the
							// database are reported as failed.
							if(item.getItem_status() == UploadItemBean.STATUS_UPLOADING || item.getItem_status() == UploadItemBean.STATUS_WAITE){
								item.setItem_status(UploadItemBean.STATUS_FAILED);
							}
							item.init(mCtx);
							// If two rows share an uploadId, the later one in item_time-descending
							// order, the older, replaces the earlier in the map.
							itemList.put(item.getUploadId(), item);
						}
					}else{
						return itemList;
					}
					return itemList;
				}
	// =============================================================================================
	//--新鲜事--
	// =============================================================================================
				public List<TwitterBean> getNewnothigData(JSONArray NewnothigJA){
					// Splits the mixed feed by news_type: 0 is handled as a text post, any other
					// value as a picture; an item that throws is skipped.
					try {
						List<TwitterBean> Newnothiglist = new ArrayList<TwitterBean>();
						for(int i = 0; i < NewnothigJA.length(); i++){
							try{
								if(NewnothigJA.getJSONObject(i).getInt("news_type") == 0){
									fromBagua(Newnothiglist,NewnothigJA.getJSONObject(i));
								}else{
									fromPic(Newnothiglist,NewnothigJA.getJSONObject(i));
								}
							}catch(Exception e){
								e.printStackTrace();
							}
						}
						return Newnothiglist;
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}
				
				private void fromBagua(List<TwitterBean> Newnothiglist,JSONObject NewnothiglistJJ){
					// Required fields are read in one try; if one is missing the bean keeps
					// whatever was set before the failure and is still added at the end.
					TwitterBean Newnothig = new TwitterBean();
					try {
						Newnothig.setNewsType(0);
						Newnothig.setUid(NewnothiglistJJ.getInt("uid"));
						Newnothig.setSex(NewnothiglistJJ.getInt("sex"));
						Newnothig.setHeadimg(NewnothiglistJJ.getString("headimg"));
						Newnothig.setAge(NewnothiglistJJ.getInt("age"));
						Newnothig.setUsername(NewnothiglistJJ.getString("name"));
						Newnothig.setCollegeid(NewnothiglistJJ.getInt("collegeid"));
						Newnothig.setCollegename(NewnothiglistJJ.getString("collegename"));
						Newnothig.setTid(NewnothiglistJJ.getInt("tid"));
						Newnothig.setMessage(NewnothiglistJJ.getString("message"));
						Newnothig.setCommentnum(NewnothiglistJJ.getInt("commentnum"));
						Newnothig.setDateline(NewnothiglistJJ.getInt("dateline"));
						Newnothig.setLikenum(NewnothiglistJJ.getInt("likenum"));
						Newnothig.setBrowsenum(NewnothiglistJJ.getInt("browsenum"));
						Newnothig.setIslike(NewnothiglistJJ.getInt("islike"));
						// Only authstudent == 1 sets medals; a missing key leaves medals unset.
						try{
							if(NewnothiglistJJ.getInt("authstudent") == 1){
								Newnothig.setMedals("authstudent");
							}
						}catch(Exception e){}
						
						try{
							// Only the first image is used, with its first 11 characters dropped
							// after trimming.
							JSONArray imagelinkArray = NewnothiglistJJ.getJSONArray("images");
							if(imagelinkArray.length() > 0){
								String il = imagelinkArray.get(0).toString().trim().substring(11);
								Newnothig.setImage_1_link(il);
							}
						}catch(Exception e){}
						
						// Comment and like lists are optional; an error in either leaves that list
						// unset without affecting the rest.
						try {
							JSONArray NewnothigCommentJa = NewnothiglistJJ.getJSONArray("comments");
							if(NewnothigCommentJa.length() > 0){
								fromBaguaComment(Newnothig,NewnothigCommentJa);
							}
						} catch (Exception e) {}
						try {
							JSONArray NewnothigUserJa = NewnothiglistJJ.getJSONArray("like_person");
							if(NewnothigUserJa.length() > 0){
								likeUser(Newnothig,NewnothigUserJa);
							}
						} catch (Exception e) {}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Newnothiglist.add(Newnothig);
				}
				
				private void fromPic(List<TwitterBean> Newnothiglist,JSONObject NewnothiglistJJ){
					// Picture items use their own keys: owner maps to uid, id to tid, desc to
					// message, createtime to dateline, liketimes to likenum and scantimes to
					// browsenum.
					TwitterBean Newnothig = new TwitterBean();
					try {
						Newnothig.setNewsType(1);
						Newnothig.setUid(NewnothiglistJJ.getInt("owner"));
						Newnothig.setSex(NewnothiglistJJ.getInt("sex"));
						Newnothig.setHeadimg(NewnothiglistJJ.getString("headimg"));
						Newnothig.setAge(NewnothiglistJJ.getInt("age"));
						Newnothig.setUsername(NewnothiglistJJ.getString("name"));
						Newnothig.setCollegeid(NewnothiglistJJ.getInt("collegeid"));
						Newnothig.setCollegename(NewnothiglistJJ.getString("collegename"));
						Newnothig.setTid(NewnothiglistJJ.getInt("id"));
						Newnothig.setMessage(NewnothiglistJJ.getString("desc"));
						Newnothig.setDateline(NewnothiglistJJ.getInt("createtime"));
						Newnothig.setLikenum(NewnothiglistJJ.getInt("liketimes"));
						Newnothig.setBrowsenum(NewnothiglistJJ.getInt("scantimes"));
						Newnothig.setIslike(NewnothiglistJJ.getInt("islike"));
						Newnothig.setImage_1_link(NewnothiglistJJ.getString("url"));
						try{
							if(NewnothiglistJJ.getInt("authstudent") == 1){
								Newnothig.setMedals("authstudent");
							}
						}catch(Exception e){}
						
						try {
							JSONArray NewnothigCommentJa = NewnothiglistJJ.getJSONArray("comments");
							if(NewnothigCommentJa.length() > 0){
								fromPicComment(Newnothig,NewnothigCommentJa);
								// commentnum is the number of comments included in this item, and
								// it is set only when that array is non-empty.
								Newnothig.setCommentnum(NewnothigCommentJa.length());
							}
						} catch (Exception e) {}
						try {
							JSONArray NewnothigUserJa = NewnothiglistJJ.getJSONArray("like_person");
							if(NewnothigUserJa.length() > 0){
								likeUser(Newnothig,NewnothigUserJa);
							}
						} catch (Exception e) {}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Newnothiglist.add(Newnothig);
				}
				private void fromBaguaComment(TwitterBean Newnothig,JSONArray NewnothigCommentJa){
					// Comments of a text post; a JSONException drops only that comment.
					List<CommentBean> NewnothigCommentlist = new ArrayList<CommentBean>();
					for(int i = 0; i < NewnothigCommentJa.length(); i++){
						try {
							CommentBean NewnothigComment = new CommentBean();
							JSONObject commentJJ = NewnothigCommentJa.getJSONObject(i);
							NewnothigComment.setCommid(commentJJ.getInt("commid"));
							NewnothigComment.setTid(commentJJ.getInt("tid"));
							NewnothigComment.setMessage(commentJJ.getString("message"));
							// dateline arrives as a string and is parsed with Long.parseLong; a
							// non-numeric value throws NumberFormatException, which this loop's
							// JSONException handler does not catch, so the caller's catch discards
							// the whole comment list.
							NewnothigComment.setDateline(Long.parseLong(commentJJ.getString("dateline")));
							NewnothigComment.setUid(commentJJ.getInt("uid"));
							NewnothigComment.setUsername(commentJJ.getString("username"));
							NewnothigComment.setHeadimg(commentJJ.getString("headimg"));
							NewnothigComment.setTouid(commentJJ.getInt("touid"));
							NewnothigComment.setIsDelete(commentJJ.getInt("isdelete"));
							try {
								// tousername is optional; a missing key leaves it unset instead of
								// dropping the comment.
								NewnothigComment.setTousername(commentJJ.getString("tousername"));
							} catch (Exception e) {}
							NewnothigCommentlist.add(NewnothigComment);
						} catch (JSONException e) {
							e.printStackTrace();
						}
							
					}
					Newnothig.setComments(NewnothigCommentlist);
				}
				private void fromPicComment(TwitterBean Newnothig,JSONArray NewnothigCommentJa){
					List<CommentBean> NewnothigCommentlist = new ArrayList<CommentBean>();
					for(int i = 0; i < NewnothigCommentJa.length(); i++){
						try {
							CommentBean NewnothigComment = new CommentBean();
							JSONObject commentJJ = NewnothigCommentJa.getJSONObject(i);
							// Picture comments map id to commid, pictureid to tid, content to
							// message, fromuid and fromname to the author, and isdel to the delete
							// flag; here toname is required.
							NewnothigComment.setCommid(commentJJ.getInt("id"));
							NewnothigComment.setTid(commentJJ.getInt("pictureid"));
							NewnothigComment.setMessage(commentJJ.getString("content"));
							NewnothigComment.setDateline(Long.parseLong(commentJJ.getString("createtime")));
							NewnothigComment.setUid(commentJJ.getInt("fromuid"));
							NewnothigComment.setUsername(commentJJ.getString("fromname"));
							NewnothigComment.setHeadimg(commentJJ.getString("headimg"));
							NewnothigComment.setTouid(commentJJ.getInt("touid"));
							NewnothigComment.setTousername(commentJJ.getString("toname"));
							NewnothigComment.setIsDelete(commentJJ.getInt("isdel"));
								
							NewnothigCommentlist.add(NewnothigComment);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
					Newnothig.setComments(NewnothigCommentlist);
				}
				
				private void likeUser(TwitterBean Newnothig,JSONArray NewnothigUserJa){
					// Builds the liker list from uid and name pairs, skipping any entry that lacks
					// either key.
					List<User> likeUserList = new ArrayList<User>();
					for(int i = 0; i < NewnothigUserJa.length(); i++){
						try {
							User likeUser = new User();
							JSONObject likeuserJJ = NewnothigUserJa.getJSONObject(i);
							likeUser.setId(likeuserJJ.getInt("uid"));
							likeUser.setName(likeuserJJ.getString("name"));
							likeUserList.add(likeUser);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
					Newnothig.setLikeUserList(likeUserList);
				}
}
