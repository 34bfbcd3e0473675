/*
 * Spinner adapter that shows the value field of each KeyValuePojo using the platform drop-down
 * item layout. Both the closed spinner and its drop-down list go through createItemView. It
 * inflates a new view on every call, ignoring convertView, and applies the primary font colour and
 * a secondary typeface.
 */
package com.elnobex.ui.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elnobex.core.pojo.KeyValuePojo;
import com.elnobex.core.utils.CommonUtils;
import com.mobilesrepublic.qnet.R;

import java.util.List;

public final class KeyValueSpinnerAdapter extends ArrayAdapter<KeyValuePojo> {
	private Context context;
	private List<KeyValuePojo> items;
	private int layoutRes;
	LayoutInflater inflater;

	/**
	 * The raw List is passed unchecked, so its elements must be KeyValuePojo, or reading getItem's
	 * result fails its cast.
	 */
	public KeyValueSpinnerAdapter(Context context, List items) {
		super(context, android.R.layout.simple_spinner_dropdown_item, items);
		this.context = context;
		this.items = items;
		this.layoutRes = android.R.layout.simple_spinner_dropdown_item;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public final View getDropDownView(int position, View convertView, ViewGroup parent) {
		return createItemView(position, parent);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		return createItemView(position, parent);
	} 
	
	@SuppressWarnings("ResourceType")
	private View createItemView(int position, ViewGroup parent) {
		View view = inflater.inflate(layoutRes, parent, false);
		TextView textView = (TextView) view.findViewById(android.R.id.text1);
		textView.setTextColor(context.getResources().getColor(R.color.font_primary));
		CommonUtils.setTypeface(textView, CommonUtils.TYPEFACE.SecondaryRegular);
		textView.setText(getItem(position).value);
		return view;
	}
}
