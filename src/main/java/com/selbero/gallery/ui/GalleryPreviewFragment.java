/*
 * Shows the configured hashtag as a heading above a thumbnail grid of Instagram photos, with
 * action-bar buttons to reload and, unless config hides it, to post through Instagram.
 * onViewCreated sets the heading and finds the grid. onCreateState then wires thumbnail clicks and
 * calls loadPhotos, so it depends on the grid already being found. loadPhotos asks the
 * InstagramConnect singleton for photos, and the listener hops to the UI thread to show any
 * message and give the grid a new PhotoThumbAdapter. Tapping a thumbnail posts a Nav with the
 * thumbnail flag and the tapped position, the same fields GalleryPagerFragment reads to pick its
 * list and starting page.
 */
package com.selbero.gallery.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.pritelor.analytics.events.AnalyticsEvent;
import com.pritelor.config.ApiEndpoints;
import com.pritelor.config.AppConfig;
import com.selbero.azimov.R;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.interfaces.FinishCallback;
import com.selbero.azimov.fragments.AbstractScreenFragment;
import com.selbero.azimov.game.GameActionType;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.util.ActionDispatcher;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.feedback.MessageBuilder;
import com.selbero.azimov.util.feedback.MessageFactory;
import com.selbero.instagram.InstagramConnect;
import com.selbero.instagram.PhotoCache;
import com.selbero.gallery.model.InstagramPhoto;

import java.util.ArrayList;
import java.util.List;

public class GalleryPreviewFragment extends AbstractScreenFragment
{

    /**
     * Assigned in onViewCreated; onCreateState attaches the click listener to it, and each
     * successful load swaps in a new adapter.
     */
    private GridView gridView;

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.instagram_fragment_preview,
                container,
                false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        // The refresh icon is tinted with the action-bar icon colour before use, so it matches the
        // theme.
        Drawable shareDrawable = ContextCompat.getDrawable(getContext(),
                R.drawable.instagram_refresh);
        ThemeLookup
                .applyTint(getAppContext(),
                        shareDrawable,
                        R.color.actionbar_icon);

