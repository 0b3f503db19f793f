package com.bw.core.json;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对JSON的解析、转换操作
 *
 */
public class JsonParser{
	
	/**
	 * Set by analytic to a JSONArray or JSONObject. It stays null when the text starts with
	 * neither character.
	 */
	private Object objectOfJson;
	private String jsonStr;
	
	/**
	 * Throws IllegalArgumentException for a type other than String, InputStream or byte[], for a
	 * stream that fails to read, for empty text and for text that fails to parse.
	 */
	public JsonParser(Object originalData){	
		transformToJson(originalData);
		analytic();
	}
	
	
	/**
	 * 把JSON转换成原生的List
	 * @return List
	 * @throws JSONException
	 */
	public List<Object> getList() throws JSONException{
		// A JSONObject becomes a one-element list holding itself. Any other content gives an
		// empty list.
		List<Object> tempList;
		if(objectOfJson instanceof JSONArray){
			tempList = jsonArrayToList();
		}else if(objectOfJson instanceof JSONObject){
			tempList = jsonObjectToList();
		}else{
			tempList = new ArrayList<Object>();
		}
		return tempList;
	}
	
	
	/**
	 * 获取JSON中可解析成String型的值
	 * @param key 指定解析的值
	 * @return String
	 * @throws JSONException
	 */
	public String getString(String key) throws JSONException{
		// Keyed getters need object content and indexed ones need array content. The cast throws
		// otherwise, and null content throws NullPointerException.
		return ((JSONObject)objectOfJson).getString(key);
	}
	
	
	/**
	 * 从JSONArray中获取JSON中可解析成String型的值
	 * @param key 指定解析的值
	 * @param index 里面的第几条数据
	 * @return String
	 * @throws JSONException
	 */
	public String getString(String key,int index) throws JSONException{
		// The index must lie inside the array and point at an object, or JSONException is thrown.
		return ((JSONArray)objectOfJson).getJSONObject(index).getString(key);
	}	

	
	/**
	 * 获取JSON中可解析成int型的值
	 * @param key 指定解析的值
	 * @return int
	 * @throws JSONException
	 */
	public int getInt(String key) throws JSONException{
		return ((JSONObject)objectOfJson).getInt(key);
	}

	
	/**
	 * 从JSONArray中获取JSON中可解析成Int型的值
	 * @param key 指定解析的值
	 * @param index 里面的第几条数据
	 * @return int
	 * @throws JSONException
	 */
	public int getInt(String key,int index) throws JSONException{
		return ((JSONArray)objectOfJson).getJSONObject(index).getInt(key);
	}
	
	
	/**
	 * 获取JSON中可解析成boolean型的值
	 * @param key 指定解析的值
	 * @return boolean
	 * @throws JSONException
	 */	
	public boolean getBoolean(String key) throws JSONException{
		return ((JSONObject)objectOfJson).getBoolean(key);
	}
	

	/**
	 * 从JSONArray中获取JSON中可解析成boolean型的值
	 * @param key 指定解析的值
	 * @param index 里面的第几条数据
	 * @return boolean
	 * @throws JSONException
	 */	
	public boolean getBoolean(String key,int index) throws JSONException{
		return ((JSONArray)objectOfJson).getJSONObject(index).getBoolean(key);
	}
	
	
	/**
	 * 获取JSON中可解析成double型的值
	 * @param key 指定解析的值
	 * @return double
	 * @throws JSONException
	 */	
	public double getFloat(String key) throws JSONException{
		// The value is a full double despite the method name.
		return ((JSONObject)objectOfJson).getDouble(key);
	}
	

	/**
	 * 从JSONArray中获取JSON中可解析成double型的值
	 * @param key 指定解析的值
	 * @param index 里面的第几条数据
	 * @return double
	 * @throws JSONException
	 */	
	public double getFloat(String key,int index) throws JSONException{
		return ((JSONArray)objectOfJson).getJSONObject(index).getDouble(key);
	}
	
	
	/**
	 * 获取JSON中内嵌的JSONArray对象
	 * @param key 指定解析的值
	 * @return JSONArray
	 * @throws JSONException
	 */		
	public JSONArray getJsonArray(String key) throws JSONException{
		return ((JSONObject)objectOfJson).getJSONArray(key);
	}
	
