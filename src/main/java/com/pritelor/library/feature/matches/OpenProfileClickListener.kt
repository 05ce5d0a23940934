/*
 * Handles a header tap. A logged-in user with a cached profile goes to tag selection, carrying the
 * profile's serial. Anyone else goes to the profile screen. The chosen route is posted through
 * ActionDispatcher.
 */
package com.pritelor.library.feature.matches

import android.view.View
import com.selbero.azimov.navigation.Nav
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.util.ActionDispatcher

/**
 * Click listener for profile click
 */
internal object OpenProfileClickListener : View.OnClickListener {

    override fun onClick(v: View?) {
        val api = AttendeeApi.getInstance()
        val attendee = api.cachedProfile
        val nav = if (api.isLoggedIn && attendee != null) {
            val tags = Nav("/tags_selection")
            tags.serial = attendee.serial.toString()
            tags
        } else
            Nav("/my_profile")

        ActionDispatcher.post(nav)
    }
}
