/*
 * Header of the profile screen. It shows either the logged-in profile (name, subtitle, avatar and,
 * optionally, a blurred big picture as background) or a login prompt. The constructor calls
 * loadConfig and then applyStyle, in that order, because applyStyle reads the showImage and
 * blurEnabled flags that loadConfig sets. bindState chooses between the two states; the login
 * button runs registerListener, which starts the login flow and reloads the profile on success.
 * setLoadingVisible and setButtonVisible post their changes through Util.runOnMainThread so that
 * callbacks can call them.
 */
package com.selbero.azimov.viewholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.pritelor.config.AppConfig;
import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.data.AttendeeProfile;
import com.selbero.azimov.data.EventAttendee;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.favorite.EmptyFinishListener;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.CacheManager;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtils;

/**
 * Used to display the header inside my profile screen
 */
public class MyProfileHeaderViewHolder extends RecyclerView.ViewHolder {

  public static final int layoutRes =  R.layout.my_profile_header;

    private TextView nameView;
    private TextView subtitleView;
    private RoundedImageView avatar;

    private Button actionButton;
    private View header;
    private View loadingView;

    /**
     * Both flags are set only by loadConfig and read by applyStyle, loadProfile and bindState.
     */
    private boolean blurEnabled;
    private boolean showImage;

    private androidx.fragment.app.FragmentActivity activity;
    private ImageView backgroundImage;
    /**
     * Kept as Integer so a missing theme value stays null. They are filled only when blurEnabled
     * was true during applyStyle. The blur path unboxes blurColor and blurAlpha, so applyStyle
     * must have run with blur on before loadProfile uses them.
     */
    private Integer blurRadius;
    private Integer blurColor;
    private Integer blurAlpha;

    public MyProfileHeaderViewHolder(androidx.fragment.app.FragmentActivity activity, View itemView) {
        super(itemView);
        this.activity = activity;


        header = itemView.findViewById(R.id.my_profile_header);

        actionButton = (Button) header.findViewById(R.id.my_profile_btn);
        loadingView = itemView.findViewById(R.id.pb_loading);

        nameView = (TextView) header.findViewById(R.id.title);
        subtitleView = (TextView) header.findViewById(R.id.subtitle);
        avatar = (RoundedImageView) header.findViewById(R.id.thumb);
        backgroundImage = (ImageView) header.findViewById(R.id.background);

        // The themed default background stays in place until a blurred bitmap replaces it.
        backgroundImage.setImageDrawable(
                ThemeLookup.DrawableBuilder.create(Controller.getContext()).withResId(
                        R.drawable.my_profile_bg
                ).getDrawable());

        loadConfig();

        applyStyle();
    }


