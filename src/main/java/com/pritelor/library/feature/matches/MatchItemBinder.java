package com.pritelor.library.feature.matches;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritelor.library.feature.recommendations.R;
import com.pritelor.library.feature.match.viewmodel.MatchViewModel;
import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.FinishCallback;
import com.selbero.azimov.data.EventAttendee;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.ResourceHelper;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.navigation.AttendeeTag;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.util.CacheManager;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.EllipseFlowLayout;
import com.selbero.azimov.view.EllipseView;
import com.selbero.azimov.view.FavoriteView;
import com.selbero.azimov.view.TagView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Binds a match to the proper view.
 */
public class MatchItemBinder {

  // all the views managed by this binder
  private ViewHolder holder;

  // the match which is being bound
  private final MatchViewModel match;

  // the id of the match
  private final long matchId;

  // the current activity
  private final Activity activity;

  // the match nav
  private final Nav rawData;

  // is the blur feature enabled?
  private final boolean blurEnabled;

  // constructor
  public MatchItemBinder(View convertView, MatchViewModel match, Activity activity, Nav rawData) {
    // get the holder
    this.holder = (ViewHolder) convertView.getTag(R.id.tag_tag_holder);
    // The serial must parse as a long, or the constructor throws NumberFormatException.
    this.matchId = Long.parseLong(match.getSerial());
    this.activity = activity;
    this.match = match;
    this.rawData = rawData;

    // get the data object
    final DataObject object = match.getDataObject();
    // The holder is cached on the view under tag_tag_holder, so the view lookups run only once per
    // view.
    if (holder == null) {
      holder = new ViewHolder();

      holder.nameText = (TextView) convertView.findViewById(R.id.txt_name);
      holder.favorite = (FavoriteView) convertView.findViewById(R.id.favorite);
      holder.thumbnail = (ImageView) convertView.findViewById(R.id.img_thumbnail);
      holder.background = (ImageView) convertView.findViewById(R.id.img_background);
      holder.companyText = (TextView) convertView.findViewById(R.id.txt_company);
      holder.tagsLayout = (EllipseFlowLayout) convertView.findViewById(R.id.layout_tags_holder);
      // Tags are limited to two lines; the ellipse view takes the overflow.
      holder.tagsLayout.setMaxLines(2);
      holder.tagsEllipse = new EllipseView(object, 0, rawData);
      holder.tagsLayout.setEllipseView(holder.tagsEllipse);
      holder.itemView = convertView;
      holder.dataObject = object;
      holder.topRightImage = (ImageView) convertView.findViewById(R.id.iv_top_right);

      convertView.setTag(R.id.tag_tag_holder, holder);
    }

    // has the item been recycled? if so we have to clear old state
    if (holder.dataObject.getSerial() != matchId) {
      holder.imageLoaded = false;
      holder.backgroundSet = false;
      holder.tagsBound = false;
      holder.favoriteBound = false;
      holder.dataObject = object;
      holder.tagsEllipse.setDataObject(holder.dataObject);
      holder.tagsLayout.setVisibility(View.GONE);
    }

    // A theme value of 0 turns off the blurred background; any other value, or no value, leaves it
    // on.
    this.blurEnabled =
        ThemeLookup.getIntWithDefault("matches_enable_tag_blurred_background", 1) != 0;
  }

