/*
 * A game tab that carries the player's code. It reads the code from the tab JSON, or from a Parcel
 * after the GameTab fields. When the tab's fragment is created, it hands itself to MyCodeFragment.
 */
package com.selbero.azimov.game;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

/**
 * Tab showing the player's own game code (as a QR code and as text) for others to scan.
 */
public class MyCodeTab extends GameTab implements Parcelable {
    private String code;

    public MyCodeTab(JSONObject json) {
        super(json);
        // A missing code becomes an empty string.
        code = json.optString("code");
    }

    @Override
    public Fragment createFragment() {
        return MyCodeFragment.newInstance(this);
    }

    public String getCode() { return code; }

    @Override
    public int describeContents() { return 0; }

    private MyCodeTab(Parcel in) {
        super(in);
        // The code is read after super's fields because writeToParcel writes it after them; the
        // two orders must stay the same.
        code = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(code);
    }

    /**
     * Android finds a Parcelable's creator through this public static field named CREATOR.
     */
    public static final Parcelable.Creator<MyCodeTab> CREATOR
            = new Parcelable.Creator<MyCodeTab>() {
        @Override
        public MyCodeTab createFromParcel(Parcel in) {
            return new MyCodeTab(in);
        }

        @Override
        public MyCodeTab[] newArray(int size) {
            return new MyCodeTab[size];
        }
    };
}
