/*
 * Requests surveys from the backend and reports the outcome through the caller's a listener.
 * a(Context) sends the request only when features have been fetched before and
 * com.instabug.survey.c.a.a() returns true. The JSON array in a successful response is parsed with
 * c.a. The parsed list, or any failure or parse error, goes to the listener.
 */
package com.instabug.survey.network;

import android.content.Context;

import com.instabug.library.core.InstabugCore;
import com.instabug.library.network.Request;
import com.instabug.survey.a.c;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A class that handles communication with the backend related to surveys and its errors,
 * and gives a suitable callback to the caller.
 */
public class a_2 {

	public interface a{
		void a(List<c> surveys);
		void a(Throwable th);
	}

	/**
	 * Receives every result of a(Context), whether a parsed list or an error.
	 */
	private a listener;

	public a_2(a listener) {
		this.listener = listener;
	}

	public void a(Context context) throws IOException, JSONException{
		// If either check fails, no request is made and the listener is never called, so callers
		// get no callback at all in that case.
		if(a() && com.instabug.survey.c.a.a()) {
			com.instabug.survey.network.service.a.a().a(context, new Request.Callbacks() {
				@Override
				public void onSucceeded(Object surveysResponse) {
					a((JSONArray) surveysResponse);
				}

				@Override
				public void onFailed(Object surveysThrowable) {
					a((Throwable) surveysThrowable);
				}

				// A JSONException while parsing is sent to the listener's error method, so a
				// malformed response is not thrown back to the network layer.
				public void a(JSONArray surveyJSON) {
					try {
						List<c> surveys = c.a(surveyJSON);
						listener.a(surveys);
					} catch (JSONException e) {
						listener.a(e);
					}
				}

				public void a(Throwable throwable) {
					listener.a(throwable);
				}
			});
		}
	}

	private boolean a() {
		return InstabugCore.isFeaturesFetchedBefore();
	}
}
