// A stand-in for Instabug's survey model: a survey's id and title.
package com.instabug.survey.a;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class c {

	private long id;
	private String title;

	public static List<c> a(JSONArray surveys) throws JSONException {
		List<c> list = new ArrayList<>();
		for (int i = 0; i < surveys.length(); i++) {
			JSONObject survey = surveys.getJSONObject(i);
			c s = new c();
			s.id = survey.getLong("id");
			s.title = survey.getString("title");
			list.add(s);
		}
		return list;
	}

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

}
