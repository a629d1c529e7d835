package com.jalriren.app.http.callback;

import java.io.File;

import okhttp3.Call;

/**
 * Saves the reply's body as destDir/fileName; progress, result and failure come on the main thread.
 */
public abstract class DownloadCallback {

	private final String destDir;
	private final String fileName;

	public DownloadCallback(String destDir, String fileName) {
		this.destDir = destDir;
		this.fileName = fileName;
	}

	public String getDestDir() {
		return destDir;
	}

	public String getFileName() {
		return fileName;
	}

	/** progress from 0 to 1 of total bytes (total is -1 when the server doesn't say). */
	public void onProgress(float progress, long total) {
	}

	public abstract void onResponse(File file);

	public void onError(Call call, Exception e) {
	}
}
