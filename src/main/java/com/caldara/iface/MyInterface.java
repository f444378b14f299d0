package com.caldara.iface;

//自定义的接口
public interface MyInterface {
	// 输入框确认回调接口
	public void EditBoxConfirmCallBack(String enteredValue);
}
