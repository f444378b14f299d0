/*
 * Holds one boxed flag, false on construction; the setter accepts null, and unboxing a null result
 * from the getter would throw.
 */
package com.caldara.bean;

public class TagBean {

	private Boolean isNeedNotifyAdapter;
	
	public TagBean(){
		isNeedNotifyAdapter=false;
	}

	public Boolean getIsNeedNotifyAdapter() {
		return isNeedNotifyAdapter;
	}

	public void setIsNeedNotifyAdapter(Boolean isNeedNotifyAdapter) {
		this.isNeedNotifyAdapter = isNeedNotifyAdapter;
	}
	
	
	
}
