package io.pribevex.stthomas.config;

import android.app.Activity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import io.pribevex.stthomas.search.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * One section of the home menu, built from JSON: a title, the name of a drawable shown as its icon,
 * and its items.
 */
public class RootMenuOption {
	private String title;
	private String icon;
	private List<Item> items;
	
	public RootMenuOption(){}
	
	/**
	 * One result per item, in config order. Items of an unrecognised type give no result and are
	 * left out.
	 */
	@JsonIgnore
	public List<SearchResult> getSearchResultList(Activity activity){
		List<SearchResult> res = new ArrayList<SearchResult>();
		for(Item item : this.items){
			SearchResult r = item.getItemAsSearchResult(activity);
			if(r != null){
				res.add(r);
			}
		}
		
		return res;
	}
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public List<Item> getItems() {
		return items;
	}
	public void setItems(List<Item> items) {
		this.items = items;
	}
}
