/*
 * Contract for a request that collects string fields and files by key and returns each set as a
 * map.
 */
package com.zk.chicard.utils.volleyupload;

import java.io.File;
import java.util.Map;

public interface MultiPartRequest {
	public void addStringUpload(String fileKey, String fileValue);

	public Map<String, String> getStringUploads();

	public void addFileUpload(String param, File file);

	public Map<String, File> getFileUploads();
}
