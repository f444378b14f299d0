package com.caldara.util;

import android.content.Context;
import android.util.Log;

import com.caldara.bean.SimplePersonBean;
import com.caldara.db.DatabaseApi;
import com.caldara.web.IsSyncApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses receive the sex ratio through CallbackSuccess. Classmates are appended to the list
 * given to the constructor, which is never cleared here.
 */
public abstract class GetCourseClassmates extends AsyncHandle {
	private Context context = null;
	private List<SimplePersonBean> list = null;
	
	public GetCourseClassmates(Context context, List<SimplePersonBean> list) {
		this.context = context;
		this.list = list;
		
		if(list == null){
			Log.w("GetCourseClassmates", "null list for storing data");
		}
	}
	
	@Override
	protected void errorFinally(Map<String, Object> params) {
		Common.tip(context, "获取课程学生信息失败");
	}

	@Override
	protected void handleData(JSONObject json, Map<String, Object> parameters)
			throws JSONException {

		// Read outside the try, so a missing "code" throws JSONException to the caller instead of
		// reaching errorFinally.
		int retCode = json.getInt("code");
		
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			
			if (retCode == ErrorCode.ERROR_SUCCESS) {
				JSONObject data = json.getJSONObject("data");
				
				// sexratio and classmates are parsed independently, so a failure in one still lets
				// the other run. CallbackSuccess is called even if params ends up empty.
				try{
					JSONObject sexratio = data.getJSONObject("sexratio");
					int total = sexratio.getInt("total");
					int male = sexratio.getInt("male");
					int female = sexratio.getInt("female");
					
					params.put("total", total);
					params.put("male", male);
					params.put("female", female);
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
				
				try{
					JSONArray classmates = data.getJSONArray("classmates");
					for(int i = 0; i < classmates.length(); ++i){
						JSONObject one = classmates.getJSONObject(i);
						SimplePersonBean bean = SimplePersonBean.Json2SimplePersonBean(DatabaseApi.getDataBaseApi(context), one);
						if(bean != null && list != null){
							list.add(bean);
						}
					}
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
								
				CallbackSuccess(params);
			} else {
				// A non-success code only shows a tip and does not call CallbackSuccess.
				Common.tip(context, ErrorCode.GetErrorMsg(retCode));
			}			
		} catch (Exception ex) {
			ex.printStackTrace();
			errorFinally(parameters);
		}

	}

	@Override
	protected String runTask(Map<String, Object> parameters) {

		// parameters must contain an Integer "courseid". A value of 0 or less returns null without
		// making a request.
		int courseid = (Integer) parameters.get("courseid");
		String res = null;
		if (courseid > 0) {
			res = IsSyncApi.getCourseDetail(courseid);
		}

		return res;
	}

	protected abstract void CallbackSuccess(Map<String, Object> params);
}