        // Despite its label, this item calls loadPhotos again, and a successful load replaces the
        // grid's adapter with whatever list the callback delivers instead of adding to it.
        MenuItemCompat.setShowAsAction(menu
                .add("Load More")
                .setIcon(shareDrawable)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
                {
                    @Override
                    public boolean onMenuItemClick(MenuItem item)
                    {
                        // The event is posted before the fragment check, so a tap is logged even
                        // when it triggers no reload.
                        postEvent(new AnalyticsEvent(getNavigation(),"Load More",""));
                            // Looks up whatever fragment currently fills this fragment's container
                            // and reloads only if it is a GalleryPreviewFragment. Over any other
                            // screen the button does nothing.
                            Fragment fragment = getFragmentManager()
                                    .findFragmentById(getId());


                            if (fragment instanceof GalleryPreviewFragment)
                            {
                                ((GalleryPreviewFragment) fragment)
                                        .loadPhotos();
                            }


                        // Returning true consumes the click in both cases.
                        return true;
                    }
                }), MenuItem.SHOW_AS_ACTION_ALWAYS);

        // show the take photo button
        if (!AppConfig.isInstagramHideCameraButton())
        {

            // The camera item is added only when config does not hide it; its icon gets the same
            // tint as the refresh icon.
            Drawable cameraDrawable = ContextCompat.getDrawable(getContext(),
                    R.drawable.instagram_upload);
            ThemeLookup
                    .applyTint(getAppContext(),
                            cameraDrawable,
                            R.color.actionbar_icon);

            MenuItemCompat.setShowAsAction(menu
                    .add("Post Image")
                    .setIcon(cameraDrawable)
                    .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
                    {
                        @Override
                        public boolean onMenuItemClick(MenuItem item)
                        {
                            postEvent(new AnalyticsEvent(getNavigation(),"Post Photo",""));
                            // Besides the analytics event, each tap records a PICTURE_POST game
                            // action, and this happens whether or not a photo is actually posted
                            // afterwards.
                            GameApi.getInstance().track(GameActionType.PICTURE_POST);
                            // Launches the Instagram app when it is installed, and otherwise opens
                            // the Instagram page.
                            if (InstagramConnect.isInstagramInstalled(getAppContext()))
                            {
                                InstagramConnect.launchInstagram(getActivity());
                            }
                            else
                            {
                                InstagramConnect.openInstagramPage(getAppContext());
                            }
                            return true;
                        }
                    }), MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The theme colour is applied only when the lookup yields one, so a null leaves the
        // layout's colour; the heading text is "#" plus the configured hashtag, e.g. "cats"
        // becomes "#cats".
        Integer hashTitleColor = ThemeLookup.IntBuilder.create(getActivity())
                .withResId(R.color.row_list_header_textColor)
                .getInteger();

        if (hashTitleColor != null)
        {
            ((TextView) view.findViewById(R.id.instagram_preview_hash_title))
                .setTextColor(hashTitleColor);
        }

        ((TextView) view.findViewById(R.id.instagram_preview_hash_title))
                .setText(String.format("#%s", ApiEndpoints.instagramHashtag()));

        // onCreateState and the load callbacks use this field without a null check, so it must be
        // set before either of them runs.
        gridView =
                (GridView) view.findViewById(R.id.instagram_preview_gridview);
    }


    /**
     * Loading is asynchronous and can be started again from the menu. Each callback first drops
     * the result if the fragment no longer has an activity, and otherwise posts its work to the UI
     * thread, where views may be changed.
     */
    public void loadPhotos()
    {

        InstagramConnect.getInstance(getAppContext())
                .loadPhotos(getActivity(),
                        new PhotoCache.LoadListener()
                        {
                            @Override
                            public void onPhotosLoaded(
                                    final ArrayList<InstagramPhoto> photos,
                                    final String message)
                            {
                                final Activity activity = getActivity();
                                if (activity == null)
                                {
                                    return;
                                }

                                activity.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // A non-empty message is shown briefly even when the load
                                        // succeeds, and only while the fragment still has a view.
                                        if (!TextUtils.isEmpty(message))
                                        {
                                            View view = getView();
                                            if (view != null)
                                            {
                                                MessageFactory
                                                        .forView(view)
                                                        .setText(message)
                                                        .setDuration(MessageBuilder.Duration.SHORT)
                                                        .show();
                                            }
                                        }

                                        // A null list leaves the current grid untouched, while an
                                        // empty list still replaces it with an empty grid.
                                        if (photos == null)
                                        {
                                            return;
                                        }

                                        // Every delivery builds a new adapter, and the adapter
                                        // copies the list, so later changes to the delivered list
                                        // do not reach the grid.
                                        gridView.setAdapter(new PhotoThumbAdapter(
                                                activity, photos));
                                    }
                                });
                            }

                            @Override
                            public void onFailure(final String message)
                            {
                                final Activity activity = getActivity();
                                if (activity == null)
                                {
                                    return;
                                }

                                activity.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {

                                        // only show the message if a layout exists
                                        View view = getView();
                                        if (view == null)
                                        {
                                            return;
                                        }

                                        MessageBuilder builder;
                                        // A null or empty message falls back to the
                                        // instagram_load_failure string, so a failure always shows
                                        // some text.
                                        if (TextUtils.isEmpty(message))
                                        {
                                            builder = MessageFactory.forView(view)
                                                    .setTextRes(
                                                            R.string.instagram_load_failure);
                                        }
                                        else
                                        {
                                            builder = MessageFactory.forView(view)
                                                    .setText(message);
                                        }

                                        builder.setDuration(MessageBuilder.Duration.SHORT)
                                                .show();
                                    }
                                });
                            }

                            // An empty result does nothing: the grid keeps its current adapter and
                            // no message is shown.
                            @Override
                            public void onEmpty()
                            {
                            }
                        });

    }

    /**
     * The click listener is wired before the first load so that thumbnails are tappable as soon as
     * they appear; gridView must already be set by onViewCreated.
     */
    @Override
    protected void onCreateState(Bundle savedInstanceState)
    {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent,
                    View view,
                    int position,
                    long id)
            {

                // The grid position equals the index in the adapter's copy of the loaded list, and
                // it is passed on unchanged as the pager page.
                openPhotoAt(position);
            }
        });

        loadPhotos();
    }

    private void openPhotoAt(int position)
    {
        // For example, tapping the third thumbnail gives position 2, which becomes the selected
        // tab with the thumbnail flag true; the pager then uses the InstagramConnect list and
        // opens on page 2.
        Nav nav = new Nav("/instagram");
        nav.setGalleryThumbnails(true);
        nav.setSelectedTab(position);

        ActionDispatcher.post(nav);
    }


    /**
     * The adapter is an inner class holding its own copy of the photos, and its item ids are
     * simply positions.
     */
    private class PhotoThumbAdapter extends BaseAdapter
    {
        private ArrayList<InstagramPhoto> photos;
        private Activity activity;
        private LayoutInflater inflater;

        public PhotoThumbAdapter(Activity activity, List<InstagramPhoto> photos )
        {

            // Copying the list detaches the grid from the caller's list, so changes made to that
            // list afterwards do not alter what is shown.
            this.photos = new ArrayList<InstagramPhoto>(photos);
            this.activity = activity;
            // The inflater comes from the activity, so thumbnails inflate with the activity's
            // theme.
            this.inflater = (LayoutInflater) this.activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount()
        {
            return photos == null ? 0 : photos.size();
        }

        @Override
        public Object getItem(int i)
        {
            return photos.get(i);
        }

        @Override
        public long getItemId(int i)
        {
            // The id is just the position, so ids are not stable across reloads.
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup)
        {


            View itemView = view;

            // Recycled rows are reused, and a row is inflated only when the grid has none to hand
            // back.
            if (itemView == null)
            {

                itemView = inflater
                        .inflate(R.layout.gallery_preview_thumb,
                                viewGroup, false);
            }


            InstagramPhoto item = (InstagramPhoto) getItem(position);

            final ImageView thumbImage = (ImageView) itemView
                    .findViewById(R.id.thumbImage);
            final View progressView = itemView
                    .findViewById(R.id.progress);

            String thumbUrl = item.getThumbnailUrl();

                // Each bind shows the spinner and hides the image until the loader calls back.
                // onFinish ignores its Boolean, so the spinner is swapped for the image view
                // whether or not the load succeeded.
                progressView.setVisibility(View.VISIBLE);
                thumbImage.setVisibility(View.GONE);

                ImageUtils.ImageLoader.create(thumbImage,
                        thumbUrl).setCallback(new FinishCallback(){

                    @Override
                    public void onFinish(Boolean state)
                    {
                        // finished
                        progressView.setVisibility(View.GONE);
                        thumbImage.setVisibility(View.VISIBLE);
                    }
                }).load();

            return itemView;
        }
    }
}
