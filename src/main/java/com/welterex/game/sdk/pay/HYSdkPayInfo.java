/*
 * A mutable holder of nine order fields, all strings, that can travel in an Intent as a
 * Parcelable. The game fills it through the setters. writeToParcel and the private Parcel
 * constructor copy the fields in the same fixed order. CREATOR is what Android uses to rebuild the
 * object on the receiving side.
 */
package com.welterex.game.sdk.pay;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The game's order, handed to the pay screen.
 */
public class HYSdkPayInfo implements Parcelable {
    /**
     * Every field is a string, amount included. None are checked or converted here, and any field
     * left unset stays null.
     */
    private String amount, productId, productName, sign, notifyUrl, extraInfo, roleLev, cpOrderId, cpPlatformId;

    /**
     * Needed by callers that build the order with setters, since the Parcel constructor is private
     * to CREATOR.
     */
    public HYSdkPayInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A Parcel carries no field
     * names, so reordering one side alone would put values into the wrong fields.
     */
    private HYSdkPayInfo(Parcel in) {
        amount = in.readString();
        productId = in.readString();
        productName = in.readString();
        sign = in.readString();
        notifyUrl = in.readString();
        extraInfo = in.readString();
        roleLev = in.readString();
        cpOrderId = in.readString();
        cpPlatformId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so an unset field comes back as null after the trip.
        dest.writeString(amount);
        dest.writeString(productId);
        dest.writeString(productName);
        dest.writeString(sign);
        dest.writeString(notifyUrl);
        dest.writeString(extraInfo);
        dest.writeString(roleLev);
        dest.writeString(cpOrderId);
        dest.writeString(cpPlatformId);
    }

    @Override
    public int describeContents() {
        // Zero: the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Parcelable requires this public static CREATOR field; getParcelableExtra uses it to rebuild
     * the order.
     */
    public static final Creator<HYSdkPayInfo> CREATOR = new Creator<HYSdkPayInfo>() {
        @Override
        public HYSdkPayInfo createFromParcel(Parcel in) {
            return new HYSdkPayInfo(in);
        }

        @Override
        public HYSdkPayInfo[] newArray(int size) {
            return new HYSdkPayInfo[size];
        }
    };

    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
    public String getSign() { return sign; }
    public void setSign(String sign) { this.sign = sign; }
    public String getNotifyUrl() { return notifyUrl; }
    public void setNotifyUrl(String notifyUrl) { this.notifyUrl = notifyUrl; }
    public String getExtraInfo() { return extraInfo; }
    public void setExtraInfo(String extraInfo) { this.extraInfo = extraInfo; }
    public String getRoleLev() { return roleLev; }
    public void setRoleLev(String roleLev) { this.roleLev = roleLev; }
    public String getCpOrderId() { return cpOrderId; }
    public void setCpOrderId(String cpOrderId) { this.cpOrderId = cpOrderId; }
    public String getCpPlatformId() { return cpPlatformId; }
    public void setCpPlatformId(String cpPlatformId) { this.cpPlatformId = cpPlatformId; }
}