    /**
     * Builds the logged-in state from AttendeeApi's external profile; the action button is hidden
     * first, and showActivateBadge may show it again below.
     */
    private void loadProfile() {
        final Context  context = Controller.getContext();

        actionButton.setVisibility(View.GONE);

        // The spinner appears only while profile data is expected but not yet present.
        updateLoadingState(context);


        AttendeeApi api = AttendeeApi.getInstance();
        AttendeeProfile profile = api.getExternalProfile();
        String attendeeName = profile.getDisplayName();

        // An empty display name falls back to the localized logged-in title, so the name line is
        // never blank.
        if (TextUtils.isEmpty(attendeeName)) {
             attendeeName = LocalizedStrings.getMyProfileLoggedInTitle();
        }
        String attendeePictureUrl = profile.getPictureUrl();
        String attendeeBigPictureUrl = profile.getBigPictureUrl();
        String attendeeSubtitle = null;

        // With a cached profile, the subtitle offers the web profile and tapping the header opens
        // the attendee once the database is present. Without one, the activate-badge button may
        // appear instead.
        if (api.getCachedProfile() != null) {
            attendeeSubtitle = LocalizedStrings.getMyProfileWebProfileAction();
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AttendeeApi.getInstance().isDbPresent()) {
                        EventAttendee.openAttendee(api.getAttendeeId());
                    }
                }
            });
        } else {
            showActivateBadge(context);
        }

        //make it a blurred background if needed
        if (blurEnabled && Util.isNotBlank(attendeeBigPictureUrl)) {

            final String bigpicurl = attendeeBigPictureUrl;

            ImageUtils.CachedLoader.load(bigpicurl, new com.selbero.azimov.util.loader.ResourceLoadedListener() {
                @Override
                public void resourceLoaded(final String key, final Bitmap bitmap, final boolean isAsync) {
                    // The work is wrapped in a Runnable so it can run on the main thread after an
                    // asynchronous download, or inline when the loader answers synchronously.
                    final Runnable loadAction = new Runnable() {
                        @Override
                        public void run() {
                            if(bitmap != null) {
                                Bitmap blurredBitmap = ImageUtils.blur(context, bitmap, bigpicurl,
                                        blurRadius);

                                // A missing bitmap or a failed blur leaves the background
                                // unchanged.
                                if(blurredBitmap != null) {

                                    // The solid blur color is painted on the header behind the
                                    // image, so it shows through the drawable made partly
                                    // transparent by blurAlpha.
                                    header.setBackgroundColor(blurColor);

                                    BitmapDrawable bd = new BitmapDrawable(context.getResources(),
                                            blurredBitmap);
                                    bd.setAlpha(blurAlpha);
                                    backgroundImage.setImageDrawable(bd);
                                }
                            }
                        }
                    };

                    if(isAsync) {
                        // downloaded asynchronously so invoked from a thread we need to be on UI
                        Util.runOnMainThread(loadAction);

                    } else {
                        //do it right away !!!
                        loadAction.run();
                    }
                }
            }).start();
        }

        nameView.setText(attendeeName);
        ViewUtils.setTextOrHide(subtitleView, attendeeSubtitle);

        if (showImage) {

            Drawable placeHolder = ThemeLookup.DrawableBuilder.create(context).withResId(
                    R.drawable.profile_placeholder).getDrawable();

            // The small picture is preferred; the big picture is used only when the small URL is
            // empty.
            String usePic = !TextUtils.isEmpty(attendeePictureUrl) ? attendeePictureUrl:attendeeBigPictureUrl;

            ImageUtils.ImageLoader.with(avatar, usePic)
                    .placeholder(placeHolder)
                    .into();
        }

    }

    /**
     * Starts the login flow and updates the header with its result
     */

    private void registerListener() {
        // Hides the button and shows the spinner before the flow starts, so the user cannot start
        // a second login while one is running.
        reset();
        AttendeeApi.getInstance().startLoginFlow(activity, new AttendeeApi.LoginCallback() {
            @Override public void onSuccess(boolean isDone) {
                // Checks isLoggedIn rather than the isDone flag, so a success that leaves the user
                // logged out returns to the login-button state.
                if (AttendeeApi.getInstance().isLoggedIn()) {
                    setLoadingVisible(false);
                    // loadProfile changes views, so it is posted to the main thread;
                    // setLoadingVisible above already posts itself.
                    Util.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            loadProfile();
                            // The button stays visible only when the activate-badge prompt was
                            // just shown; otherwise it is hidden.
                            if (!showActivateBadge(Controller.getContext())) {
                                setButtonVisible(false);
                            }
                        }
                    });
                } else {
                    showLoginState();
                }
            }

            @Override public void onCancelled() {
                showLoginState();
            }

            @Override public void onFailure() {
                showLoginState();
            }

            // Shared by the cancel, failure and not-logged-in paths: it shows the login button
            // again and stops the spinner.
            private void showLoginState() {
                setButtonVisible(true);
                setLoadingVisible(false);
            }


        });
    }

    /**
     * Returns true only when profile sync should run and the button was turned into the
     * activate-badge prompt; otherwise the button is left as it was.
     */
    private boolean showActivateBadge(Context context) {
        if (AttendeeApi.getInstance().shouldRunProfileSync()) {
            actionButton.setText(context.getString(R.string.attendee_my_profile_activate_badge));
            actionButton.setVisibility(View.VISIBLE);

            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AttendeeApi.getInstance().onLoginPrompt(activity, new EmptyFinishListener());
                }
            });
            return true;
        }
        return false;
    }

    private void updateLoadingState(Context context) {
        boolean isAttendeeListEnabled = AttendeeApi.getInstance().isAttendeeListEnabled();
        // Example: attendee list enabled, no profile sync needed and no database yet gives a
        // visible spinner; every other combination hides it.
        boolean isSyncedNoAttendee = !AttendeeApi.getInstance().shouldRunProfileSync() && isAttendeeListEnabled;
        setLoadingVisible(isSyncedNoAttendee && !AttendeeApi.getInstance().isDbPresent());
    }

    /**
     * Reloads the profile config flags
     */

    public void loadConfig() {
        // Only reads the flags; applyStyle must be called afterwards for the views and blur values
        // to match them.
        showImage = AppConfig.isUserProfilePhotoEnabled();
        blurEnabled = AppConfig.isUserProfileBlurredBgEnabled();

    }

    public void applyStyle() {
        //styling
        Context context = Controller.getContext();

        // This only hides the avatar; nothing here makes it visible again if showImage later
        // becomes true.
        if (!showImage) {
            avatar.setVisibility(View.GONE);
        }

        avatar.setBorderColor(ThemeLookup.getColorResource(Controller.getContext(), R.color.my_profile_header_border_color));
        nameView.setTextColor(ThemeLookup.getColorResource(Controller.getContext(), R.color.my_profile_header_textColor));
        subtitleView.setTextColor(ThemeLookup.getColorResource(Controller.getContext(), R.color.my_profile_header_subtitle_textColor));

        // When blur is disabled, the three blur values keep their earlier contents, which is null
        // after construction.
        if (blurEnabled) {
            //configure background as needed
            blurRadius = ThemeLookup.FloatBuilder.create(context).withResId(R.integer.details_blurred_bg_blur_radius).getIntegerOrNull();
            blurColor = ThemeLookup.IntBuilder.create(context).withResId(R.color.details_blurred_bg).getInteger();
            blurAlpha = ThemeLookup.FloatBuilder.create(context).withResId(R.integer.details_blurred_bg_alpha).getIntegerOrNull();
        }
    }


    /**
     * Loads the profile or displays the not logged in state
     */


    public void bindState() {

        Context context = Controller.getContext();

        // Shows the spinner and loads the profile; updateLoadingState inside loadProfile then
        // decides whether the spinner stays.
        if (AttendeeApi.getInstance().isLoggedIn()) {
            setLoadingVisible(true);
            loadProfile();
            return;
        }
        nameView.setText(LocalizedStrings.getMyProfileLoginTitle());
        ViewUtils.setTextOrHide(subtitleView, LocalizedStrings.getMyProfileLoginSubtitle());

        // The not-logged-in state turns the action button into a login button that starts
        // registerListener.
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(context.getString(R.string.login));
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerListener();
            }
        });

        // Resets the avatar to the placeholder, so a previous user's picture does not remain after
        // logout.
        if (showImage) {
            Drawable placeHolder = ThemeLookup.DrawableBuilder.create(context).withResId(
                    R.drawable.profile_placeholder).getDrawable();

            avatar.setImageDrawable(placeHolder);
        }

    }



    /**
     * Used before the login flow: the button is hidden and the spinner shown until a callback
     * settles the state.
     */
    public void reset() {
        setButtonVisible(false);
        setLoadingVisible(true);
    }

    public void setLoadingVisible(final boolean visible) {
        Util.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The null check lets the posted change run safely even if the view was not found
                // in the layout.
                if (loadingView != null) {
                    loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }
        });

    }

    public void setButtonVisible(final boolean visible) {

        Util.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (actionButton != null) {
                    actionButton.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }
        });
    }
}
