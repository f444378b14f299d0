/*
 * Camera frame bytes with a capture timestamp. Java serialization, with the data gzipped, turns
 * the bean into a string that is stored in or loaded from the CameraDataBean SharedPreferences
 * file under a numeric key. saveObject and getObject pair serialize with deSerialization, and
 * clear empties the file.
 */
package com.caldara.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.caldara.util.ZipUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class CameraDataBean implements Serializable {
private static final long	serialVersionUID	= 1L;
public byte[] data;
public int cameraFacing =0;		
public long timestamp ;
public CameraDataBean(byte[] data){
	this.data = data;
	// The timestamp is taken at construction, in milliseconds since the epoch.
	this.timestamp = System.currentTimeMillis();
}

public CameraDataBean(byte[] data,long timestamp){
	this.data = data;
	this.timestamp = timestamp;
}
/**
 * Returns null on any failure. Note that data is written in its gzipped form; the field itself
 * keeps the uncompressed bytes.
 */
public String serialize(){
	try{
		ByteArrayOutputStream bos;  
		bos = new ByteArrayOutputStream();  
		ObjectOutputStream oos;  
		oos = new ObjectOutputStream(bos);  
		byte[] raw = this.data;
		this.data = ZipUtil.gZip(raw);
		try{
			oos.writeObject(this);
		}finally{
			// Restored in finally, so the caller's bean keeps its uncompressed bytes even when
			// writeObject fails.
			this.data = raw;
		}
		// ISO-8859-1 maps each byte to one char and back, so the binary stream survives as a
		// String that SharedPreferences can store.
		String serStr = bos.toString("ISO-8859-1");  
		oos.close();  
		bos.close();  
		return serStr;
	}catch(Exception e){
	}
	return null;
}
public static CameraDataBean deSerialization(String str){
	CameraDataBean pp = null;
	try{
		ByteArrayInputStream bis ;  
		bis = new ByteArrayInputStream(str.getBytes("ISO-8859-1"));  
		ObjectInputStream ois;  
		ois = new ObjectInputStream(bis);
		pp = (CameraDataBean)ois.readObject(); 
		// Restores the uncompressed bytes from the gzipped form that serialize wrote.
		pp.data = ZipUtil.unGZip(pp.data);
		ois.close();  
		bis.close();  
		return pp;
	}catch(Exception e){
	}
	return null;
}
public void saveObject(Context context, long number) {
	SharedPreferences saveFile = context.getSharedPreferences("CameraDataBean",Context.MODE_PRIVATE);
	SharedPreferences.Editor editor = saveFile.edit();
	editor.putString(String.valueOf(number), this.serialize());
	editor.commit();
}
public static CameraDataBean getObject(Context context, long number) {
	SharedPreferences saveFile = context.getSharedPreferences("CameraDataBean",
			Context.MODE_PRIVATE);
	// A missing key gives null. deSerialization's getBytes call then throws, so the result is
	// null.
	String objBase64 = saveFile.getString(String.valueOf(number),null);
	CameraDataBean obj = deSerialization(objBase64);
	return obj;
}

public static void clear(Context context) {
	SharedPreferences saveFile = context.getSharedPreferences("CameraDataBean",
			Context.MODE_PRIVATE);
	SharedPreferences.Editor editor = saveFile.edit();
	editor.clear();
	editor.commit();
}
}
