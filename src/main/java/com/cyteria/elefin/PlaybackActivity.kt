/*
 * Puts the leanback playback fragment into the details_fragment container of the activity_details
 * layout.
 */
package com.cyteria.elefin

import android.os.Bundle
import androidx.fragment.app.FragmentActivity

/** Holds the leanback PlaybackVideoFragment, which plays the intent's "Movie" extra. */
class PlaybackActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_details)
        // Only on a fresh start: after recreation the fragment manager restores the existing
        // fragment, and another replace would swap it for a new one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.details_fragment, PlaybackVideoFragment()).commitNow()
        }
    }
}
