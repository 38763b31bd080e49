/*
 * Reads the gift's id, receiver, cost and picture URL from the launching intent, shows the picture
 * and a cost message, and calls send() from the send button. send() raises the progress indicator,
 * queues one gifts.send request on the app's shared queue, and lowers the indicator in both the
 * reply listener and the network-error listener. Only a reply whose error field is false changes
 * any state; every other reply leaves the balance as it was and shows a failure message.
 */
package ir.s95.randomchat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import ir.s95.randomchat.api.JsonObjectRequest;
import ir.s95.randomchat.app.App;
import ir.s95.randomchat.base.ProgressActivity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the gift GiftFragment picked and its cost, and sends it to the giftTo account. A sent gift
 * takes its cost from the balance and ends the screen with RESULT_OK.
 */
public class SendGiftActivity extends ProgressActivity {

    /**
     * Both are 0 when the intent lacks them and are sent as is; they are read only once, in
     * onCreate.
     */
    private long giftId, giftTo;
    /**
     * Used twice: in the cost message and as the amount taken from the local balance after a sent
     * gift.
     */
    private int giftCost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_gift);

        giftId = getIntent().getLongExtra("giftId", 0);
        giftTo = getIntent().getLongExtra("giftTo", 0);
        giftCost = getIntent().getIntExtra("giftCost", 0);

        ImageView image = (ImageView) findViewById(R.id.image);
        // The loading image stays while the picture loads and is also what shows if the load
        // fails.
        App.getInstance().getImageLoader().get(getIntent().getStringExtra("imgUrl"),
                ImageLoader.getImageListener(image, R.drawable.img_loading, R.drawable.img_loading));
        ((TextView) findViewById(R.id.message)).setText(String.format(Locale.getDefault(), getString(R.string.msg_send_gift), giftCost));

        findViewById(R.id.sendBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    public void send() {
        showProgress();
        JsonObjectRequest request = new JsonObjectRequest(1,
                "https://api.example/randomchat/api/v2/method/gifts.send", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dismissProgress();
                        try {
                            // getBoolean throws when error is missing or not a boolean, and that
                            // lands on the failure toast below.
                            if (!response.getBoolean("error")) {
                                // The balance is deducted locally, without re-reading it from the
                                // server: 300 credits and a cost of 50 store 250.
                                App.getInstance().setBalance(App.getInstance().getBalance() - giftCost);
                                Toast.makeText(SendGiftActivity.this, R.string.label_payments_send_gift, Toast.LENGTH_SHORT).show();
                                setResult(RESULT_OK, new Intent());
                                finish();
                                // The return keeps the failure toast from showing after a sent
                                // gift.
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(SendGiftActivity.this, R.string.msg_send_gift_error, Toast.LENGTH_SHORT).show();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgress();
                Toast.makeText(SendGiftActivity.this, R.string.msg_network_error, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Built when the request is sent, so the current account id and access token go
                // with it.
                Map<String, String> params = new HashMap<String, String>();
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("giftId", Long.toString(giftId));
                params.put("giftTo", Long.toString(giftTo));
                return params;
            }
        };
        App.getInstance().addToRequestQueue(request);
    }
}
