package com.pritelor.library.feature.matches

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.pritelor.library.feature.recommendations.R
import com.pritelor.library.feature.recommendation2.ObjectTypeDTO
import com.pritelor.library.feature.recommendations.settings.RecommendationHeaderProvider
import com.pritelor.library.feature.match.viewmodel.BannerHeaderViewModel
import com.selbero.azimov.data.ThemeLookup
import com.selbero.azimov.util.ImageUtils.ImageLoader

open class MatchHeaderFactory(private val config: RecommendationHeaderProvider) {

    /**
     * Creates a banner or an instructions view header
     *
     * @param subtype the current subtype
     * @param objectTypeDTO the parent object type of the current section of matches
     * @param parent the group to create the header views into
     * @return the banner to show, or null if none could be created
     */
    open fun createView(
        subtype: String?,
        objectTypeDTO: List<ObjectTypeDTO>,
        parent: ViewGroup
    ): View? {

        // Only the first object type's subtype picks the banner; an empty list skips straight to
        // the instructions header.
        val list = if (objectTypeDTO.isNotEmpty()) objectTypeDTO else null
        val banner = list?.let { config.getHeader(it[0].subtype) }

        // A banner found for the subtype takes priority even if it turns out hidden, in which case
        // no header is shown and the instructions header is not tried.
        return if (banner != null)
            createBanner(subtype, objectTypeDTO, parent, banner)
        else
            createInstructionsHeader(subtype, objectTypeDTO, parent)
    }

    /**
     * Creates a banner header view
     *
     * @param subtype the current subtype
     * @param objectTypeDTO the parent object type of the current section of matches
     * @param parent the group to create the header views into
     * @param model the model to base the header view into
     * @return the banner to show
     */
    protected open fun createBanner(
        subtype: String?,
        objectTypeDTO: List<ObjectTypeDTO>,
        parent: ViewGroup,
        model: BannerHeaderViewModel
    ): View? {
        if (model.isHidden) {
            return null
        }

        val inflater = LayoutInflater.from(parent.context)
        // Inflated without attaching and then added to parent, so the background and lookups below
        // act only on the banner.
        val view = inflater.inflate(R.layout.header_banner, parent, false)
        parent.addView(view)
        view?.let { v ->
            v.background = ThemeLookup.DrawableBuilder
                .ofResource(R.drawable.matches_banner_header_bg)
                .getDrawable()

            val title = v.findViewById<TextView>(R.id.tv_title)!!
            title.text = model.title

            val image = v.findViewById<ImageView>(R.id.iv_image)
            // The callback recentres the title when the image fails to load.
            ImageLoader.with(image, model.imageUrl)
                .setFlag(true)
                .callback(HeaderTextCallback(title))
                .load()
        }

        return view
    }

    /**
     * Creates an instructions header view
     *
     * @param subtype the current subtype
     * @param objectTypeDTO the parent object type of the current section of matches
     * @param parent the group to create the header views into
     * @return the banner to show, or null if none could be create if the header was not found
     */
    protected open fun createInstructionsHeader(
        subtype: String?,
        objectTypeDTO: List<ObjectTypeDTO>,
        parent: ViewGroup
    ): View? {
        // An empty instructions title means no header at all.
        val noHead = config.instructionsTitle
        if (noHead.isNotEmpty()) {
            val inflater = LayoutInflater.from(parent.context)
            // Inflated without attaching and then added to parent, so the colour, title lookup and
            // click listener apply only to the header.
            val view = inflater.inflate(R.layout.header_matches, parent, false) ?: return null
            parent.addView(view)
            view.setBackgroundColor(ThemeLookup.getColorResource(parent.context, R.color.colorAccent))

            val title = view.findViewById<TextView>(R.id.txt_instructions_title)!!
            title.text = noHead

            // Clicking the header opens profile or tag selection depending on login state.
            view.setOnClickListener(OpenProfileClickListener)

            return view
        }
        return null
    }
}
