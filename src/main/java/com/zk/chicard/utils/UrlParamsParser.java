/*
 * Splits a URL's query string into a key-to-value map, URL-decoding values but not keys.
 */
package com.zk.chicard.utils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * URL 参数解析
 */
public class UrlParamsParser {

	/**
	 * URL 的查询参数，如 "http://a/b?number=ABC123&type=2" 得到 number=ABC123, type=2
	 */
	public static Map<String, String> parserParams(String url) {
		Map<String, String> params = new HashMap<String, String>();
		// Without '?', indexOf gives -1 and the whole string is parsed, so "a=1" yields a=1.
		String query = url.substring(url.indexOf('?') + 1);
		for (String pair : query.split("&")) {
			int index = pair.indexOf('=');
			// index > 0 skips pairs with no '=' and pairs with an empty key such as "=x"; a
			// repeated key keeps its last value.
			if (index > 0) {
				String key = pair.substring(0, index);
				String value = pair.substring(index + 1);
				try {
					value = URLDecoder.decode(value, "UTF-8");
				} catch (Exception e) {
					// 非法编码时保留原值
				}
				params.put(key, value);
			}
		}
		return params;
	}
}
