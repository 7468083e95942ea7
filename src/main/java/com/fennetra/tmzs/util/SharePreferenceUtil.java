/*
 * Wraps one SharedPreferences file with typed getters and setters, and each setter commits
 * synchronously. getSPUInstance keeps the first instance it creates, so later calls get that same
 * file whatever filename they pass. The public constructor builds separate instances.
 */
package com.fennetra.tmzs.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class SharePreferenceUtil {

	private static SharePreferenceUtil spUtil = null;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	public SharePreferenceUtil(Context context, String filename) {
		sp = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
		// One editor is kept and reused by every setter, and each commit writes all edits pending
		// on it.
		editor = sp.edit();
	}
	
	public static SharePreferenceUtil getSPUInstance(Context context,
			String filename) {
		if (spUtil == null) {
			spUtil = new SharePreferenceUtil(context, filename);
		}
		return spUtil;
	}

	public void setStringData(String key, String value) {
		editor.putString(key, value);
		editor.commit();
	}

	public void setIntData(String key, int value) {
		editor.putInt(key, value);
		editor.commit();
	}

	public void setBooleanData(String key, boolean value) {
		editor.putBoolean(key, value);
		editor.commit();
	}

	public String getStringData(String key) {
		return sp.getString(key, "");
	}

	/**
	 * Returns -1 when the key is absent, so callers cannot tell a missing key from a stored -1.
	 */
	public int getIntData(String key) {
		return sp.getInt(key, -1);
	}

	public boolean getBooleanData(String key) {
		return sp.getBoolean(key, false);
	}
	
	/**
	 * Stored under the key "isFirst", which getIsLoggedIn reads back with a default of false.
	 */
	public void setIsLoggedIn(boolean isFirst){
		editor.putBoolean("isFirst", isFirst);
		editor.commit();
	}
	
	public boolean getIsLoggedIn(){
		return sp.getBoolean("isFirst", false);
	}

	/**
	 * Reads the JSON text stored under dataKey and returns one field from it as a string. Returns
	 * null when the stored text is not a JSON object or lacks the key.
	 */
	public String getFromJsonData(String dataKey, String key) {
		String data = sp.getString(dataKey, "");
		try {
			JSONObject jsonObject = new JSONObject(data);
			String jsonParam = jsonObject.get(key).toString();
			return jsonParam;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Removes every key in this preferences file on commit.
	 */
	public void clear() {
		editor.clear();
		editor.commit();
	}

}
