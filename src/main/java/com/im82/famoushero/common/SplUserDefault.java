/*
 * Static helpers that Android-side and native game code call for platform services: the Context
 * stored by init backs string storage in a private SharedPreferences file, a hashed device
 * identifier, the Wi-Fi MAC lookup, storage path resolution and copying assets to disk. Web-view
 * and dialog calls go through the activity's static instance instead. init must run before any
 * method that uses _context. Three dialogs report the user's OK press back through the native
 * showAlertWindowCallBack with tags 1, 2 and 3, while the store-update dialog starts a download
 * task.
 */
package com.im82.famoushero.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.im82.famoushero.SplCardAndroid;
import com.im82.famoushero.SplConfig;
import com.im82.famoushero.SplDownloadTask;
import com.im82.famoushero.SplLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.UUID;

public class SplUserDefault {
	/**
	 * Shared by every helper below and stays null until init is called.
	 */
	private static Context _context = null;
	
	public static void init(Context context) {
		if (context == null) {
			// Only warns; the null is still stored, so later calls that use _context will fail.
			SplLog.warn("context shouldn't be null!");
		}
		_context = context;
	}
	
	public static String getSPValueForKey(String key) {
		SharedPreferences sp = _context.getSharedPreferences(SplConfig.SP_FILE_NAME, Context.MODE_PRIVATE);
		// Returns null when the key has never been set.
		return sp.getString(key, null);
	}
	
	public static void setSPValueForKey(String key, String value) {
		SharedPreferences sp = _context.getSharedPreferences(SplConfig.SP_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		// commit writes synchronously, so the value is on disk when this method returns.
		editor.commit();
	}
	
	protected static String getDeviceId() {
		TelephonyManager tm = (TelephonyManager)_context.getSystemService(Context.TELEPHONY_SERVICE);
		// The ""+ concatenation turns a null result into the text "null", so the hashCode calls
		// below never throw.
		String deviceId = ""+tm.getDeviceId();
		String sim = ""+tm.getSimSerialNumber();
        String androidId = ""+ android.provider.Settings.Secure.getString(_context.getContentResolver(), 
        		android.provider.Settings.Secure.ANDROID_ID);
        // The most significant half is the sign-extended hash of androidId. The least significant
        // half has deviceId's hash in its upper 32 bits and sim's hash in its lower 32. Masking
        // matters: a sim hash of -1 becomes 0x00000000ffffffff, so its sign bits cannot overwrite
        // the deviceId half.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)deviceId.hashCode() << 32) | (sim.hashCode() & 0xffffffffL));
        String uniqueId = deviceUuid.toString();
        String encodeId = null;
        if (uniqueId != null) {
        	try {
				// A UUID string holds only hex digits and hyphens, so encoding leaves it
				// unchanged. The method returns null only if encoding throws.
				encodeId = URLEncoder.encode(uniqueId, "UTF-8");
			} catch (Exception e) {
				SplLog.warn("Encode error");
			}
        }
		return encodeId;
	}
	
	protected static String getMacAddress() {
		String macAddress = null;
		WifiManager wifiManager= (WifiManager)_context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null) {
		    return macAddress;
		}
				 
		WifiInfo info = (null == wifiManager ? null : wifiManager.getConnectionInfo());
		//获得MAC地址
		if (null != info) {
		   // Stays null when no connection info is available.
		   macAddress = info.getMacAddress();
		}
		return macAddress;
	}
	
	protected static String getPath(String path) {
		// getExternalFilesDir returns null when external storage is unavailable, so the fallback
		// builds the same subdirectory under internal storage and creates it.
		File filesDir = _context.getExternalFilesDir(path);
		String realPath = null;
		if (filesDir != null) {
			realPath = filesDir.getPath();
		} else {
			realPath = _context.getFilesDir().getAbsolutePath() + "/" +path;
			File f = new File(realPath);
			if (!f.exists()) {
				f.mkdirs();
			}
		}
		
		// Guarantees a trailing slash so callers can append file names, e.g. ".../files/res"
		// becomes ".../files/res/".
		if (!realPath.endsWith("/")) {
			realPath = realPath +"/";
		}
		return realPath;
	}
	
