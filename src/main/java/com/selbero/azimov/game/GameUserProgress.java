/*
 * Holds a user's progress on a game action: a use count, points and an unlock time, any of which
 * may be absent. It is built from the "user" JSON object and parcelled inside GameAction, with the
 * write and read order kept the same. The unlock date is parcelled as epoch milliseconds, with -1
 * meaning no date.
 */
package com.selbero.azimov.game;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.json.JSONObject;

import com.selbero.azimov.util.DateUtil.DateWrapper;

public class GameUserProgress implements Parcelable {

  private Integer count;
  private Integer points;
  private Date unlockedDate;

  @Override public int describeContents() {
    return 0;
  }

  public static final Parcelable.Creator<GameUserProgress> CREATOR = new Parcelable.Creator<GameUserProgress>() {

    public GameUserProgress createFromParcel(Parcel in) {
      return new GameUserProgress(in);
    }

    public GameUserProgress[] newArray(int size) {
      return new GameUserProgress[size];
    }
  };

  private GameUserProgress(Parcel in) {
    count = (Integer) in.readValue(Integer.class.getClassLoader());
    points = (Integer) in.readValue(Integer.class.getClassLoader());
    // A -1 written by writeToParcel is read back as no unlock date.
    long unlocked = in.readLong();
    unlockedDate = (unlocked == -1 ? null : new Date(unlocked));
  }

  public GameUserProgress(JSONObject json) {
    if (json.has("unlocked_timestamp")) {
      this.unlockedDate = DateWrapper.ofIso8601(json.optString("unlocked_timestamp")).getDate();
    }

    // The has() checks keep a missing count or points as null instead of 0.
    this.count = json.has("count") ? json.optInt("count") : null;
    this.points = json.has("points") ? json.optInt("points") : null;
  }

  @Override public void writeToParcel(Parcel out, int flags) {
    out.writeValue(count);
    out.writeValue(points);
    out.writeLong(unlockedDate == null ? -1 : unlockedDate.getTime());
  }

  public Integer getCount() {
    return count;
  }
}
