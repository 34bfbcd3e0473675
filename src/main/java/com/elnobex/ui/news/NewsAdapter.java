/*
 * Shows news items, either through RecyclerView or, after attachContainer, as rows built directly
 * into a plain ViewGroup. With ads enabled, ad rows are placed among the items: one at
 * bannerTopPosition unless topAdFirst, then more every adInterval rows. getItemCount adds the ad
 * rows to the item count, isAdPosition picks which positions are ads, and bindItem turns a
 * position back into an item index. Ad rows hide their ad container's parent. Tapping an item
 * opens DetailActivity with its section type, section id and referrer.
 */
package com.elnobex.ui.news;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnobex.core.ElnobexUtils;
import com.elnobex.core.FileManagerService;
import com.elnobex.core.db.NewsTable;
import com.elnobex.core.utils.CommonUtils;
import com.elnobex.core.utils.IntentUtils;
import com.elnobex.ui.detail.DetailActivity;
import com.mobilesrepublic.qnet.R;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class NewsAdapter<T extends NewsTable> extends RecyclerView.Adapter {

	/**
	 * The label is what DetailActivity receives; fromLabel returns null for a null or unknown
	 * label.
	 */
	public static enum SectionType {
		HOME("HOME"), CATEGORY("CATEGORY"), MEMBER("MEMBER");

		public final String label;

		private SectionType(String label) {
			this.label = label;
		}

		public static SectionType fromLabel(String label) {
			if (label != null) {
				for (SectionType e : values()) {
					if (e.label.equals(label)) {
						return e;
					}
				}
			}
			return null;
		}
	}

	AtomicInteger idCounter = new AtomicInteger(0);
	private String videoDocumentType;
	/**
	 * Parsed from config strings in the constructor; a non-numeric value makes Integer.valueOf
	 * throw NumberFormatException.
	 */
	private int bannerTopPosition;
	private int adInterval;
	private List<T> items;
	private Activity activity;
	private boolean adsEnabled;
	private String textTheme;
	private SectionType section;
	private String sectionId;
	private String referrer;

	/**
	 * When true, no ad sits at bannerTopPosition and ad positions are counted from index 0 instead
	 * of index - 1.
	 */
	public boolean topAdFirst;

	/**
	 * Ads are disabled with this constructor.
	 */
	public NewsAdapter(Activity activity, List<T> items, SectionType section, String sectionId, String referrer) {
		this(activity, items, false, section, sectionId, referrer);
	}

	public NewsAdapter(Activity activity, List<T> items, boolean adsEnabled, SectionType section, String sectionId, String referrer) {
		bannerTopPosition = Integer.valueOf(activity.getResources().getString(R.string.cfg_adv_contents_banner_top));
		adInterval = Integer.valueOf(activity.getResources().getString(R.string.cfg_adv_adv_between_contents));
		// An interval of 0 puts no ad rows between the contents: no row reaches it, and no count divides by 0.
		if (adInterval == 0) adInterval = Integer.MAX_VALUE;
		this.activity = activity;
		this.adsEnabled = adsEnabled;
		// Only set here, so titles use font_primary.
		this.textTheme = "light";
		this.section = section;
		this.sectionId = sectionId;
		this.referrer = referrer;
		this.topAdFirst = false;
		this.videoDocumentType = activity.getString(R.string.cfg_tipo_documento_wp_video);
		// The caller's list is kept by reference; addItems and clear change it.
		this.items = items;
	}

	/**
	 * When set, rows are built into this container by addMissingViews rather than by a
	 * RecyclerView.
	 */
	private ViewGroup listContainer;

	/**
	 * Passing a container rebuilds all its rows, because addMissingViews(null) first removes the
	 * existing views.
	 */
	public void attachContainer(ViewGroup container) {
		this.listContainer = container;
		if (listContainer != null && items != null) {
			addMissingViews(null);
		}
	}

	/**
	 * In container mode only the rows after the current child count are added, so rows already
	 * built stay as they are.
	 */
	public void addItems(List<T> news) {
		items.addAll(news);
		if (listContainer != null && items != null) {
			addMissingViews(news);
		}
	}

	public void clear() {
		items.clear();
		if (listContainer != null) {
			listContainer.removeAllViews();
		}
	}

	private static NewsViewHolder createHolder(ViewGroup parent) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news, parent, false);
		return new NewsViewHolder(view);
	}

	/**
	 * Maps an adapter position to an index in items, skipping the ad rows before it, then binds
	 * either an ad row or a news row.
	 */
	private void bindItem(final NewsViewHolder holder, final int position) {
		int newPosition = 0;
		if (!adsEnabled) {
			newPosition = position; // no ad, simple list item
		} else if (topAdFirst && ( position == 0 )) {
			newPosition = 0; // top ad, simple list item
		} else if (!topAdFirst && ( position < bannerTopPosition )) {
			newPosition = position; // position < top, same index
		} else if (!topAdFirst && ( position > bannerTopPosition ) && ( position < adInterval )) {
			newPosition = position - 1; // position > top < interval, item index without top ad
		} else {
			// With adInterval 10, position 12 and no top-first ad: 12 - (12 - 12/10)/10 - 1 = 12 - 1 - 1 = 10.
			newPosition = ( position - ( position - ( position / adInterval )) / adInterval ) - ( topAdFirst ? 0 : 1 ); // item index without the ads shown before this position
		}

		// The ad decision uses the raw position, not newPosition.
		if (isAdPosition(position)) {
			holder.adContainer.setVisibility(View.VISIBLE);
			holder.contentContainer.setVisibility(View.GONE);

			holder.root.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			// The parent of the ad container is hidden, so the ad row takes no space.
			hideAdContainer(holder.adContainer);

		}
		else {
			holder.adContainer.setVisibility(View.GONE);
			holder.contentContainer.setVisibility(View.VISIBLE);
			// A recycled holder may still hold views from when it was an ad row; they are dropped
			// here.
			holder.adContainer.removeAllViews();

			final NewsTable news = items.get(newPosition);

			holder.title.setText(news.titolo);
			// With a blog name the subtitle joins date and name through news_item_subtitle;
			// otherwise it is the date alone.
			if (news.nomeBlog != null && !"".equals(news.nomeBlog)) {
				holder.subtitle.setText(holder.itemView.getContext().getString(R.string.news_item_subtitle, ElnobexUtils.getFormattedDate(news.data), news.nomeBlog));
			}
			else {
				holder.subtitle.setText(ElnobexUtils.getFormattedDate(news.data));
			}
			if ("light".equals(textTheme)) {
				holder.title.setTextColor(holder.title.getContext().getResources().getColor(R.color.font_primary));
			}
			else {
				holder.title.setTextColor(holder.title.getContext().getResources().getColor(R.color.white));
			}

			// The play icon shows only for the configured video document type.
			if (videoDocumentType.equals(news.tipoDocumentoWp)) {
				holder.playLogo.setVisibility(View.VISIBLE);
			}
			else {
				holder.playLogo.setVisibility(View.GONE);
			}

			FileManagerService.get().displayThumbnail(holder.thumbnail.getContext(), news.thumbImage, holder.thumbnail);

			holder.shareButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The shared text is the article URL, a blank line, then the app hashtag.
					IntentUtils.doShare(v.getContext(),
									v.getContext().getString(R.string.share_chooser_dialog_title),
									news.titolo,
									news.indirizzoUrl + "\n\n" + v.getContext().getString(R.string.app_hashtag));
				}
			});

			holder.root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When no sectionId was given, the tapped item's blog is the category for this tap.
					SectionType tapSection = section;
					String tapSectionId = sectionId;
					if (sectionId == null) {
						tapSection = SectionType.CATEGORY;
						tapSectionId = news.idBlog;
					}
					DetailActivity.start(holder.root.getContext(), news.pk, news.idDocumento, news.idPost, news.idBlog, news.tipoDocumentoWp, tapSection.label, tapSectionId, referrer);
					// The slide transition is applied right after the detail activity is started.
					activity.overridePendingTransition(com.elnobex.core.R.anim.slide_in_right, com.elnobex.core.R.anim.slide_out_left);
				}
			});
		}
	}

	/**
	 * Example with topAdFirst false, bannerTopPosition 3, adInterval 10: 3 is an ad; 11 gives
	 * index 10, newPos 0, 10 % 10 == 0, an ad; 22 gives index 21, newPos 1, 20 % 10 == 0, an ad;
	 * 21 gives 19 % 10, not an ad.
	 */
	private boolean isAdPosition(int position) {
		boolean result = false;
		// Positions below bannerTopPosition are never ads, even with topAdFirst.
		if (adsEnabled && position >= bannerTopPosition) {
			if (!topAdFirst && ( position == bannerTopPosition )) {
				result = true;
			}
			else {
				int index = position - ( topAdFirst ? 0 : 1 );
				int newPos = ( index / adInterval );

				newPos = newPos - 1;

				if (newPos >= 0 && (( index - newPos ) % adInterval == 0 )) {
					result = true;
				}
			}
		}
		return result;
	}

	public long getSize() {
		// Counts items only, not ad rows; it is 0 when items is null.
		return items == null ? 0 : items.size();
	}

	/**
	 * The ad container's parent must be a ViewGroup, or the cast throws.
	 */
	private static void hideAdContainer(ViewGroup adContainer) {
		( (ViewGroup) adContainer.getParent() ).setVisibility(View.GONE);
	}

	@Override
	public int getItemCount() {

		// adInterval is never 0 after the constructor, so the guard below holds whenever ads are
		// enabled.
		int count = 0;
		if (items != null) {
			count = items.size();
			if (adsEnabled && ( bannerTopPosition != 0 || adInterval != 0 )) {
				int size = items.size();

				// With topAdFirst, 25 items and interval 10, the count is 25 + 25 / 10 = 27.
				if (topAdFirst) {
					if (size >= adInterval) {
						count = count + (( size / adInterval ));
					}
				}
				else if (size >= bannerTopPosition) {
					// With bannerTopPosition 3 and interval 10: 5 items give 5 + 1 = 6; 25 items
					// give 25 + 1 + 2 = 28; 3 items give 3 + 1 + 0 = 4.
					if (bannerTopPosition > 0 && adInterval > 0 && size > bannerTopPosition && size < adInterval) {
						count = count + 1;
					}
					else {
						count = count + ( ( bannerTopPosition == 0 ? 0 : 1 ) + ( size / adInterval ));
					}
				}
			}
		}
		return count;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItem((NewsViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent);
	}

	/**
	 * Builds rows from the current child count up to getItemCount and inserts each at index i; the
	 * news list is used only to tell a full rebuild (null) from an append.
	 */
	private void addMissingViews(List<T> news) {
		if (listContainer != null) {
			if (news == null) {
				listContainer.removeAllViews();
			}
			int i = listContainer.getChildCount();
			while (i < getItemCount()) {
				NewsViewHolder holder = createHolder(listContainer);
				bindItem(holder, i);
				listContainer.addView(holder.itemView, i);
				i++;
			}
		}
	}

	/**
	 * Hides the ad rows already built in the container; positions beyond its child count are
	 * skipped.
	 */
	public void hideAdSlots() {
		if (listContainer != null) {
			for (int i = 0; i < getItemCount(); ++i) {
				if (isAdPosition(i)) {
					if (listContainer != null && i < listContainer.getChildCount() && listContainer.getChildAt(i) != null && listContainer.getChildAt(i).findViewById(R.id.news_item_adv) != null) {
						ViewGroup adContainer = (ViewGroup) listContainer.getChildAt(i).findViewById(R.id.news_item_adv);
						hideAdContainer(adContainer);
					}
				}
			}
		}
	}

	/**
	 * Looks up the row's views once per holder; both the ad container and the content container
	 * live in every row, and binding shows one of them.
	 */
	public static final class NewsViewHolder extends RecyclerView.ViewHolder {
		ImageView thumbnail;
		ImageView playLogo;
		ImageView shareButton;
		TextView title;
		TextView subtitle;
		ViewGroup adContainer;
		View root;
		View contentContainer;

		public NewsViewHolder(View root) {
			super(root);
			this.root = root;
			adContainer = (ViewGroup) root.findViewById(R.id.news_item_adv);
			contentContainer = root.findViewById(R.id.news_item_container);
			thumbnail = (ImageView) root.findViewById(R.id.news_item_image);
			playLogo = (ImageView) root.findViewById(R.id.news_play_logo);
			title = (TextView) root.findViewById(R.id.news_item_title);
			subtitle = (TextView) root.findViewById(R.id.news_item_subtitle);
			shareButton = (ImageView) root.findViewById(R.id.news_item_share);

			// The play icon and share button are tinted with the main colour through a multiply
			// filter.
			playLogo.setAlpha(0.7f);
			playLogo.setColorFilter(root.getResources().getColor(R.color.main), PorterDuff.Mode.MULTIPLY);
			shareButton.setColorFilter(root.getResources().getColor(R.color.main), PorterDuff.Mode.MULTIPLY);

			CommonUtils.setTypeface(title, CommonUtils.TYPEFACE.PrimaryBold);
			CommonUtils.setTypeface(subtitle, CommonUtils.TYPEFACE.SecondaryRegular);
		}
	}

}
