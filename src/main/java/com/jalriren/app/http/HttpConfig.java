package com.jalriren.app.http;

import android.os.Build;
import android.os.StatFs;

import com.jalriren.app.CommonApp;
import com.jalriren.app.util.AppBootstrap;
import com.jalriren.app.util.AppPaths;
import com.jalriren.app.util.AppVersion;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.HttpUrl;

public class HttpConfig {

	/**
	 * Computed once, when the class is first loaded.
	 */
	public static final File CACHE_DIR = AppBootstrap.getStorageDir(((AppPaths.Dirs) null).cacheDir);
	public static final long CACHE_SIZE = calculateCacheSize(CACHE_DIR);

	/**
	 * System property with the server address (like http://127.0.0.1:8080) that takes the place of the
	 * scheme, host and port of the code's placeholder URLs (hosts under .example) and of Google's geocoding
	 * service (MapUtils), which the local server stands in for. Unset: URLs stay as written.
	 */
	public static final String SERVER_PROPERTY = "jalriren.server";

	private static final String GEOCODING_HOST = "maps.googleapis.com";

	// a fiftieth of the total storage, kept between 5 MB and 50 MB
	private static long calculateCacheSize(File directory) {
		long size;
		try {
			StatFs statFs = new StatFs(directory.getAbsolutePath());
			// Cast to long before multiplying so that large volumes don't overflow int. For
			// example, 16 GB total gives about 328 MB, which is capped to 50 MB.
			long available = ((long) statFs.getBlockCount()) * statFs.getBlockSize();
			size = available / 50;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// StatFs rejects an unusable path with this exception, so fall back to the 5 MB floor.
			size = 5 * 1024 * 1024;
		}
		// A 100 MB volume gives 2 MB, which is raised to 5 MB here.
		return Math.max(Math.min(size, 50 * 1024 * 1024), 5 * 1024 * 1024);
	}

	public static HashMap<String, String> getHeaders() {
		return CommonApp.app.getHeaders();
	}

	public static boolean isSuccess(int code) {
		// Only code 0 counts as success.
		return code == 0;
	}

	public static String getUserAgent() {
		return String.format(Locale.getDefault(), "Mozilla/5.0 (android; OS/%s; Version/%d; zh-cn-#hans; Ispb/UNPB;)", Build.VERSION.RELEASE, AppVersion.versionCode);
	}

	public static String resolveUrl(String url) {
		String server = System.getProperty(SERVER_PROPERTY);
		HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
		if (server == null || server.isEmpty() || parsed == null || !(parsed.host().endsWith(".example") || parsed.host().equals(GEOCODING_HOST))) {
			return url;
		}
		HttpUrl base = HttpUrl.get(server);
		return parsed.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build().toString();
	}
}
