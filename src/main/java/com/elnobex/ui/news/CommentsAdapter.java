/*
 * Shows a comment thread, either as a RecyclerView adapter or by inflating rows straight into a
 * ViewGroup passed to setParentView. Each bound row shows author, date and HTML content. It can
 * open a reply box that posts through ElnobexContentRepository.addComment, and it loads that
 * comment's replies from the local database on a shared thread pool. Replies are shown by a nested
 * anonymous subclass with replying turned off, which renders into the row's sub-comment container.
 * Those rows load their own replies in turn, so threads nest to any depth. Subclasses decide
 * through isReadOnly whether the reply toggle responds.
 */
package com.elnobex.ui.news;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elnobex.core.ElnobexApplication;
import com.elnobex.core.ElnobexContentRepository;
import com.elnobex.core.ElnobexUtils;
import com.elnobex.core.business.DatabaseHelper;
import com.elnobex.core.db.CommentsTable;
import com.elnobex.core.prefs.PreferencesDatastore;
import com.elnobex.core.utils.CommonUtils;
import com.elnobex.ui.dialogs.DialogUtils;
import com.elnobex.ui.news.callback.Callback;
import com.j256.ormlite.dao.Dao;
import com.mobilesrepublic.qnet.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import bolts.Continuation;
import bolts.Task;

public abstract class CommentsAdapter extends RecyclerView.Adapter {

	/**
	 * One pool of five threads, shared by every instance including nested ones, runs the reply
	 * queries.
	 */
	private final static Executor executor = Executors.newFixedThreadPool(5);
	
	/**
	 * The adapter's own list, filled element by element in the constructor and grown by
	 * addComments, so it is never null.
	 */
	public List<CommentsTable> comments = new ArrayList<CommentsTable>();

	private DatabaseHelper databaseHelper;
	private boolean replyEnabled;
	private Context context;
	private String postId;
    private String blogId;
	private PreferencesDatastore preferences;

	Dao<CommentsTable, String> commentsDao;
	/**
	 * Optional, and run after a reply posts successfully. Nested reply adapters never get one.
	 */
	public Callback replyListener;
	
	public CommentsAdapter(Context context, List<CommentsTable> items, DatabaseHelper databaseHelper, String postId, String blogId) {
		this(context, items, databaseHelper, postId, blogId, true);
	}

	/**
	 * items must be non-null since it is iterated. The CommentsTable DAO is fetched once here and
	 * reused for every reply query of this adapter.
	 */
	public CommentsAdapter(Context context, List<CommentsTable> items, DatabaseHelper databaseHelper, String postId, String blogId, boolean replyEnabled) {
		this.databaseHelper = databaseHelper;
		this.commentsDao = databaseHelper.getStringDao(CommentsTable.class);
		this.replyEnabled = replyEnabled;
		this.context = context;
		this.preferences = ElnobexApplication.get(context.getApplicationContext()).mPreferences;
		this.postId = postId;
        this.blogId = blogId;
		for (CommentsTable comment : items) {
			comments.add(comment);
		}
	}

	/**
	 * Appends to the list. When rendering into a parent view, only the new rows are inflated,
	 * because populateParent gets a non-null list and starts at the current child count.
	 */
	public final void addComments(List<CommentsTable> items) {
		if (items != null) {
			this.comments.addAll(items);
			if (parentView != null && this.comments != null) {
				populateParent(items);
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createViewHolder(parent);
	}

	public final CommentsAdapter.CommentViewHolder createViewHolder(ViewGroup parent) {
		// Replying adapters use the layout with reply controls, and nested adapters use the
		// no-reply layout.
		View view = LayoutInflater.from(parent.getContext()).inflate(
				replyEnabled ? R.layout.item_comments : R.layout.item_comments_no_reply, parent, false);
		return new CommentViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		bindViewHolder((CommentViewHolder) viewHolder, position);
	}

	@SuppressWarnings("ResourceType")
	public final void bindViewHolder(final CommentsAdapter.CommentViewHolder holder, int position) {

		final CommentsTable comment = comments.get(position);

		// Author and content are parsed as HTML, and null is shown as empty text.
		holder.author.setText(comment.comment_author == null ? "" : Html.fromHtml(comment.comment_author));
		holder.time.setText(holder.rootView.getContext().getString(R.string.comments_item, ElnobexUtils.getFormattedDate(comment.comment_date)));
		holder.text.setText(comment.comment_content == null ? "" : Html.fromHtml(comment.comment_content));
		holder.replyButton.setVisibility(replyEnabled ? View.VISIBLE : View.GONE);

		holder.replyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In read-only mode the reply button does nothing, though it stays visible.
				if (isReadOnly()) {
					return;
				}

				if (holder.subcommentWrapper.getVisibility() == View.VISIBLE) {
					holder.subcommentWrapper.setVisibility(View.GONE);
				} else {
					holder.subcommentWrapper.setVisibility(View.VISIBLE);
				}
			}
		});

		holder.subcommentAddButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The reply is sent under the stored user id and email, with this comment's ID as
				// its parent.
				String userId = preferences.userId().get();
				String userName = preferences.userEmail().get();
				String content = holder.subcommentEdit.getText().toString();