	/**
	 * 从JSONArray中获取JSON中内嵌的JSONArray对象
	 * @param key 指定解析的值
	 * @param index 里面的第几条数据
	 * @return JSONArray
	 * @throws JSONException
	 */		
	public JSONArray getJsonArray(String key,int index) throws JSONException{
		return ((JSONArray)objectOfJson).getJSONObject(index).getJSONArray(key);
	}
	
	
	/**
	 * 把内容转换成JSONArray
	 * @return JSONArray
	 * @throws JSONException
	 */	
	public JSONArray getJsonArray() throws JSONException{
		// Reparses jsonStr on every call. Throws JSONException unless the text is an array.
		JSONArray jsonArray = new JSONArray(jsonStr);
		return jsonArray;
	}
	
	
	/**
	 * 把List转换成JSONArray
	 * @param list
	 * @return JSONArray
	 */	
	public JSONArray listToJsonArray(List<?> list){
		JSONArray tempJsonArray = new JSONArray();
		for(int i = 0 ; i < list.size() ; i++)
			tempJsonArray.put(list.get(i));
		return tempJsonArray;
	}

	
	/**
	 * 将多种数据类型转换成JSON字符串
	 * @param originalData String、InputStream或byte[]
	 */
	private void transformToJson(Object originalData){
		if(originalData instanceof String){
			jsonStr = originalData.toString();
		}else if(originalData instanceof InputStream){
			InputStream inputStream = (InputStream)originalData;
			jsonStr = inputStreamToString(inputStream);
		}else if(originalData instanceof byte[]){
			byte[] bytes = (byte[])originalData;
			// Decoded with the platform default charset.
			jsonStr = new String(bytes);
		}else{
			throw new IllegalArgumentException("UnKnow Type for Json");
		}
	}
	
	
	/**
	 * 把InputStream转换成String
	 * @param inputStream
	 * @return String
	 */	
	private String inputStreamToString(InputStream inputStream){
		//1M做缓存
		byte[] temp_small = new byte[1024*1024];	
		ByteArrayOutputStream temp_bytes = new ByteArrayOutputStream();
		int c = 0;
		int x = 0;
		try {
			// Reads one byte at a time. Each full 1 MiB chunk is kept as bytes and the whole text is
			// decoded once at the end, so a character split between chunks stays whole. The stream
			// is not closed here.
			while((c = inputStream.read()) != -1){
				if(x < 1024*1024){
					temp_small[x] = (byte)c;
					x++;
				}else{
					//缓存满的时候，把缓存的数据放到temp_bytes里
					temp_bytes.write(temp_small, 0, x);
					x = 0;
					temp_small[x] = (byte)c;
					x++;
				}
			}
			if(x > 0){
				//把缓存里剩下的数据取出
				temp_bytes.write(temp_small, 0, x);
			}
		} catch (Exception e) {
			// A read error fails the parse instead of leaving truncated text.
			e.printStackTrace();
			throw new IllegalArgumentException("Read Json failed", e);
		}
		// Decoded with the platform default charset, as byte[] input is.
		return temp_bytes.toString();
	}

	
	/**
	 * 获取数据类型
	 * @return Object
	 */	
	private Object analytic()  {
		try {		
			
			// Only JSONException is caught, so this exception propagates out of the constructor.
			if(!(jsonStr.length() > 0)){
				throw new IllegalArgumentException("Original Data is null");
			}
			
			//获取待解析字符串首字符
			if(jsonStr.startsWith("[")){
				objectOfJson = new JSONArray(jsonStr);
				return objectOfJson;
			}else if(jsonStr.startsWith("{")){
				objectOfJson = new JSONObject(jsonStr);
				return objectOfJson;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new IllegalArgumentException("Parse Json failed", e);
		}
		return null;
	}
	

	/**
	 * 把JSONArray转换成原生的List型
	 * @return List
	 * @throws JSONException
	 */	
	private List<Object> jsonArrayToList() throws JSONException{
		ArrayList<Object> tempList = new ArrayList<Object>();
		JSONArray tempJsonArray = (JSONArray)objectOfJson;
		for(int i = 0 ; i < tempJsonArray.length() ; i++)
			tempList.add(tempJsonArray.get(i));
		return tempList;
	}

	
	/**
	 * 把JSONObject转换成原生的List型
	 * @return List
	 */
	private List<Object> jsonObjectToList(){
		ArrayList<Object> tempList = new ArrayList<Object>();
		tempList.add(objectOfJson);
		return tempList;
	}

}
