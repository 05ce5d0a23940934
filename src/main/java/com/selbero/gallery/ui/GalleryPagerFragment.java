/*
 * Shows gallery photos one per page in a swipeable pager, with an optional action-bar button that
 * opens Instagram. onViewCreated reads the navigation object to pick the photo list and the
 * starting page. It then installs an adapter that builds one PhotoDetailFragment per page and
 * starts a background thread that caches every full-size image not yet cached while online.
 * onCreate turns on the options menu, which onCreateOptionsMenu needs in order to be called at
 * all.
 */
package com.selbero.gallery.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pritelor.analytics.events.AnalyticsEvent;
import com.pritelor.config.AppConfig;
import com.selbero.azimov.R;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.fragments.AbstractScreenFragment;
import com.selbero.azimov.navigation.Nav;
import com.selbero.azimov.services.ThreadPools;
import com.selbero.azimov.util.ApiAuth;
import com.selbero.azimov.util.CacheManager;
import com.selbero.instagram.InstagramConnect;
import com.selbero.instagram.InstagramThumbnailsConnect;
import com.selbero.gallery.model.InstagramPhoto;

import java.util.ArrayList;

/**
 * Shows a pager of gallery photos
 */
public class GalleryPagerFragment extends AbstractScreenFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.instagram_fragment_gallery_pager,
                container,
                false);
    }

    /**
     * Set in onViewCreated; its adapter supplies one detail fragment per photo in the chosen list.
     */
    private ViewPager pager;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // The upload button is added only when the config does not hide the camera button;
        // otherwise this fragment adds no items beyond what super adds.
        if (!AppConfig.isInstagramHideCameraButton())
        {
            Drawable shareDrawable = getResources().getDrawable(R.drawable.instagram_upload);
            ThemeLookup
                    .applyTint(getAppContext(),
                            shareDrawable, R.color.actionbar_icon);

            MenuItemCompat.setShowAsAction(menu.add("Post Image")
                    .setIcon(shareDrawable).setOnMenuItemClickListener(
                            new MenuItem.OnMenuItemClickListener()
                            {
                                @Override
                                public boolean onMenuItemClick(MenuItem item)
                                {
                                    // The tap is logged before branching, so it is counted
                                    // whichever path follows.
                                    postEvent(new AnalyticsEvent(title,"Post Image",""));
                                    // Launches the Instagram app when it is installed, and
                                    // otherwise falls back to opening the Instagram page.
                                    if (InstagramConnect.isInstagramInstalled(getAppContext()))
                                    {
                                        InstagramConnect.launchInstagram(getActivity());
                                    }
                                    else
                                    {
                                        InstagramConnect.openInstagramPage(getAppContext());
                                    }

                                    // Returning true marks the click as handled so no other
                                    // handler runs for it.
                                    return true;
                                }
                            }),
                    MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

    }

    @Override
    public void onViewCreated(View view,
            Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);



        Nav nav = getNavigation();
        pager = (ViewPager) view
                .findViewById(R.id.gallery_pager);


        ArrayList<InstagramPhoto> photoList = null;

        // A true thumbnail flag selects the list held by the InstagramConnect singleton, the same
        // instance GalleryPreviewFragment loads through before it posts a Nav with this flag set;
        // a false flag takes the InstagramThumbnailsConnect list instead.
        if (nav.isGalleryThumbnails())
        {
            photoList = InstagramConnect.getInstance(getAppContext()).getPhotos();
        }
        else
        {
            photoList = InstagramThumbnailsConnect.getInstance(getAppContext(),
                    ThreadPools.getDefault().getExecutor()).getPhotos();
        }

        // getCount treats a null list as zero pages, so a missing list leaves the pager empty
        // instead of failing here.
        pager.setAdapter(new PhotoPagerAdapter(this.getFragmentManager(), photoList));

        // A negative tab, e.g. -1, is clamped to 0 so the pager opens on the first photo.
        int selected = nav.getSelectedTab();
        if (selected < 0)
        {
            selected = 0;
        }

        pager.setCurrentItem(selected);


        // prefetch the full-size images in the background
        final ArrayList<InstagramPhoto> photos = photoList;
        // Caching runs on a plain thread so network work stays off the UI thread; each photo's
        // full-size URL is checked first, so already cached images are skipped.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                getAppContext();
                // only load if online
                if (ApiAuth.isOnline())
                {

                    for (InstagramPhoto photo : photos)
                    {
                        // only load if not already done so
                        if (!CacheManager.getInstance().isCached(photo.getImageUrl()))
                        {
                            CacheManager.getInstance().cache(photo.getImageUrl(), null);
                        }
                    }
                }
            }
        }).start();

    }

    /**
     * setHasOptionsMenu(true) must be called here, because without it onCreateOptionsMenu is never
     * invoked and the upload button never appears.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // enable the options menu
        setHasOptionsMenu(true);
    }

    /**
     * Being a FragmentStatePagerAdapter, it may destroy off-screen page fragments and later
     * rebuild them through getItem, so each page has to be fully defined by its arguments.
     */
    public static class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {

        private ArrayList<InstagramPhoto> photos;

        public PhotoPagerAdapter(FragmentManager fm, ArrayList<InstagramPhoto> photos )
        {

            super(fm);
            this.photos = photos;
        }

        @Override
        public Fragment getItem(int i)
        {
            // A fresh fragment is made on every call; page i always shows photos.get(i).
            PhotoDetailFragment fragment = new PhotoDetailFragment();

            // pass the gallery item
            Bundle args = new Bundle();
            // The photo goes in as a Serializable under the key PhotoDetailFragment reads in
            // onCreateState, so a rebuilt page finds it again.
            args.putSerializable(PhotoDetailFragment.EXTRA_PHOTO,
                    photos.get(i));

            fragment.setArguments(args);

            return fragment;

        }

        @Override
        public int getCount()
        {
            // A null list gives zero pages, so getItem is never reached with a null list.
            return this.photos == null ? 0 : this.photos.size();
        }
    }
}
