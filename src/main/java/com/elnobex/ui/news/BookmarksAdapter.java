/*
 * Shows bookmarked news items in a RecyclerView and lets the user open or delete each one. Each
 * row shows a title, a date subtitle (with the blog name when there is one) and a thumbnail. The
 * owning activity fills the public items list directly, and rows are built by BookmarkViewHolder
 * and bound in onBindViewHolder. A delete-mode flag, flipped by toggleDeleteMode, decides whether
 * rows show a delete button. A confirmed delete removes the bookmark through the DatabaseHelper,
 * drops it from the list and then updates the activity's views.
 */
package com.elnobex.ui.news;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnobex.core.ElnobexUtils;
import com.elnobex.core.FileManagerService;
import com.elnobex.core.business.DatabaseHelper;
import com.elnobex.core.db.BookmarkTable;
import com.elnobex.core.db.NewsTable;
import com.elnobex.core.utils.CommonUtils;
import com.elnobex.ui.bookmarks.BookmarksActivity;
import com.elnobex.ui.detail.DetailActivity;
import com.mobilesrepublic.qnet.R;

import java.util.List;

public final class BookmarksAdapter<T extends NewsTable> extends RecyclerView.Adapter {

	/**
	 * Null until the activity assigns a list. getItemCount reports 0 for null, so binding never
	 * runs then. Deleted items are removed from this same list.
	 */
	public List<T> items = null;
	BookmarksActivity activity;
	DatabaseHelper databaseHelper;
	private boolean deleteMode;

	private BookmarksAdapter(BookmarksActivity activity) {
		this.activity = activity;
	}

	public BookmarksAdapter(BookmarksActivity activity, DatabaseHelper databaseHelper) {
		this(activity);
		this.databaseHelper = databaseHelper;
		this.deleteMode = false;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		 View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bookmark_news, parent, false);
		return new BookmarkViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		
		  final BookmarkViewHolder holder = (BookmarkViewHolder) viewHolder; 
		  holder.container.setVisibility(View.VISIBLE);
		  
		  final NewsTable item = items.get(position);
		  
		  holder.title.setText(item.titolo);

          // With a non-empty blog name, the subtitle joins the formatted date and the blog name
          // through a format string. Otherwise it is the date alone.
          if(item.nomeBlog != null && !"".equals(item.nomeBlog)) {
		      holder.subtitle.setText(holder.rootView.getContext().getString(
                      R.string.bookmarks_item_subtitle, ElnobexUtils.getFormattedDate(item.data), item.nomeBlog));
          } else {
              holder.subtitle.setText(ElnobexUtils.getFormattedDate(item.data));
          }

		  FileManagerService.get().displayThumbnail(holder.thumbnail.getContext(), item.thumbImage, holder.thumbnail);

		  // Delete mode
		  if (deleteMode) {
			  holder.deleteButton.setVisibility(View.VISIBLE);
			  holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    // Asks for confirmation first. Only the Yes button deletes, and No just closes
                    // the dialog.
                    new AlertDialog.Builder(v.getContext()).
                    setMessage(v.getContext().getString(R.string.bookmarks_item_delete_alert_title)).
                    setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Deletes the bookmark row by the item's primary key, then removes
                                // the same object from the list. If either step throws, the
                                // exception is caught and the refresh below still runs.
                                databaseHelper.getStringDao(BookmarkTable.class).deleteById(item.pk);
                                items.remove(item);
                            } catch (Exception e) {
                                e.getMessage();
                            }
                            // Redraws every row and lets the activity recompute its nested
                            // scrolling for the shorter list.
                            notifyDataSetChanged();
                            BookmarksAdapter.this.activity.updateNestedScrolling();

                            // Once the activity's adapter is empty, its delete mode is flipped,
                            // both delete-mode labels are toggled and the empty-list text is
                            // shown.
                            if (BookmarksAdapter.this.activity.adapter.getItemCount() <= 0) {
                                BookmarksAdapter.this.activity.adapter.toggleDeleteMode();
                                BookmarksAdapter.this.activity.adapter.notifyDataSetChanged();
                                BookmarksActivity.toggleVisibility(BookmarksAdapter.this.activity.recycleBinText);
                                BookmarksActivity.toggleVisibility(BookmarksAdapter.this.activity.confirmDeletionText);
                                BookmarksAdapter.this.activity.noElementsText.setVisibility(View.VISIBLE);
                            }
                        }
                    }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();

				}
			});
		  } else {
			  // Hidden explicitly so that a recycled holder which showed the button in delete mode
			  // does not keep it.
			  holder.deleteButton.setVisibility(View.GONE);
		  }
		  // Tapping a row opens the detail screen for the item's document, post and blog, passing
		  // the home section label and the "bookmark" marker, then plays a slide-from-right
		  // transition.
		  holder.rootView.setOnClickListener(new View.OnClickListener() {
		
				@Override
				public void onClick(View v) {
					DetailActivity.start(
                            holder.rootView.getContext(),
							/* PK */ item.pk,
							/* Document Id */ item.idDocumento,
							/* Post Id */ item.idPost, 
							/* Blog Id */ item.idBlog,
							/* Tipo Contenuto */ item.tipoDocumentoWp,
							NewsAdapter.SectionType.HOME.label,
							"0",
							"bookmark"
					);
					BookmarksAdapter.this.activity.overridePendingTransition(com.elnobex.core.R.anim.slide_in_right, com.elnobex.core.R.anim.slide_out_left);
				}
			});
		
	}

	@Override
	public int getItemCount() {
		return items == null ? 0 : items.size();
	}
	
	public final void clearItems(boolean notify) {
		// A null or already empty list is left alone, and no notification is sent.
		if (items != null && items.size() > 0) {
			items.clear();
			if (notify) {
				notifyDataSetChanged();
			}
		}
	}

	public static final class BookmarkViewHolder extends RecyclerView.ViewHolder {

		View rootView;
		View container;
		ImageView thumbnail;
		TextView title;
		TextView subtitle;
		View deleteImage;
		RelativeLayout deleteButton;

		public BookmarkViewHolder(View itemView) {
			super(itemView);

			this.rootView = itemView;

			this.container = itemView.findViewById(R.id.news_item_container);

			this.thumbnail = ((ImageView) itemView.findViewById(R.id.news_item_image));

			this.title = ((TextView) itemView.findViewById(R.id.news_item_title));
			this.subtitle = ((TextView) itemView.findViewById(R.id.news_item_subtitle));

			this.deleteImage = itemView.findViewById(R.id.news_item_delete_image);
			this.deleteButton = ((RelativeLayout) itemView.findViewById(R.id.news_item_delete));

			CommonUtils.setTypeface(this.title, CommonUtils.TYPEFACE.PrimaryBold);
			CommonUtils.setTypeface(this.subtitle, CommonUtils.TYPEFACE.SecondaryRegular);

		}
	}

	/**
	 * Only flips the flag. Rows change after the caller triggers a rebind, as the delete handler
	 * does with notifyDataSetChanged.
	 */
	public final void toggleDeleteMode() {
		this.deleteMode = !this.deleteMode;
	}
}
