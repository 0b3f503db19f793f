/*
 * Static Gson helpers that turn a JSON array string into a raw List and any object into JSON text,
 * building a fresh Gson on each call.
 */
package com.bw.core.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 利用Gson框架将JSON字符串转换成List类型
 *
 */
public class JsonCore {
	/** 
	 * 获取List 
	 * @param jsonString JSON字符串
	 * @return 转换后的List
	 */  
	@SuppressWarnings({
			"unchecked"
	})
	public static List getList(String jsonString) {
		GsonBuilder temp_gsonBuilder = new GsonBuilder();
		// Elements declared as Object go through JsonNaturalDeserializer instead of Gson's default
		// handling.
		temp_gsonBuilder.registerTypeAdapter(Object.class, new JsonNaturalDeserializer());
		Gson temp_gson = temp_gsonBuilder.create();
		Object[] temp_array = temp_gson.fromJson(jsonString, Object[].class);
		List temp_list = new ArrayList();
		// A null array result, as Gson gives for empty input, still yields an empty list, never
		// null.
		if(temp_array != null && temp_array.length > 0){
			for (int i = 0; i < temp_array.length; i++) {
				temp_list.add(temp_array[i]);
			}
			return temp_list;
		}
		return temp_list;
	}
	
	/** 
	 * 将任何bean类型的数据转换成JSON字符串
	 * @param object 要转换成JSON字符串的数据的bean类型
	 * @return JSON字符串
	 */  
	public static String bean2Json(Object object){
		Gson gson = new Gson();
		return gson.toJson(object);
	}
	
}