  /**
   * Resolves the drawable named by the attendee extension off the main thread and applies it only
   * if the view still shows this match.
   */
  private void loadTopRightImage(final EventAttendee attendee) {
    AsyncTask<EventAttendee, Void, Drawable> loader = new AsyncTask<EventAttendee, Void, Drawable>() {

      EventAttendee attendee;

      @Override
      protected Drawable doInBackground(EventAttendee... params) {
        attendee = params[0];
        String imageResource = attendee.getDataExtensionByKey("top_right_image_resource");
        return ResourceHelper.getDrawableResource(Controller.getAppContext(), imageResource);
      }

      @Override
      protected void onPostExecute(Drawable drawable) {
        super.onPostExecute(drawable);

        // do we still have to bind this drawable?
        if (holder.dataObject.getSerial() != matchId || holder.topRightImage == null) {
          // we have this view recycled, we don't render this
          return;
        }

        // apply the drawable
        holder.topRightImage.setImageDrawable(drawable);
      }
    };

    // run on the thread pool
    loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, attendee);

  }

  /**
   * Binds the tags once per bound object; tagsBound is cleared only when the view is recycled for
   * another serial.
   */
  private void bindTags() {

    // have we bound the tags already?
    if (holder.tagsBound) {
      return;
    }

    // hide the flow layout and remove the existing tag(s)
    final EllipseFlowLayout layout = holder.tagsLayout;
    // The layout stays invisible while its children are replaced and is shown only after all tags
    // are added.
    layout.setVisibility(View.INVISIBLE);
    layout.removeAllViews();

    // the data
    final Collection<String> tags = match.getTags();

    // load the view models
    final List<TagView> newTags = new ArrayList<>();
    for (final String tag : tags) {
      final AttendeeTag at = new AttendeeTag(tag);
      newTags.add(new TagView(at, rawData, layout));
    }

    // mark as bound
    holder.tagsBound = true;

    // populate the layout
    for (final TagView tv : newTags) {
      layout.addView(tv);
    }

    // set the layout to visible
    layout.setVisibility(View.VISIBLE);
  }

  /**
   * Blurred drawables are cached by prefix and serial, so each match is blurred once and other
   * rows showing the same match reuse the result.
   */
  public Drawable blurBitmap(Bitmap bitmap, String pictureUrl) {
    // see if we have a cached version of the blurred drawable
    final String cacheKey = blurCacheKey();
    Drawable drawable = CacheManager.get(cacheKey);
    if (drawable == null) {
      Integer blurRadius =
          ThemeLookup.FloatBuilder.create(activity)
              .withResId(R.integer.details_blurred_bg_blur_radius)
              .getIntegerOrThrow();

      // blur the bitmap and cache the result so we don't have to later
      bitmap = ImageUtils.blur(activity, bitmap, pictureUrl, blurRadius);

      // get the alpha
      int alpha =
          Controller.getAppContext()
              .getResources()
              .getInteger(R.integer.matches_blurred_bg_alpha);

      // apply the alpha
      drawable = new BitmapDrawable(activity.getResources(), bitmap);
      drawable.setAlpha(alpha);

      // cache the new drawable
      CacheManager.put(cacheKey, drawable);
    }
    return drawable;
  }

  /**
   * Resets the image flags so a fresh load can start the blur. A cached blur is shown at once;
   * otherwise the placeholder colour is shown until the blur arrives.
   */
  public void bind() {

    // bind the tags
    bindTags();

    // bind the picture and text
    holder.nameText.setText(holder.dataObject.getName());
    holder.companyText.setText(holder.dataObject.getSubtitle());
    holder.imageLoaded = false;
    holder.backgroundSet = false;

    // see if there is a blurred background we can use already and initialize with that
    Drawable cached = getCachedBlur();
    if (cached != null) {
      setBackground(cached);
    } else {
      setPlaceholderBackground();
    }

    loadImages();
  }

  /**
   * A null drawable is ignored, so backgroundSet stays false and a later blur can still apply.
   */
  protected void setBackground(final Drawable drawable) {
    Util.runOnMainThread(
      new Runnable() {
        @Override
        public void run() {
          if (drawable != null) {
            holder.backgroundSet = true;
            holder.background.setImageDrawable(drawable);
          }
        }
      });
  }

  public void loadImages() {
    // bind the favorite
    if (!holder.favoriteBound) {
      holder.favorite.bind(holder.dataObject, "", activity);
      holder.favoriteBound = true;
    }

    // load the image into the view
    ImageUtils.ImageLoader.with(holder.thumbnail, holder.dataObject.getPictureUrl())
        .setCallback(
            new FinishCallback() {
              @Override
              public void onFinish(Boolean value) {
                // Any non-true result counts as not loaded, and startBlur then returns without
                // blurring.
                holder.imageLoaded = value != null && value;
                startBlur();
              }
            })
        .setPlaceholder(R.drawable.placeholder_generic_attendee)
        .load();

    // bind the top right image with the extension if there is one
    if (holder.dataObject instanceof EventAttendee) {
      loadTopRightImage((EventAttendee) holder.dataObject);
    } else {
      if (holder.topRightImage != null) {
        holder.topRightImage.setImageDrawable(null);
      }
    }
  }

  protected Drawable getCachedBlur() {
    return CacheManager.get(blurCacheKey());
  }

  protected void setPlaceholderBackground() {
    Util.runOnMainThread(
      new Runnable() {
        @Override
        public void run() {
          int bgColor =
            ThemeLookup.getColorResource(
              Controller.getAppContext(), R.color.match_tag_bg_placeholder);
          ColorDrawable colorDrawable = new ColorDrawable(bgColor);

          holder.background.setImageDrawable(null);
          ResourceHelper.setBackground(holder.background, colorDrawable);
        }
      });
  }

  /**
   * The blur runs only for the serial still bound, when no background is set yet, blur is enabled
   * and the thumbnail has loaded.
   */
  protected void startBlur() {

    // is the object still around, bound to the view?
    if (holder.dataObject.getSerial() != matchId || holder.backgroundSet || !blurEnabled) {
      return;
    }

    // have we loaded the image?
    if (!holder.imageLoaded) {
      return;
    }

    // get the image info
    final String pictureUrl = holder.dataObject.getPictureUrl();
    // The bitmap is requested at the background view's current size; before layout this can be
    // zero.
    final ImageUtils.Size requestSize =
        new ImageUtils.Size(holder.background.getWidth(), holder.background.getHeight());

    // execute the load
    AsyncTask<ImageUtils.Size, Void, Drawable> loadTask =
        new AsyncTask<ImageUtils.Size, Void, Drawable>() {

          protected Drawable loadBlurred(ImageUtils.Size... sizes) {
            Bitmap bitmap = ImageUtils.loadBitmap(pictureUrl, sizes[0]);
            return bitmap != null ? blurBitmap(bitmap, pictureUrl) : null;
          }

          protected void applyDrawable(Drawable d) {
            super.onPostExecute(d);

            // make sure we still have the same match bound as when the
            // blur operation was started
            if (holder.dataObject.getSerial() != matchId) {
              return;
            }

            if (d != null) {
              setBackground(d);
            }
          }

          @Override
          protected Drawable doInBackground(ImageUtils.Size... params) {
            return loadBlurred(params);
          }

          @Override
          protected void onPostExecute(Drawable drawable) {
            applyDrawable(drawable);
          }
        };

    loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestSize);
  }

  protected String blurCacheKey() {
    return holder.dataObject.getPrefix() + "_" + matchId + "_blur";
  }

  /**
   * Holds the views.
   */
  public static class ViewHolder {
    ImageView thumbnail;
    ImageView background;

    TextView nameText;
    TextView companyText;
    FavoriteView favorite;
    DataObject dataObject;
    EllipseFlowLayout tagsLayout;

    public boolean imageLoaded;
    public boolean backgroundSet;
    public View itemView;
    public boolean tagsBound;
    public EllipseView tagsEllipse;
    public boolean favoriteBound;
    public ImageView topRightImage;
  }
}
