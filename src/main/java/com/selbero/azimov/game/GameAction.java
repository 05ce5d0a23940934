/*
 * Holds one game action parsed from server JSON, with optional nested child actions and the
 * current user's progress, and passes it between Android components as a Parcelable. The JSON
 * constructor recurses into the "children" array and hands the same fallback picture URL down. It
 * also maps the key onto a GameActionType name. writeToParcel and the Parcel constructor must
 * handle the fields in the same order. Nullable numbers and the visibility flag go through
 * writeValue/readValue, so null survives the trip. getBadgeText and getVisibleChildren produce the
 * display data that the adapter and the details screen use.
 */
package com.selbero.azimov.game;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameAction implements Parcelable {

  private String label;
  private String description;
  private String pictureUrl;
  private String typeName;
  private Integer value;
  private GameUserProgress user;
  private Integer maxUses;

  /**
   * Starts as an empty list so the Parcel constructor's readTypedList has a list to fill; the JSON
   * constructor replaces it only when a "children" array is present.
   */
  private List<GameAction> children = new ArrayList<>();

  private String key;
  private Boolean visible;

  /**
   * Empty action with null fields and no children, returned by the adapter for its footer row and
   * by the details screen when no section matches.
   */
  public GameAction() {

  }

  public String getLabel() {
    return label;
  }

  public String getDescription() {
    return description;
  }

  public String getPictureUrl() {
    return pictureUrl;
  }

  public Integer getValue() {
    return value;
  }

  @Override public int describeContents() {
    return 0;
  }

  public Integer getMaxUses() {
    return maxUses;
  }

  public GameUserProgress getUser() {
    return user;
  }

  public List<GameAction> getChildren() {
    return children;
  }

  public Boolean getVisible() {
    return visible;
  }

  public String getKey() {
    return key;
  }

  public boolean hasUser() {
    return user != null;
  }

  public String getBadgeText() {
    // don't show a number for events which cannot be continually repeated
    if (user == null || (maxUses != null && maxUses == 1)) {
      return null;
    }

    // Assumes the user's count is set. With a count of 3, a maxUses of 5 gives "3/5", while a null
    // or 0 maxUses leaves just "3".
    String count = user.getCount().toString();

    if (maxUses != null && maxUses > 1) {
      count += "/" + maxUses;
    }

    return count;
  }

  public ArrayList<GameAction> getVisibleChildren() {
    if (children == null) { return null; }

    // Builds a new list holding only the children whose visible flag is true, in their original
    // order, and leaves the children list unchanged.
    ArrayList<GameAction> visibleChildren = new ArrayList<GameAction>(children.size());

    for (GameAction child : children) {
      if (child.getVisible()) { visibleChildren.add(child); }
    }

    return visibleChildren;
  }

  public static final Parcelable.Creator<GameAction> CREATOR = new Parcelable.Creator<GameAction>() {

    public GameAction createFromParcel(Parcel in) {
      return new GameAction(in);
    }

    public GameAction[] newArray(int size) {
      return new GameAction[size];
    }
  };

  private GameAction(Parcel in) {
    label = in.readString();
    description = in.readString();
    pictureUrl = in.readString();
    typeName = in.readString();
    // readValue pairs with writeValue, so a missing value or maxUses comes back as null rather
    // than 0.
    value = (Integer) in.readValue(Integer.class.getClassLoader());
    maxUses = (Integer) in.readValue(Integer.class.getClassLoader());
    user = in.readParcelable(GameUserProgress.class.getClassLoader());
    // These reads must follow writeToParcel's order exactly; any mismatch would shift every later
    // field.
    in.readTypedList(children, CREATOR);
    visible = (Boolean) in.readValue(Boolean.class.getClassLoader());
    key = in.readString();
  }

  @Override public void writeToParcel(Parcel out, int flags) {
    out.writeString(label);
    out.writeString(description);
    out.writeString(pictureUrl);
    out.writeString(typeName);
    out.writeValue(value);
    out.writeValue(maxUses);
    out.writeParcelable(user, 0);
    out.writeTypedList(children);
    out.writeValue(visible);
    out.writeString(key);
  }

  public GameAction(JSONObject json, String pictureUrl) {
    this.label = json.optString("label");
    this.description = json.optString("desc");
    // Visibility defaults to true when the JSON omits it.
    this.visible = json.optBoolean("visible", true);
    // The has() checks keep an absent value or max_uses as null, so the badge and points display
    // can tell missing from zero.
    this.value = (json.has("value") ? json.optInt("value") : null);
    this.maxUses = (json.has("max_uses") ? json.optInt("max_uses") : null);

    this.key = json.optString("key", "");

    try {
      // The upper-cased key picks a GameActionType: "app_open" becomes APP_OPEN, while a key with
      // no matching constant, such as "xyz", falls back to CODE.
      this.typeName = GameActionType.valueOf(key.toUpperCase()).toString();
    } catch (IllegalArgumentException e) {
      this.typeName = GameActionType.CODE.toString();
    }

    if (json.has("user")) {
      this.user = new GameUserProgress(json.optJSONObject("user"));
    }

    // With no user progress, the caller's picture URL is used; with progress, the action's own
    // "picture_url" from the JSON is used instead.
    if (this.user == null) {
      // Don't override per user pictureUrl
      this.pictureUrl = pictureUrl;
    } else {
      this.pictureUrl = json.optString("picture_url");
    }

    JSONArray gameActionItems = json.optJSONArray("children");
    if (gameActionItems != null) {
      children = new ArrayList<>(gameActionItems.length());
      for (int i = 0; i < gameActionItems.length(); i++) {
        JSONObject gameActionItem = gameActionItems.optJSONObject(i);
        if (gameActionItem != null) {
          // Each child is parsed recursively with the caller-supplied picture URL, not this
          // action's JSON picture_url; array entries that are not objects are skipped.
          GameAction item = new GameAction(gameActionItem, pictureUrl);
          children.add(item);
        }
      }
    }
  }
}
