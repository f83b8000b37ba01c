/*
 * Turns a DTO into POST form parameters. fastjson converts it to a JSONObject, and every non-null
 * property is kept as its String.valueOf text, so nested objects become JSON text. The DTO must
 * convert to a JSON object, or the cast throws ClassCastException.
 */
package com.zk.chicard.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * DTO 转换工具
 */
public class DtoUtil {

	/**
	 * DTO 的非空属性转成 POST 表单参数
	 */
	public static Map<String, String> getPostParams(Object dto) {
		Map<String, String> params = new HashMap<String, String>();
		JSONObject json = (JSONObject) JSON.toJSON(dto);
		for (Map.Entry<String, Object> entry : json.entrySet()) {
			if (entry.getValue() != null) {
				params.put(entry.getKey(), String.valueOf(entry.getValue()));
			}
		}
		return params;
	}
}
