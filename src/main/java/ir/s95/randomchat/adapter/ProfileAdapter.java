/*
 * Shows a list of Friend profiles as RecyclerView thumbnails and reports taps to one
 * OnItemClickListener. The tag passed to the constructor picks friends mode, which uses a line
 * layout with add-friend and chat buttons. Outside friends mode, the app-wide circle-photo setting
 * picks a circle or square thumbnail layout. onCreateViewHolder, the holder constructor and
 * onBindViewHolder each read these two modes again, so the holder's view fields and the bind code
 * match only while the modes stay the same. Photos load through Glide when a URL exists and the
 * viewer may see it; otherwise a gender placeholder is shown.
 */
package ir.s95.randomchat.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.mikhaellopez.circularimageview.CircularImageView;

import ir.s95.randomchat.FriendStatusHelper;
import ir.s95.randomchat.MainActivity;
import ir.s95.randomchat.R;
import ir.s95.randomchat.app.App;
import ir.s95.randomchat.model.Friend;

import java.util.List;

/**
 * The profile list is used by reference for binding and counting, so a caller that changes it must
 * notify the adapter.
 */
public class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.ProfileViewHolder> {
    private Context context;
    private List<Friend> profiles;
    private OnItemClickListener itemClickListener;
    /**
     * Only the constructor assigns this, so the mode it selects is fixed for the adapter's life.
     * isFriendsMode calls contains on it, so a null tag would throw at the first create or bind.
     */
    private String filterTag = "";

    public ProfileAdapter(Context context, List<Friend> profiles, String tag) {
        this.context = context;
        this.profiles = profiles;
        this.filterTag = tag;
    }

    @Override
    public void onBindViewHolder(final ProfileViewHolder holder, final int position) {
        // The same row position indexes the list and is passed on to click listeners.
        final Friend friend = profiles.get(position);

        // Hide labels by default
        holder.subtitleLabel.setVisibility(View.GONE);
        // Holders are reused across rows, so every badge is first reset to hidden and then shown
        // again only if this friend qualifies. The gender badge is hidden here and never shown
        // again in this adapter.
        holder.onlineImage.setVisibility(View.GONE);
        holder.verifiedImage.setVisibility(View.GONE);
        holder.proImage.setVisibility(View.GONE);
        holder.genderImage.setVisibility(View.GONE);
        (App.getInstance().isCirclePhotoMode() ? holder.circlePhoto : holder.squarePhoto).setVisibility(View.VISIBLE);

        // Photo
        final String url = friend.getPhotoUrl();
        // A photo is requested only for a non-empty URL, and only if the account may view all
        // photos, the profile is the viewer's own, or the friend's photo access code is non-zero.
        // Every other case falls to the gender placeholder: gender 0 gets one avatar and any other
        // value gets the other.
        if (url != null && url.length() > 0 && (App.getInstance().getAccount().canViewAllPhotos() || App.getInstance().getId() == friend.getId() || friend.getPhotoAccess() != 0)) {
            final ImageView photo = App.getInstance().isCirclePhotoMode() ? holder.circlePhoto : holder.squarePhoto;
            Glide.with(context)
                    .load(url)
                    .listener(new RequestListener<Drawable>() {
                        // Falls back to the gender placeholder. Returning true keeps Glide from
                        // putting its error drawable (none is set) over it.
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            photo.setImageResource(friend.getGender() == 0 ? R.drawable.avataro_boy : R.drawable.avatar_girl);
                            photo.setVisibility(View.VISIBLE);
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            photo.setVisibility(View.VISIBLE);
                            // Returning false lets Glide itself place the loaded drawable into the
                            // view.
                            return false;
                        }
                    })
                    .into(photo);
        } else {
            // A load still under way for the row this holder showed before must not land here.
            Glide.with(context).clear(App.getInstance().isCirclePhotoMode() ? holder.circlePhoto : holder.squarePhoto);
            // Setting both visibility and image here means a reused holder never keeps the last
            // row's photo.
            if (App.getInstance().isCirclePhotoMode()) {
                holder.circlePhoto.setVisibility(View.VISIBLE);
                if (friend.getGender() == 0)
                    holder.circlePhoto.setImageResource(R.drawable.avataro_boy);
                else
                    holder.circlePhoto.setImageResource(R.drawable.avatar_girl);
            } else {
                holder.squarePhoto.setVisibility(View.VISIBLE);
                if (friend.getGender() == 0)
                    holder.squarePhoto.setImageResource(R.drawable.avataro_boy);
                else
                    holder.squarePhoto.setImageResource(R.drawable.avatar_girl);
            }
        }


        // Title
        holder.titleLabel.setText(friend.getAge() == 0 ? friend.getName() : friend.getName() + ", " + friend.getAge());

        // Distance / Location
        if (friend.getDistance() > 0) {
            // A positive distance wins over location. For example, 3.456 is formatted as "3.5 km";
            // String.format uses the default locale, so the decimal separator may be a comma. When
            // distance is zero or less, a non-empty location is shown instead, so getLocation must
            // not return null in that case.
            holder.subtitleLabel.setVisibility(View.VISIBLE);
            holder.subtitleLabel.setText(String.format("%.1f km", friend.getDistance()));
        } else if (friend.getLocation().length() > 0) {
            holder.subtitleLabel.setVisibility(View.VISIBLE);
            holder.subtitleLabel.setText(friend.getLocation());
        } else {
            holder.subtitleLabel.setVisibility(View.GONE);
        }

