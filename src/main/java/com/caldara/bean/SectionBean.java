/*
 * Models one tag entry from a server list: id, name, content count, hot and new flags, two color
 * strings, and UI selection flags. getList parses a response into a list of these beans and skips
 * one given name. The two static counters are shared by every instance. Each constructor call
 * resets them to zero, including the call getList makes for each entry.
 */
package com.caldara.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 节点元素bean类
 *
 *
 */
public class SectionBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private int sectionId= 0; // 节点元素ID
	private String sectionName= ""; // 节点元素名称
	private int sectionContentNum= 0; // 节点元素内容总数
	private String sectionCover= ""; // 节点封面url
	private String bgColor= ""; //节点背景颜色
	private String textColor= ""; //文字颜色
	private int isHot;  //是否最热
	private int isNew; //是否最新
	/**
	 * isSlected and isSlectedTemp are separate flags; setting one never changes the other or the
	 * static counters.
	 */
	private boolean isSlected; //是否选中
	private boolean isSlectedTemp; //是否选中（临时值）
	/**
	 * Because it is static, any later new SectionBean() sets this back to 0, including each one
	 * built inside getList.
	 */
	public static int selectedCount = 0; //选中数量
	public static int selecteCountTemp = 0; //选中数量（临时值）
	public SectionBean(){
		selecteCountTemp = 0;
		selectedCount = 0;
	}
	/**
	 * The response must be an object whose "data" value is read as text and then parsed again as
	 * an array. removechoicename must be non-null; otherwise the first comparison throws and an
	 * empty list comes back.
	 */
	public List<SectionBean> getList(String response,String removechoicename){
		List<SectionBean> sectionBeanList = new ArrayList<SectionBean>();
		try{
			JSONObject tagJo = new JSONObject(response);
			String tagJa = tagJo.getString("data");
			JSONArray jArray = new JSONArray(tagJa);
			for (int i=0;i<jArray.length();i++){
				JSONObject object = jArray.getJSONObject(i);
				// Entries whose tagName equals removechoicename are dropped. sectionCover is never
				// set here and stays empty.
				if(!removechoicename.equals(object.getString("tagName"))){
					SectionBean sectionBean = new SectionBean();
					sectionBean.setSectionId(object.getInt("id"));
					sectionBean.setSectionName(object.getString("tagName"));
					sectionBean.setSectionContentNum(object.getInt("nums"));
					sectionBean.setIsHot(object.getInt("is_hot"));
					sectionBean.setIsNew(object.getInt("is_new"));
					sectionBean.setTextColor(object.getString("text_color"));
					sectionBean.setBgColor(object.getString("background"));
					sectionBeanList.add(sectionBean);
				}
			}
		}catch (Exception e){
			// Any failure ends parsing and keeps what was already built: if the third entry lacks
			// "nums", the list holds the first two.
			System.out.println("\u05ea\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd:"+e.getMessage());
		}
		return sectionBeanList;
	}
	public String getBgColor() {
		return bgColor;
	}

	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}

	public int getSectionId() {
		return sectionId;
	}
	public void setSectionId(int sectionId) {
		this.sectionId = sectionId;
	}
	public String getSectionName() {
		return sectionName;
	}
	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}
	public int getSectionContentNum() {
		return sectionContentNum;
	}
	public void setSectionContentNum(int sectionContentNum) {
		this.sectionContentNum = sectionContentNum;
	}
	public String getSectionCover() {
		return sectionCover;
	}
	public void setSectionCover(String sectionCover) {
		this.sectionCover = sectionCover;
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
}
