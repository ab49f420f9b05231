/*
 * Adapts a list of DynamicComment entries to dynamic_comment_item rows. Each row shows the
 * commenter's avatar and a name line, which reads "user + reply word + other" when the comment
 * answers someone. It also shows the content, a relative time and a master icon. A ViewHolder
 * caches the row's views once per inflated row, so recycled rows skip findViewById. Avatars load
 * through the shared AsyncBitmapLoader with one ImageParams built around this adapter's own
 * Handler.
 */
package com.android.nuonuo.gui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.bean.DynamicComment;
import com.android.nuonuo.gui.bean.ImageParams;
import com.android.nuonuo.gui.widget.CircleImageView;
import com.android.nuonuo.http.AsyncBitmapLoader;
import com.android.nuonuo.util.MyDate;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The Dynamic comment adapter
 * 
 * 
 */
public class DynamicCommentAdapter extends BaseAdapter {
	/**
	 * Declared before imageParams, so field initialisation hands it a non-null Handler.
	 */
	private Handler mHandler = new Handler();
	private Context context;
	private List<DynamicComment> comments;
	private ForegroundColorSpan blackSpan;
	/**
	 * Uses a fixed size of 120 rather than a dip-converted value.
	 */
	private ImageParams imageParams = new ImageParams(120,
			R.drawable.user_terry, mHandler);

	public DynamicCommentAdapter(Context context) {
		this.context = context;
		comments = new ArrayList<DynamicComment>();
		// One black span instance, attached afresh to each reply name line.
		blackSpan = new ForegroundColorSpan(Color.BLACK);
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup viewGroup) {
		ViewHolder holder;
		if (v == null) {
			v = LayoutInflater.from(context).inflate(
					R.layout.dynamic_comment_item, null);
			holder = new ViewHolder();
			holder.setHeadImageView((CircleImageView) v
					.findViewById(R.id.user_pic));
			holder.setNameTextView((TextView) v.findViewById(R.id.user_name));
			holder.setContentTextView((EmojiconTextView) v.findViewById(R.id.msgc));
			holder.setDateTextView((TextView) v.findViewById(R.id.msgtime));
			holder.setMasterIconIv((ImageView) v.findViewById(R.id.master_icon_iv));
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		final DynamicComment comment = comments.get(position);
		AsyncBitmapLoader.getBitmapLoader().loadBitmap(imageParams,
				comment.getHeadImgUrl(), holder.getHeadImageView());
		String other = comment.getCommentUserName();
		String user = comment.getUserName();
		// A null or empty replied-to name shows the commenter's name alone.
		if ((other == null) || other.equals("")) {
			holder.getNameTextView().setText(user);

		} else {
			String strA = context.getResources().getString(R.string.reply);
			SpannableStringBuilder spanText = new SpannableStringBuilder(
					user + strA + other);
			// Only the reply word is blackened. For a commenter of 3 characters and a reply word
			// of 2, the span covers indices 3 to 5, leaving both names in the view's own colour.
			spanText.setSpan(blackSpan, user.length(),
					user.length() + strA.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.getNameTextView().setText(spanText);
		}
		// Null content is replaced by an empty string so a recycled row drops the previous
		// comment.
		if (comment.getContent() != null) {
			holder.getContentTextView().setText(comment.getContent());
		} else {
			holder.getContentTextView().setText("");
		}

		holder.getDateTextView().setText(
				MyDate.getDynamicTime(MyDate.changeDate(comment.getDate()),
						context));
		holder.getHeadImageView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap opens the commenter's profile only for another user with a non-null id.
				if (comment.getUserId() != null
						&& !comment.getUserId().equals(
								SystemParams.getParams().getID(context))) {
					Method.sendUserIntent(comment.getUserId(), context);
				}
			}
		});
		holder.masterIconIv.setVisibility(Method.checkStr(comment.getJob())?View.VISIBLE:View.GONE);
		return v;
	}

	public List<DynamicComment> getComments() {
		return comments;
	}

	public void setComments(List<DynamicComment> comments) {
		this.comments = comments;
	}

	/**
	 * Holds the five views found once at inflation and stored as the row's tag.
	 */
	class ViewHolder {
		private CircleImageView headImageView;
		private TextView nameTextView;
		private EmojiconTextView contentTextView;
		private TextView dateTextView;
		private ImageView masterIconIv;

		public CircleImageView getHeadImageView() {
			return headImageView;
		}

		public void setHeadImageView(CircleImageView headImageView) {
			this.headImageView = headImageView;
		}

		public TextView getNameTextView() {
			return nameTextView;
		}

		public void setNameTextView(TextView nameTextView) {
			this.nameTextView = nameTextView;
		}

		public TextView getContentTextView() {
			return contentTextView;
		}

		public void setContentTextView(EmojiconTextView contentTextView) {
			this.contentTextView = contentTextView;
		}

		public TextView getDateTextView() {
			return dateTextView;
		}

		public void setDateTextView(TextView dateTextView) {
			this.dateTextView = dateTextView;
		}

		public ImageView getMasterIconIv() {
			return masterIconIv;
		}

		public void setMasterIconIv(ImageView masterIconIv) {
			this.masterIconIv = masterIconIv;
		}
		
	}

}
