/*
 * Sends a new term setting to the server in the background and, when the reply's code is success,
 * stores the term string the server returns in the user's settings record. Through AsyncHandle,
 * runTask makes the call and handleData handles the reply, which then calls one of two empty
 * hooks.
 */
package com.caldara.util;

import android.content.Context;

import com.caldara.db.DBSettings;
import com.caldara.web.IsSyncApi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateTermSettings extends AsyncHandle{
	private String setting;
	private Context context;
	
	protected void onLoadSuccess() { }

	protected void onLoadFail() {}
	
	public UpdateTermSettings(Context context, String setting) {
		this.context = context;
		this.setting = setting;
	}
	
	@Override
	protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
		// Starting from ERROR means a reply with no readable code, or an exception before the
		// read, ends in onLoadFail.
		int code = ErrorCode.ERROR;
		try {
		
		code = json.getInt("code");
		
		if (code == ErrorCode.ERROR_SUCCESS)
		{
			// The value stored comes from the reply, not the setting field. The no-argument
			// settings accessor needs getUserSettingInstance(Context) to have run first.
			String setting = json.getString("data");
			
			DBSettings dbs = UserInfoManager.getUserSettingInstance();
			
			dbs.term = setting;
			dbs.update();

		}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// The finally block runs one hook on every path, including after a caught exception.
			if (code == ErrorCode.ERROR_SUCCESS) {
				onLoadSuccess();
			} else {
				onLoadFail();
			}
		}
	}

	@Override
	protected String runTask(Map<String, Object> parameters) {
		return IsSyncApi.updateTermSettings(setting);
	}
	
	public static void updateTermSettings(Context context, String setting) {
		new UpdateTermSettings(context, setting).init(null).execute();
	}
	

}
