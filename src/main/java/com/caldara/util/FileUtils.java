package com.caldara.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Static helpers that save images and raw bytes under external storage or app-private storage, and
 * that read files back into memory.
 */
public class FileUtils {
	/**
	 * The bitmap is encoded as PNG at quality 100 and then passed to Write, which stores it as
	 * "<name>.png" under /xydr.
	 */
	public static void writeBitmap(Bitmap bmp, Context context, String name) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(CompressFormat.PNG, 100, baos);

		try {
			Write(baos.toByteArray(), context, name);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns <external storage>/xydr, creating it if it is absent. Returns null when storage is
	 * not mounted or the path lookup throws.
	 */
	public static File getAppExternalStoragePath() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) { // 判断是否插入SD卡
			try {
				File sdCardDir = Environment.getExternalStorageDirectory();
				File path = new File(sdCardDir.getCanonicalPath() + "/xydr");
				if (!path.exists())
					path.mkdirs();

				return path;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Same as getAppExternalStoragePath, but for the /xydr/crash subfolder. Returns null on the
	 * same conditions.
	 */
	public static File getCrashLogPath() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) { // 判断是否插入SD卡
			try {
				File sdCardDir = Environment.getExternalStorageDirectory();
				
				File path = new File(sdCardDir.getCanonicalPath() + "/xydr/crash");
				if (!path.exists())
					path.mkdirs();

				return path;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return null;
	}

	public static File createTempFile(String prefix, String suffix) {
		File result = null;
		try {
			// File.createTempFile rejects prefixes shorter than 3 characters, so short ones are
			// padded; for example "ab" becomes "ab_tmp". A null prefix throws here, and the method
			// then returns null.
			if (prefix.length() < 3) {
				prefix += "_tmp";
			}
		} catch (Exception ex) {
			return result;
		}

		// With storage mounted, the file goes under /xydr/.temp. Otherwise it falls back to the
		// platform's default temp directory. Any failure gives null.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) { // 判断是否插入SD卡
			try {
				File sdCardDir = Environment.getExternalStorageDirectory();
				File path = new File(sdCardDir.getCanonicalPath()
						+ "/xydr/.temp/");
				if (!path.exists())
					path.mkdirs();

				result = File.createTempFile(prefix, suffix, path);
			} catch (Exception ex) {
				ex.printStackTrace();
				result = null;
			}
		} else {
			try {
				result = File.createTempFile(prefix, suffix);
			} catch (Exception ex) {
				ex.printStackTrace();
				result = null;
			}
		}
		return result;
	}

	// 将字节写入文件
	public static void Write(byte[] data, Context context, String name)
			throws IOException {

		// Writes to <external storage>/xydr/<name>.png, and an existing file of that name is
		// overwritten. Write errors are only logged, so the declared IOException can come only
		// from getCanonicalPath.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) { // 判断是否插入SD卡
			File sdCardDir = Environment.getExternalStorageDirectory();
			/** 保存文件的路径1：/sdcard */
			Calendar c = Calendar.getInstance();
			long time = c.getTimeInMillis();

			/** 保存文件名称 */
			String fileName = name + ".png";
			File dir = new File(sdCardDir.getCanonicalPath() + "/xydr");
			if (!dir.exists())
				dir.mkdirs();
			/** 保存文件的路径2：/sdcard/xydr */
			File cacheFile = new File(dir, fileName);

			// The tip is shown before the bytes are written, so it appears even if the write then
			// fails.
			Common.tip(context, "图片保存在内存卡下\"xydr\"文件夹中，请查看！", Toast.LENGTH_LONG);

			try {
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(cacheFile));
				bos.write(data, 0, data.length);
				bos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			Common.tip(context, "请检查内存卡是否有效");
		}
	}

	// 获得指定格式的时间格式字符串yyyy年MM月dd日   HH时mm分ss秒
	@SuppressLint("SimpleDateFormat")
	public static String getFormatDate2YMDHMS(long dateTime) {
		SimpleDateFormat sdfYMDHMS = new SimpleDateFormat(
				"yyyy年MM月dd日   HH时mm分ss秒");
		Date date = new Date(dateTime);
		String startDateString = sdfYMDHMS.format(date);
		return startDateString;
	}

