/*
 * Robolectric tests of how ChatMessage reads a record's m text. A reply marker finds the replied
 * record in the chat stored in preferences, and sticker, image and edit records split into their
 * parts.
 */
package ir.s95.randomchat.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ir.s95.randomchat.app.App;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatMessageTest {

    /**
     * Builds a record with the short keys ChatMessage reads; u and n come from f, e.g. f 5 gives
     * u5 and Name 5.
     */
    private static JSONObject record(String c, String m, String t, String f) throws Exception {
        return new JSONObject().put("c", c).put("u", "u" + f).put("n", "Name " + f).put("p", "").put("s", 0)
                .put("m", m).put("t", t).put("f", f);
    }

    @Test
    public void replyFindsTheRepliedRecordInTheStoredChat() throws Exception {
        long owner = App.getInstance().getId();
        JSONArray chat = new JSONArray().put(record("100", "sthow are you", Long.toString(owner), "5"));
        // The chat is stored under the chat owner's prefix plus _chat_with_5, the key the reply
        // below must look up.
        App.getPreferences().edit().putString(App.getInstance().getChatOwner() + "_chat_with_5", chat.toString()).apply();

        // After _spl_r come the replied record's c, 100, and then 5, which matches the stored
        // chat's key; the text between the two-letter prefix and the marker is the message.
        ChatMessage reply = new ChatMessage(record("200", "stfine_spl_r100_5", "5", Long.toString(owner)));
        assertEquals("fine", reply.getMessage());
        assertEquals("how are you", reply.getReply().getString("m"));
        assertEquals("Name 5", reply.getReply().getString("n"));
        assertEquals("5", reply.getReplyData().getString("f"));

        // No stored record has c 999, so the reply is null.
        assertNull(new ChatMessage(record("300", "stlost_spl_r999_5", "5", "1")).getReply());
    }

    @Test
    public void stickerImageAndEditRecordsGiveTheirParts() throws Exception {
        // The part before the comma is the URL and the part after it the sticker id, which leaves
        // no message text; in an image record that second part is the message.
        ChatMessage sticker = new ChatMessage(record("1", "sshttps://cdn.example/s.png,12", "5", "6"));
        assertEquals(12, sticker.getStickerId());
        assertEquals("https://cdn.example/s.png", sticker.getImgUrl());
        assertEquals("", sticker.getMessage());

        ChatMessage photo = new ChatMessage(record("2", "sihttps://photos.example/a.jpg,look", "5", "6"));
        assertEquals("https://photos.example/a.jpg", photo.getImgUrl());
        assertEquals("look", photo.getMessage());

        ChatMessage edit = new ChatMessage(record("3", "etchanged", "5", "6"));
        assertEquals("changed", edit.getMessage());
        // c gives createAt, here 3.
        assertEquals(3, edit.getCreateAt());
    }
}
