/*
 * An immutable sort choice that pairs a numeric id with a display label. It is Parcelable so
 * SortPresenter can save it in a Bundle. equals and hashCode use both fields, so options with the
 * same id but different labels are not equal. The label may be null.
 */
package com.pritelor.multievent.view.sort;

import android.os.Parcel;
import android.os.Parcelable;

public class SortOption implements Parcelable {

  private final int sortId;
  private final String label;

  public SortOption(int sortId, String label) {
    this.sortId = sortId;
    this.label = label;
  }

  public int getSortId() {
    return sortId;
  }

  public String getLabel() {
    return label;
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    SortOption that = (SortOption) o;

    return sortId == that.sortId && (label != null ? label.equals(that.label)
        : that.label == null);
  }

  @Override public int hashCode() {
    int result = sortId;
    result = 31 * result + (label != null ? label.hashCode() : 0);
    return result;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    // The write order, int then string, must match the read order in the Parcel constructor.
    dest.writeInt(this.sortId);
    dest.writeString(this.label);
  }

  protected SortOption(Parcel in) {
    this.sortId = in.readInt();
    this.label = in.readString();
  }

  /**
   * Rebuilds options from a Parcel. Bundle.getParcelable uses it when SortPresenter restores a
   * saved option.
   */
  public static final Creator<SortOption> CREATOR = new Creator<SortOption>() {

    @Override public SortOption createFromParcel(Parcel source) {
      return new SortOption(source);
    }

    @Override public SortOption[] newArray(int size) {
      return new SortOption[size];
    }
  };
}
