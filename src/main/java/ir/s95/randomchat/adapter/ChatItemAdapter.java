/*
 * Renders a conversation's ChatMessage list as left and right bubbles, each with an optional reply
 * quote, an image or sticker, text and a time, plus a delivery icon on the signed-in user's own
 * side. Every row holds both sides and getView shows one, chosen by comparing the sender with the
 * account id; rows are reused through a view holder, so each bind resets visibility, widths and
 * listeners. Tapping a bubble or its text calls showMessageMenu, which stores selectedMessage and
 * shows a dialog whose chosen index menuListener turns into a ChatFragment action or a clipboard
 * copy. A long press on the text copies it straight away. The delivery icon compares the message
 * id with a last-seen id stored in the app's preferences for the current chat.
 */
package ir.s95.randomchat.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.toolbox.ImageLoader;

import github.ankushsachdeva.emojicon.EmojiconTextView;

import ir.s95.randomchat.ChatFragment;
import ir.s95.randomchat.PhotoViewActivity;
import ir.s95.randomchat.R;
import ir.s95.randomchat.app.App;
import ir.s95.randomchat.menu.Constants;
import ir.s95.randomchat.model.ChatMessage;
import ir.s95.randomchat.view.ResizableImageView;

import java.util.List;

import org.json.JSONException;

public class ChatItemAdapter extends BaseAdapter implements Constants {
	private FragmentActivity activity;
	private List<ChatMessage>   messages;

	/**
	 * Taken from App when the adapter is created; getView fetches it again if it is still null.
	 */
	ImageLoader imageLoader = App.getInstance().getImageLoader();
	private LayoutInflater inflater;

	/**
	 * Set by showMessageMenu just before the dialog opens and read by menuListener when an item is
	 * picked, so it always refers to the most recently opened menu.
	 */
	ChatMessage selectedMessage;

	public ChatItemAdapter(FragmentActivity activity, List<ChatMessage> messages) {
		this.activity = activity;
		this.messages = messages;
	}

