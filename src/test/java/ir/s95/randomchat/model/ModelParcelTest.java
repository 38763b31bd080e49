/*
 * Robolectric test that a Banner reads its JSON fields only when error is present and false, and
 * that its image URL survives a round trip through a Parcel.
 */
package ir.s95.randomchat.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelParcelTest {

    @Test
    public void bannerParsesOnlyWithoutError() throws Exception {
        Banner banner = new Banner(new JSONObject()
                .put("error", false).put("id", 7).put("imgUrl", "a.png").put("title", "T").put("createAt", 5));
        assertEquals("a.png", banner.getImgUrl());
        Parcel parcel = Parcel.obtain();
        banner.writeToParcel(parcel, 0);
        // Rewinding to the start lets createFromParcel read what writeToParcel just wrote.
        parcel.setDataPosition(0);
        assertEquals("a.png", Banner.CREATOR.createFromParcel(parcel).getImgUrl());
        parcel.recycle();

        assertNull(new Banner(new JSONObject().put("error", true).put("imgUrl", "b.png")).getImgUrl());
        // Without an error key the fields are skipped too.
        assertNull(new Banner(new JSONObject().put("imgUrl", "b.png")).getImgUrl());
    }
}
