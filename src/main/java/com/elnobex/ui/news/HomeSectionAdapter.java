/*
 * Lists home-section names and lets the user pick one as the home section, stored in the
 * homeSection preference; tapping the selected row clears it. The "all news" row is shown as
 * settings_subsection_menu_home_all_news but stored as section_all_news_label, and binding maps
 * the stored value back. Each tap sets homeChanged, records a "home" tracking action and notifies
 * changeListener.
 */
package com.elnobex.ui.news;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnobex.core.ElnobexApplication;
import com.elnobex.core.prefs.PreferencesDatastore;
import com.elnobex.core.tracking.TrackingSingleton;
import com.elnobex.core.utils.CommonUtils;
import com.elnobex.ui.news.callback.IndexCallback;
import com.elnobex.ui.settings.SettingsActivity;
import com.mobilesrepublic.qnet.R;

import java.util.List;

public final class HomeSectionAdapter extends RecyclerView.Adapter {

	private List<String> sections;
	public PreferencesDatastore preferences;
	Context context;
	public IndexCallback changeListener;

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		final HomeSectionViewHolder viewHolder = (HomeSectionViewHolder) holder;
		final String item = sections.get(position);
		// Null when no home section has been chosen.
		String selectedSection = preferences.homeSection().get(null);
		// The "all news" row is stored under section_all_news_label, so it is read back as the row it is shown as.
		if (context.getString(R.string.section_all_news_label).equals(selectedSection)) selectedSection = context.getString(R.string.settings_subsection_menu_home_all_news);

		viewHolder.itemView.setTag(item);
		viewHolder.icon.setVisibility(View.VISIBLE);
		viewHolder.title.setText(item);
		// The matching row gets (true, true); with nothing chosen every row gets (false, true);
		// otherwise the other rows get (false, false).
		if (item.equals(selectedSection)) {
			SettingsActivity.setCheckedState(viewHolder.selector, true, true);
		}
		else if (selectedSection == null) {
			SettingsActivity.setCheckedState(viewHolder.selector, false, true);
		}
		else {
			SettingsActivity.setCheckedState(viewHolder.selector, false, false);
		}

		viewHolder.root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Read at tap time, since another row may have changed it after this row was
				// bound.
				String storedSection = preferences.homeSection().get(null);
				String section = item;

				// The displayed "all news" label is turned into the stored value before comparing,
				// matching the reverse mapping in binding.
				if (v.getContext().getString(R.string.settings_subsection_menu_home_all_news).equals(item)) {
					section = v.getContext().getString(R.string.section_all_news_label);
				}

				// A tap on the stored section toggles it off; any other tap replaces it.
				if (section.equals(storedSection)) {
					preferences.homeSection().put(null);
					preferences.homeChanged().put(true);
					SettingsActivity.setCheckedState(viewHolder.selector, false, true);

					// Tracking uses the displayed label, not the stored value.
					TrackingSingleton.get(context).trackCustomAction("home", 0, item);
				}
				else {
					preferences.homeSection().put(section);
					preferences.homeChanged().put(true);
					SettingsActivity.setCheckedState(viewHolder.selector, true, true);

					TrackingSingleton.get(context).trackCustomAction("home", 1, item);
				}

				// Notified on both selection and clearing, with the bind-time position.
				if (changeListener != null) {
					changeListener.onSelected(position);
				}
			}
		});

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_settings_item, parent, false);
		return new HomeSectionViewHolder(view);
	}

	public HomeSectionAdapter(Context context, List<String> sections) {
		this.sections = sections;
		this.context = context;

		this.preferences = ElnobexApplication.get(context.getApplicationContext()).mPreferences;
	}

	@Override
	public int getItemCount() {
		return sections.size();
	}

	public static final class HomeSectionViewHolder extends RecyclerView.ViewHolder {
		ImageView icon;
		public ImageView selector;
		TextView title;
		View root;

		public HomeSectionViewHolder(View root) {
			super(root);
			this.root = root;
			icon = (ImageView) root.findViewById(R.id.list_entry_icon);
			title = (TextView) root.findViewById(R.id.list_entry_text);
			selector = (ImageView) root.findViewById(R.id.list_selector);
			CommonUtils.setTypeface(title, CommonUtils.TYPEFACE.SecondaryRegular);
		}
	}

}
