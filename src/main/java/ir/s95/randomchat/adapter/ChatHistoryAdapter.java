/*
 * RecyclerView adapter that lists earlier chat partners, each shown as a name and a round photo.
 * onCreateViewHolder inflates the item layout and the holder finds its two views once.
 * onBindViewHolder reads the JSONObject at the position, fills the name, loads the photo through
 * the app's shared Volley ImageLoader, and makes the photo open ProfileActivity for that user.
 */
package ir.s95.randomchat.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;

import com.mikhaellopez.circularimageview.CircularImageView;

import ir.s95.randomchat.ProfileActivity;
import ir.s95.randomchat.R;
import ir.s95.randomchat.app.App;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatHistoryAdapter extends RecyclerView.Adapter<ChatHistoryAdapter.ChatHistoryViewHolder> {
	private Context context;
	private List<JSONObject> history;

	public ChatHistoryAdapter(Context context, List<JSONObject> history) {
		this.context = context;
		this.history = history;
	}

	@Override
	public void onBindViewHolder(ChatHistoryViewHolder holder, int position) {
		JSONObject json = null;
		try {
			// The row is reparsed from its string form. A missing name or photo shows empty, so a
			// recycled holder keeps nothing of the previous row's user; a missing user_id still
			// throws JSONException and stops the bind.
			json = new JSONObject(history.get(position).toString());

			// user_id is read as a string and parsed as an int before widening to long, so "42"
			// becomes 42L. A non-numeric string throws NumberFormatException, which the catch
			// below does not handle.
			final long userId = Integer.valueOf(json.getString("user_id"));
			holder.fullname.setText(json.optString("fullname"));
			// The photo field is appended to a fixed base path. The listener shows the default
			// photo while loading and if the load fails.
			String imageUri = "https://chatservice.example/randomchat/photo/" + json.optString("photo");
			ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(holder.photo, R.drawable.profile_default_photo, R.drawable.profile_default_photo);
			App.getInstance().getImageLoader().get(imageUri, imageListener);

            // Replaced on every bind, so the click opens the userId captured from this row's JSON.
            holder.photo.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, ProfileActivity.class);
                    i.putExtra("profileId", userId);
                    context.startActivity(i);
                }

            });

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up its two views once when created; onBindViewHolder only sets content and listeners.
	 */
	public class ChatHistoryViewHolder extends RecyclerView.ViewHolder {
		public CircularImageView photo;
		public TextView fullname;

		public ChatHistoryViewHolder(View view) {
			super(view);
			fullname = view.findViewById(R.id.fullname);
			photo = view.findViewById(R.id.profilePhoto);
		}
	}

	@Override
	public ChatHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflated against the parent with attachToRoot false, so the item's layout params apply
		// and RecyclerView does the attaching.
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_random_chat_history, parent, false);
		return new ChatHistoryViewHolder(itemView);
	}

	@Override
	public int getItemCount() {
		return history.size();
	}
}
