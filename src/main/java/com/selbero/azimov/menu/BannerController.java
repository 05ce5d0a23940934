package com.selbero.azimov.menu;

import io.reactivex.Maybe;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.pritelor.analytics.Analytics;
import com.pritelor.analytics.events.AnalyticsEvent;
import com.pritelor.config.AppConfig;
import com.pritelor.config.InfoConfig;
import com.pritelor.core.app.ProductBase;
import com.pritelor.bus.EventBus;
import com.pritelor.tracking.events.EventDispatcher;
import com.pritelor.tracking.events.TrackedEvent;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.data.Advertisable;
import com.selbero.azimov.data.AdvertisingBanner;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.DatabaseManager;
import com.selbero.azimov.game.GameActionType;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.manager.BannerListener;
import com.selbero.azimov.util.loader.ResourceLoadedListener;
import com.selbero.azimov.util.CursorUtils;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.ResizableImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import net.sqlcipher.SQLException;
import androidx.core.util.Pair;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Controller managing the state and display of banners.
 */
public class BannerController {

  private final Analytics analytics;

  private final EventDispatcher eventBus;

  /**
   * Callback connector to the core UI
   */
  protected WeakReference<BannerListener> listener = new WeakReference<BannerListener>(null);

  /**
   * Banners to cycle through
   */
  public ArrayList<Advertisable> banners = new ArrayList<>();

  /**
   * Index of the current banner
   */
  private int index = 0;

  /**
   * Subscription to rotate banners automatically
   */
  private Disposable rotationSubscription = null;

  /**
   * Reactive disposables container
   */
  private CompositeDisposable disposables = new CompositeDisposable();

  /**
   * Subject that pauses the rotation while its value is true
   */
  private BehaviorSubject<Boolean> visibleSubject = BehaviorSubject.createDefault(false);

  /**
   * True after the controller has been initialized
   */
  private boolean started = false;

  /**
   * Context reference
   */
  protected final Context context = Controller.getContext();

  /**
   * View containing the banner
   */
  protected final ImageSwitcher switcher;

  /**
   * Loading starts at construction, but rotation waits until start() is called.
   */
  public BannerController(String screenName, ImageSwitcher switcher, BannerListener listener) {
    this.switcher = switcher;
    this.listener = new WeakReference<BannerListener>(listener);
    ProductBase productBase = ProductBase.getInstance();
    analytics = productBase.getAnalytics();
    eventBus = productBase.getComponent(EventBus.class).getDispatcher();
    loadBanners(screenName);
    hideOnSlideOut();
  }

  /**
   * A controller for the banners linked to the given page, with a banner view of its own
   * ({@link #getSwitcher()}) for the screen to show.
   */
  public static BannerController create(String screenName) {
    return new BannerController(screenName, new ImageSwitcher(Controller.getContext()), null);
  }

  public ImageSwitcher getSwitcher() {
    return switcher;
  }

  public static String lowerCaseOrEmpty(String input) {
    return firstNonEmptyLower(input, "empty");
  }

  /**
   * Lower-cases the input; falls back to the lower-cased default, then "", when the values are
   * null or empty.
   */
  public static String firstNonEmptyLower(String input, String defaultValue) {
    return !TextUtils.isEmpty(input) ? input.toLowerCase() :
        (!TextUtils.isEmpty(defaultValue) ? defaultValue.toLowerCase() : "");
  }

  /**
   * Collect all banners that match the supplied sql query
   *
   * @param sqlQuery the query string
   * @param args     the query bind args
   * @return the banners
   */
  private static ArrayList<Advertisable> queryBanners(String sqlQuery, String[] args) {

    ArrayList<Advertisable> list = new ArrayList<>();

    Cursor cursor = null;
    try {
      // Get the all serials
      SqliteDB db = DatabaseManager.getOpenDatabase();
      if (db != null) {
        cursor = db.rawQueryWithArgs(sqlQuery, args);
      }

      // Generate the Ad objects from the serials
      if (cursor != null) {
        while (cursor.moveToNext()) {
          // Column 0 must hold the banner serial; both queries select serial first.
          list.add(new AdvertisingBanner(cursor.getInt(0)));
        }
      }
    } catch (SQLException e) {
      Logger.warn("AdController", e.toString());
    } finally {
      CursorUtils.closeQuietly(cursor);
    }

    return list;
  }

