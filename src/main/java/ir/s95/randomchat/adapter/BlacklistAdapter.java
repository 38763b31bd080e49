/*
 * Shows the user's blocked users as list rows and lets each row lift its block. getView reuses a
 * row through a view holder, fills it from the BlockedUser at that position, and tags every
 * clickable view with the position so listeners can look the item up when clicked. Tapping the
 * photo or the name opens ProfileActivity for that user. Tapping the action button posts a removal
 * request through the app's request queue, and only a reply without the error flag calls
 * itemRemover and refreshes the list. With no connection the button only shows a toast.
 */
package ir.s95.randomchat.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import com.pkmmte.view.CircularImageView;

import ir.s95.randomchat.ProfileActivity;
import ir.s95.randomchat.R;
import ir.s95.randomchat.api.ApiRequest;
import ir.s95.randomchat.api.ItemRemover;
import ir.s95.randomchat.app.App;
import ir.s95.randomchat.menu.Constants;
import ir.s95.randomchat.model.BlockedUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BlacklistAdapter extends BaseAdapter implements Constants {
	private FragmentActivity activity;
	private List<BlockedUser>   blockedUsers;
	private ItemRemover itemRemover;

	/**
	 * Taken from App when the adapter is created; getView fetches it again if it is still null.
	 */
	ImageLoader imageLoader = App.getInstance().getImageLoader();
	/**
	 * Created lazily on the first getView call from the activity's system service.
	 */
	private LayoutInflater inflater;

	/**
	 * Count and rows come straight from blockedUsers, but removal goes through itemRemover. A row
	 * disappears only if that removal changes this same list before notifyDataSetChanged rereads
	 * it.
	 */
	public BlacklistAdapter(FragmentActivity activity, List<BlockedUser> blockedUsers, ItemRemover itemRemover) {
		this.activity = activity;
		this.blockedUsers = blockedUsers;
		this.itemRemover = itemRemover;
	}

	@Override
	public int getCount() {
		return blockedUsers.size();
	}

	@Override
	public Object getItem(int location) {
		return blockedUsers.get(location);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift for every row after one that is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		BlacklistViewHolder holder;

		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			// Inflated with a null parent, so the root element's layout_* attributes in
			// blacklist_row are not applied.
			convertView = inflater.inflate(R.layout.blacklist_row, null);
			holder = new BlacklistViewHolder();
			holder.photo = convertView.findViewById(R.id.blockedUser);
			holder.fullname = convertView.findViewById(R.id.blockedUserFullname);
			holder.reason = convertView.findViewById(R.id.blockedReason);
			holder.timeAgo = convertView.findViewById(R.id.blockedTimeAgo);
			holder.action = convertView.findViewById(R.id.blockedAction);
			convertView.setTag(holder);

			// The photo and name listeners are attached only when a row is first built. They read
			// the position from the view tag at click time, and that tag is rewritten on every
			// bind, so a reused row opens the user it shows now.
			holder.photo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int pos = (int) v.getTag();
					BlockedUser blockedUser = blockedUsers.get(pos);
					
					Intent i = new Intent(activity, ProfileActivity.class);
					i.putExtra("profileId", blockedUser.getUserId());
					activity.startActivity(i);
				}
			});
			
			holder.fullname.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int pos = (int) v.getTag();
					BlockedUser blockedUser = blockedUsers.get(pos);
					
					Intent i = new Intent(activity, ProfileActivity.class);
					i.putExtra("profileId", blockedUser.getUserId());
					activity.startActivity(i);
				}
			});
		} else {
			holder = (BlacklistViewHolder) convertView.getTag();
		}

		if (imageLoader == null)
			imageLoader = App.getInstance().getImageLoader();

		// Tags are refreshed on each bind because the listeners on a reused row still point at the
		// same views.
		holder.timeAgo.setTag(position);
		holder.reason.setTag(position);
		holder.fullname.setTag(position);
		holder.action.setTag(position);
		holder.photo.setTag(position);

		final BlockedUser blockedUser = blockedUsers.get(position);
		holder.fullname.setText(blockedUser.getFullname());
		
		// Only the value 1 shows the badge at the right end. The else branch clears it, because a
		// reused row may still carry the badge from the user it showed before.
		if(blockedUser.getVerified() == 1) {
			holder.fullname.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.profile_verify_icon, 0);
		} else {
			holder.fullname.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		// getPhotoUrl must not be null. An empty URL shows the default photo at once; otherwise
		// the default photo also stands in while loading and on error.
		if (blockedUser.getPhotoUrl().length() > 0) {
			imageLoader.get(blockedUser.getPhotoUrl(), ImageLoader.getImageListener(holder.photo, R.drawable.profile_default_photo, R.drawable.profile_default_photo));
		} else {
			holder.photo.setImageResource(R.drawable.profile_default_photo);
		}
		// The reason view is hidden for every row, whatever the model holds.
		holder.reason.setVisibility(View.GONE);
		holder.timeAgo.setText(blockedUser.getTimeAgo());
		// This listener is replaced on every bind. The position comes from the tag at click time,
		// but profileId in the request comes from the blockedUser captured in this bind.
		holder.action.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final int pos = (int) v.getTag();
				if (App.getInstance().isConnected()) {
					String url = "https://chatservice.example/randomchat/api/v2/method/blacklist.remove";
					ApiRequest request = new ApiRequest(
							Method.POST, url, null,
							new Response.Listener<JSONObject>() {

								@Override
								public void onResponse(JSONObject response) {

									try {
										// Only a reply without the error flag removes the row; the
										// server keeps the block otherwise.
										if (!response.getBoolean("error")) {
											// pos is the index read when the button was clicked,
											// and it is handed to itemRemover unchanged once the
											// reply arrives.
											itemRemover.remove(pos);
											notifyDataSetChanged();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}

								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									// On a network or HTTP failure, Volley's error message is
									// shown as a long toast and the row stays in the list.
									Toast.makeText(activity.getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
								}
							}) {
						@Override
						protected Map<String, String> getParams() {
							Map<String, String> params = new HashMap<String, String>();
							params.put("accountId", Long.toString(App.getInstance().getId()));
							params.put("accessToken", App.getInstance().getAccessToken());
							params.put("profileId", Long.toString(blockedUser.getUserId()));

							return params;
						}
					};

					// Adding request to request queue
					App.getInstance().addToRequestQueue(request);

				} else {
					// Offline, no request is built; a short network-error toast is the only
					// result.
					Toast.makeText(activity.getApplicationContext(), activity.getText(R.string.msg_network_error), Toast.LENGTH_SHORT).show();
				}
				
			}
		});

		return convertView;
	}

	/**
	 * Holds the row's views so a reused row skips findViewById. The reason view is kept here even
	 * though getView always hides it.
	 */
	static class BlacklistViewHolder {
		public CircularImageView photo;
		public TextView fullname;
		public TextView reason;
		public TextView timeAgo;
		public Button action;
	}

}