	// 将字节写入应用私有目录下的Image文件夹
	public static void WriteBitmap(byte[] data, Context context, String name,
			String fileNameString) throws IOException {
		// Target is <app files dir>/Image/<fileNameString>. The file name is used exactly as
		// given, and no extension is added.
		File sdCardDir = context.getFilesDir();
		Calendar c = Calendar.getInstance();
		long time = c.getTimeInMillis();
		String timeStr = getFormatDate2YMDHMS(time);
		File dir = new File(sdCardDir.getCanonicalPath() + "/Image");
		if (!dir.exists())
			dir.mkdirs();
		File cacheFile = new File(dir, fileNameString);
		try {
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(cacheFile));
			bos.write(data, 0, data.length);
			bos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void writeBitmapDEL(Bitmap bmp, Context context, String name,
			String fileName) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(CompressFormat.PNG, 100, baos);

		try {
			WriteBitmap(baos.toByteArray(), context, name, fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 将头像图片字节写入指定文件
	public static void WriteHeadBitmap(byte[] data, Context context,
			String fileNameString, String path) throws IOException {
		// path is used as a directory and created if missing. The file inside it is overwritten if
		// it already exists.
		File dir = new File(path);
		if (!dir.exists())
			dir.mkdirs();
		File cacheFile = new File(dir, fileNameString);
		try {
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(cacheFile));
			bos.write(data, 0, data.length);
			bos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 将头像图片写入指定文件
	public static void writeBitmapHead(Bitmap bmp, Context context,
			String fileName, String path) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Head images are saved as JPEG, unlike the PNG used by the other bitmap savers.
		bmp.compress(CompressFormat.JPEG, 100, baos);

		try {
			WriteHeadBitmap(baos.toByteArray(), context, fileName, path);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the lowercased extension including the dot; for example "Photo.JPG" gives ".jpg".
	 * With no dot, or a trailing dot, the whole name is lowercased instead, so "README" gives
	 * "readme".
	 */
	public static String getFileExtension(String filename) {
		if ((filename != null) && (filename.length() > 0)) {
			int i = filename.lastIndexOf('.');
			if ((i > -1) && (i < (filename.length() - 1))) {
				filename = filename.substring(i);
			}
		}
		filename = filename.toLowerCase();
		Log.i("getFileExtension", filename);
		return filename;
	}

	/**
	 * Accepts only .jpg, .jpeg, .png and .gif. Anything else maps to ".png", and a null filename
	 * returns null.
	 */
	public static String getImageFileExtension(String filename) {
		String ext = null;
		try {
			if ((filename != null) && (filename.length() > 0)) {
				int i = filename.lastIndexOf('.');
				if ((i > -1) && (i < (filename.length() - 1))) {
					filename = filename.substring(i);
				}
			}
			filename = filename.toLowerCase();
			Log.i("getFileExtension", filename);

			String[] exts = new String[] { ".jpg", ".jpeg", ".png", ".gif", };
			ext = ".png";
			for (String one : exts) {
				if (one.equals(filename)) {
					ext = filename;
					break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ext;
	}

	/**
	 * Reads the whole file in 1 KB chunks and stops when read returns -1. Returns null if the file
	 * cannot be opened or read.
	 */
	public static byte[] getBytes(File attachement) {
		try {
			FileInputStream in = new FileInputStream(attachement);
			ByteArrayOutputStream out = new ByteArrayOutputStream();

			byte[] buf = new byte[1024];
			for (;;) {
				int len = in.read(buf);
				if (len <= 0)
					break;
				out.write(buf, 0, len);
			}

			in.close();
			out.close();

			return out.toByteArray();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	public static boolean saveBitmapJpeg(Bitmap bitmap, File saveFile,
			float rotation) {
		try {
			FileOutputStream os = new FileOutputStream(saveFile);
			// A nonzero rotation encodes a filtered, rotated copy and recycles only that copy. The
			// bitmap passed in is never recycled here, so the caller keeps ownership of it.
			if (rotation != 0) {
				Matrix matrix = new Matrix();
				matrix.setRotate(rotation); // 旋转图片
				Bitmap adjustedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(), matrix,
						true);
				adjustedBitmap.compress(CompressFormat.JPEG, 100, os);
				adjustedBitmap.recycle();
			} else
				bitmap.compress(CompressFormat.JPEG, 100, os);
			os.flush();
			os.close();
			// Returns false only on IOException.
			return true;
		} catch (IOException ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * 本地保存PNG格式图片
	 * 
	 * @param bmp
	 * @param context
	 * @param name
	 */
	public static void saveLocalPng(Bitmap bmp, Context context, String name) {
		// Saved as <external storage>/xydr/qrcode/<name>.png. The success tip is shown only after
		// the write completes, and an IOException is logged without any tip.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(CompressFormat.PNG, 100, baos);
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) { // 判断是否插入SD卡
				File sdCardDir = Environment.getExternalStorageDirectory();
				/** 保存文件的路径1：/sdcard */
				String fileName = name + ".png";
				File dir = new File(sdCardDir.getCanonicalPath()
						+ "/xydr/qrcode");
				if (!dir.exists())
					dir.mkdirs();
				/** 保存文件的路径2：/sdcard/xydr/qrcode */
				File cacheFile = new File(dir, fileName);
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(cacheFile));
				bos.write(baos.toByteArray(), 0, baos.toByteArray().length);
				bos.close();
				Common.tip(context, "二维码已保存至"
						+ "Ischool_Image/" + fileName);
			} else {
				Common.tip(context,
						"二维码保存失败,请检查内存卡是否有效");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}
