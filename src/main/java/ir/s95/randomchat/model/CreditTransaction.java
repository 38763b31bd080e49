/*
 * Turns one JSON item into an immutable record and carries it between Android components as a
 * Parcel. The JSON constructor fills it once, and CREATOR, through the Parcel constructor,
 * rebuilds it on the other side from the four values that writeToParcel wrote. Getters only read,
 * and there are no setters.
 */
package ir.s95.randomchat.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Parcelable payments-history entry built from a payments.get item: the change's type, its amount
 * in credits, the payment method of a purchase and the time as the server formats it.
 */
public class CreditTransaction implements Parcelable {
    public static final Creator<CreditTransaction> CREATOR = new Creator<CreditTransaction>() {
        @Override
        public CreditTransaction createFromParcel(Parcel in) {
            return new CreditTransaction(in);
        }

        @Override
        public CreditTransaction[] newArray(int size) {
            return new CreditTransaction[size];
        }
    };
    private int type;
    private int amount;
    private int paymentMethod;
    private String time;

    /**
     * Missing keys do not throw: optInt gives 0 and optString gives an empty string, so an
     * incomplete item yields type 0, amount 0 and time "".
     */
    public CreditTransaction(JSONObject object) {
        type = object.optInt("type");
        amount = object.optInt("amount");
        paymentMethod = object.optInt("paymentMethod");
        time = object.optString("time");
    }

    /**
     * Reads type, amount, paymentMethod and time in the order writeToParcel writes them; changing
     * one side without the other shifts every later value.
     */
    protected CreditTransaction(Parcel in) {
        type = in.readInt();
        amount = in.readInt();
        paymentMethod = in.readInt();
        time = in.readString();
    }

    public int getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public int getPaymentMethod() {
        return paymentMethod;
    }

    public String getTime() {
        return time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(amount);
        dest.writeInt(paymentMethod);
        dest.writeString(time);
    }
}
