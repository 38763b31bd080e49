/*
 * Binds each Conversation in the list it was given to a row inflated from item_dialog_list_row.
 * The list is kept as the same object, so the owner's changes appear once the adapter is notified
 * of them. Photos come through the app's shared image loader, and taps reach whichever
 * ItemClickListener was set last.
 */
package ir.s95.randomchat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;

import com.mikhaellopez.circularimageview.CircularImageView;

import ir.s95.randomchat.R;
import ir.s95.randomchat.app.App;
import ir.s95.randomchat.model.Conversation;

import java.util.List;

/**
 * RecyclerView adapter over the conversations. Each row shows the partner's photo and name, the
 * last message, its time and, while there are any, the count of unread messages; a tap on the row
 * goes to the listener with the conversation and the row's position.
 */
public class DialogsAdapter extends RecyclerView.Adapter<DialogsAdapter.DialogViewHolder> {
	private List<Conversation> conversations;
	/**
	 * null until setOnItemClickListener is called; taps are ignored until then.
	 */
	private ItemClickListener itemClickListener;

	public interface ItemClickListener {
		void onItemClick(View view, Conversation conversation, int adapterPosition);
	}

	public DialogsAdapter(Context context, List<Conversation> conversations) {
		this.conversations = conversations;
	}

	public void setOnItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	@Override
	public void onBindViewHolder(DialogViewHolder holder, final int position) {
		final Conversation conversation = conversations.get(position);
		holder.fullname.setText(conversation.getDisplayName());
		holder.message.setText(conversation.getMessage());
		holder.timeAgo.setText(conversation.getTimeAgo());
		holder.newMessagesCount.setText(Integer.toString(conversation.getNewMessagesCount()));
		// The count text is always set but hidden at zero, so a recycled row never shows an old
		// count.
		holder.newMessagesCount.setVisibility(conversation.getNewMessagesCount() > 0 ? View.VISIBLE : View.GONE);
		ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(holder.photo, R.drawable.profile_default_photo, R.drawable.profile_default_photo);
		// The default photo shows while loading and also if the load fails.
		App.getInstance().getImageLoader().get(conversation.getPhoto(), imageListener);

		// Set on every bind because holders are recycled: the new listener replaces the one from
		// the row's previous use and captures this bind's conversation and position.
		holder.parent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(v, conversation, position);
				}
			}

		});
	}

	/**
	 * Looks up the row's views once per holder, so binding only has to set their contents.
	 */
	public class DialogViewHolder extends RecyclerView.ViewHolder {
		public View parent;
		public CircularImageView photo;
		public TextView fullname, message, timeAgo, newMessagesCount;

		public DialogViewHolder(View view) {
			super(view);
			parent = view;
			photo = view.findViewById(R.id.profilePhoto);
			fullname = view.findViewById(R.id.fullname);
			message = view.findViewById(R.id.lastMessage);
			timeAgo = view.findViewById(R.id.timeAgo);
			newMessagesCount = view.findViewById(R.id.newMessagesCount);
		}
	}

	@Override
	public DialogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because the RecyclerView adds the row itself; the parent is passed
		// so the layout's size parameters apply.
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dialog_list_row, parent, false);
		return new DialogViewHolder(itemView);
	}

	@Override
	public int getItemCount() {
		return conversations.size();
	}
}
