/*
 * RecyclerView adapter that shows a list of VideoHomePojo items in the item_news row layout, with
 * a tinted play badge shown and the subtitle hidden. Binding fills in the title and thumbnail and
 * picks the title color from the public theme field. It also attaches two listeners: share sends
 * the title with the link and a hashtag, and a row tap tracks the view, turns the link into a
 * tracking URL, raises HomeActivity.trackLogPending and opens that URL in WebviewActivity.
 * createViewHolder is static and bindItem is public, so a row can be built and filled outside this
 * adapter.
 */
package com.elnobex.ui.news;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnobex.core.FileManagerService;
import com.elnobex.core.pojo.VideoHomePojo;
import com.elnobex.core.tracking.TrackingSingleton;
import com.elnobex.core.utils.CommonUtils;
import com.elnobex.core.utils.IntentUtils;
import com.elnobex.ui.home.HomeActivity;
import com.elnobex.ui.webview.WebviewActivity;
import com.mobilesrepublic.qnet.R;

import java.util.List;

public final class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.NewsViewHolder> {
	/**
	 * Public, and read on every bind and count; a null list shows zero rows.
	 */
	public List<VideoHomePojo> videos;
	private Activity activity;
	public ViewGroup container;
	/**
	 * Any value other than "light" gives white titles; a change takes effect only when rows are
	 * bound again.
	 */
	public String theme;

	public VideoAdapter (Activity activity, List<VideoHomePojo> videos) {
		this.videos = videos;
		this.activity = activity;
		this.theme = "light";
	}

	@Override
	public NewsViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
		return createViewHolder (parent);
	}

	public static NewsViewHolder createViewHolder (ViewGroup parent) {
		View root = LayoutInflater.from (parent.getContext ()).inflate (R.layout.item_news, parent, false);
		return new NewsViewHolder (root);
	}

	@Override
	public void onBindViewHolder (NewsViewHolder holder, int position) {
		bindItem (holder, position);
	}

	public final void bindItem (NewsViewHolder holder, int position) {
		// Holders are recycled, so the visibility of the ad and content containers is reset on
		// every bind instead of being kept from an earlier item.
		holder.advContainer.setVisibility (View.GONE);
		holder.contentContainer.setVisibility (View.VISIBLE);
		final VideoHomePojo video = videos.get (position);
		// The title may contain HTML markup; a null title shows as empty text.
		holder.titleView.setText (video.title != null ? Html.fromHtml (video.title) : "");
		if ("light".equals(theme))
			holder.titleView.setTextColor(holder.titleView.getContext().getResources().getColor (R.color.font_primary));
		else
			holder.titleView.setTextColor(holder.titleView.getContext().getResources().getColor (R.color.white));
		FileManagerService.get ().display (holder.thumbnail.getContext (), video.image, holder.thumbnail);
		// These listeners replace the ones set for the holder's previous item, and each captures
		// the final video of this position.
		holder.shareButton.setOnClickListener (new View.OnClickListener () {
			@Override
			public void onClick (View v) {
				// The message body is the video URL, a blank line, then the app hashtag string.
				IntentUtils.doShare (v.getContext (), v.getContext ().getString (R.string.share_chooser_dialog_title), video.title,
									 video.url + "\n\n" + v.getContext ().getString (R.string.app_hashtag));
			}
		});
		holder.root.setOnClickListener (new View.OnClickListener () {
			@Override
			public void onClick (View v) {
				TrackingSingleton.get (activity).trackHomeVideo ();
				// The webview gets the tracking form of the URL, not video.url itself.
				String url = TrackingSingleton.get (activity).getTrackingUrlForTracker (v.getContext (), video.url);
				HomeActivity.trackLogPending = true;
				WebviewActivity.start (activity, video.title, url);
			}
		});
	}

	@Override
	public int getItemCount () {
		return videos == null ? 0 : videos.size ();
	}

	public static final class NewsViewHolder extends RecyclerView.ViewHolder {
		ViewGroup advContainer;
		View contentContainer;
		ImageView thumbnail;
		ImageView playLogo;
		TextView titleView;
		ImageView shareButton;
		View root;

		public NewsViewHolder (View root) {
			super (root);
			this.root = root;
			advContainer = (ViewGroup) root.findViewById (R.id.news_item_adv);
			contentContainer = root.findViewById (R.id.news_item_container);
			thumbnail = (ImageView) root.findViewById (R.id.news_item_image);
			playLogo = (ImageView) root.findViewById (R.id.news_play_logo);
			titleView = (TextView) root.findViewById (R.id.news_item_title);
			shareButton = (ImageView) root.findViewById (R.id.news_item_share);
			// The badge and share icon are tinted by multiplying with the main color, and the
			// badge is also drawn at 70% opacity.
			playLogo.setAlpha (0.7f);
			playLogo.setColorFilter (root.getResources ().getColor (R.color.main), PorterDuff.Mode.MULTIPLY);
			playLogo.setVisibility (View.VISIBLE);
			shareButton.setColorFilter (root.getResources ().getColor (R.color.main), PorterDuff.Mode.MULTIPLY);
			// The subtitle is hidden once, when the holder is created; bindItem never shows it
			// again.
			root.findViewById (R.id.news_item_subtitle).setVisibility (View.GONE);
			CommonUtils.setTypeface (titleView, CommonUtils.TYPEFACE.PrimaryBold);
		}
	}
}
