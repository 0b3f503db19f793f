/*
 * Gson deserializer that turns any JSON tree into plain Java values by recursion. deserialize
 * handles null, arrays and objects itself and hands each leaf value to primitive, which picks
 * Boolean, String, Long or Double.
 */
package com.bw.core.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 把JSON转换成原生的Java值：数字为Long（整数）或Double，字符串为String，布尔为Boolean，
 * null为null，对象为Map（保持键的顺序），数组为List
 */
public class JsonNaturalDeserializer implements JsonDeserializer<Object> {

	@Override
	public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		// A missing element and JSON null both give null, so lists and maps can hold null entries.
		if (json == null || json.isJsonNull()) {
			return null;
		}
		if (json.isJsonPrimitive()) {
			return primitive(json.getAsJsonPrimitive());
		}
		if (json.isJsonArray()) {
			List<Object> list = new ArrayList<Object>();
			for (JsonElement item : json.getAsJsonArray()) {
				list.add(deserialize(item, typeOfT, context));
			}
			return list;
		}
		// Anything that is not null, a primitive or an array is read as an object; LinkedHashMap
		// keeps the keys in document order.
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
			map.put(entry.getKey(), deserialize(entry.getValue(), typeOfT, context));
		}
		return map;
	}

	/**
	 * A number whose value is whole and fits a long gives a Long (so 3, 3.0 and 3e0 give 3L),
	 * any other number a Double.
	 */
	private Object primitive(JsonPrimitive p) {
		if (p.isBoolean()) {
			return p.getAsBoolean();
		}
		if (p.isString()) {
			return p.getAsString();
		}
		BigDecimal number = p.getAsBigDecimal();
		try {
			// longValueExact throws when the value has a nonzero fraction or lies outside long's
			// range, so 2.5 and 1e20 both fall through to Double.
			return number.longValueExact();
		} catch (ArithmeticException e) {
			return number.doubleValue();
		}
	}
}
