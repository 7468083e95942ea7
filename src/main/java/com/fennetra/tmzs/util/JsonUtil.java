/*
 * Converts JSON text from the server into string maps, string lists and a Segement tree.
 * parseJsonDataArray calls parseJsonData on each element, and every value is flattened to a
 * string, so nested structures stay as JSON text that can be parsed later. Errors are caught
 * rather than thrown: parseJsonData returns an empty map on bad input, the two array parsers
 * return null, and parseJsonDataObject returns null or a partly filled Segement.
 */
package com.fennetra.tmzs.util;

import com.fennetra.tmzs.activity.bean.Data;
import com.fennetra.tmzs.activity.bean.DataDetail;
import com.fennetra.tmzs.activity.bean.Group;
import com.fennetra.tmzs.activity.bean.Segement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	//data为map 
	public static Map<String, String> parseJsonData(String jsonData){
		// Created before parsing, so a parse failure returns an empty map and never null.
		Map<String, String> map = new HashMap<String, String>();
		try {
			System.out.println("jsonData="+jsonData);
			JSONObject jsonObj = new JSONObject(jsonData);
			Iterator<String> it = jsonObj.keys();
			while(it.hasNext()){
				String key = it.next();
				// toString renders nested objects and arrays as JSON text and numbers as their
				// text form. For example, {"a":1,"b":[2]} gives a→"1" and b→"[2]".
				String value = jsonObj.get(key).toString();
				map.put(key, value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
	
	//data为list map，解析失败时返回null
	public static LinkedList<Map<String, String>> parseJsonDataArray(String jsonData) {
		LinkedList<Map<String, String>> listMap  = new LinkedList<Map<String, String>>();
		Map<String, String> maps = new HashMap<String, String>();
		try {
			JSONArray jsonArray = new JSONArray(jsonData);
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					// Each element is taken as text, and an object element's text is its JSON,
					// which parseJsonData parses again. A non-object element such as a number
					// makes parseJsonData return an empty map, so the list still keeps one entry
					// per element.
					String string = jsonArray.getString(i);
					Map<String, String> parseJsonData = JsonUtil.parseJsonData(string);
					listMap.add(parseJsonData);
				}
				return listMap;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only when the text is not a JSON array, so callers must handle null rather than
		// an empty list.
		return null;
		
	}
	
	//data中的list，解析失败时返回null
	public static List<String> parseJsonDataArray2(String jsonData) {
		List<String> list = new LinkedList<String>();
		try {
			JSONArray jsonArray = new JSONArray(jsonData);
			if (null != jsonArray) {
				for (int i = 0; i < jsonArray.length(); i++) {
					// Elements are stored as text, so object elements keep their JSON form.
					String string = jsonArray.getString(i);
					list.add(string);
				}
				return list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Expects {name, groupList:[{name, objectList:[{name, dataList:[{dataTime,str}],
	 * dataDetailList:[{str}]}]}]}. Every one of these keys is required; a missing one throws
	 * JSONException, which ends parsing and returns the Segement as filled so far.
	 */
	public static Segement parseJsonDataObject(String jsonData) {
		Segement segement = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			if (jsonObject != null) {
				segement = new Segement();
				segement.setName(jsonObject.getString("name"));
				// groupList is read as a string and then parsed again, so this works whether the
				// server sends an array or a string that holds array JSON; objectList, dataList
				// and dataDetailList are read the same way.
				String str = jsonObject.getString("groupList");
				JSONArray jsonArray = new JSONArray(str);
				List<Group> groups = new ArrayList<Group>();
				if (jsonArray != null) {
					for (int j = 0; j < jsonArray.length(); j++) {
						JSONObject jsonObject2 = jsonArray.getJSONObject(j);
						Group group = new Group();
						group.setName(jsonObject2.getString("name"));
						String str2 = jsonObject2.getString("objectList");
						JSONArray jsonArray2 = new JSONArray(str2);
						List<com.fennetra.tmzs.activity.bean.Object> objects = new ArrayList<com.fennetra.tmzs.activity.bean.Object>();
						if (jsonArray2 != null) {
							for (int k = 0; k < jsonArray2.length(); k++) {
								JSONObject jsonObject3 = jsonArray2.getJSONObject(k);
								com.fennetra.tmzs.activity.bean.Object object = new com.fennetra.tmzs.activity.bean.Object();
								object.setName(jsonObject3.getString("name"));
								String str3 = jsonObject3.getString("dataList");
								JSONArray jsonArray3 = new JSONArray(str3);
								List<Data> datas = new ArrayList<Data>();
								if (jsonArray3 != null) {
									for (int l = 0; l < jsonArray3.length(); l++) {
										JSONObject jsonObject4 = jsonArray3.getJSONObject(l);
										Data data = new Data();
										data.setDataTime(jsonObject4.getString("dataTime"));
										data.setStr(jsonObject4.getString("str"));
										datas.add(data);
									}
								}
								String str4 = jsonObject3.getString("dataDetailList");
								JSONArray jsonArray4 = new JSONArray(str4);
								List<DataDetail> dataDetails = new ArrayList<DataDetail>();
								if (jsonArray4 != null) {
									for (int l = 0; l < jsonArray4.length(); l++) {
										JSONObject jsonObject5 = jsonArray4.getJSONObject(l);
										DataDetail dataDetail = new DataDetail();
										dataDetail.setStr(jsonObject5.getString("str"));
										dataDetails.add(dataDetail);
									}
								}
								// Both lists are attached only after all their entries parse, so a
								// failure inside them leaves this object unattached and not added
								// to objects.
								object.setDataDetailList(dataDetails);
								object.setDataList(datas);
								objects.add(object);
							}
							group.setObjectList(objects);
						}
						groups.add(group);
					}
				}
				// Attached only after every group parses, so any failure deeper in the tree leaves
				// the Segement with its name and no group list.
				segement.setGroupList(groups);
			}
			System.out.println(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return segement;
	}

}
