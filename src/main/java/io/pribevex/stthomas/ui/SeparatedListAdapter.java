/*
 * Joins several child adapters into one list, each preceded by a header row with an icon and a
 * title. Positions are mapped by walking the sections in insertion order and subtracting each
 * section's size, its item count plus one for the header, until the position falls inside a
 * section. Offset 0 within a section is its header. Headers are disabled and use view type 0;
 * child view types are shifted past those of earlier sections.
 */
package io.pribevex.stthomas.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.pribevex.stthomas.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SeparatedListAdapter extends BaseAdapter {

  public static final int TYPE_SECTION_HEADER = 0;
  /**
   * Keyed by title. A duplicate title replaces the earlier adapter in place, while headers gains a
   * second entry.
   */
  public final Map<String,Adapter> sections = new LinkedHashMap<String,Adapter>();
  private List<Header> headers = new ArrayList<Header>();
  private Context context_;

  public SeparatedListAdapter(Context context) {
	super();
	context_ = context;
  }
  
  public void addSection(String section, int drawable, Adapter adapter) {
	headers.add(new Header(drawable, section));
    sections.put(section, adapter);
  }

  /**
   * Example: with sections of 2 and 3 items, position 3 becomes 0 in the second section and
   * returns its title; position 5 becomes 2 and returns that section's item 1. Past the end, the
   * result is null.
   */
  public Object getItem(int position) {
	for(Object section : this.sections.keySet()) {
      Adapter adapter = sections.get(section);
      int size = adapter.getCount() + 1;

      // check if position inside this section
      if(position == 0) return section;
      if(position < size) return adapter.getItem(position - 1);

      // otherwise jump into next section
      position -= size;
    }
    return null;
  }

  public int getCount() {
    // total together all sections, plus one for each section header
    int total = 0;
    for(Adapter adapter : this.sections.values())
      total += adapter.getCount() + 1;
    return total;
  }

  @Override
  public int getViewTypeCount() {
    // assume that headers count as one, then total all sections
    int total = 1;
    for(Adapter adapter : this.sections.values())
      total += adapter.getViewTypeCount();
    return total;
  }

  @Override
  public int getItemViewType(int position) {
    // Starts at 1 because 0 is reserved for headers. With one type per section, the first
    // section's items get type 1 and the second section's get type 2.
    int type = 1;
    for(Object section : this.sections.keySet()) {
      Adapter adapter = sections.get(section);
      int size = adapter.getCount() + 1;

      // check if position inside this section
      if(position == 0) return TYPE_SECTION_HEADER;
      if(position < size) return type + adapter.getItemViewType(position - 1);

      // otherwise jump into next section
      position -= size;
      type += adapter.getViewTypeCount();
    }
    // Returned only for positions past the end.
    return -1;
  }

  @Override
  public boolean areAllItemsEnabled() {
    return false;
  }

  @Override
  public boolean isEnabled(int position) {
    // Header rows cannot be clicked or selected.
    return (getItemViewType(position) != TYPE_SECTION_HEADER);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    int sectionnum = 0;
    for(Object section : this.sections.keySet()) {
      Adapter adapter = sections.get(section);
      int size = adapter.getCount() + 1;

      // check if position inside this section
      if(position == 0) return getHeaderView(sectionnum, convertView, parent);
      // convertView is passed to the child adapter; distinct view types per section keep the list
      // from recycling rows across sections.
      if(position < size) return adapter.getView(position - 1, convertView, parent);

      // otherwise jump into next section
      position -= size;
      sectionnum++;
    }
    return null;
  }

  @Override
  public long getItemId(int position) {
    // The id is just the flat position, so it changes whenever sections change.
    return position;
  }

  public View getHeaderView(int position, View convertView, ViewGroup parent) {
	// The position argument here is the section number, not the list position; the header view is
	// inflated new on each call.
	View view = LayoutInflater.from(context_).inflate(R.layout.list_item_header, null);
  	Header h = headers.get(position);
	TextView textView = ((TextView)view.findViewById(R.id.headerText));
	textView.setText((h.text));
	
	ImageView headerImage = ((ImageView)view.findViewById(R.id.headerImage));
	headerImage.setImageDrawable(context_.getResources().getDrawable(h.drawable));

    return view;
  }
  
  private class Header {
	  	public int drawable;
	  	public String text;
		
		private Header(int drawable, String text) {
			this.drawable = drawable;
			this.text = text;
		}
  }

}
