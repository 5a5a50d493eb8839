/*
 * Keeps key/value settings in one private SharedPreferences file named "kyzhSp", opened when an
 * instance is built. Every put, remove and clear goes through the single editor held by the
 * instance and is committed before the method returns. Reads go straight to the preferences object
 * and return the caller's default when the key is absent. The static key strings name entries
 * other code stores here, such as the login token and uid.
 */
package obnerel.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	
	public static String KYZH_PRE_TOKEN = "KYZH_PRE_TOKEN";	
	public static String KYZH_VERSION = "KYZH_VERSION";	
	public static String KYZH_FIRSTSHOW = "KYZH_FIRSTSHOW";	
	public static String KYZH_MEMBER = "KYZH_MEMBER";	


	public static String KYZH_APPNAME = "KYZH_APPNAME";	

	public static String KYZH_UID = "KYZH_UID";

	public SPUtils(Context context) {
		// MODE_PRIVATE limits the file to this app; every SPUtils instance opens the same named
		// file, so they all see the same data.
		preferences = context.getSharedPreferences("kyzhSp", Context.MODE_PRIVATE);
		// One editor is created here and reused by every write method, each of which commits right
		// away, so no change waits for a later call.
		editor = preferences.edit();
	}

	public void putString(String key, String value) {
		editor.putString(key, value);
		// commit writes synchronously on the calling thread, so the value is stored by the time
		// putString returns.
		editor.commit();
	}

	public void putBoolean(String key, boolean value) {
		editor.putBoolean(key, value);
		editor.commit();
	}

	public void putFloat(String key, float value) {
		editor.putFloat(key, value);
		editor.commit();
	}
	public void putInt(String key, int value) {
		editor.putInt(key, value);
		editor.commit();
	}
	public void putLong(String key, long value) {
		editor.putLong(key, value);
		editor.commit();
	}
	
	/**
	 * 清空所有sp数据
	 */
	public void clear() {
		// Because every put has already been committed, this clear removes every entry in the
		// "kyzhSp" file, not just pending edits.
		editor.clear();
		editor.commit();
	}

	/**
	 * 移除某个数据
	 * @param key
	 */
	public void remove(String key) {
		editor.remove(key);
		editor.commit();
	}

	public  String getString(String key, String defValue) {
		// Returns defValue when the key is missing; a key stored under another type makes
		// SharedPreferences throw ClassCastException.
		return preferences.getString(key, defValue);
	}

	public  boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public  float getFloat(String key, float defValue) {
		return preferences.getFloat(key, defValue);
	}

	public  int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public  long getLong(String key, long defValue) {
		return preferences.getLong(key, defValue);
	}
	
	/**
	 * 是否存在某个键
	 * @param key
	 * @return
	 */
	public boolean contains(String key) {
		return preferences.contains(key);
	}
	
}
