/*
 * Builds Volley retry policies that never retry: uploads wait up to three minutes, data posts up
 * to five seconds.
 */
package com.zk.chicard.utils.volleyupload;

import com.android.volley.DefaultRetryPolicy;

public class MyRetryPolicy {

	public static DefaultRetryPolicy getUploadRetryPolicy() {
		// 设置允许等待的时间
		// 重试请求次数为0次，设置0代表关闭重试
		//图片上传超时时间设置为3分钟
		int uploadTimeout = 180 * 1000;
		DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(uploadTimeout,
				0, 0.0f);
		return retryPolicy;
	}

	public static DefaultRetryPolicy getPostDataRetryPolicy() {
		// 设置允许等待的时间
		int responseTimeout = 5 * 1000;
		// Same no-retry setup as uploads, so a post fails after one 5000 ms attempt.
		DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(responseTimeout, 0,
				0.0f);
		return retryPolicy;
	}

}
