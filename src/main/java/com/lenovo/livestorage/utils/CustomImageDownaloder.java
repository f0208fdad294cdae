package com.lenovo.livestorage.utils;

import android.content.Context;

import com.lenovo.livestorage.LiveStorageApplication;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Image downloader for the box's file port: the box only serves a logged-in client, so the header
 * map that a display call hands over as its downloader extra (x-Client-Id, x-Client-Session,
 * x-Client-Token) goes with each request, and the current load token when the extra has none.
 */
public class CustomImageDownaloder extends BaseImageDownloader {

	private static final String TOKEN_HEADER = "x-Client-Token";

	public CustomImageDownaloder(Context context) {
		super(context);
	}

	@Override
	protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
		HttpURLConnection connection = super.createConnection(url, extra);
		String token = LiveStorageApplication.getInstance().getLoadToken();
		if (token != null) {
			connection.setRequestProperty(TOKEN_HEADER, token);
		}
		if (extra instanceof Map) {
			for (Map.Entry<?, ?> header : ((Map<?, ?>) extra).entrySet()) {
				if (header.getKey() != null && header.getValue() != null) {
					connection.setRequestProperty(header.getKey().toString(), header.getValue().toString());
				}
			}
		}
		return connection;
	}
}
