// Stands in for the server's media methods (part of the backend stand-in): photo and video
// uploads, gallery items with their likes and comments, the public stream and the friends' feed,
// feelings.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Media {
    static final int MAX_VIDEO = 7340035;
    static final String[] FEELINGS = {"Happy", "Loved", "Sad", "Excited", "Tired", "Angry", "Bored", "Cool"};

    private static class Item {
        long id, owner, createAt = Backend.now();
        int type, showInStream, accessMode;
        String comment, imgUrl, previewImgUrl, originImgUrl, videoUrl;
        final LinkedHashMap<Long, Long> likes = new LinkedHashMap<>();
        final List<JSONObject> comments = new ArrayList<>();
    }

    private final Backend backend;
    /** Newest last. */
    private final Map<Long, Item> items = new LinkedHashMap<>();

    Media(Backend backend) {
        this.backend = backend;
        for (int i = 1; i <= FEELINGS.length; i++) backend.image("feeling" + i + ".png", 0xCC9933 + i * 0x0A1F2B);
        backend.on("gallery.uploadImg", c -> {
            byte[] data = c.files.get("uploaded_file");
            if (data == null || data.length == 0) return Backend.error(1);
            String name = backend.saveFile(data, ".jpg");
            return Backend.ok().put("originPhotoUrl", name).put("normalPhotoUrl", name).put("previewPhotoUrl", name);
        });
        backend.on("gallery.uploadVideo", c -> {
            byte[] data = c.files.get("uploaded_video_file");
            if (data == null || data.length == 0 || data.length > MAX_VIDEO) return Backend.error(1);
            return Backend.ok().put("videoFileUrl", "https://media.example/randomchat/photo/" + backend.saveFile(data, ".mp4"));
        });
        backend.on("gallery.new", this::newItem);
        backend.on("gallery.stream", c -> page(c, item -> item.showInStream == 1 && item.accessMode == 0));
        backend.on("gallery.feed", c -> page(c, item -> backend.social.friendStatus(c.me.id, item.owner) == 3));
        backend.on("gallery.get", c -> page(c, item -> item.owner == backend.social.account(c).id));
        backend.on("gallery.item", c -> {
            Item item = items.get(c.lng("itemId"));
            return item == null ? Backend.error(1) : json(item, c.me).put("error", false).put("comments", new JSONArray(item.comments));
        });
        backend.on("gallery.remove", c -> {
            Item item = items.get(c.lng("itemId"));
            if (item == null || item.owner != c.me.id) return Backend.error(1);
            items.remove(item.id);
            return Backend.ok();
        });
        backend.on("gallery.report", c -> {
            if (!items.containsKey(c.lng("itemId"))) return Backend.error(1);
            backend.social.reports.add(new JSONObject().put("from", c.me.id).put("itemId", c.lng("itemId"))
                    .put("reason", c.num("abuseId")).put("description", c.str("description")));
            return Backend.ok();
        });
        backend.on("gallery.like", this::like);
        backend.on("gallery.likes", c -> {
            // The menu's "liked" entry sends the own account id: the accounts I liked.
            Item item = items.get(c.lng("itemId"));
            List<Long> ids = item != null ? Social.newestFirst(item.likes) : backend.social.likedBy(c.me.id);
            return Backend.page(backend.social.cards(ids, c.me), c.num("itemIndex"), "itemIndex");
        });
        backend.on("comments.new", this::comment);
        backend.on("comments.remove", c -> {
            for (Item item : items.values()) {
                for (JSONObject comment : item.comments) {
                    if (comment.getLong("id") == c.lng("commentId") && (comment.getLong("fromUserId") == c.me.id || item.owner == c.me.id)) {
                        item.comments.remove(comment);
                        return Backend.ok();
                    }
                }
            }
            return Backend.error(1);
        });
        backend.on("feelings.get", c -> {
            List<JSONObject> feelings = new ArrayList<>();
            for (int i = 1; i <= FEELINGS.length; i++) {
                feelings.add(new JSONObject().put("error", false).put("id", i).put("title", FEELINGS[i - 1])
                        .put("imgUrl", "https://cdn.example/randomchat/photo/feeling" + i + ".png").put("createAt", 0));
            }
            return Backend.page(feelings, c.num("itemId"), "itemId");
        });
        backend.on("account.setFeeling", c -> {
            if (c.num("feeling") < 0 || c.num("feeling") > FEELINGS.length) return Backend.error(1);
            c.me.feeling = c.num("feeling");
            return Backend.ok();
        });
    }

    private JSONObject newItem(Backend.Call c) throws JSONException {
        if (c.str("imgUrl").isEmpty() && c.str("videoUrl").isEmpty()) return Backend.error(1);
        Item item = new Item();
        item.id = backend.newId();
        item.owner = c.me.id;
        item.type = c.num("itemType");
        item.showInStream = c.num("itemShowInStream");
        item.accessMode = c.num("accessMode");
        item.comment = c.str("comment");
        item.imgUrl = c.str("imgUrl");
        item.previewImgUrl = c.str("previewImgUrl");
        item.originImgUrl = c.str("originImgUrl");
        item.videoUrl = c.str("videoUrl");
        items.put(item.id, item);
        return Backend.ok().put("itemId", item.id);
    }

    private JSONObject json(Item item, Account viewer) throws JSONException {
        Account owner = backend.accounts.get(item.owner);
        return new JSONObject().put("id", item.id).put("fromUserId", owner.id).put("fromUserUsername", owner.username)
                .put("fromUserFullname", owner.fullname).put("fromUserPhotoUrl", owner.photoUrl())
                .put("itemType", item.type).put("itemShowInStream", item.showInStream).put("accessMode", item.accessMode)
                .put("comment", item.comment).put("imgUrl", item.imgUrl).put("previewImgUrl", item.previewImgUrl)
                .put("originImgUrl", item.originImgUrl).put("videoUrl", item.videoUrl)
                .put("likesCount", item.likes.size()).put("myLike", item.likes.containsKey(viewer.id))
                .put("commentsCount", item.comments.size()).put("createAt", item.createAt)
                .put("timeAgo", Backend.timeAgo(item.createAt));
    }

    /** Newest first, the items the filter keeps, paged by the itemId offset. */
    private JSONObject page(Backend.Call c, java.util.function.Predicate<Item> keep) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (Item item : items.values()) {
            Account owner = backend.accounts.get(item.owner);
            if (owner.state == 0 && keep.test(item)) list.add(0, json(item, c.me));
        }
        return Backend.page(list, c.num("itemId"), "itemId");
    }

    private JSONObject like(Backend.Call c) throws JSONException {
        Item item = items.get(c.lng("itemId"));
        if (item == null) return Backend.error(1);
        if (item.likes.remove(c.me.id) == null) {
            item.likes.put(c.me.id, Backend.now());
            if (item.owner != c.me.id) backend.push(item.owner, "20", c.me.fullname, c.me.id);
        }
        return Backend.ok().put("likesCount", item.likes.size()).put("myLike", item.likes.containsKey(c.me.id));
    }

    private JSONObject comment(Backend.Call c) throws JSONException {
        Item item = items.get(c.lng("itemId"));
        if (item == null || c.str("comment").isEmpty()) return Backend.error(1);
        JSONObject comment = new JSONObject().put("id", backend.newId()).put("itemId", item.id)
                .put("fromUserId", c.me.id).put("fromUserUsername", c.me.username).put("fromUserFullname", c.me.fullname)
                .put("fromUserPhotoUrl", c.me.photoUrl()).put("comment", c.str("comment"))
                .put("createAt", Backend.now()).put("timeAgo", Backend.timeAgo(Backend.now()));
        item.comments.add(comment);
        if (item.owner != c.me.id) backend.push(item.owner, "6", c.me.fullname, c.me.id);
        return Backend.ok().put("commentId", comment.getLong("id"));
    }
}
