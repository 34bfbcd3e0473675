/*
 * Shows members as selectable rows and lets the user keep at most two favourites, held in two
 * preference slots that each store an id and a name. Binding reads both slots to draw each row's
 * selector. A tap either unsubscribes the slot that holds the row or subscribes into the first
 * empty slot. Preferences, the selector, tracking and changeListener are updated only after the
 * asynchronous subscription task succeeds, on the UI thread. Progress and error feedback appear
 * only when the context is a SettingsSiteActivity.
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
import com.elnobex.core.FileManagerService;
import com.elnobex.core.business.DatabaseHelper;
import com.elnobex.core.db.MembersTable;
import com.elnobex.core.db.SubscriptionsTable;
import com.elnobex.core.prefs.PreferencesDatastore;
import com.elnobex.core.tracking.TrackingSingleton;
import com.elnobex.core.utils.CommonUtils;
import com.elnobex.ui.news.callback.IndexCallback;
import com.elnobex.ui.settings.SettingsActivity;
import com.elnobex.ui.settings.site.SettingsSiteActivity;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.mobilesrepublic.qnet.R;

import java.sql.SQLException;
import java.util.List;

import org.apache.commons.lang.WordUtils;

import bolts.Continuation;
import bolts.Task;

public final class FavoriteMemberAdapter extends RecyclerView.Adapter {

	/**
	 * Backing rows, read by position in onBindViewHolder; getItemCount returns its size.
	 */
	private List<MembersTable> members;
	public PreferencesDatastore preferences;
	Context context;
	/**
	 * Obtained in the constructor and passed to every subscribe and unsubscribe call.
	 */
	Dao<SubscriptionsTable, String> subscriptionsDao;
	private DatabaseHelper databaseHelper;
	/**
	 * Null until the caller sets it; every notification checks for null first.
	 */
	public IndexCallback changeListener;

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		// The cast holds because onCreateViewHolder only creates MemberViewHolder instances.
		final MemberViewHolder viewHolder = (MemberViewHolder) holder;
		final MembersTable table = members.get(position);

		viewHolder.itemView.setTag(table.blog_id);

		// An empty slot reads as null, and blog_id.equals(null) is false, so an empty slot never
		// matches a row.
		final String favorite1 = preferences.favoriteMember1().get(null);
		final String favorite2 = preferences.favoriteMember2().get(null);
		viewHolder.icon.setVisibility(View.VISIBLE);
		viewHolder.title.setText(WordUtils.capitalizeFully(table.blogname));
		// The logo is requested only when logomobile is set.
		if (table.logomobile != null) {
			FileManagerService.get().display(context, table.logomobile, viewHolder.icon);
		}
		// Rows that are favourites get (true, true); when both slots are full, every other row
		// gets false as third argument; otherwise (false, true). Example: favorite1 "12",
		// favorite2 null, row "7" falls to the last branch.
		if (table.blog_id.equals(favorite1) || table.blog_id.equals(favorite2)) {
			SettingsActivity.setCheckedState(viewHolder.selector, true, true);
		}
		else if (favorite1 != null && favorite2 != null) {
			SettingsActivity.setCheckedState(viewHolder.selector, false, false);
		}
		else {
			SettingsActivity.setCheckedState(viewHolder.selector, false, true);
		}

		viewHolder.root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The slots are read again at tap time, because another row's tap may have changed
				// them since this row was bound.
				String fav1 = preferences.favoriteMember1().get(null);
				String fav2 = preferences.favoriteMember2().get(null);

				// The slots are checked in order: a row that is a favourite is removed, otherwise
				// it fills slot 1, then slot 2.
				if (table.blog_id.equals(fav1)) {
					// The name is captured before the async call because the success branch clears
					// it from preferences but still tracks it.
					final String favoriteName = preferences.favoriteMemberName1().get();
					// Each path hides the progress again, either in the continuation or in the
					// catch.
					setLoading(true);
					try {
						// Task.UI_THREAD_EXECUTOR runs the continuation on the UI thread, so it
						// may touch views.
						SubscriptionsTable.unsubscribeFavorite(context, preferences.deviceId().get(), subscriptionsDao, favoriteName).continueWith(new Continuation<String, Object>() {
							@Override
							public Object then(Task<String> task) {
								setLoading(false);
								// Success means a non-null task result; anything else shows the
								// error notification and leaves the preferences unchanged.
								if (task != null && task.getResult() != null) {
									String idCatToUnsubscribe;
									// The id is read from preferences when the task completes, not
									// taken from fav1 as it was at tap time.
									idCatToUnsubscribe = preferences.favoriteMember1().get(null);
									preferences.favoriteMemberName1().put(null);
									preferences.favoriteMember1().put(null);
									SettingsActivity.setCheckedState(viewHolder.selector, false, true);
									// Removing the favourite that is also the home section clears
									// the home section and flags homeChanged.
									if (idCatToUnsubscribe.equals(preferences.homeSection().get(null))) {
										preferences.homeSection().put(null);
										preferences.homeChanged().put(true);
									}

									// The second argument is 0 for a removal and 1 for an
									// addition, in all four branches.
									TrackingSingleton.get(context).trackCustomAction("sport", 0, favoriteName);

									if (changeListener != null) {
										// position is the bind-time index captured by the final
										// parameter.
										changeListener.onSelected(position);
									}
								}
								else {
									showError();
								}

								return null;
							}
						}, Task.UI_THREAD_EXECUTOR);
					}
					catch (Exception e) {
						e.printStackTrace();
						setLoading(false);
					}
				}
				else if (table.blog_id.equals(fav2)) {
					final String favoriteName = preferences.favoriteMemberName2().get();
					setLoading(true);
					try {
						SubscriptionsTable.unsubscribeFavorite(context, preferences.deviceId().get(), subscriptionsDao, favoriteName).continueWith(new Continuation<String, Object>() {
							@Override
							public Object then(Task<String> task) {
								setLoading(false);
								if (task != null && task.getResult() != null) {
									String idCatToUnsubscribe;
									idCatToUnsubscribe = preferences.favoriteMember2().get(null);
									preferences.favoriteMemberName2().put(null);
									preferences.favoriteMember2().put(null);
									SettingsActivity.setCheckedState(viewHolder.selector, false, true);
									if (idCatToUnsubscribe.equals(preferences.homeSection().get(null))) {
										preferences.homeSection().put(null);
										preferences.homeChanged().put(true);
									}

									TrackingSingleton.get(context).trackCustomAction("sport", 0, favoriteName);

									if (changeListener != null) {
										changeListener.onSelected(position);
									}
								}
								else {
									showError();
								}

								return null;
							}
						}, Task.UI_THREAD_EXECUTOR);
					}
					catch (Exception e) {
						e.printStackTrace();
						setLoading(false);
					}
				}
				else if (fav1 == null) {
					setLoading(true);
					try {
						SubscriptionsTable.subscribe(context, preferences.deviceId().get(), subscriptionsDao, table.blogname, "solo_top_news").continueWith(new Continuation<String, Object>() {
							@Override
							public Object then(Task<String> task) {
								setLoading(false);
								if (task != null && task.getResult() != null) {
									preferences.favoriteMemberName1().put(table.blogname);
									preferences.favoriteMember1().put(table.blog_id);

									// homeChanged is set on every addition, even though the home
									// section itself is unchanged.
									preferences.homeChanged().put(true);

									SettingsActivity.setCheckedState(viewHolder.selector, true, true);

									TrackingSingleton.get(context).trackCustomAction("sport", 1, table.blogname);

									if (changeListener != null) {
										changeListener.onSelected(position);
									}
								}
								else {
									showError();
								}
								return null;
							}
						}, Task.UI_THREAD_EXECUTOR);
					}
					catch (SQLException e) {
						e.printStackTrace();
						setLoading(false);
					}
				}
				else if (fav2 == null) {
					setLoading(true);
					try {
						SubscriptionsTable.subscribe(context, preferences.deviceId().get(), subscriptionsDao, table.blogname, "solo_top_news").continueWith(new Continuation<String, Object>() {
							@Override
							public Object then(Task<String> task) {
								setLoading(false);
								if (task != null && task.getResult() != null) {
									preferences.favoriteMemberName2().put(table.blogname);
									preferences.favoriteMember2().put(table.blog_id);

									preferences.homeChanged().put(true);

									SettingsActivity.setCheckedState(viewHolder.selector, true, true);

									TrackingSingleton.get(context).trackCustomAction("sport", 1, table.blogname);

									if (changeListener != null) {
										changeListener.onSelected(position);
									}
								}
								else {
									showError();
								}
								return null;
							}
						}, Task.UI_THREAD_EXECUTOR);
					}
					catch (SQLException e) {
						e.printStackTrace();
						setLoading(false);
					}
				}
				else {
					if (changeListener != null) {
						changeListener.onSelected(position);
					}
				}
			}
		});

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_settings_item, parent, false);
		return new MemberViewHolder(view);
	}

	public FavoriteMemberAdapter(Context context, List<MembersTable> members) {
		this.members = members;
		this.context = context;
		// ORMLite's OpenHelperManager supplies the DatabaseHelper from which the subscriptions DAO
		// is taken.
		this.databaseHelper = OpenHelperManager.getHelper(this.context, DatabaseHelper.class);
		this.subscriptionsDao = databaseHelper.getStringDao(SubscriptionsTable.class);
		// Shares the application's PreferencesDatastore, so slot changes are seen by any other
		// reader of it.
		this.preferences = ElnobexApplication.get(context.getApplicationContext()).mPreferences;
		this.changeListener = null;
	}

	@Override
	public int getItemCount() {
		return members.size();
	}

	public static final class MemberViewHolder extends RecyclerView.ViewHolder {
		ImageView icon;
		public ImageView selector;
		TextView title;
		View root;

		public MemberViewHolder(View root) {
			super(root);
			this.root = root;
			icon = (ImageView) root.findViewById(R.id.list_entry_icon);
			title = (TextView) root.findViewById(R.id.list_entry_text);
			selector = (ImageView) root.findViewById(R.id.list_selector);
			CommonUtils.setTypeface(title, CommonUtils.TYPEFACE.SecondaryRegular);
		}
	}

	/**
	 * Does nothing unless the adapter's context is a SettingsSiteActivity.
	 */
	protected void setLoading(boolean show) {
		if (context instanceof SettingsSiteActivity) {
			SettingsSiteActivity activity = (SettingsSiteActivity) context;
			activity.findViewById(R.id.settings_progress).setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * Does nothing unless the adapter's context is a SettingsSiteActivity.
	 */
	protected void showError() {
		if (context instanceof SettingsSiteActivity) {
			SettingsSiteActivity activity = (SettingsSiteActivity) context;
			activity.showNotification(activity.getString(R.string.preference_setting_error));
		}
	}

}
