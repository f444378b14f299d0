/*
 * Provides the app's SQLite database. InstallDatabase either opens an existing file at once, or
 * unzips the bundled raw resource in a background task and opens it afterwards, reporting progress
 * along the way; after a successful open the listener is notified. The helper is static and shared
 * by all instances, while each instance keeps its own mDb handle, which open creates or reopens on
 * demand. executeQuery runs raw SQL and maps the rows into objects through Cursor2VO.
 */
package com.caldara.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.caldara.R;
import com.caldara.util.Common;
import com.caldara.util.Cursor2VO;
import com.caldara.util.PreferencesUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipInputStream;

public class DatabaseAccess {
	/**
	 * Preference key set to false when unpacking starts and to true in onPostExecute once it
	 * succeeded. It is never written when the file already exists.
	 */
	private static final String	__database_installed_success__	= "__database_installed_success__";
	/**
	 * Per-instance handle, null until open runs; open fetches a new one whenever it is null or
	 * closed.
	 */
	public SQLiteDatabase		mDb;
	/**
	 * SQLite数据库辅助类
	 */
	private static DatabaseHelper	mDbHelper;

	/**
	 * 安卓程序上下文
	 */
	protected final Context			mCtx;

	/**
	 * Read only when the unpack task runs, so a new value must be set before InstallDatabase is
	 * called.
	 */
	private int						mDBRawResource	= R.raw.isdb;
	protected OnDBInstalledListener				onDBInstalledListener;

	/**
	 * @param onDBInstalledListener
	 *            the onDBInstalledListener to set
	 */
	public void setOnDBInstalledListener(OnDBInstalledListener onDBInstalledListener) {
		this.onDBInstalledListener = onDBInstalledListener;
	}

	/**
	 * @param mDBRawResource
	 *            the mDBRawResource to set
	 */
	public void setmDBRawResource(int mDBRawResource) {
		this.mDBRawResource = mDBRawResource;
	}

	public DatabaseAccess(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * 判断数据库文件是否存在，存在则打开并通知监听器，不存在则从raw资源中解压安装数据库文件
	 */
	public void InstallDatabase() {
		File dbDir = new File(Common.dbdir);
		if (!dbDir.exists())
			dbDir.mkdir();
		File dbfile = new File(Common.dbdir + "/" + Common.dbfile);
		// An existing file is opened synchronously, and the listener is called on the current
		// thread with no progress calls.
		if (dbfile.exists()) {
			open();
			Log.i("InstallDatabase", "exists");
			if (onDBInstalledListener != null)
				onDBInstalledListener.OnDBInstalled();
		} else {
			Log.i("InstallDatabase", "not exists");
			// Unpacking runs asynchronously, and OnDBInstalled only arrives from onPostExecute,
			// after a successful unpack. Callers must not use mDb before then.
			DatabaseAccess.DBDialogTask d = new DBDialogTask();
			d.execute(Common.dbdir + "/" + Common.dbfile);
		}
	}

	/**
	 * 打开数据库
	 * @return
	 * @throws SQLException
	 */
	public synchronized DatabaseAccess open() throws SQLException {
		// The first call in the process builds the shared helper. Later calls reuse it and fetch a
		// writable handle only when this instance has none or it has been closed.
		if (mDbHelper == null) {
			mDbHelper = new DatabaseHelper(mCtx);
			mDb = mDbHelper.getWritableDatabase();
		} else {
			if (mDb == null) {
				mDb = mDbHelper.getWritableDatabase();
			} else {
				if (!mDb.isOpen())
					mDb = mDbHelper.getWritableDatabase();
			}
		}
		return this;
	}

	/**
	 * 数据库保持打开，此处不做任何操作
	 */
	public void close() {
	}
	
	/**
	 * Also closes the shared static helper that every instance relies on.
	 */
	public void forceclose() {
		mDb.close();
		mDbHelper.close();	
	}
	/**
	 * Opens if needed, runs sql without bind arguments and converts the cursor into a list of vo
	 * objects. Any exception is printed and yields null.
	 */
	public <T> List<T> executeQuery(String sql,Class<T> vo) {
		List list = null;
		try {
			open();
			Cursor c = mDb.rawQuery(sql, null);
			if (c != null) {
				list =Cursor2VO.cursor2VOList(c, vo);
				c.close();
				c = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * 数据库安装监听器
	 * 
	 */
	public interface OnDBInstalledListener {
		/**
		 * 数据库安装完成时调用
		 */
		void OnDBInstalled();

		/**
		 * Receives the total and running byte counts after each chunk is written during unpacking.
		 */
		void onInstallProgressUpdate(int total, int readCount);
	}

	/**
	 * 安装数据库的异步任务
	 * 
	 */
	private class DBDialogTask extends AsyncTask<String, Integer, Boolean> {
		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			String dbPathString = params[0];
			try {
				int totalSize, readCount, readSum = 0;
				byte[] buffer = new byte[1024];

				InputStream inputStream = mCtx.getResources().openRawResource(mDBRawResource);
				// totalSize is what available() reports for the packed resource stream, while
				// readSum counts unzipped bytes written, so the two progress values are in
				// different units.
				totalSize = inputStream.available();

				OutputStream output = new FileOutputStream(dbPathString);

				//解压缩文件
				ZipInputStream zip = new ZipInputStream(new BufferedInputStream(inputStream));
				// Only the first zip entry is read, and its bytes become the database file.
				zip.getNextEntry();
				BufferedInputStream bufferedInput = new BufferedInputStream(zip);
				while ((readCount = bufferedInput.read(buffer)) != -1) {
					output.write(buffer, 0, readCount);
					readSum += readCount;
					// Progress is published after every chunk of up to 1024 bytes and reaches the
					// listener on the UI thread.
					publishProgress(totalSize, readSum);
				}
				output.flush();
				output.close();
				output = null;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		/*
		 * (non-Javadoc)
		 * @see
		 * android.os.AsyncTask#onProgressUpdate(Progress[])
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			if (onDBInstalledListener != null)
				onDBInstalledListener.onInstallProgressUpdate(values[0], values[1]);
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			PreferencesUtils.saveBoolean(mCtx, __database_installed_success__, false);
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			// A failed unpack leaves a partial file: it is removed so the next start unpacks again.
			if (!result) {
				new File(Common.dbdir + "/" + Common.dbfile).delete();
				return;
			}
			// Opens on the UI thread before setting the flag and notifying, so the listener finds
			// mDb ready.
			open();
			PreferencesUtils.saveBoolean(mCtx, __database_installed_success__, true);
			if (onDBInstalledListener != null)
				onDBInstalledListener.OnDBInstalled();
		}

	}
}
