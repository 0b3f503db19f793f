package com.bw.core.json;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对JSON的解析、转换操作
 *
 */
public class JsonUtils{
	
	/**
	 * Every instance method delegates to this parser and follows its rules. Keyed getters need
	 * object content, and indexed getters need array content.
	 */
	private JsonParser json;


	/**
	 * Throws the same exceptions as the JsonParser constructor: IllegalArgumentException for an
	 * unsupported type, a stream that fails to read, empty text or text that fails to parse.
	 */
	public JsonUtils(Object originalData){
		json = new JsonParser(originalData);
	}
	
	
	/**
	 * 把JSON转换成原生的List
	 * @return List
	 * @throws JSONException
	 */
	public List<Object> getList() throws JSONException{
		return json.getList();
	}
	
	/**
	 * 获取JSON中可解析成String型的值
	 * @param key 指定解析的值
	 * @return String
	 * @throws JSONException
	 */
	public String getString(String key) throws JSONException{
		return json.getString(key);
	}
	
	
	/**
	 * 从JSONArray中获取JSON中可解析成String型的值
	 * @param key 指定解析的值
	 * @param index 里面的第几条数据
	 * @return String
	 * @throws JSONException
	 */
	public String getString(String key,int index) throws JSONException{
		return json.getString(key,index);
	}	

	
	/**
	 * 获取JSON中可解析成int型的值
	 * @param key 指定解析的值
	 * @return int
	 * @throws JSONException
	 */
	public int getInt(String key) throws JSONException{
		return json.getInt(key);
	}

	
	/**
	 * 从JSONArray中获取JSON中可解析成Int型的值
	 * @param key 指定解析的值
	 * @param index 里面的第几条数据
	 * @return int
	 * @throws JSONException
	 */
	public int getInt(String key,int index) throws JSONException{
		return json.getInt(key,index);
	}
	
	
	/**
	 * 获取JSON中可解析成boolean型的值
	 * @param key 指定解析的值
	 * @return boolean
	 * @throws JSONException
	 */	
	public boolean getBoolean(String key) throws JSONException{
		return json.getBoolean(key);
	}
	

	/**
	 * 从JSONArray中获取JSON中可解析成boolean型的值
	 * @param key 指定解析的值
	 * @param index 里面的第几条数据
	 * @return boolean
	 * @throws JSONException
	 */	
	public boolean getBoolean(String key,int index) throws JSONException{
		return json.getBoolean(key,index);
	}
	
	
	/**
	 * 获取JSON中可解析成double型的值
	 * @param key 指定解析的值
	 * @return double
	 * @throws JSONException
	 */	
	public double getFloat(String key) throws JSONException{
		// Returns a double despite the method name.
		return json.getFloat(key);
	}
	

	/**
	 * 从JSONArray中获取JSON中可解析成double型的值
	 * @param key 指定解析的值
	 * @param index 里面的第几条数据
	 * @return double
	 * @throws JSONException
	 */	
	public double getFloat(String key,int index) throws JSONException{
		return json.getFloat(key,index);
	}
	
	
	/**
	 * 获取JSON中内嵌的JSONArray对象
	 * @param key 指定解析的值
	 * @return JSONArray
	 * @throws JSONException
	 */		
	public JSONArray getJsonArray(String key) throws JSONException{
		return json.getJsonArray(key);
	}
	
	/**
	 * 从JSONArray中获取JSON中内嵌的JSONArray对象
	 * @param key 指定解析的值
	 * @param index 里面的第几条数据
	 * @return JSONArray
	 * @throws JSONException
	 */		
	public JSONArray getJsonArray(String key,int index) throws JSONException{
		return json.getJsonArray(key,index);
	}
	
	
	/**
	 * 把内容转换成JSONArray
	 * @return JSONArray
	 * @throws JSONException
	 */	
	public JSONArray getJsonArray() throws JSONException{
		return json.getJsonArray();
	}
	
	
	/**
	 * 把List转换成JSONArray
	 * @param list
	 * @return JSONArray
	 */	
	public JSONArray listToJsonArray(List<?> list){
		return json.listToJsonArray(list);
	}
	
	/**
	 * A missing key and an explicit JSON null both give null instead of an exception. A null
	 * object throws NullPointerException.
	 */
	public static String jsonObjectGetString(JSONObject object, String key) {
	    String result = null;
	    try {
            if (!object.isNull(key)) {
                result = object.getString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
	
	/**
	 * Also gives null when the value is not an array. That JSONException is printed, not thrown.
	 */
	public static JSONArray jsonObjectGetJSONArray(JSONObject object, String key) {
        JSONArray result = null;
        try {
            if (!object.isNull(key)) {
                result = object.getJSONArray(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
	
	/**
	 * Also gives null when the value is not an object. That JSONException is printed, not thrown.
	 */
	public static JSONObject jsonObjectGetJSONObject(JSONObject object, String key) {
        JSONObject result = null;
        try {
            if (!object.isNull(key)) {
                result = object.getJSONObject(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

}
