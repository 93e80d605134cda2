// A stand-in for Instabug's survey service: fetches the surveys JSON array from the URL in the
// system property instabug.surveys.url on a background thread.
package com.instabug.survey.network.service;

import android.content.Context;

import com.instabug.library.network.Request;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;

public class a {

	public static final String SURVEYS_URL_PROPERTY = "instabug.surveys.url";
	public static final String DEFAULT_SURVEYS_URL = "http://localhost:8089/surveys.json";

	private static final a instance = new a();

	public static a a() {
		return instance;
	}

	public void a(Context context, final Request.Callbacks callbacks) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONArray surveys;
				try {
					URL url = new URL(System.getProperty(SURVEYS_URL_PROPERTY, DEFAULT_SURVEYS_URL));
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					try (InputStream in = connection.getInputStream()) {
						surveys = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
					} finally {
						connection.disconnect();
					}
				} catch (Exception e) {
					callbacks.onFailed(e);
					return;
				}
				callbacks.onSucceeded(surveys);
			}
		}).start();
	}

}
