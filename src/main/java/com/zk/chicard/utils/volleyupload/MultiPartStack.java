/*
 * Sends MultiPartRequest uploads as multipart/form-data POSTs over HttpURLConnection and hands
 * every other request to HurlStack. For an upload it builds the whole body in memory, so the exact
 * length is known before connecting: text fields first, then each file with its guessed
 * Content-Type, then the closing boundary. It returns the status, response headers and body bytes
 * as a Volley HttpResponse.
 */
package com.zk.chicard.utils.volleyupload;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.HurlStack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Volley的HTTP栈：MultiPartRequest以multipart/form-data方式POST，其它请求按HurlStack发送
 */
public class MultiPartStack extends HurlStack {
	private static final String LINE_END = "\r\n";

	@Override
	public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
			throws IOException, AuthFailureError {
		if (!(request instanceof MultiPartRequest)) {
			return super.executeRequest(request, additionalHeaders);
		}
		MultiPartRequest multiPart = (MultiPartRequest) request;
		// The boundary must not occur inside the body; a millisecond timestamp gives each request
		// a new one.
		String boundary = "----ChicardBoundary" + System.currentTimeMillis();

		// 组装请求体：每个文本字段一段，每个文件一段
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (Map.Entry<String, String> entry : multiPart.getStringUploads().entrySet()) {
			writeText(body, "--" + boundary + LINE_END
					+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
					+ LINE_END + entry.getValue() + LINE_END);
		}
		for (Map.Entry<String, File> entry : multiPart.getFileUploads().entrySet()) {
			File file = entry.getValue();
			String type = URLConnection.guessContentTypeFromName(file.getName());
			writeText(body, "--" + boundary + LINE_END
					+ "Content-Disposition: form-data; name=\"" + entry.getKey()
					+ "\"; filename=\"" + file.getName() + "\"" + LINE_END
					+ "Content-Type: " + (type != null ? type : "application/octet-stream")
					+ LINE_END + LINE_END);
			// A missing file throws FileNotFoundException out of executeRequest before any
			// connection is opened; copy closes the stream after reading.
			copy(new FileInputStream(file), body);
			writeText(body, LINE_END);
		}
		writeText(body, "--" + boundary + "--" + LINE_END);

		HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
		try {
			connection.setConnectTimeout(request.getTimeoutMs());
			connection.setReadTimeout(request.getTimeoutMs());
			connection.setUseCaches(false);
			connection.setDoOutput(true);
			// POST is used whatever method the request was built with.
			connection.setRequestMethod("POST");
			Map<String, String> headers = new HashMap<String, String>(request.getHeaders());
			// additionalHeaders override the request's own headers of the same name, and
			// Content-Type is set after both, so the multipart type with this boundary always
			// wins.
			headers.putAll(additionalHeaders);
			for (Map.Entry<String, String> header : headers.entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// Fixed-length mode sends Content-Length equal to the buffered body size instead of
			// chunking; the bytes written below must match it exactly.
			connection.setFixedLengthStreamingMode(body.size());
			OutputStream out = connection.getOutputStream();
			body.writeTo(out);
			out.close();

			int code = connection.getResponseCode();
			List<Header> responseHeaders = new ArrayList<Header>();
			for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
				// HttpURLConnection lists the status line under a null key; it is not a header, so
				// it is skipped.
				if (entry.getKey() != null) {
					for (String value : entry.getValue()) {
						responseHeaders.add(new Header(entry.getKey(), value));
					}
				}
			}
			// For error codes the body comes from getErrorStream, which may be null; the response
			// body is then empty.
			InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			if (in != null) {
				copy(in, content);
			}
			return new HttpResponse(code, responseHeaders, content.toByteArray());
		} finally {
			connection.disconnect();
		}
	}

	private static void writeText(OutputStream out, String text) throws IOException {
		out.write(text.getBytes("UTF-8"));
	}

	/** 把输入流全部写入输出流，并关闭输入流 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
	}
}
