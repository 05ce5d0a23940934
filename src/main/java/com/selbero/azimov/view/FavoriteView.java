package com.selbero.azimov.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pritelor.core.app.ProductBase;
import com.selbero.azimov.R;
import com.selbero.azimov.model.FavoriteBinding;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.EventHub;
import com.selbero.azimov.data.ThemeLookup;
import com.selbero.azimov.factory.ComponentFactory;
import com.selbero.azimov.enums.FavoriteStatus;
import com.selbero.azimov.navigation.FavoriteChange;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtils;

/**
 * Favorite view will show different things depending on the state of the
 * underlying data.
 */
public class FavoriteView extends RelativeLayout implements FavoriteBinding.FavoriteBindingListener {

    // Favorite icon
    private ImageView iconView;

    // Loading view
    private View loadingView;

    // Separation view
    private View separatorView;

    // Flag to show separator
    private boolean showSeparator = true;

    // Binding
    private FavoriteBinding binding;

    /** Constructor */
    public FavoriteView(Context context) {
        super(context);

        // This one has to be clickable
        setClickable(true);

        // Init views
        initViews();
    }

    /** Constructor */
    public FavoriteView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Init views
        initViews();
    }

    /** Constructor */
    public FavoriteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Init views
        initViews();
    }

    /**
     * Init favorite views
     * 
     * This inflates the view from XML and then it retrieves the references
     * to the loading view and separator view.
     * 
     */
    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_favorite, this, true);

        // Get references
        iconView = (ImageView) view.findViewById(R.id.img_fav);
        separatorView = view.findViewById(R.id.view_separator);
        loadingView = view.findViewById(R.id.pb_loading);

        // Apply layout params in view
        if (!isInEditMode()) {
            applySeparatorWidth();
        }
    }

    /**
     * Set width of separator
     * 
     */
    private void applySeparatorWidth() {
        // The width from the theme is applied only while the separator is enabled; it defaults to
        // 1.
        if (showSeparator) {
            separatorView.getLayoutParams().width = ThemeLookup.getIntWithDefault(
                    "schedule_separator_width_dp", 1);
        }
    }

    /**
     * Size loading view to icon view
     * 
     */
    private void sizeLoadingView() {
        if (loadingView == null || iconView == null) {
            return;
        }

        // Check for height
        Object sizeFromIconTag = iconView.getTag(R.id.tag_height_from_icon);

        // Need to set size
        if (sizeFromIconTag == null || (Boolean) sizeFromIconTag) {

            // Get width / height of icon
            int width = iconView.getWidth();
            int height = iconView.getHeight();
            // Both sides are held to at least 30 dp, so a not yet laid out icon of width 0 still
            // gives a visible spinner.
            int min = Util.toDimensionPx(30);

            // Keep minimum width
            if (width < min) {
                width = min;
            }

            // Keep minimum height
            if (height < min) {
                height = min;
            }

            // Update layout params
            ViewGroup.LayoutParams params = loadingView.getLayoutParams();
            params.width = width;
            params.height = height;

            // Set params to view
            loadingView.setLayoutParams(params);

            // Set flag that we have sized this view
            iconView.setTag(R.id.tag_height_from_icon, iconView.getDrawable() != null);
        }
    }

    /**
     * Update visibility of separator depending on the underlying state
     * 
     */
    private void updateSeparatorVisibility() {
        // Invalid state exit now
        if (binding == null) {
            return;
        }

        // Set visibility according to local constraint + flag
        separatorView.setVisibility(ViewUtils.toVisibility(binding.isShowOnList() && showSeparator));
    }

    /**
     * Refresh view state
     * 
     */
    @Override
    public void refresh() {
        updateView();
    }

    /**
     * Show separator
     * 
     * @param visible
     *            true to show the separator
     */
    public void setSeparatorVisible(boolean visible) {
        this.showSeparator = visible;
        applySeparatorWidth();
        separatorView.setVisibility(ViewUtils.toVisibility(visible));
    }

    // /////////////////////////////
    // /////// DATA BINDING START
    // /////////////////////////////

    /**
     * Bind the favorite component to a data object
     * 
     * @param object
     *            the data object
     * @param prefix
     *            a string of prefixes
     */
    public void bind(DataObject object, String prefix, Activity activity) {
        // The separator visibility is always updated on this path.
        bindInternal(object, prefix, (androidx.fragment.app.FragmentActivity) activity, ProductBase.getInstance().createNetworkChecker(), true);
    }

    /**
     * Bind the favorite component to a data object
     * 
     * @param object
     *            the data object
     * 
     * @param prefix
     *            a string of prefixes
     * @param activity
     *            the action bar activity
     * @param showSeparator
     *            true to update the separator visibility
     */
    public void bindWithRefresh(DataObject object, String prefix, Activity activity, boolean showSeparator) {
        bindInternal(object, prefix, (androidx.fragment.app.FragmentActivity) activity, ProductBase.getInstance()
                .createNetworkChecker(), showSeparator);
    }

    /**
     * Bind the favorite component to a data object - internal
     * 
     * @param object
     *            the data object
     * @param prefix
     *            a string of prefixes
     * @param activity
     *            the action bar activity
     * @param componentFactory
     *            the factory creating the binding
     * @param showSeparator
     *            true to update the separator visibility
     */
    public final void bindInternal(DataObject object, String prefix,
            androidx.fragment.app.FragmentActivity activity, ComponentFactory componentFactory, boolean showSeparator) {

        // Set the tag
        setTag(object.getSerial());

        // Get the new binding
        FavoriteBinding newBinding = componentFactory.createComponent(object);

        // Leaves without binding if the tag no longer matches this object's serial.
        if (!getTag().equals(object.getSerial())) {
            return;
        }

        // Update our binding
        binding = newBinding;
        binding.setKey(prefix);
        // The view registers as listener so binding changes call refresh.
        binding.setListener(this);

        // Update view
        updateView();

        // Set on click listener
        OnClickListener listener = binding.getClickListener(activity, FavoriteView.this);

        if (listener != null) {
            setOnClickListener(listener);
        }
        else {
            // Always disable the click listener if no click response is needed
            setOnClickListener(null);
            setClickable(false);
        }

        // Set visibility
        setVisibility(View.VISIBLE);

        // Update separator visibility
        if (showSeparator) {
            updateSeparatorVisibility();
        }

        // Check if we need to size loading view
        sizeLoadingView();
    }

    /**
     * Update view to loading / no loading
     */
    protected void updateView() {
        if (binding == null) {
            return;
        }

        // Need to load
        if (binding.isPending()) {
            // Set non clickable
            setClickable(false);

            // Make component visible
            iconView.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.VISIBLE);
        }
        else {
            // Set clickable
            setClickable(true);

            // Make component visible
            iconView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);

            // Set drawable
            Drawable drawable = binding.getIcon();

            iconView.setImageDrawable(drawable);

            // Check if we need to size loading view
            sizeLoadingView();
        }
    }

    /**
     * Get the favorite status or {@link FavoriteStatus#UNSET} if the
     * {@link #binding} is null.
     * 
     * @return status
     */
    public FavoriteStatus getStatus() {
        return (binding != null) ? binding.getState() : FavoriteStatus.UNSET;
    }

    /**
     * Register only when we are visible on screen
     * 
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering only while attached keeps a detached view from receiving events; it is
        // unregistered before detaching.
        EventHub.BusProvider.getBus().register(this);
    }

    /**
     * Unregister when we are not visible on screen
     * 
     */
    @Override
    protected void onDetachedFromWindow() {
        EventHub.BusProvider.unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * Listen for favorite changes
     * 
     * @param change
     *            the change event
     */
    @com.squareup.otto.Subscribe
    public void onFavoriteChange(FavoriteChange change) {

        // Leave if we are not bound
        if (binding == null) {
            // Events that arrive before any bind are ignored.
            return;
        }

        // Delegate handling to delegate
        binding.onFavoriteChanged(change, this);
    }

    // /////////////////////////////
    // //////////// DATA BINDING END
    // /////////////////////////////

    /**
     * Set color of the separator
     * 
     * @param color
     *            the color
     */
    public void setSeparatorColor(int color) {
        separatorView.setBackgroundColor(color);
    }
}