	/**
	 * which is the index into the menuItems array built by showMessageMenu: 0 reply, 1 copy, 2
	 * remove, 3 edit. Index 3 exists only in the menu for the user's own messages.
	 */
	DialogInterface.OnClickListener menuListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch(which) {
				case 0:
					ChatFragment.startQuickReply(selectedMessage, activity);
					break;
				case 1:
					copyToClipboard(selectedMessage.getMessage());
					break;
				case 2:
					ChatFragment.showDeleteDialog(selectedMessage, activity);
					break;
				case 3:
					ChatFragment.startEdit(selectedMessage, activity);
					break;
			}

		}
	};



	/**
	 * Copies text and toasts a confirmation. On API 11 and above the text is both the clip label
	 * and its content.
	 */
	public void copyToClipboard(String copyText) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText(copyText, copyText);
			clipboard.setPrimaryClip(clip);
		} else {
			// Before API 11 the older text-only ClipboardManager is used, so no label is set.
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
			clipboard.setText(copyText);
		}

		Toast.makeText(activity, activity.getString(R.string.msg_copied_to_clipboard), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Own messages, where fromUserId equals the account id, get four items ending with edit;
	 * others get three. The order must match the cases in menuListener.
	 */
	void showMessageMenu(ChatMessage message) {
		selectedMessage = message;
		String[] menuItems;
		if(message.getFromUserId() == App.getInstance().getId()) {
			menuItems = new String[]{activity.getText(R.string.action_reply).toString(), activity.getText(R.string.action_copy).toString(), activity.getText(R.string.action_remove).toString(), activity.getText(R.string.action_edit).toString()};
		} else {
			menuItems = new String[]{activity.getText(R.string.action_reply).toString(), activity.getText(R.string.action_copy).toString(), activity.getText(R.string.action_remove).toString()};
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogDirectionRight);
		builder.setItems(menuItems, menuListener);
		builder.show();
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int location) {
		return messages.get(location);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ChatMessage message = messages.get(position);
		ChatItemViewHolder holder;

		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			// One layout holds both sides; the code below hides whichever side the message does
			// not belong to.
			convertView = inflater.inflate(R.layout.chat_left_item_list_row, null);
			holder = new ChatItemViewHolder();
			holder.leftImage = convertView.findViewById(R.id.left_img);
			holder.rightImage = convertView.findViewById(R.id.right_img);
			holder.leftBubble = convertView
					.findViewById(R.id.linear_bg_left);
			holder.rightBubble = convertView
					.findViewById(R.id.linear_bg_right);

			holder.leftReplyParent = convertView.findViewById(R.id.parent_left_replayed_message);
			holder.rightReplyParent = convertView.findViewById(R.id.parent_right_replayed_message);

			holder.leftReplyName = convertView
					.findViewById(R.id.left_replayed_fullname);
			holder.leftReplyMessage = convertView
					.findViewById(R.id.left_replayed_message);
			holder.rightReplyName = convertView
					.findViewById(R.id.right_replayed_fullname);
			holder.rightReplyMessage = convertView
					.findViewById(R.id.right_replayed_message);

			holder.leftMessage = convertView.findViewById(R.id.left_message);
			holder.leftTimeAgo = convertView.findViewById(R.id.left_timeAgo);
			holder.rightMessage = convertView.findViewById(R.id.right_message);
			holder.rightTimeAgo = convertView.findViewById(R.id.right_timeAgo);

			holder.seenIcon = convertView.findViewById(R.id.seenIcon);

			convertView.setTag(holder);
		} else {
			holder = (ChatItemViewHolder) convertView.getTag();
		}

		if (imageLoader == null)
			imageLoader = App.getInstance().getImageLoader();

		// Tags are refreshed on every bind so views in a reused row carry their current position.
		holder.rightImage.setTag(position);
		holder.leftImage.setTag(position);
		holder.leftTimeAgo.setTag(position);
		holder.leftMessage.setTag(position);
		holder.rightTimeAgo.setTag(position);
		holder.rightMessage.setTag(position);
		holder.seenIcon.setTag(position);

		// Both bubbles get their visibility set on every bind, because a reused row may still show
		// the other side.
		if (App.getInstance().getId() == message.getFromUserId()) {
			holder.leftBubble.setVisibility(View.GONE);
			holder.rightBubble.setVisibility(View.VISIBLE);

			// Replaced on every bind so the menu opens for this message and not the one the row
			// showed before.
			holder.rightBubble.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					showMessageMenu(message);
				}
			});

			// The reply object carries "n" for the name and "m" for the text. Line breaks in the
			// quote become spaces, so "a<br>b" reads "a b". A missing key throws JSONException,
			// and the rest of this block is skipped.
			if(message.getReply() != null) {
				try {
					holder.rightReplyName.setText(message.getReply().getString("n"));
					holder.rightReplyMessage.setText(message.getReply().getString("m").replace("\n", " ").replace("<br>", " "));
					holder.rightReplyParent.setVisibility(View.VISIBLE);

					// The "c" and "u" values are read at click time and passed to
					// ChatFragment.scrollToMessage.
					holder.rightReplyParent.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							try {
								ChatFragment.scrollToMessage(message.getReply().getString("c"), message.getReply().getString("u"));
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				holder.rightReplyParent.setVisibility(View.GONE);
			}
			// stickers are shown at a fixed width and are not clickable
			if(message.getStickerId() != 0) {
				// 256 is raw pixels and is not scaled by screen density, unlike the photo width
				// below. requestLayout makes the changed width take effect, and clearing the
				// listener drops a photo opener a reused row may carry.
				holder.rightImage.getLayoutParams().width = 256;
				holder.rightImage.requestLayout();
				holder.rightImage.setOnClickListener(null);
				imageLoader.get(message.getStickerImgUrl(), ImageLoader.getImageListener(holder.rightImage,
						R.drawable.img_loading,
						R.drawable.img_loading));
				holder.rightImage.setVisibility(View.VISIBLE);
			} else {
				// An empty image URL hides the image. getImgUrl must not be null. A photo takes the
				// row layout's 200dp width back from a sticker the recycled row showed.
				if(message.getImgUrl().length() != 0) {
					// Example: at a density of 2.0 this sets the width to 400 pixels.
					holder.rightImage.getLayoutParams().width = (int) (200 * activity.getResources().getDisplayMetrics().density);
					holder.rightImage.requestLayout();
					holder.rightImage.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							Intent i = new Intent(activity, PhotoViewActivity.class);
							i.putExtra("imgUrl", message.getImgUrl());
							activity.startActivity(i);
						}

					});
					imageLoader.get(message.getImgUrl(), ImageLoader.getImageListener(holder.rightImage,
							R.drawable.img_loading,
							R.drawable.img_loading));
					holder.rightImage.setVisibility(View.VISIBLE);
				} else {
					holder.rightImage.setVisibility(View.GONE);
				}
			}
			// Empty text hides the text view, but setText below still runs, so the hidden view
			// holds the empty string.
			if (message.getMessage().length() > 0) {
				holder.rightMessage.setVisibility(View.VISIBLE);
			} else {
				holder.rightMessage.setVisibility(View.GONE);
			}
			// "<br>" contains no regex metacharacters, so replaceAll swaps it literally for a
			// newline.
			holder.rightMessage.setText(message
					.getMessage()
					.replaceAll(
							"<br>",
							"\n"));

			// The key joins the app's key prefix, "lastSeen_" and the current chat id. With no
			// stored value, the last-seen id is 0 and no message counts as seen.
			String messageLastSeenKey = App.getInstance().getKeyPrefix() + "lastSeen_" + App.getInstance().getCurrentChatId();
			long messageLastSeen = App.getPrefs().contains(messageLastSeenKey) ?
					App.getPrefs().getLong(messageLastSeenKey, 0) : 0;

			// seen, sent or still pending
			if(message.getId() > 1 && message.getId() <= messageLastSeen) {
				holder.seenIcon.setImageResource(R.drawable.ic_seen);
			} else {
				// Example with a stored last-seen id of 50: id 40 gets ic_seen, id 60 gets the
				// accept icon, and an id of 0 or below gets the recent icon.
				if(message.getId() > 0) {
					holder.seenIcon.setImageResource(R.drawable.ic_action_accept);
				} else {
					holder.seenIcon.setImageResource(R.drawable.ic_emoji_recent_light_activated);
				}
			}



			holder.rightTimeAgo.setText(message.getTimeAgo());

			// onClick menu
			holder.rightMessage.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					showMessageMenu(message);
				}
			});
			// A long press copies the text under the label "msg", with "<br>" turned into line
			// breaks. Returning true consumes the press, so the tap's menu does not follow.
			holder.rightMessage
					.setOnLongClickListener(new OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							ClipboardManager clipboard = (ClipboardManager) activity
									.getSystemService(Context.CLIPBOARD_SERVICE);
							ClipData clip = ClipData
									.newPlainText(
											"msg",
											message.getMessage()
													.replaceAll(
															"<br>",
															"\n"));
							clipboard.setPrimaryClip(clip);
							Toast.makeText(
									activity,
									activity.getString(R.string.msg_copied_to_clipboard),
									Toast.LENGTH_SHORT).show();
							return true;
						}
					});
		} else {
			// The other user's side sets no delivery icon; the seen icon keeps whatever its last
			// own-side bind gave it.
			holder.rightBubble.setVisibility(View.GONE);
			holder.leftBubble.setVisibility(View.VISIBLE);

			holder.leftBubble.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					showMessageMenu(message);
				}
			});

			// Same quote handling as the own side, with the same "n", "m", "c" and "u" keys.
			if(message.getReply() != null) {
				try {
					holder.leftReplyName.setText(message.getReply().getString("n"));
					holder.leftReplyMessage.setText(message.getReply().getString("m").replace("\n", " ").replace("<br>", " "));
					holder.leftReplyParent.setVisibility(View.VISIBLE);

					holder.leftReplyParent.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							try {
								ChatFragment.scrollToMessage(message.getReply().getString("c"), message.getReply().getString("u"));
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				holder.leftReplyParent.setVisibility(View.GONE);
			}
			// On the left side a sticker also comes through getImgUrl. It gets a 256px width and
			// no click, while a plain image gets the row layout's 200dp width back and opens
			// PhotoViewActivity.
			if(message.getImgUrl().length() != 0) {
				if(message.getStickerId() == 0) {
					holder.leftImage.getLayoutParams().width = (int) (200 * activity.getResources().getDisplayMetrics().density);
					holder.leftImage.requestLayout();
					holder.leftImage.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							Intent i = new Intent(activity, PhotoViewActivity.class);
							i.putExtra("imgUrl", message.getImgUrl());
							activity.startActivity(i);
						}

					});
				} else {
					holder.leftImage.setOnClickListener(null);
					holder.leftImage.getLayoutParams().width = 256;
					holder.leftImage.requestLayout();
				}
				// Stickers and photos load the same way here, with the loading image shown while
				// waiting and if the load fails.
				imageLoader.get(message.getImgUrl(), ImageLoader.getImageListener(holder.leftImage,
						R.drawable.img_loading,
						R.drawable.img_loading));
				holder.leftImage.setVisibility(View.VISIBLE);
			} else {
				holder.leftImage.setVisibility(View.GONE);
			}
			// As on the own side, empty text hides the view while setText still runs.
			if (message.getMessage().length() > 0) {
				holder.leftMessage.setVisibility(View.VISIBLE);
			} else {
				holder.leftMessage.setVisibility(View.GONE);
			}
			holder.leftMessage.setText(message
					.getMessage().replaceAll("<br>",
							"\n"));
			holder.leftTimeAgo.setText(message.getTimeAgo());

			// onClick menu
			holder.leftMessage.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					showMessageMenu(message);
				}
			});
			// Same copy as the own side: the text goes under the label "msg", "<br>" becomes a
			// newline, and returning true stops a tap from following.
			holder.leftMessage
					.setOnLongClickListener(new OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							ClipboardManager clipboard = (ClipboardManager) activity
									.getSystemService(Context.CLIPBOARD_SERVICE);
							ClipData clip = ClipData
									.newPlainText(
											"msg",
											message.getMessage()
													.replaceAll(
															"<br>",
															"\n"));
							clipboard.setPrimaryClip(clip);
							Toast.makeText(
									activity,
									activity.getString(R.string.msg_copied_to_clipboard),
									Toast.LENGTH_SHORT).show();
							return true;
						}
					});

		}

		return convertView;
	}

	/**
	 * Holds the views of both sides, because every row contains both bubbles and getView shows
	 * only one. The seen icon is set only for the user's own messages.
	 */
	static class ChatItemViewHolder {
		public ResizableImageView leftImage;
		public ResizableImageView rightImage;
		public EmojiconTextView leftMessage;
		public TextView leftTimeAgo;
		public EmojiconTextView rightMessage;
		public TextView rightTimeAgo;

		public ImageView seenIcon;

		public EmojiconTextView leftReplyMessage;
		public EmojiconTextView leftReplyName;
		public EmojiconTextView rightReplyMessage;
		public EmojiconTextView rightReplyName;

		public LinearLayout leftBubble;
		public LinearLayout rightBubble;

		public LinearLayout leftReplyParent;
		public LinearLayout rightReplyParent;

	}

}
