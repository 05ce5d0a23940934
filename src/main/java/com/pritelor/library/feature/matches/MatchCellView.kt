/*
 * Shows one match as a cell row. initViews inflates match_cell into this view and stores its child
 * views in lateinit fields. onBind then runs one overridable bind step per child, and each step
 * sets its content and switches it between VISIBLE and GONE based on the data object's type, the
 * cell's subtype and flags in config. Because the fields are set only in initViews, calling onBind
 * or setOnRatingClickListener before initViews throws.
 */
package com.pritelor.library.feature.matches

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pritelor.core.app.ProductBase
import com.pritelor.library.feature.recommendations.R
import com.pritelor.library.feature.recommendations.settings.RecommendationCellSettings
import com.pritelor.library.feature.recommendations.settings.RecommendationsModule
import com.pritelor.library.feature.match.viewmodel.CellMatchViewModel
import com.selbero.azimov.Controller
import com.selbero.azimov.data.DataObject
import com.selbero.azimov.data.Event
import com.selbero.azimov.data.EventType
import com.selbero.azimov.data.Venue
import com.selbero.azimov.util.ImageUtils.ImageLoader
import com.selbero.azimov.util.ViewUtils
import com.selbero.azimov.view.FavoriteView

/**
 * A cell style view for a particular data object
 *
 */
open class MatchCellView @JvmOverloads constructor(
    context: Context,
    protected val subtype: String? = null,
    protected val config: RecommendationCellSettings = ProductBase.getInstance()
        .getScreen(RecommendationsModule::class.java)
        .settings
) : MatchItemView(context) {

    protected lateinit var favoriteView: FavoriteView
    protected lateinit var ivImage: ImageView
    protected lateinit var tvTime: TextView
    protected lateinit var tvTitle: TextView
    protected lateinit var tvSubtitle: TextView
    protected lateinit var tvVenue: TextView
    protected lateinit var tvPhrase: TextView
    protected lateinit var ivRating: ImageView

    /**
     * Read from config once, at construction. The list holds non-null strings, so a null subtype
     * never matches and never turns thumbnails on.
     */
    protected val entityThumbnailSubtypes: List<String> = config.thumbnailSubtypes
    protected val ratingSubtypes = config.ratingButtonSubtypes

    /**
     * The cast throws ClassCastException if this cell is bound to any other view model type.
     */
    override fun getMatch(): CellMatchViewModel =
        super.getMatch() as CellMatchViewModel

    override fun initViews() {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.match_cell, this, true)
        // The !! makes a layout that lacks one of these ids fail here, during inflation, rather
        // than later during a bind.
        favoriteView = view.findViewById<FavoriteView>(R.id.favorite)!!
        ivImage = view.findViewById<ImageView>(R.id.iv_image)!!
        tvTime = view.findViewById<TextView>(R.id.tv_time)!!
        tvTitle = view.findViewById<TextView>(R.id.tv_title)!!
        tvSubtitle = view.findViewById<TextView>(R.id.tv_subtitle)!!
        tvVenue = view.findViewById<TextView>(R.id.tv_venue)!!
        tvPhrase = view.findViewById<TextView>(R.id.tv_phrase)!!
        ivRating = view.findViewById<ImageView>(R.id.iv_rating)!!
    }

    override fun onBind(activity: Activity) {
        val dataObject = match.dataObject

        bindFavorite(activity, dataObject)
        bindImage(activity, dataObject)
        bindTime(activity, dataObject)
        bindTitle(activity)
        bindSubtitle(activity, dataObject)
        bindVenue(activity, dataObject)
        bindPhrase(activity)
        bindRating(activity)
    }

    protected open fun bindFavorite(activity: Activity, dataObject: DataObject) {
        // When favourites are off, the view's visibility is left untouched, so it keeps whatever
        // the layout gave it.
        if (config.isFavoriteShown) {
            favoriteView.bindWithRefresh(dataObject, "", activity, false)
        }
    }

    protected open fun bindTitle(activity: Activity) {
        tvTitle.text = match.label
    }

    protected open fun bindImage(activity: Activity, dataObject: DataObject) {
        // events, and event types outside the thumbnail subtypes, show no image
        if (dataObject is Event || (dataObject is EventType && !entityThumbnailSubtypes.contains(subtype))) {
            ivImage.visibility = View.GONE
        } else {
            ivImage.visibility = View.VISIBLE
            val context = Controller.getContext()
            // The placeholder is picked by displayKind and shows while the image loads from
            // match.title.
            val placeholder = ViewUtils.getPlaceholder(context, match.dataObject.displayKind)

            ImageLoader.with(ivImage, match.title)
                .placeholder(placeholder)
                .load()
        }
    }

    protected open fun bindPhrase(activity: Activity) {
        if (config.isPhraseShown) {
            tvPhrase.text = getMatch().phrase
            tvPhrase.visibility = View.VISIBLE
        } else {
            tvPhrase.visibility = View.GONE
        }
    }

    protected open fun bindTime(activity: Activity, dataObject: DataObject) {
        // Non-Event objects, or any object when the time flag is off, hide the time row.
        if (dataObject is Event && config.isTimeShown) {
            tvTime.text = Event.formatTimeRange(dataObject.start, dataObject.end, dataObject.timeDisplay)
            tvTime.visibility = View.VISIBLE
        } else {
            tvTime.visibility = View.GONE
        }
    }

    protected open fun bindRating(activity: Activity) {
        // The icon comes from config, so every rating-enabled subtype shows the same drawable.
        if (ratingSubtypes.contains(subtype)) {
            ivRating.setImageDrawable(config.ratingIcon)
            ivRating.visibility = View.VISIBLE
        } else {
            ivRating.visibility = View.GONE
        }
    }

    protected open fun bindSubtitle(activity: Activity, dataObject: DataObject) {
        // A subtitle that is only whitespace counts as blank and hides the row.
        if (!dataObject.subtitle.isNullOrBlank()) {
            tvSubtitle.text = dataObject.subtitle
            tvSubtitle.visibility = View.VISIBLE
        } else {
            tvSubtitle.visibility = View.GONE
        }
    }

    protected open fun bindVenue(activity: Activity, dataObject: DataObject) {
        var venueName: String? = null

        // A displayStyle of -1L skips the Venue lookup, leaving venueName null so the row is
        // hidden.
        if (dataObject is Event && config.isVenueShown && dataObject.displayStyle != -1L) {
            venueName = Venue(dataObject.displayStyle).name
        }

        if (!venueName.isNullOrBlank()) {
            tvVenue.text = venueName
            tvVenue.visibility = View.VISIBLE
        } else {
            tvVenue.visibility = View.GONE
        }
    }

    override fun setOnRatingClickListener(listener: RatingClickListener?) {
        // Each call replaces the previous handler. A null listener still leaves a handler
        // installed, but that handler does nothing. The cell passes itself to the listener.
        ivRating.setOnClickListener { listener?.onRatingClick(this) }
    }

}
