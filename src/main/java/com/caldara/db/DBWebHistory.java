/*
 * Bean for one browsing-history row in is_web_history; every read, insert and delete goes through
 * DatabaseApi. The static methods act on the uid of the user held by UserInfoManager, while the
 * instance methods use this object's own fields.
 */
package com.caldara.db;

import android.content.Context;

import com.caldara.util.DBPreferBeanHelper;
import com.caldara.util.UserInfoManager;

import java.util.List;

public class DBWebHistory extends DBPreferBeanHelper {
	public static final String ID="id";
	public static final String UID="uid";
	public static final String TITLE="title";
	public static final String URL="url";
	
	public int id=0;
	public int uid=0;
	public String title="";
	public String url="";
	/**
	 * Leaves the helper uninitialised; only the Context constructor runs init.
	 */
	public DBWebHistory(){}
	public DBWebHistory(Context cont){
		init(cont);
	}
	@Override
	public void init(Context cont){
		super.init(cont);
		String table_name="is_web_history";
		String create_table="CREATE TABLE IF NOT EXISTS "+table_name+
		"("
		+"["+ ID +"] INTEGER NOT NULL PRIMARY KEY DEFAULT 0,"
		+"["+ UID +"] INTEGER NOT NULL DEFAULT 0,"
		+"["+ TITLE +"] TEXT NOT NULL DEFAULT ('')," 
		+"["+ URL +"] TEXT NOT NULL DEFAULT ('')" 
		+")";
		super.setDatatableName(table_name,create_table);
		addPrimaryKey(ID);
	}
	
	public static List<DBWebHistory> getHistory(Context cont){
		int uid=UserInfoManager.getUserInfoInstance().uid;
		return DatabaseApi.getDataBaseApi(cont).queryWebHistory(uid);
	}
	public void addHistory(Context cont){
		// Uses this object's uid field rather than the current user's, so it must be set before
		// calling.
		DatabaseApi.getDataBaseApi(cont).addWebHistory(uid, title, url);
	}
	
	public static void delAllHistory(Context cont){
		int uid=UserInfoManager.getUserInfoInstance().uid;
		DatabaseApi.getDataBaseApi(cont).delWebHistory(-1,uid);
	}
	public void delHistory(Context cont){
		// Deletes only when id is non-negative, passing -1 as the uid. delAllHistory does the
		// reverse, passing -1 as the id together with the current uid.
		if(id>=0){
			DatabaseApi.getDataBaseApi(cont).delWebHistory(id,-1);
		}
		
	}
}
