/*
 * Shows one photo at full size with its description, author credit and like count, taking the
 * photo from the fragment arguments under EXTRA_PHOTO. onCreateState reads the photo, fills the
 * text views and finds the image view. onStart then loads the full-size image into that view, and
 * onStop clears it while the fragment is stopped. onStart and onStop use the photo and the image
 * view without null checks, so onCreateState must have run with a view present.
 */
package com.selbero.gallery.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.fragments.AbstractScreenFragment;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.gallery.model.InstagramPhoto;

/**
 * Show a detailed photo
 */
public class PhotoDetailFragment extends AbstractScreenFragment
{
    /**
     * GalleryPagerFragment's adapter stores each page's photo under this key, and onCreateState
     * reads it back.
     */
    public static final String EXTRA_PHOTO = "InstagramPhotoDetail_F.EXTRA_PHOTO";
    private Bitmap bitmap;

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.instagram_fragment_gallery_photo_detail,
                container,
                false);
    }

    private InstagramPhoto photo;

    private ImageView imageView;

    @Override
    protected void onCreateState(Bundle savedInstanceState)
    {
        photo = (InstagramPhoto) getArguments()
                .getSerializable(EXTRA_PHOTO);

        View view = getView();

        if (view != null)
        {
            TextView descriptionView = (TextView) view
                    .findViewById(R.id.description);

            ViewUtils.setTextOrHide(descriptionView, photo.getDescription());


            String author = photo.getAuthor();
            // The credit gets a prefix only when an author is present, e.g. "abc" becomes "Photo
            // by abc"; otherwise an empty string is passed.
            if (!TextUtils.isEmpty(author))
            {
                author = "Photo by " + author;
            }
            else
            {
                author = "";
            }
            TextView authorView = (TextView) view
                    .findViewById(R.id.author);

            ViewUtils.setTextOrHide(authorView, author);


            // The likes view is set only for a positive count, e.g. 12 gives "12 likes"; with 0
            // the view keeps its layout state.
            if (photo.getLikeCount()>0){
                TextView likesView = (TextView) view
                        .findViewById(R.id.likes);

                ViewUtils.setTextOrHide(likesView,photo.getLikeCount() + " likes");
            }

            imageView = (ImageView) view
                    .findViewById(R.id.fullImage);

        }

    }


    @Override
    public void onStart()
    {
        super.onStart();

        // The full-size image is loaded on every start, so an image cleared in onStop comes back
        // when the fragment is shown again.
        ImageUtils.ImageLoader.create(imageView,
                photo.getImageUrl())
                .setFullSize(true).load();

    }

    @Override
    public void onStop()
    {
        // Clearing the image view's bitmap releases the image while the fragment is stopped;
        // onStart reloads it from the URL.
        Logger.debug("gallery.photodetail","onStop()");
        // release the memory from these objects
        this.imageView.setImageBitmap(null);

        if (bitmap !=null){
            bitmap = null;
        }

        super.onStop();
    }
}
