/*
 * Hosts one screen, chosen by the "fragment" string extra: profile, privacy (a web page) or
 * my_videos, each with its own title. onCreate stores that name, and onCreateOptionsMenu, which
 * runs later, reads it to hide the edit action on the privacy and my_videos screens. This leaves
 * the edit action shown only for profile. The activity also acts as the ViewPagerListener for the
 * My Videos screen.
 */
package com.zalnevio.goodio.ui.main

import android.os.Bundle
import android.view.Menu
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.zalnevio.goodio.ProfileFragment
import com.zalnevio.goodio.R
import com.zalnevio.goodio.listeners.ViewPagerListener
import com.zalnevio.goodio.ui.myvideos.MediaTabsFragment
import com.zalnevio.goodio.ui.webview.WebViewFragment

class ContainerActivity : AppCompatActivity(), ViewPagerListener {
    private var fragmentName: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_container)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        val bundle = intent.extras

        // The extra must be a String. The cast throws for any other type, and a missing extra
        // gives null.
        fragmentName = bundle?.get("fragment") as String?

        var fragment: Fragment?
        when (fragmentName) {
            "profile" -> {
                fragment = ProfileFragment()
                title = "Profile"
            }
            "privacy" -> {
                fragment = WebViewFragment.newInstance("https://videos.example/s/privacy.html?noheader")
                title = "Privacy Policy"
            }
            "my_videos" -> {
                // The activity registers itself as the pager binder for this screen.
                fragment = MediaTabsFragment().apply { setPagerBinder(this@ContainerActivity) }
                title = "My Videos"
            }
            else -> fragment = null
        }

        val fragmentTransaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        // The extra must name one of the three screens, because any other value leaves fragment
        // null when it reaches this non-null assertion.
        fragmentTransaction.replace(R.id.main_container_activity, fragment!!)
        fragmentTransaction.commit()

    }


    // My Videos binds its own tabs.
    override fun bindViewPager(viewPager: ViewPager) {}

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_container, menu)
        when (fragmentName) {
            "my_videos" -> {
                menu?.findItem(R.id.action_edit)?.isVisible = false
            }
            "privacy" -> {
                menu?.findItem(R.id.action_edit)?.isVisible = false
            }
        }
        return super.onCreateOptionsMenu(menu)
    }
}
