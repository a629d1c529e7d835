package com.jalriren.app.http.request;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * A POST: form-encoded params, or multipart once a file is added.
 */
public class PostRequest extends HttpRequest {

	private final Map<String, String> params = new LinkedHashMap<>();
	private final List<Object[]> files = new ArrayList<>();

	public PostRequest addParam(String key, String value) {
		params.put(key, value == null ? "" : value);
		return this;
	}

	public PostRequest addFile(String name, String fileName, File file) {
		files.add(new Object[]{name, fileName, file});
		return this;
	}

	@Override
	protected RequestBody createBody() {
		if (files.isEmpty()) {
			FormBody.Builder form = new FormBody.Builder();
			for (Map.Entry<String, String> param : params.entrySet()) {
				form.add(param.getKey(), param.getValue());
			}
			return form.build();
		}
		MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
		for (Map.Entry<String, String> param : params.entrySet()) {
			multipart.addFormDataPart(param.getKey(), param.getValue());
		}
		for (Object[] part : files) {
			String fileName = (String) part[1];
			String type = URLConnection.guessContentTypeFromName(fileName);
			MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
			multipart.addFormDataPart((String) part[0], fileName, RequestBody.create(mediaType, (File) part[2]));
		}
		return multipart.build();
	}
}