        // Each badge is set on both branches, so the result does not depend on what the reused
        // holder showed before.
        if (friend.isOnline()) holder.onlineImage.setVisibility(View.VISIBLE);
        else holder.onlineImage.setVisibility(View.GONE);

        if (friend.isVerified()) holder.verifiedImage.setVisibility(View.VISIBLE);
        else holder.verifiedImage.setVisibility(View.GONE);

        if (friend.isProMode()) holder.proImage.setVisibility(View.VISIBLE);
        else holder.proImage.setVisibility(View.GONE);

        // In friends mode both buttons and the row report to the same listener, and the view
        // argument tells the caller which one was tapped. Other modes make the whole ripple parent
        // clickable.
        if (isFriendsMode()) {
            // The status helper receives the friend, the activity held in MainActivity.activity
            // and the add-friend views, and is called again on each bind so a reused row shows
            // this friend's status.
            FriendStatusHelper.updateFriendStatusUi(friend, MainActivity.activity, null, holder.addFriendButton, holder.addFriendText, holder.addFriendIcon);

            // Each listener captures the friend and position of this bind. The listener field is
            // read at tap time, so one set after binding still receives taps.
            holder.addFriendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null)
                        itemClickListener.onItemClick(v, friend, position);
                }
            });

            holder.chatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null)
                        itemClickListener.onItemClick(v, friend, position);
                }
            });

            holder.friendsParentLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null)
                        itemClickListener.onItemClick(v, friend, position);
                }
            });
        } else {
            // Outside friends mode the holder looked up only the ripple parent, so it is the sole
            // tap target.
            holder.rippleParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null)
                        itemClickListener.onItemClick(v, friend, position);
                }
            });
        }
    }

    /**
     * This is a substring match, so any tag that contains "friendsFragment" selects the line
     * layout.
     */
    boolean isFriendsMode() {
        return filterTag.contains("friendsFragment");
    }

    @Override
    public ProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;

        // Friends mode ignores the circle-photo setting when choosing the layout, although the
        // holder still uses that setting to decide which photo field to fill.
        if (isFriendsMode())
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.profile_thumbnail_line, parent, false);
        else {
            if (App.getInstance().isCirclePhotoMode())
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.profile_thumbnail_circle, parent, false);
            else
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.profile_thumbnail_square, parent, false);
        }


        return new ProfileViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return profiles.size();
    }

    /**
     * With no listener set, or after setting null, taps are ignored, because every click handler
     * checks for null first.
     */
    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The view argument is the tapped view itself (row, add-friend button or chat button), so one
     * callback can tell the three apart.
     */
    public interface OnItemClickListener {
        public void onItemClick(View view, Friend friend, int position);
    }

    /**
     * Which fields get filled depends on the modes: the friends-only fields stay null outside
     * friends mode, and only one of the two photo fields is set.
     */
    public class ProfileViewHolder extends RecyclerView.ViewHolder {
        public CircularImageView circlePhoto;
        public ImageView squarePhoto;
        public CircularImageView onlineImage;
        public CircularImageView verifiedImage;
        public CircularImageView proImage;
        public CircularImageView genderImage;
        public TextView titleLabel;
        public TextView subtitleLabel;
        public LinearLayout friendsParentLine;
        public LinearLayout addFriendButton, chatButton;
        public TextView addFriendText;
        public ImageView addFriendIcon;

        public MaterialRippleLayout rippleParent;

        /**
         * All three layouts share the id parent, but it is typed as a plain line container in
         * friends mode and as a ripple layout otherwise, so the cast target follows the mode.
         */
        public ProfileViewHolder(View view) {
            super(view);
            if (isFriendsMode())
                friendsParentLine = view.findViewById(R.id.parent);
            else
                rippleParent = view.findViewById(R.id.parent);
            // All three layouts use the same photo id, and the circle setting decides whether it
            // is stored as a circle or a square photo view.
            if (App.getInstance().isCirclePhotoMode())
                circlePhoto = view.findViewById(R.id.photo_image);
            else
                squarePhoto = view.findViewById(R.id.photo_image);
            onlineImage = view.findViewById(R.id.online_image);
            verifiedImage = view.findViewById(R.id.verified_image);
            proImage = view.findViewById(R.id.pro_image);
            genderImage = view.findViewById(R.id.gender_image);
            titleLabel = view.findViewById(R.id.title_label);
            subtitleLabel = view.findViewById(R.id.subtitle_label);
            // Only the line layout has the add-friend and chat controls, so they are looked up
            // only in friends mode.
            if (isFriendsMode()) {
                addFriendButton = view.findViewById(R.id.linearAddFriendBtn);
                chatButton = view.findViewById(R.id.linearChatBtn);
                addFriendText = view.findViewById(R.id.txtAddFriend);
                addFriendIcon = view.findViewById(R.id.imgIconAddFriend);

            }
        }
    }
}
