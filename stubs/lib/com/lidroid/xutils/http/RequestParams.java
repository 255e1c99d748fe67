/*
 * Stand-in for xUtils 2's RequestParams: query parameters, and file parts that make the body
 * multipart.
 */
package com.lidroid.xutils.http;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {
	private final List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
	private final Map<String, File> files = new LinkedHashMap<String, File>();
	private final Map<String, String> fileTypes = new LinkedHashMap<String, String>();

	public List<NameValuePair> queryParams() {
		return queryParams;
	}

	public Map<String, File> files() {
		return files;
	}

	public Map<String, String> fileTypes() {
		return fileTypes;
	}

	public void addQueryStringParameter(String name, String value) {
		queryParams.add(new BasicNameValuePair(name, value));
	}

	public void addQueryStringParameter(List<NameValuePair> nameValuePairs) {
		queryParams.addAll(nameValuePairs);
	}

	public void addBodyParameter(String key, File file, String mimeType) {
		files.put(key, file);
		fileTypes.put(key, mimeType);
	}

	@Override
	public String toString() {
		return "query=" + queryParams + ", files=" + files.keySet();
	}
}
