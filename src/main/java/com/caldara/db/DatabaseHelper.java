/*
 * Creates and upgrades the local SQLite file is.db at schema version 11. onCreate issues one
 * CREATE TABLE IF NOT EXISTS per table: courses, schedules, cached social content, messages,
 * notifications, users, settings, publish tasks, and a table whose statement comes from
 * BaguaSectionBean. onUpgrade drops only the tables listed for older versions and then reruns
 * onCreate. The drop-then-create order is what rebuilds those tables, while every other table
 * keeps its rows and its old layout.
 */
package com.caldara.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.caldara.bean.BaguaSectionBean;

public class DatabaseHelper extends SQLiteOpenHelper {
	private Context context;
	
	/**
	 * The file is opened lazily by SQLiteOpenHelper, on the first getWritableDatabase or
	 * getReadableDatabase call, and that is when onCreate or onUpgrade runs.
	 */
	public DatabaseHelper( Context context ) {
		// The number 11 is compared with the version stored in the file, and raising it makes the
		// next open call onUpgrade. If an existing table's columns change, that table also needs a
		// drop branch there. The null factory selects the default cursor.
		super(context, "is.db", null, 11);
		this.context = context;
	}


	/**
	 * Runs for a fresh database and again at the end of every onUpgrade. Every statement uses IF
	 * NOT EXISTS, so a table that survives an upgrade is left untouched. A column added here
	 * therefore reaches only new installs and tables that onUpgrade drops; an existing install
	 * keeps its old layout.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i("------------DatabaseHelper--------------", "onCreate");
		// Course rows are keyed by id alone, so the same id cannot be stored twice even under
		// different uid values, unlike is_userschedule below.
		db.execSQL("CREATE TABLE IF NOT EXISTS is_usercourse("+
				"[id] INTEGER NOT NULL PRIMARY KEY DEFAULT 0,"+
				"[uid] INTEGER NOT NULL  DEFAULT 0,"+
				"[color] INTEGER NOT NULL  DEFAULT 0,"+
				"[note] TEXT NOT NULL DEFAULT (''),"+
				"[courseid] INTEGER NOT NULL  DEFAULT 0,"+
				"[coursename] TEXT NOT NULL DEFAULT (''),"+
				"[teacher] TEXT NOT NULL DEFAULT (''),"+
				"[place] TEXT NOT NULL DEFAULT (''),"+
				"[period] INTEGER NOT NULL DEFAULT 0,"+
				"[perioddesc] INTEGER NOT NULL  DEFAULT 0,"+
				"[week] INTEGER NOT NULL DEFAULT 0,"+
				"[starttime] INTEGER NOT NULL DEFAULT 0,"+
				"[endtime] INTEGER NOT NULL  DEFAULT 0);");
		 
		// The composite key (id, uid) lets one schedule id exist once per user, and a plain insert
		// of the same pair again is rejected by the key. The spm_ tables after it likewise pair
		// hasuid with the item id, so the same topic, post or message can be cached once per local
		// account. spm_invorjointopic adds invorjoin to its key so one user can appear once in
		// each role for a topic.
		db.execSQL("CREATE TABLE IF NOT EXISTS is_userschedule("+
				"[id] INTEGER NOT NULL DEFAULT 0,"+
				"[uid] INTEGER NOT NULL  DEFAULT 0,"+
				"[creator] INTEGER NOT NULL  DEFAULT 0,"+
				"[name] TEXT NOT NULL DEFAULT (''),"+
				"[starttime] INTEGER NOT NULL DEFAULT 0," +
				"[endtime] INTEGER NOT NULL DEFAULT 0," +
				"[begin] INTEGER NOT NULL  DEFAULT 0,"+
				"[end] INTEGER NOT NULL  DEFAULT 0,"+
				"[createtime] INTEGER NOT NULL  DEFAULT 0,"+
				"[lastedit] INTEGER NOT NULL  DEFAULT 0,"+
				"[place] TEXT NOT NULL DEFAULT (''),"+
				"[period] TEXT NOT NULL DEFAULT (''),"+
				"[color] INTEGER NOT NULL  DEFAULT 0,"+
				"[friends] TEXT NOT NULL DEFAULT (''),"+
				"[note] TEXT NOT NULL DEFAULT (''),"+
				" PRIMARY KEY(id,uid));");
		//别人空间user信息
		db.execSQL("CREATE TABLE IF NOT EXISTS spm_space (" +
				"uid INTEGER NOT NULL DEFAULT 0, " +  //别人ID
				"hasuid INTEGER NOT NULL DEFAULT 0, " +    //自己ID
				"sex INTEGER NOT NULL DEFAULT 0, " +
				"username TEXT NOT NULL DEFAULT '', " +
				"birthyear INTEGER NOT NULL DEFAULT 0, " +
				"collegeid INTEGER NOT NULL DEFAULT 0, " +
				"entryyear INTEGER NOT NULL DEFAULT 0, " +
				"departid INTEGER NOT NULL DEFAULT 0, " + //院系ID 第一级部门
				"specialtyid INTEGER NOT NULL DEFAULT 0, " + //专业ID 第二级部门
				"classid INTEGER NOT NULL DEFAULT 0, " +
				"collegename TEXT NOT NULL DEFAULT '', " +
				"department TEXT NOT NULL DEFAULT '', " +
				"specialty TEXT NOT NULL DEFAULT '', " +
				"classnum INTEGER NOT NULL DEFAULT '', " +
				"favourite TEXT NOT NULL DEFAULT '', " +
				"note TEXT NOT NULL DEFAULT '', " +
				"scheduleupdate INTEGER NOT NULL DEFAULT 0, " + //课程有无更新 0无, 1有
				"spaceupdate INTEGER NOT NULL DEFAULT 0, " + //空间有无更新
				"avatarupdate INTEGER NOT NULL DEFAULT 0, " +//头像有无更新
				"fansnum INTEGER NOT NULL DEFAULT 0, " +
				"abbreviation TEXT NOT NULL DEFAULT '', " +
				"localschedule INTEGER NOT NULL DEFAULT 0, " +
				"isfriend INTEGER NOT NULL DEFAULT 0, " +
				"isfocus INTEGER NOT NULL DEFAULT 0, " +
				"PRIMARY KEY(hasuid,uid))");
		//话题
		db.execSQL("CREATE TABLE IF NOT EXISTS spm_topic (" +
				"topicid INTEGER NOT NULL DEFAULT 0, " +
				"hasuid INTEGER NOT NULL DEFAULT 0, " +    //自己ID
				"uid INTEGER NOT NULL DEFAULT 0, " +      //话题创建者ID
				"message TEXT NOT NULL DEFAULT '', " +   //话题描述
				"username TEXT NOT NULL DEFAULT '', " + //话题创建者
				"joinnum INTEGER NOT NULL DEFAULT 0, " +  //话题参与数
				"dateline INTEGER NOT NULL DEFAULT 0, " +  //话题创建时间
				"topicname TEXT NOT NULL DEFAULT '', " + //话题标题
				"isjoin INTEGER NOT NULL DEFAULT 0, " + //是否参与过
				"isfocus INTEGER NOT NULL DEFAULT 0, " + //是否关注过
				"ishot INTEGER NOT NULL DEFAULT 0, " +  //是否热门
				"isopen INTEGER NOT NULL DEFAULT 0, " +  //是否关闭
				"avatar_link TEXT NOT NULL DEFAULT '', " +  //话题封面
				"joiqnuestion TEXT NOT NULL DEFAULT '', " +  //话题参与问题
				"joinanswer TEXT NOT NULL DEFAULT '', " +  //话题参与答案选项
				"joinqua INTEGER NOT NULL DEFAULT 0, " +  //话题参与问题选项
				"todaynum INTEGER NOT NULL DEFAULT 0, " +  //今日人数
				"PRIMARY KEY(hasuid,topicid))");
		
		//TWITTER
		db.execSQL("CREATE TABLE IF NOT EXISTS spm_twitter (" +
				"tid INTEGER NOT NULL DEFAULT 0, " +
				"hasuid INTEGER NOT NULL DEFAULT 0, " +    //自己ID
				"uid INTEGER NOT NULL DEFAULT 0, " +       //Twitter创建者ID
				"fromwhere TEXT NOT NULL DEFAULT '', " +
				"message TEXT NOT NULL DEFAULT '', " +   //Twitter描述
				"commentnum INTEGER NOT NULL DEFAULT 0, " +
				"dateline INTEGER NOT NULL DEFAULT 0, " + //Twitter创建时间
				"likenum INTEGER NOT NULL DEFAULT 0, " +  //点赞
				"image_1_link TEXT NOT NULL DEFAULT '', " +
				"image_2_link TEXT NOT NULL DEFAULT '', " +
				"image_3_link TEXT NOT NULL DEFAULT '', " +
				"image_4_link TEXT NOT NULL DEFAULT '', " +
				"image_5_link TEXT NOT NULL DEFAULT '', " +
				"username TEXT NOT NULL DEFAULT '', " + //Twitter创建者
				"nolikenum INTEGER NOT NULL DEFAULT 0, " +  //爆料数
				"isnolike INTEGER NOT NULL DEFAULT 0, " +  //是否爆料
				"collegeid INTEGER NOT NULL DEFAULT 0, " +
				"collegename TEXT NOT NULL DEFAULT '', " + //学校名称
				"islike INTEGER NOT NULL DEFAULT 0, " +    //是否赞过
				"topicname TEXT NOT NULL DEFAULT '', " +   //话题标题
				"topicid INTEGER NOT NULL DEFAULT 0, " +      //话题ID
				"isfocus INTEGER NOT NULL DEFAULT 0, " +   //是否关注过
				"ishotnum INTEGER NOT NULL DEFAULT 0, " +  //hot数目
				"browsenum INTEGER NOT NULL DEFAULT 0, " + //浏览数目
				"avatarupdate INTEGER NOT NULL DEFAULT 0, " + //头像修改时间
				"sex INTEGER NOT NULL DEFAULT 0, " +  //性别
				"age INTEGER NOT NULL DEFAULT 0, " +  //发twitter用户年龄
				"medals TEXT NOT NULL DEFAULT '', " +  //奖牌
				"isdelete INTEGER NOT NULL DEFAULT 0, " +
				"headimg TEXT NOT NULL DEFAULT '', " +
				"tag TEXT NOT NULL DEFAULT '', " +   //分类标记
				"PRIMARY KEY(hasuid,tid))");
		//话题参与者与邀请 列表
		db.execSQL("CREATE TABLE IF NOT EXISTS spm_invorjointopic (" +
				"topicid INTEGER NOT NULL DEFAULT 0, " +      //话题ID
				"username TEXT NOT NULL DEFAULT '', " +  //话题参与者昵称
				"uid INTEGER NOT NULL DEFAULT 0, " +      //话题参与者ID
				"invorjoin INTEGER NOT NULL DEFAULT 0, " + //邀请hasuid=hostuid或参与twitter
				"PRIMARY KEY(topicid,uid,invorjoin))");
		//twitter评论
		db.execSQL("CREATE TABLE IF NOT EXISTS spm_comment (" +
				"commid INTEGER PRIMARY KEY NOT NULL DEFAULT 0, " +
				"upid INTEGER NOT NULL DEFAULT 0, " +    
				"tid INTEGER NOT NULL DEFAULT 0, " +    
				"username TEXT NOT NULL DEFAULT '', " +
				"uid INTEGER NOT NULL DEFAULT 0, " +
				"dateline INTEGER NOT NULL DEFAULT 0, " +
				"message TEXT NOT NULL DEFAULT '', " +   //评论信息
				"touid INTEGER NOT NULL DEFAULT 0, " +
				"tuid INTEGER NOT NULL DEFAULT 0, " +
				"tousername TEXT NOT NULL DEFAULT '', " +
				"isdelete INTEGER NOT NULL DEFAULT 0, " +
				"headimg TEXT NOT NULL DEFAULT '', " +
				"replycount INTEGER NOT NULL DEFAULT 0" +
				")");
		
		//短信息
		db.execSQL("CREATE TABLE IF NOT EXISTS spm_msg (" +
				"msgid INTEGER  NOT NULL DEFAULT 0, " +
				"hasuid INTEGER NOT NULL DEFAULT 0, " +
				"targetuid INTEGER NOT NULL DEFAULT 0, " +
				"targetname TEXT NOT NULL DEFAULT '', " +
				"issend INTEGER NOT NULL DEFAULT 0, " +
				"hassend INTEGER NOT NULL DEFAULT 0, " +
				"dateline INTEGER NOT NULL DEFAULT 0, " +
				"msg TEXT NOT NULL DEFAULT '', " + //消息 
				"PRIMARY KEY(hasuid,msgid))" 
		);
		//通知列表
		db.execSQL("CREATE TABLE IF NOT EXISTS spm_notification (" +
				"hasuid INTEGER NOT NULL DEFAULT 0, " +
				"targetid INTEGER NOT NULL DEFAULT 0, " +
				"targetname TEXT NOT NULL DEFAULT '', " +
				"lastmsg TEXT NOT NULL DEFAULT '', " + //消息 
				"type TEXT NOT NULL DEFAULT '', " + //0, comment, twitter
				"unread INTEGER NOT NULL DEFAULT 0, " + //未读
				"dateline INTEGER NOT NULL DEFAULT 0, " +
				"PRIMARY KEY(hasuid,type,targetid))" 
		);
		//通知记录详细表
		db.execSQL("CREATE TABLE IF NOT EXISTS spm_notifydetail(" +
				"hasuid INTEGER NOT NULL DEFAULT 0, " +
				"nid INTEGER NOT NULL DEFAULT 0, " +
				"targetid INTEGER NOT NULL DEFAULT 0, " +
				"targetname TEXT NOT NULL DEFAULT '', " +
				"msg TEXT NOT NULL DEFAULT '', " + //消息 
				"type TEXT NOT NULL DEFAULT '', " +
				"dateline INTEGER NOT NULL DEFAULT 0, " +
				"PRIMARY KEY(hasuid,nid))" 
		);
				
		// is_users is keyed by uid and is the table ISUser reads and writes. onUpgrade drops it
		// for any database older than version 10, discarding the stored users so the table is
		// recreated with these columns.
		db.execSQL("CREATE TABLE IF NOT EXISTS is_users("+
				"[uid] INTEGER NOT NULL PRIMARY KEY DEFAULT 0,"+//(用户ID)
				"[name] TEXT NOT NULL DEFAULT (''),"+//(用户真实姓名)
				"[vip] INTEGER NOT NULL DEFAULT 0,"+//(用户类型0=普通用户, 1=馆主, 2=其他)
				"[acct] TEXT NOT NULL DEFAULT (''),"+//(用户帐户)
				"[email] TEXT NOT NULL DEFAULT (''),"+//(用户电子邮箱)
				"[passwd] TEXT NOT NULL DEFAULT (''),"+//(用户密码)
				"[college] TEXT NOT NULL DEFAULT (''),"+//(学校ID)
				"[collegename] TEXT NOT NULL DEFAULT (''),"+//(学校名字)
				"[faculty] TEXT NOT NULL DEFAULT (''),"+//(院系/部门ID)
				"[facultyname] TEXT NOT NULL DEFAULT (''),"+//(院系/部门名字)
				"[major] TEXT NOT NULL DEFAULT (''),"+//(专业/年级ID)
				"[majorname] TEXT NOT NULL DEFAULT (''),"+//(专业/年级名字)
				"[entrance] TEXT NOT NULL DEFAULT (''),"+//(入学年份)
				"[graduate] TEXT NOT NULL DEFAULT (''),"+//(毕业年份)
				"[sex] INTEGER NOT NULL DEFAULT 0,"+//(性别, 0=男，1为女)
				"[sexuality] INTEGER NOT NULL DEFAULT 0,"+//(性取向, 0=直，1=LES，2=GAY)
				"[brithday] TEXT NOT NULL DEFAULT (''),"+//(出生日期, yyyymmdd, 非必填)
				"[age] INTEGER NOT NULL DEFAULT 0,"+//(年龄,非必填)
				"[phone] TEXT NOT NULL DEFAULT (''),"+//(用户电话,非必填)
				"[addr] TEXT NOT NULL DEFAULT (''),"+//(用户地址,非必填)
				"[regtime] TEXT NOT NULL DEFAULT (''),"+//(注册时间)
				"[last_login] TEXT NOT NULL DEFAULT (''),"+//(最后一次登录时间)
				" [head_img] TEXT NOT NULL DEFAULT (''),"+//(用户头像图片地址)
				"[fom] TEXT NOT NULL DEFAULT (''),"+//(用户来源, 手机, 平音电脑, 泡馆智能云平台)
				"[disid] TEXT NOT NULL DEFAULT (''),"+//(获取推送消息ID)
				"[token] TEXT NOT NULL DEFAULT (''),"+//(用户登录令牌)
				"[isdel] INTEGER NOT NULL DEFAULT 0"+//(判断用户是否已删, 0=正常状态,1删除用户)
				")");
		//用户设置
		db.execSQL("CREATE TABLE IF NOT EXISTS is_settings([uid] INTEGER NOT NULL PRIMARY KEY DEFAULT 0,[term] TEXT NOT NULL  DEFAULT (''),[coursetime] TEXT NOT NULL DEFAULT (''),[acceptcall] INTEGER NOT NULL  DEFAULT 0,[acceptfriend] INTEGER NOT NULL DEFAULT 0);");
	
		//MDS聊天记录表
		db.execSQL("CREATE TABLE IF NOT EXISTS is_chatmsg(" +
				"[msgid] INTEGER NOT NULL PRIMARY KEY DEFAULT 0," +
				"[touid] INTEGER NOT NULL  DEFAULT 0," +
				"[fromuid] INTEGER NOT NULL  DEFAULT 0," +
				"[fromuname] TEXT NOT NULL DEFAULT ('')," +
				"[headimg] TEXT NOT NULL DEFAULT ('')," +
				"[content] TEXT NOT NULL DEFAULT ('')," +
				"[time] TEXT NOT NULL DEFAULT ('')," +
				"[flag] INTEGER NOT NULL  DEFAULT 0," +//消息标志0:发送状态(未发送或发送失败) 1:已发送 2:已读
				"[unread] INTEGER NOT NULL  DEFAULT 0" +//0 表示已读，1表示未读
				");");	
		// Declares no primary key, so the table itself allows identical rows for the same fromuid
		// and touid pair.
		db.execSQL("CREATE TABLE IF NOT EXISTS is_chatmsg_list (" +
				"fromuid INTEGER NOT NULL DEFAULT 0, " +
				"fromname TEXT NOT NULL DEFAULT '',"+
				"headimg TEXT NOT NULL DEFAULT ''," +
				"touid INTEGER NOT NULL DEFAULT 0)"
		);
		
		// Unlike the other tables, these columns have no NOT NULL or defaults, so an insert that
		// omits a field stores NULL rather than 0 or an empty string. The key allows one row per
		// (uid, fuid) pair.
		db.execSQL("CREATE TABLE IF NOT EXISTS is_friends (" +
				"uid INTEGER," +//用户自己
				"fuid INTEGER," +//好友
				"fgroup TEXT," +
				"facct TEXT," +
				"email TEXT," +
				"uname TEXT," +
				"abbr TEXT," +
				"sex INTEGER," +
				"age INTEGER," +
				"birthday TEXT," +
				"cid INTEGER," +
				"cname TEXT," +
				"fid INTEGER," +
				"fname TEXT," +
				"mid INTEGER," +
				"mname TEXT," +
				"entrance INTEGER," +
				"phone TEXT," +
				"fom TEXT," +
				"headimg TEXT," +
				"PRIMARY KEY(uid,fuid))");
		
		// Keyed by (owner, id), so an id only needs to be unique per owner, whereas
		// user_chatter_discuss below keys on its own id alone.
		db.execSQL("CREATE TABLE IF NOT EXISTS user_chatter ( " +
				"id INTEGER NOT NULL DEFAULT 0, " +
				"createtime INTEGER NOT NULL DEFAULT 0, " +
				"owner INTEGER NOT NULL DEFAULT 0, " +
				"totalcomment INTEGER NOT NULL DEFAULT  0 , " +
				"content TEXT NOT NULL DEFAULT '', " +
				"img1 TEXT NOT NULL DEFAULT '', " +
				"img2 TEXT NOT NULL DEFAULT '', " +
				"img3 TEXT NOT NULL DEFAULT '', " +
				"totallike INTEGER NOT NULL DEFAULT 0, " +
				"totaldislike INTEGER NOT NULL DEFAULT 0, " +
				"views INTEGER NOT NULL DEFAULT 0, " +
				"report INTEGER NOT NULL DEFAULT 0 , " +
				"dislike INTEGER NOT NULL DEFAULT 0 , " +
				"like INTEGER NOT NULL DEFAULT 0, " +
				"PRIMARY KEY(owner,id) " +
				")"
		);
		// wid is a plain column outside the key, so a discussion row is tied to its post only by
		// matching values, and deleting a post leaves its rows in place.
		db.execSQL("CREATE TABLE IF NOT EXISTS user_chatter_discuss ("+
				"id INTEGER PRIMARY KEY NOT NULL DEFAULT 0, " +
				"createtime INTEGER NOT NULL DEFAULT 0, " +
				"wid INTEGER NOT NULL DEFAULT 0, " +
				"touid INTEGER NOT NULL DEFAULT 0, " +
				"content TEXT NOT NULL DEFAULT '', " +
				"fromuid INTEGER NOT NULL DEFAULT 0, " +
				"report INTEGER NOT NULL DEFAULT 0, " +
				"fromname TEXT NOT NULL DEFAULT '', " +
				"toname TEXT NOT NULL DEFAULT 0 "+
				")" );
		// Holds one setting text per uid; writing a second row for the same uid conflicts with the
		// key unless the write replaces it.
		db.execSQL("CREATE TABLE IF NOT EXISTS is_coursesetting (" +
				"uid INTEGER PRIMARY KEY NOT NULL DEFAULT 0, " +
				"setting TEXT NOT NULL DEFAULT ''" +
				")"
		);
		//消息中心 topic相关
		db.execSQL("CREATE TABLE IF NOT EXISTS is_topicmsg("+
				"[msgid] INTEGER NOT NULL PRIMARY KEY DEFAULT 0," +
				"[headimg] TEXT NOT NULL DEFAULT ('')," +
				"[type] INTEGER NOT NULL DEFAULT 0," +
				"[topicid] INTEGER NOT NULL  DEFAULT 0," +
				"[commid] INTEGER NOT NULL  DEFAULT 0," +
				"[parentcommid] INTEGER NOT NULL  DEFAULT 0," +
				"[fromuid] INTEGER NOT NULL  DEFAULT 0," +
				"[fromname] TEXT NOT NULL DEFAULT ('')," +
				"[touid] INTEGER NOT NULL  DEFAULT 0," +
				"[time] INTEGER NOT NULL  DEFAULT 0," +
				"[topicuid] INTEGER NOT NULL  DEFAULT 0," +
				"[topicuname] TEXT NOT NULL DEFAULT ('')," +
				"[topiccontent] TEXT NOT NULL DEFAULT ('')," +
				"[topicdel] TEXT NOT NULL DEFAULT ('')," +
				"[commentcontent] TEXT NOT NULL DEFAULT ('')," +
				"[commdel] TEXT NOT NULL DEFAULT ('')," +
				"[parentuid] INTEGER NOT NULL  DEFAULT 0," +
				"[parentname] TEXT NOT NULL DEFAULT ('')," +
				"[parentcomment] TEXT NOT NULL DEFAULT ('')," +
				"[parentcommentdel] INTEGER NOT NULL  DEFAULT 0," +
				"[unread] INTEGER NOT NULL  DEFAULT 0" +
				");");	
		//内部系统消息
			db.execSQL("CREATE TABLE IF NOT EXISTS is_sysmsg("+
					"[msgid] INTEGER NOT NULL PRIMARY KEY DEFAULT 0," +
					"[msgtype] INTEGER NOT NULL  DEFAULT 0," +
					"[fromuid] INTEGER NOT NULL  DEFAULT 0," +
					"[headimg] TEXT NOT NULL DEFAULT ('')," +
					"[fromname] TEXT NOT NULL DEFAULT ('')," +
					"[touid] INTEGER NOT NULL  DEFAULT 0," +
					"[msg] TEXT NOT NULL DEFAULT ('')," +
					"[time] INTEGER NOT NULL  DEFAULT 0," +
					"[sid] INTEGER NOT NULL  DEFAULT 0," +//sid
					"[extra] TEXT NOT NULL DEFAULT ('')," +//extra信息
					"[status] INTEGER NOT NULL  DEFAULT 0," +//关注时，0=自动确认，1=手动确认
					"[unread] INTEGER NOT NULL  DEFAULT 0" +
					");");	
		// data is the only column here without NOT NULL or a default, so a row can be stored with
		// a NULL blob; data_index alone identifies the row.
		db.execSQL("CREATE TABLE IF NOT EXISTS is_data(" +
				"[data_index] INTEGER NOT NULL PRIMARY KEY DEFAULT 0,"+
				"[timestamp] INTEGER NOT NULL  DEFAULT 0,"+
				"[camerafacing] INTEGER NOT NULL  DEFAULT 0,"+
				"[data] BLOB" +
				");");	
		// A task is identified by uid plus uploadId. serverId is an ordinary column defaulting to
		// 0, not part of the key, so it can be changed in place without changing the row's
		// identity.
		db.execSQL("CREATE TABLE IF NOT EXISTS is_publish_task (" +
				"uid INTEGER NOT NULL DEFAULT 0, " +
				"serverId INTEGER NOT NULL DEFAULT 0, "+
				"uploadId INTEGER NOT NULL DEFAULT 0, " +
				"item_type INTEGER NOT NULL DEFAULT 0, " +
				"item_type_string TEXT NOT NULL DEFAULT '', "+
				"item_progress INTEGER NOT NULL DEFAULT 0, " +
				"item_status INTEGER NOT NULL DEFAULT 0, " +
				"item_time INTEGER NOT NULL DEFAULT 0, " +
				"vision_type INTEGER NOT NULL DEFAULT 0, " +
				"vision_tags TEXT NOT NULL DEFAULT '', "+
				"vision_picture_path TEXT NOT NULL DEFAULT '', " +
				"vision_video_path TEXT NOT NULL DEFAULT '', " +
				"gossip_tags TEXT NOT NULL DEFAULT '', " +
				"gossip_img1 TEXT NOT NULL DEFAULT '', " +
				"gossip_img2 TEXT NOT NULL DEFAULT '', " +
				"gossip_img3 TEXT NOT NULL DEFAULT '', " +
				"gossip_img4 TEXT NOT NULL DEFAULT '', " +
				"gossip_img5 TEXT NOT NULL DEFAULT '', " +
				"gossip_img6 TEXT NOT NULL DEFAULT '', " +
				"gossip_img7 TEXT NOT NULL DEFAULT '', " +
				"gossip_img8 TEXT NOT NULL DEFAULT '', " +
				"gossip_img9 TEXT NOT NULL DEFAULT '', " +
				"picture_tags TEXT NOT NULL DEFAULT '', " +
				"picture_path TEXT NOT NULL DEFAULT '', " +
				"text_content TEXT NOT NULL DEFAULT '', " +
				"location TEXT NOT NULL DEFAULT '', " +
				"lng DOUBLE NOT NULL DEFAULT 0, " +
				"lat DOUBLE NOT NULL DEFAULT 0, " +
				"PRIMARY KEY(uid,uploadId)"+
				")");
		// This also runs on every upgrade, because onUpgrade ends by calling onCreate, so the
		// returned statement is executed against databases that may already hold its table.
		db.execSQL(BaguaSectionBean.getCreateTableSql());

	}

	/**
	 * Each version check is a separate if, so the drops add up. An install at version 9 loses both
	 * is_users and is_bagua_section, and one at version 10 loses only is_bagua_section. onCreate
	 * then rebuilds whatever is missing.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("--------DatabaseHelper onUpgrade--------", "oldVersion: "+oldVersion+"<> newVersion:"+newVersion);
		// A drop discards the table's rows and nothing here copies them across, so users stored
		// before version 10 are gone after the upgrade until written again.
		if( oldVersion < 10 )
		{
			db.execSQL("DROP TABLE IF EXISTS is_users");
		}
		if(oldVersion < 11)
		{
			db.execSQL("DROP TABLE IF EXISTS is_bagua_section");
		}
		// Must come after the drops. It recreates the dropped tables and any table an older
		// install never had, and leaves the rest unchanged.
		this.onCreate(db);
	}

}
