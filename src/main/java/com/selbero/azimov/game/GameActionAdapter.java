/*
 * Binds a list of GameAction items into RecyclerView rows built from the game_action layout. Each
 * row shows the item's picture, label and count badge in theme colours. When the footer is
 * enabled, one extra position at the end is bound as an invisible, empty row, and getItemCount,
 * isFooter and getItem all account for it. Row clicks go to the OnActionClickListener registered
 * through setDetailsFragment. setItems only swaps the backing list, so callers must notify the
 * adapter themselves, as GameActionsFragment does.
 */
package com.selbero.azimov.game;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.util.ImageUtils.ImageLoader;

import java.util.ArrayList;

public class GameActionAdapter extends RecyclerView.Adapter {

  private ArrayList<GameAction> items;

  // when enabled, a blank, non-clickable item is added after the last action
  private boolean hasFooter = false;

  /**
   * Caches the badge, label and picture views of one inflated game_action row, so binding does not
   * search the view tree again.
   */
  public static class ViewHolder extends RecyclerView.ViewHolder {

    public View root;
    public TextView badgeView;
    public TextView labelView;
    public ImageView pictureView;

    public ViewHolder(View root) {
      super(root);

      this.root = root;

      badgeView = (TextView) root.findViewById(R.id.game_action_count_badge);
      labelView = (TextView) root.findViewById(R.id.game_action_label);
      pictureView = (ImageView) root.findViewById(R.id.game_action_picture);
    }
  }

  public GameActionAdapter(ArrayList<GameAction> items) {
    this.items = items;
  }

  /**
   * With the footer on, seven actions give eight positions, and the last one is the blank footer.
   */
  @Override public int getItemCount() {
    if (hasFooter) {
      return items.size() + 1;
    } else {
      return items.size();
    }
  }

  /**
   * The view type is ignored, so footer and action rows share one layout.
   */
  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
    return inflateViewHolder(viewGroup, i);
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindItem((ViewHolder) holder, position);
  }

  public void bindItem(ViewHolder holder, int position) {
    if (isFooter(position)) {
      // INVISIBLE keeps the footer's grid space while hiding its content; binding stops here, so
      // no action data is read for it.
      holder.root.setVisibility(View.INVISIBLE);
      return;
    } else {
      // Holders are recycled, so a row that was last used as the footer must be made visible
      // again.
      holder.root.setVisibility(View.VISIBLE);
    }

    final GameAction action = (GameAction) getItem(position);

    ImageLoader thumbnail = ImageLoader.load(holder.pictureView, action.getPictureUrl()).placeholder(ViewUtils.PlaceholderType.GENERIC);

    thumbnail.show();

    holder.labelView.setText(action.getLabel());
    // Theme colours are looked up on every bind. The badge colours below are applied only when the
    // lookup returns a value; otherwise the layout's colours stay.
    holder.labelView.setTextColor(ThemeLookup.IntBuilder.create(Controller.getContext()).withResId(R.color.game_action_label_textColor).getInteger());

    Integer bgColor =
        ThemeLookup.IntBuilder.create(Controller.getContext()).withResId(R.color.game_action_count_badge_bgColor)
            .getInteger();

    if (bgColor != null) {
      holder.badgeView.setBackgroundColor(bgColor);
    }

    Integer textColor =
        ThemeLookup.IntBuilder.create(Controller.getContext()).withResId(R.color.game_action_count_badge_textColor)
            .getInteger();

    if (textColor != null) {
      holder.badgeView.setTextColor(textColor);
    }

    String countText = action.getBadgeText();
    // A null or empty badge text, as for actions without user progress or with a single-use limit,
    // hides the badge with GONE so it takes no space.
    if (!TextUtils.isEmpty(countText)) {
      holder.badgeView.setText(countText);
      holder.badgeView.setVisibility(View.VISIBLE);
    } else {
      holder.badgeView.setVisibility(View.GONE);
    }

    View.OnClickListener l = null;

    if (!isFooter(position)) {
      l = new View.OnClickListener() {
        public void onClick(View view) {
          // The listener field is read at click time, so a listener registered after binding still
          // gets clicks; with none registered, clicks do nothing.
          if (detailsFragment != null) {
            detailsFragment.onActionClick(action);
          }
        }
      };
    }

    holder.root.setOnClickListener(l);
  }

  /**
   * Replaces the list reference only; rows are not redrawn until notifyDataSetChanged or a similar
   * call.
   */
  public void setItems(ArrayList<GameAction> items) {
    this.items = items;
  }

  public interface OnActionClickListener {

    void onActionClick(GameAction action);
  }

  private OnActionClickListener detailsFragment;

  public void setDetailsFragment(OnActionClickListener detailsFragment) {
    this.detailsFragment = detailsFragment;
  }

  public void setFooterEnabled(boolean enabled) {
    this.hasFooter = enabled;
  }

  @Override public long getItemId(int position) {
    return getItem(position).hashCode();
  }

  public ViewHolder inflateViewHolder(ViewGroup viewGroup, int i) {
    View itemView =
        LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.game_action, viewGroup, false);

    return new ViewHolder(itemView);
  }

  public boolean isFooter(int position) {
    // The footer is always the last position, and it exists only while hasFooter is set.
    return hasFooter && position == getItemCount() - 1;
  }

  public Object getItem(int position) {
    if (isFooter(position)) {
      // The footer has no entry in items, so an empty GameAction is returned for it.
      return new GameAction();
    }
    return items.get(position);
  }
}