				ElnobexContentRepository.addComment(context, postId, blogId, comment.comment_ID, userId, userName, content).
				continueWith(new Continuation<String, Object>() {
					@Override
					public Object then(Task<String> task) throws Exception {

						// A null result means the post failed: an error dialog appears and the
						// typed text is kept. On success the box is cleared and hidden and the
						// listener runs, all on the UI thread.
						if (task.getResult() == null) {
							DialogUtils.showOkAlert(context,
									R.string.add_comment_error).show();
						} else {

							holder.subcommentEdit.setText("");

							if (replyListener != null) {
								replyListener.execute();
							}

							holder.subcommentWrapper.setVisibility(View.GONE);

						}

						return null;
					}
				}, Task.UI_THREAD_EXECUTOR);
			}
		});

		final String comment_post_ID = comment.comment_post_ID;
		final String comment_ID = comment.comment_ID;
		// A recycled holder takes only the replies of the comment it was bound to last.
		holder.subcommentsContainer.setTag(comment);

		Task.call(new Callable<List<CommentsTable>>() {

			@Override
			public List<CommentsTable> call() throws Exception {
				List<CommentsTable> subComments;
				try {
					// Selects this comment's replies within the same post, oldest first. A failure
					// yields null, which hides the container just as an empty result does.
					subComments = 
							commentsDao.queryBuilder()
							.orderBy("comment_date", true)
							.where().
								eq("comment_post_ID", comment_post_ID).
								and().
								eq("comment_parent", comment_ID).
							query();
				} catch (Exception x) {
					subComments = null;
					x.printStackTrace();
				}

				return subComments;
			}
		}, executor).continueWith(new Continuation<List<CommentsTable>, Object>() {
			@Override
			public Object then(Task<List<CommentsTable>> task) throws Exception {

				List<CommentsTable> subComments = task.getResult();
				// Discards the result if the holder has since been bound to a different comment.
				if (holder.subcommentsContainer.getTag() != comment) {
					return null;
				}

				if (subComments != null && subComments.size() > 0) {
					holder.subcommentsContainer.setVisibility(View.VISIBLE);

					// The nested adapter copies subComments, disables replying and takes its
					// read-only state from this adapter. setParentView then clears the container
					// and inflates one row per reply, and each of those rows queries its own
					// replies.
					new CommentsAdapter(context, subComments, databaseHelper, postId, blogId, false) {
						@Override
						public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
							super.bindViewHolder((CommentViewHolder) viewHolder, position);
						}

						@Override
						public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
							return super.createViewHolder(parent);
						}

						@Override
						public boolean isReadOnly() {
							return CommentsAdapter.this.isReadOnly();
						}
					}.setParentView(holder.subcommentsContainer);
				} else {
					holder.subcommentsContainer.setVisibility(View.GONE);
				}
				return null;
			}
		}, Task.UI_THREAD_EXECUTOR);

		// Asks the rebound row to redraw and re-measure.
		holder.rootView.invalidate();
		holder.rootView.refreshDrawableState();
		holder.rootView.requestLayout();
	}

	@Override
	public int getItemCount() {
		return comments.size();
	}

	public abstract boolean isReadOnly();
	
	public static final class CommentViewHolder extends RecyclerView.ViewHolder {

		View rootView;
		TextView author;
		TextView text;
		TextView time;
		TextView replyButton;
		ViewGroup subcommentsContainer;
		View subcommentWrapper;
		EditText subcommentEdit;
		TextView subcommentAddButton;

		@SuppressWarnings("ResourceType")
		public CommentViewHolder(View itemView) {
			super(itemView);

			rootView = itemView;

			author = ((TextView) itemView.findViewById(R.id.item_comments_author));
			text = ((TextView) itemView.findViewById(R.id.item_comments_text));
			time = ((TextView) itemView.findViewById(R.id.item_comments_time));
			replyButton = ((TextView) itemView.findViewById(R.id.item_comments_reply));

			subcommentsContainer = ((ViewGroup) itemView.findViewById(R.id.detail_comments));
			subcommentWrapper = itemView.findViewById(R.id.comments_subcomment_wrapper);
			subcommentEdit = ((EditText) itemView.findViewById(R.id.subcomments_content));
			subcommentAddButton = ((TextView) itemView.findViewById(R.id.subcomments_add));

			CommonUtils.setTypeface(author, CommonUtils.TYPEFACE.SecondaryBold);
			CommonUtils.setTypeface(time, CommonUtils.TYPEFACE.SecondaryRegular);
			CommonUtils.setTypeface(text, CommonUtils.TYPEFACE.SecondaryRegular);
			CommonUtils.setTypeface(replyButton, CommonUtils.TYPEFACE.SecondaryBold);
			CommonUtils.setTypeface(subcommentEdit, CommonUtils.TYPEFACE.SecondaryRegular);
			CommonUtils.setTypeface(subcommentAddButton, CommonUtils.TYPEFACE.SecondaryBold);
		}
	}

	/**
	 * When non-null, rows are inflated directly into this group instead of being supplied to a
	 * RecyclerView.
	 */
	public ViewGroup parentView;

	/**
	 * Because comments is never null, a non-null parent always gets a full rebuild.
	 */
	public final void setParentView(ViewGroup parentView) {
		this.parentView = parentView;
		if (this.parentView != null && comments != null) {
			populateParent(null);
		}
	}

	/**
	 * A null items argument means rebuild, so all child views are removed first. Rows are then
	 * added from the current child count up to getItemCount. For example, 3 children and 5
	 * comments bind positions 3 and 4.
	 */
	private void populateParent(List<CommentsTable> items) {
		if (parentView != null) {
			if (items == null) {
				parentView.removeAllViews();
			}
			for (int i = parentView.getChildCount(); i < getItemCount(); i++) {
				CommentsAdapter.CommentViewHolder holder = createViewHolder(parentView);
				bindViewHolder(holder, i);
				parentView.addView(holder.rootView, i);
			}
		}
	}
}