  /**
   * The banners linked to a page with the given ad type, in serial order (e.g. the matches list's
   * "matches", "matches-portrait" or "matches-tablet" banners).
   *
   * @param adPage the page the banners are linked to
   * @param adType the ad type to match
   * @return the banners
   */
  public static ArrayList<Advertisable> queryBanners(String adPage, String adType) {
    String sqlQuery = "SELECT serial FROM advertising_banners JOIN advertising_links ON " +
        "serial = serial_ref AND page = ? WHERE ad_type LIKE ? ORDER BY serial";
    return queryBanners(sqlQuery, new String[] { adPage, adType });
  }

  /**
   * Initialize the scheduler to rotate banner ads
   *
   * @param delayFromNowInMillis Specify the duration between banners
   */
  private void scheduleRotation(long delayFromNowInMillis) {

    // Disposes any earlier timer so that two rotations never run at once.
    if (rotationSubscription != null) {
      rotationSubscription.dispose();
    }

    // On every tick rotate to the next banner, unless the rotation is paused or there are no banners.
    rotationSubscription =
        Observable.interval(0L, delayFromNowInMillis, TimeUnit.MILLISECONDS).withLatestFrom(visibleSubject, (tick, isVisible) -> isVisible)
            // Only rotate if not paused
            .filter((Predicate<Boolean>) isVisible -> isFalse(isVisible))
            // If we have at least one banner
            .filter((Predicate<Boolean>) isVisible -> { return hasBanners(isVisible);}).map(isVisible -> {
          return nextBannerWhen(isVisible);
        }).observeOn(Schedulers.io()).concatMap((Function) ((Function<Advertisable, ObservableSource>) banner -> {
          return bannerWithImage(banner);
        })).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<Pair>) bannerWithImage -> {
          displayBanner(bannerWithImage);
        }, (Consumer<Throwable>) error -> logError(error));
  }

  private void displayBanner(Pair<Advertisable, Bitmap> bannerWithImage) throws Exception {
    // Advance the index when fewer than two banners are loaded
    if (banners.size() < 2) {
      nextBanner();
    }

    // Tag the next view with its banner so that clicks go to the correct banner.
    switcher.getNextView().setTag(bannerWithImage.first);

    // Set the next banner drawable into the switcher
    BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bannerWithImage.second);
    switcher.setImageDrawable(drawable);

    // Track that the impression occured
    trackImpression(bannerWithImage.first);
  }

  /**
   * Fetch the banner image for the supplied banner
   *
   * @param banner  the banner to fetch the image for
   * @param emitter the observable to emit the result to
   * @throws Exception if something goes wrong
   */
  private void loadBannerImage(Advertisable banner, ObservableEmitter<Pair<Advertisable, Bitmap>> emitter)
      throws Exception {

    boolean landscape =
        context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    boolean tablet = context.getResources().getBoolean(R.bool.is_dual);

    banner.loadImage(context, landscape, tablet, new ResourceLoadedListener() {

      @Override
      public void resourceLoaded(String s, Bitmap bitmap, boolean b) {
        // A null bitmap emits nothing, so that banner is skipped on this tick; completion is
        // always signalled.
        if (!emitter.isDisposed() && bitmap != null) {
          emitter.onNext(new Pair<>(banner, bitmap));
        }
        emitter.onComplete();
      }
    });
  }

  private static void logError(Throwable error) throws Exception {
    Logger.debug("AdController", error.getMessage());
  }

  /**
   * Determine if the rotation may continue
   *
   * @param isVisible the latest value of the pause flag
   * @return true when the flag is false
   * @throws Exception
   */
  private static boolean isFalse(Boolean isVisible) throws Exception {
    return isVisible == false;
  }

  /**
   * Set the banner list to rotate
   *
   * @param list - The banner list to set
   */
  private void setBanners(ArrayList<Advertisable> list) throws Exception {
    // Set the banners
    banners = list;

    // Get a random banner number if there's at least one banner and randomize is enabled
    int count = banners.size();
    if (count > 0 && AppConfig.isRandomizeAdBannerStartingPosition()) {
      // The random start lies in 0..count-1, so the first nextBanner call begins just after it.
      index = new Random().nextInt(count);
    }

    initViewFactory();
  }

  /**
   * Check if the supplied link is valid
   *
   * @param link - The link to check
   * @return boolean True when the link is valid. False when the link is empty or it points to "empty"
   */
  private boolean isValidLink(String link) {
    // "empty" is rejected because lowerCaseOrEmpty uses it as its fallback value.
    return Util.isNotBlank(link) && !"empty".equalsIgnoreCase(link);
  }

  /**
   * Return observable which emits a bitmap of the supplied banner
   *
   * @param banner the banner containing the resource
   */
  private Observable<Pair<Advertisable, Bitmap>> bannerWithImage(Advertisable banner) {
    return Observable.create((ObservableOnSubscribe<Pair<Advertisable, Bitmap>>) emitter -> { loadBannerImage(banner, emitter);});
  }

  private Animation slideOutAnimation(long duration) {

    // Slides the old view one parent width to the left while the new one enters from the right.
    final Animation out = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
        Animation.RELATIVE_TO_PARENT, -1f, Animation.RELATIVE_TO_PARENT, 0.0f,
        Animation.RELATIVE_TO_PARENT, 0.0f);

    out.setDuration(duration);
    out.setInterpolator(new AccelerateDecelerateInterpolator());
    out.setAnimationListener(new Animation.AnimationListener() {

      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // Clear the drawable of the view that has slid out
        View view = switcher.getNextView();
        if (view instanceof ImageView) {
          ((ImageView) view).setImageDrawable(null);
        }
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

    });
    return out;
  }

  private Animation slideInAnimation(long duration) {

    final Animation in = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1f,
        Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
        Animation.RELATIVE_TO_PARENT, 0.0f);

    in.setDuration(duration);
    in.setInterpolator(new AccelerateDecelerateInterpolator());
    return in;
  }

  /**
   * Initialize the factory that creates the image views for the swticher
   */
  private void initViewFactory() {

    // The factory and the layout listener are installed only once, even when banners are loaded
    // again.
    if (viewFactory == null) {
      viewFactory = new ViewSwitcher.ViewFactory() {
        private int maxHeight = Util.toDimensionPx(100);

        @Override
        public View makeView() {
          ImageView view = new ResizableImageView(context, null);
          view.setMaxHeight(maxHeight);
          view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
              FrameLayout.LayoutParams.WRAP_CONTENT));
          view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              // Tag should contain the banner display in the view
              Object tag = v.getTag();
              if (tag instanceof Advertisable) {
                onBannerClicked((Advertisable) tag);
              }
            }
          });

          return view;
        }
      };

      switcher.setFactory(viewFactory);

      // Add layout change listener in the switcher in order to report
      // every change of the banner height
      switcher.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
            int oldTop, int oldRight, int oldBottom) {

          // A zero bottom means the view is not laid out yet, so no height is reported.
          if (bottom > 0) {

            int newHeight = bottom - top;
            int oldHeight = oldBottom - oldTop;

            if (newHeight != oldHeight) {
              BannerListener countDownUi = listener.get();
              if (countDownUi != null) {
                countDownUi.onBannerHeightChanged(newHeight);
              }
            }
          }
        }
      });
    }
  }

  private ViewSwitcher.ViewFactory viewFactory;

  /**
   * Setup the slide-out animation listener to handle state changes.
   */
  private void hideOnSlideOut() {
    final Animation slideOut =
        AnimationUtils.loadAnimation(Controller.getContext(), R.anim.ad_slide_out_top);
    slideOut.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        switcher.setVisibility(View.INVISIBLE);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }
    });
  }

  /**
   * Advance to the next banner
   */
  private Advertisable nextBanner() {
    // If at the end of the list, reset the counter to start again
    if (++index >= banners.size()) {
      index = 0;
    }
    return banners.get(index);
  }

  /**
   * Fetch the next banner whenever a tick event occurs, emit that banner to subscribers.
   */
  private Advertisable nextBannerWhen(Boolean isVisible) throws Exception {

    // Get the next banner to show
    return nextBanner();
  }

  /**
   * Get all banners from the database.
   *
   * @return array list of banner ads
   */
  private ArrayList<Advertisable> allBanners() {
    // Return all Serials in the advertising banner table
    SqlQuery.Builder queryBuilder =
        new SqlQuery.Builder().from("advertising_banners")
            .whereArgs("ad_type LIKE ?1", "banner");

    // Order by sort order field if it is available, otherwise by serial
    boolean sortOrderAvailable = SqliteDB.fieldExists(DatabaseManager.getOpenDatabase(),
        "advertising_banners", "sort_order");
    queryBuilder.orderBy(sortOrderAvailable ? "sort_order" : "serial");
    SqlQuery query = queryBuilder.build();

    // Load all the banners
    return queryBanners(query.getSql(), query.getArgs());
  }

  /**
   * Find those banners associated with a particular page
   *
   * @param screenName The name of this screen
   * @return array list of banner
   */
  private ArrayList<Advertisable> bannersForPage(String screenName) {
    String sqlQuery = "SELECT serial FROM advertising_banners  JOIN advertising_links ON " +
        "serial = serial_ref AND page = ? WHERE ad_type LIKE ? ";

    // For the "events" screen with no link table or no link rows, every banner is shown instead of
    // the page-linked ones.
    boolean showBannersForSpecifiedScreenNameOnly = "events".equalsIgnoreCase(screenName) &&
        (!SqliteDB.tableExistsUncached(DatabaseManager.getOpenDatabase(), "advertising_links") ||
            DataObject.isTableEmpty("advertising_links"));

    if (showBannersForSpecifiedScreenNameOnly) {
      return allBanners();
    }
    String orderBy = "ORDER BY serial";
    // Falls back to serial order on older schemas that lack sort_order.
    if (SqliteDB.fieldExists(DatabaseManager.getOpenDatabase(), "advertising_links", "sort_order")) {
      orderBy = "ORDER BY advertising_links.sort_order";
    }
    sqlQuery += orderBy;

    // Load banners
    return queryBanners(sqlQuery, new String[] { screenName, "banner" });
  }

  /**
   * Load the banners linked to the supplied screen
   *
   * @param screenName The name of the screen to match against the advertising link table.
   */
  public void loadBanners(String screenName) {
    // Names that are blank or "empty" are filtered out, so no banners load for them. The query
    // runs on a background scheduler and the result is applied on the main thread.
    disposables.add(Maybe.just(screenName).filter((Predicate<String>) name -> isValidLink(name)).map(name -> {
      return bannersForPage(name);
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(list -> setBanners(list),
        error -> logFetchError(error)));
  }

  private static void logFetchError(Throwable error) throws Exception {
    Logger.debug("AdController", error.getMessage());
  }

  /**
   * Determine if any banners are loaded
   *
   * @param isVisible the latest value of the pause flag
   * @return true if there are banners
   * @throws Exception if something goes wrong
   */
  private boolean hasBanners(Boolean isVisible) throws Exception {
    return banners.size() > 0;
  }

  /**
   * Start the switcher view animation and reschedule the next auto rotation.
   */
  public void start() {
    // False means not paused; rotation, if already scheduled, continues.
    visibleSubject.onNext(false);
    if (!started) {
      started = true;
      long animationTimeMillis = TimeUnit.SECONDS.toMillis(AppConfig.getWhatsonBannerAnimationSec());
      if (switcher != null) {
        switcher.setAnimateFirstView(false);
        switcher.setInAnimation(slideInAnimation(animationTimeMillis));
        switcher.setOutAnimation(slideOutAnimation(animationTimeMillis));
      }
      final long intervalInMillis =
          TimeUnit.SECONDS.toMillis(InfoConfig.bannerAdDurationSecs()) + animationTimeMillis;
      scheduleRotation(intervalInMillis);
    }
  }

  /**
   * Called when the user clicks on the banner.
   *
   * @param banner Banner the user has clicked on.
   */
  protected final void onBannerClicked(Advertisable banner) {
    String link = banner.getLink();
    if (Util.isNotBlank(link)) {
      Util.LinkOpener.create(context, link).open();
      // The game action is tracked only when a link exists, but the click itself is always
      // tracked.
      GameApi.getInstance().track(GameActionType.BANNER_CLICK);
    }
    trackClick(banner);
  }

  public void hide() {
    if (started) {
      visibleSubject.onNext(true);
    }
  }

  public void show() {
    if (started) {
      visibleSubject.onNext(false);
    }
  }

  /**
   * Stop the switcher view animation and unschedule the next auto rotation.
   */
  public void stop() {
    // Pauses rotation before tearing down. Disposing the container also cancels a banner load that
    // is still running.
    visibleSubject.onNext(true);
    if (started) {
      started = false;
      if (switcher != null) {
        switcher.setInAnimation(null);
        switcher.setOutAnimation(null);
      }
      if (rotationSubscription != null) {
        rotationSubscription.dispose();
      }
      disposables.clear();
    }
  }

  private void trackImpression(Advertisable banner) {
    String bannerName = banner.getName();
    this.analytics.track(
        new AnalyticsEvent("Advertising/Banners", "Impression", bannerName));

    final BannerImpressionEvent event = new BannerImpressionEvent(banner);
    this.eventBus.dispatch(event, BannerController::passThroughImpression);
  }

  private static TrackedEvent passThroughImpression(TrackedEvent e) {
    return e;
  }

  private static TrackedEvent passThroughClick(TrackedEvent e) {
    return e;
  }

  private void trackClick(Advertisable banner) {
    String bannerName = banner.getName();
    analytics.track(
        new AnalyticsEvent("Advertising/Banners", "Click Through", bannerName));

    final BannerClickEvent event = new BannerClickEvent(banner);
    this.eventBus.dispatch(event, BannerController::passThroughClick);
  }
}