	/**
	 * Copies the asset named by the last path segment to path, replacing any existing file. For
	 * example, "/x/y/config.db" is filled from asset "config.db".
	 */
	protected static void moveFileToCopyPath(String path) {
		File saveFile = new File(path);
		if (saveFile.exists()) {
			saveFile.delete();
		}
		
		InputStream inputStream = null;
		FileOutputStream fileOut = null;
		try {
			saveFile.createNewFile();
			String fileName = path.substring(path.lastIndexOf('/')+1);
			inputStream = _context.getAssets().open(fileName);
			fileOut = new FileOutputStream(saveFile);
            byte[] buffer = new byte[4096]; 
            int length = 0; 
            // read returns -1 at end of stream, and only the length bytes actually read are
            // written.
            while((length = inputStream.read(buffer)) != -1) { 
            	fileOut.write(buffer, 0, length); 
            } 
            fileOut.flush(); 
        } catch (IOException e) {
        	e.printStackTrace();
        	// No empty or partial copy is left behind.
        	saveFile.delete();
        } finally {
        	// The null checks cover streams that were never opened because an earlier step threw.
        	try {
        		if (inputStream != null) {
        			inputStream.close();
        		}
        		if (fileOut != null) {
        			fileOut.close();
        		}
        	} catch (IOException e) {
        		e.printStackTrace();
        	}
        }
		
	}
	
	protected static Object createWebView(int x, int y, int width, int height, String url) {
		// The returned handle is what removeWebView expects later.
		return SplCardAndroid.s_instance.addWebView(x, y, width, height, url);
	}
	
	protected static void removeWebView(Object webIns) {
		SplCardAndroid.s_instance.removeWebView(webIns);
	}
	
	protected static void alertPrepareUpdate() {
		// Dialogs must be built and shown on the UI thread, so the work is posted there.
		SplCardAndroid.s_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(SplCardAndroid.s_instance);
		        builder.setTitle("需要更新");  
		        builder.setMessage("为了保障您的游戏体验，请您先下载更新最新游戏内容。");  
		        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Tag 1 tells native code the update prompt was accepted.
						showAlertWindowCallBack(1);
					}
		        });
		        builder.create().show(); 
			}
		});
    }
	
	protected static void alertUpdateDownloadError() {
		SplCardAndroid.s_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(SplCardAndroid.s_instance);
		        builder.setTitle("更新失败");  
		        builder.setMessage("更新包下载失败，是否重新更新？");  
		        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Tag 2 marks the download-failure dialog.
						showAlertWindowCallBack(2);
					}
		        });
		        builder.create().show(); 
			}
		});
    }

	protected static void alertUpdateUnzipError() {
		SplCardAndroid.s_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(SplCardAndroid.s_instance);
		        builder.setTitle("更新失败");  
		        builder.setMessage("更新包解压缩失败，是否重新更新？");  
		        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Tag 3 marks the unzip-failure dialog.
						showAlertWindowCallBack(3);
					}
		        });
		        builder.create().show(); 
			}
		});
	}
	
	protected static void forceUpdateFromStore() {
		SplCardAndroid.s_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(SplCardAndroid.s_instance);
		        builder.setTitle("应用程序版本过旧");  
		        builder.setMessage("应用程序版本已过时，是否下载并安装新的程序包(大约90M)？下载进度可在通知栏中查看");  
		        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The file name comes from the package name, e.g. package "a.b" gives
						// "a.b.apk".
						String fileName = SplCardAndroid.s_instance.getApplicationInfo().packageName +".apk";
						new SplDownloadTask(SplCardAndroid.s_instance).execute(fileName);
						dialog.dismiss();
					}
				});
		        builder.create().show(); 
			}
		});
	}
	
	/**
	 * Implemented in native code; the tag says which dialog was confirmed.
	 */
	native static void showAlertWindowCallBack(int tag);
}
