/*
 * Hosts the main screen: a bottom navigation bar whose tabs each swap one fragment into
 * main_container through showPage, a toolbar with search and the profile picture, and a side menu
 * for signed-in users. Sign-in reaches handleLogin two ways: a silent LoginManager started from
 * stored credentials with this activity as its callback, which answers through onLoggedIn or
 * onError, and LoginActivity launched with request code 4, whose result comes to onActivityResult.
 * The tab listener is attached only when the screen starts signed out or when sign-in ends, so tab
 * changes made before that show no page. Bus subscriptions made in onCreate and setupSideMenu are
 * held in disposables until onDestroy. They show a follow prompt, push tag shares to OneSignal
 * whenever the app goes to the background, and route side-menu clicks, while notification intents
 * open a video, a web view or the browser.
 */
package com.zalnevio.goodio.ui.main

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.SearchView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.crashlytics.android.Crashlytics
import com.facebook.AccessToken
import com.facebook.rebound.SpringConfig
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomnavigation.LabelVisibilityMode
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.zalnevio.goodio.AccountOverviewFragment
import com.zalnevio.goodio.CookieManagerHolder
import com.zalnevio.goodio.LoginActivity
import com.zalnevio.goodio.MediaGridFragment
import com.zalnevio.goodio.LogOutBottomSheet
import com.zalnevio.goodio.R
import com.zalnevio.goodio.RumbleApp
import com.zalnevio.goodio.TagInjector
import com.zalnevio.goodio.User
import com.zalnevio.goodio.Utils
import com.zalnevio.goodio.ViewIds
import com.zalnevio.goodio.events.AppWentBackground
import com.zalnevio.goodio.events.CircleTransformation
import com.zalnevio.goodio.events.EventBus
import com.zalnevio.goodio.events.MaterialColors
import com.zalnevio.goodio.events.NoSubscriptions
import com.zalnevio.goodio.events.PreferencesHelper
import com.zalnevio.goodio.events.PreferencesHelper.set
import com.zalnevio.goodio.events.SideMenuItemClick
import com.zalnevio.goodio.follow.SubscribePagerFragment
import com.zalnevio.goodio.listeners.ViewPagerListener
import com.zalnevio.goodio.sidemenu.MenuAdapter
import com.zalnevio.goodio.sidemenu.SideMenuItem
import com.zalnevio.goodio.sidemenu.SideMenuListener
import com.zalnevio.goodio.sidemenu.SideMenuView
import com.zalnevio.goodio.models.VideoItem
import com.zalnevio.goodio.tag.Tag
import com.zalnevio.goodio.tag.TagViewModel
import com.zalnevio.goodio.ui.videodetail.VideoDetailActivity
import com.zalnevio.goodio.ui.webview.WebViewActivity
import com.onesignal.OneSignal
import com.squareup.picasso.Picasso
import io.reactivex.disposables.CompositeDisposable
import java.text.DecimalFormat
import org.json.JSONObject
import timber.log.Timber

class RumbleMainActivity : AppCompatActivity(), SideMenuListener, LogOutBottomSheet.LogOutDialogListener, LoginManager.LoginCallback, ViewPagerListener {

    /**
     * Captured once, when the activity object is constructed, and used for page transactions and
     * for showing the log-out sheet.
     */
    private val fragmentManager = supportFragmentManager
    /**
     * Has no initializer, so the init block at the end must assign it.
     */
    private var currentFragment: Fragment
    /**
     * Null until the first signed-in call to setupSideMenu; once it is non-null, later calls skip
     * building the menu and subscribing to its clicks.
     */
    private var sideMenu: SideMenuView? = null
    /**
     * Holds the two bus subscriptions from onCreate and the side-menu click subscription from
     * setupSideMenu.
     */
    private val disposables = CompositeDisposable()
    /**
     * Maps tabs to showPage numbers: home 0, trending 1, camera 2, subscribe 3, earnings 4.
     * Returning true keeps the tapped item shown as selected; an unknown id falls through to false
     * and leaves the selection as it was.
     */
    private val navigationListener = BottomNavigationView.OnNavigationItemSelectedListener {
        // Restores the green highlight that a search submit turns gray.
        setNavColors(this.navigation, "#74a441", "#666666")
        when (it.itemId) {
            R.id.navigation_home -> {
                findViewById<SearchView>(ViewIds.toolbarSearchView).visibility = View.VISIBLE
                val user = User.getInstance()
                val isUserLoggedIn = (user != null && user.isLoggedIn)
                // Home is the subscription feed, so a signed-out user is sent to LoginActivity
                // instead; on cancel, onActivityResult moves the selection back to trending.
                if (!isUserLoggedIn) {
                    val loginIntent = Intent(this, LoginActivity::class.java)
                    loginIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivityForResult(loginIntent, 4)
                } else {
                    showPage(0, null)
                }
                // True even while login is pending, so Home stays selected until the login result
                // arrives.
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_trending -> {
                findViewById<SearchView>(ViewIds.toolbarSearchView).visibility = View.VISIBLE
                showPage(1, null)
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_subscribe -> {
                showPage(3, null)
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_camera -> {
                showPage(2, null)
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_earnings -> {
                showPage(4, null)
                return@OnNavigationItemSelectedListener true
            }
        }
        false
    }


    /**
     * Called on every transition to the background. The observer is added with observeForever, so
     * it is not tied to this activity's lifecycle; it removes itself after its first delivery.
     */
    private fun observeTags() {
        val factory = TagInjector.getTagViewModelFactory()
        val tagViewModel: TagViewModel = ViewModelProviders.of(this, factory).get(TagViewModel::class.java)
        val tags = tagViewModel.getTags()
        tags.observeForever(TagPercentObserver(tagViewModel, tags))
    }

    /**
     * Turns each tag's count into its percentage of the total, sends the percentages to OneSignal
     * as tags, then clears the tags through the view model.
     */
    private class TagPercentObserver(private val viewModel: TagViewModel, private val source: LiveData<List<Tag>>) : Observer<List<Tag>> {
        override fun onChanged(tags: List<Tag>?) {
            // One delivery for each time the app goes to the background: each getTags() is a new LiveData.
            source.removeObserver(this)
            // tags!! throws if the LiveData delivers null.
            updateTagPercentages(tags!!)
        }


        fun updateTagPercentages(tags: List<Tag>) {
            // The first pass sums the counts and the second writes each share. For example, counts
            // 3 and 1 give a total of 4, so the tags receive 75 and 25.
            var totalTagSum = 0.0
            for (tag in tags) {
                totalTagSum += tag.count.toDouble()
            }
            val tagsData = JSONObject()
            // Allows at most two fraction digits, so a count of 1 in a total of 3 becomes 33.33.
            // DecimalFormat() uses the default locale, so the decimal separator follows the
            // device.
            val df = DecimalFormat()
            df.maximumFractionDigits = 2
            for (tag in tags) {
                Timber.d("TAG = " + tag.tag + " --- ID = " + tag.id)
                // A repeated tag name overwrites the earlier key in the JSON object. If every
                // count is zero, the division is 0/0, which is NaN in Double arithmetic.
                tagsData.put(tag.tag, df.format((tag.count.toDouble() / totalTagSum) * 100))
            }
            OneSignal.sendTags(tagsData)
            viewModel.clearTags()
        }

    }

    /**
     * Starts a silent sign-in from the "rumble" preferences when both username and password are
     * non-empty, otherwise from a current Facebook access token. If neither exists, no sign-in
     * starts.
     */
    private fun restoreCredentials() {

        val prefs = PreferencesHelper.getSharedPreferences(this, "rumble")
        val username: String? = prefs.getString("username", null)
        val password: String? = prefs.getString("password", null)
        if (username != null &&
                username.isNotEmpty() &&
                password != null &&
                password.isNotEmpty()) {
            // The stored password is wrapped in two characters on each side.
            val strippedPassword = password.substring(2, password.length - 2)
            // A stored value of exactly four characters strips to empty and starts nothing. Values
            // of one to three characters make substring throw, because the end index falls below
            // the start.
            if (strippedPassword != "") {
                // Cookies are reset before the credential sign-in only, not before the token one.
                CookieManagerHolder.resetCookieManager()
                LoginManager(username, strippedPassword, false, this)
            }
        } else if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager(false, this)
        }
    }


    /**
     * Looked up again on every access, so it can be used only after setContentView.
     */
    private val navigation: BottomNavigationView
        get() = findViewById(ViewIds.navigation)

    /**
     * Runs in onCreate before any tab listener is attached, so selecting trending here does not
     * show a page by itself.
     */
    private fun setupBottomNav() {
        setNavColors(this.navigation, "#74a441", "#666666")
        this.navigation.selectedItemId = R.id.navigation_trending
        this.navigation.labelVisibilityMode = LabelVisibilityMode.LABEL_VISIBILITY_LABELED
    }

    private fun setupToolbarListeners() {
        // The profile picture opens the side menu for a signed-in user. Otherwise it launches
        // LoginActivity with the same request code 4 as the home tab.
        findViewById<AppCompatImageView>(ViewIds.toolbarProfileImage).setOnClickListener {
            val user = User.getInstance()
            val isUserLoggedIn = (user != null && user.isLoggedIn)
            if (isUserLoggedIn) {
                // a sign-in that another screen started neither built the menu nor filled its header
                setupSideMenu(user)
                this.sideMenu?.open()
            } else {
                val loginIntent = Intent(this, LoginActivity::class.java)
                loginIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivityForResult(loginIntent, 4)
            }
        }

        // The logo is hidden while the search field is expanded. It reappears when the field
        // closes or a query is submitted.
        findViewById<SearchView>(ViewIds.toolbarSearchView).setOnSearchClickListener {
            findViewById<AppCompatImageView>(ViewIds.toolbarRumbleLogo).visibility = View.GONE
            Timber.d("SEARCH EXPAND")
        }

        findViewById<SearchView>(ViewIds.toolbarSearchView).setOnCloseListener {
            Timber.d("SEARCH CLOSED")
            findViewById<AppCompatImageView>(ViewIds.toolbarRumbleLogo).visibility = View.VISIBLE
            // Returning false lets SearchView carry out its own close behavior.
            false
        }

        findViewById<SearchView>(ViewIds.toolbarSearchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // With both colors gray, no tab looks selected while search results are shown.
                setNavColors(navigation, "#666666", "#666666")
                // Results replace the page only on the home and trending tabs. On other tabs the
                // query is dropped, though the field still clears and collapses.
                when (navigation.selectedItemId) {
                    R.id.navigation_home -> showPage(0, query)
                    R.id.navigation_trending -> showPage(1, query)
                }
                findViewById<SearchView>(ViewIds.toolbarSearchView).setQuery("", false)
                findViewById<SearchView>(ViewIds.toolbarSearchView).onActionViewCollapsed()
                findViewById<AppCompatImageView>(ViewIds.toolbarRumbleLogo).visibility = View.VISIBLE
                // False leaves SearchView free to run its default submit action as well.
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                return false
            }

        })

        // Tapping the logo restores the tab highlight and replaces any search results with the
        // current tab's default feed.
        findViewById<AppCompatImageView>(ViewIds.toolbarRumbleLogo).setOnClickListener {
            setNavColors(this.navigation, "#74a441", "#666666")
            when (this.navigation.selectedItemId) {
                R.id.navigation_home -> showPage(0, null)
                R.id.navigation_trending -> showPage(1, null)
            }
        }
    }

    override fun onMenuClosed() {

    }

    /**
     * On every opening, reloads the header and toolbar pictures, the name and the score from the
     * User singleton.
     */
    override fun onMenuOpened() {

        val user = User.getInstance()
        if (user != null && user.pictureUrl != null) {
            Picasso.get().load(user.pictureUrl)
                    .transform(CircleTransformation())
                    .placeholder(R.drawable.ic_person_white_24dp)
                    .into(findViewById<AppCompatImageView>(ViewIds.menuHead))
            Picasso.get().load(user.pictureUrl)
                    .transform(CircleTransformation())
                    .placeholder(R.drawable.ic_person_white_24dp)
                    .into(findViewById<AppCompatImageView>(ViewIds.toolbarProfileImage))
            findViewById<TextView>(ViewIds.menuUsername).text = user.name
            // A score of 12, for example, shows as "12 Rumbles".
            findViewById<TextView>(ViewIds.menuRumbles).text = user.rumblesScore.toString() + " Rumbles"
        }

    }

    /**
     * Request code 4 is the LoginActivity launch, made both from the home tab and from the profile
     * picture.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            // With RESULT_OK the result Intent must be present, because the !! calls throw on a
            // null data.
            val fromLoginFragment = data?.getBooleanExtra("fromLoginFragment", false)
            val numberOfSubscriptions = data?.getIntExtra("numberOfSubscriptions", 0)
            handleLogin(fromLoginFragment!!, numberOfSubscriptions!!)
        } else if (requestCode == 4 && resultCode == Activity.RESULT_CANCELED) {
            // A cancelled login started from the home tab leaves the user on trending, since home
            // needs a signed-in user.
            if (this.navigation.selectedItemId == R.id.navigation_home) {
                findViewById<SearchView>(ViewIds.toolbarSearchView).visibility = View.VISIBLE
                this.navigation.selectedItemId = R.id.navigation_trending
                showPage(1, null)
            }
        }
    }

    /**
     * Back never pops the fragment back stack that showPage fills. Away from trending, it selects
     * trending, which shows that page through the tab listener once that listener is attached. On
     * trending, it moves the task to the background without finishing the activity.
     */
    override fun onBackPressed() {
        val navView = findViewById<BottomNavigationView>(R.id.navigation)
        if (R.id.navigation_trending != navView.selectedItemId) {
            navView.selectedItemId = R.id.navigation_trending
        } else {
            this.moveTaskToBack(true)
        }
    }

    /**
     * Views are looked up only after setContentView. The tab listener is attached here only in the
     * signed-out branch; otherwise handleLogin or onError attaches it later.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rumble_main)
        setSupportActionBar(findViewById<Toolbar>(R.id.rumbleToolbar))
        setupToolbarListeners()
        setupBottomNav()


        // A launch from a notification carrying "yes" and a media item opens that video at once.
        // Other presenters are handled only in onNewIntent.
        if (intent.hasExtra("notification")) {
            val notExtra = intent.extras?.get("notification")
            if (notExtra != null) {
                if (notExtra == "yes" && this.intent.hasExtra("media")) {
                    val video = this.intent.getParcelableExtra<Parcelable>("media") as VideoItem
                    val videoDetailIntent = Intent(RumbleApp.getAppContext(), VideoDetailActivity::class.java)
                    videoDetailIntent.putExtra("media", video)
                    Timber.d("SHOULD OPEN VIDEO DETAIL " + video.title)
                    startActivity(videoDetailIntent)
                }
            }
        }


        val user = User.getInstance()
        val isUserLoggedIn = (user != null && user.isLoggedIn)
        if (isUserLoggedIn) {
            // The progress bar stays visible, and no page is shown, until handleLogin or onError
            // runs.
            restoreCredentials()
        } else {
            findViewById<BottomNavigationView>(ViewIds.navigation).setOnNavigationItemSelectedListener(navigationListener)
            findViewById<ProgressBar>(ViewIds.mainProgressBar).visibility = View.GONE
            showPage(1, null) //shows trending
        }

        if (user != null && user.pictureUrl != null) {

            // The placeholder image is used only above KitKat.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                Picasso.get().load(user.pictureUrl).transform(CircleTransformation())
                        .placeholder(R.drawable.ic_person_white_24dp).into(findViewById<AppCompatImageView>(ViewIds.toolbarProfileImage))
            } else {
                Picasso.get().load(user.pictureUrl).transform(CircleTransformation())
                        .into(findViewById<AppCompatImageView>(ViewIds.toolbarProfileImage))
            }
        }

        // The event's message is taken by destructuring. Follow both shows the follow pager and
        // selects its tab.
        disposables.add(
                EventBus.observe(NoSubscriptions::class.java).subscribe { (message) ->
                    val builder = AlertDialog.Builder(this@RumbleMainActivity)
                    builder.setMessage(message)
                    builder.setPositiveButton("Follow") { _, _ ->
                        showPage(3, null)
                        this@RumbleMainActivity.navigation.selectedItemId = R.id.navigation_subscribe
                    }
                    val dialog = builder.create()
                    dialog.show()
                })

        disposables.add(
                EventBus.observe(AppWentBackground::class.java).subscribe {
                    // Only transitions into the background trigger the tag upload; returns to the
                    // foreground are ignored.
                    if (it.isAppInBackground) {
                        observeTags()
                    }
                }
        )
    }

    // The screen's bus subscriptions end with it, as the channel screen's do.
    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    /**
     * The intent must be non-null because of intent!!. The presenter extra defaults to "app":
     * "app" with a media item opens the video, "webview" opens the url in WebViewActivity, and
     * "browser" opens it with ACTION_VIEW. Anything else, including "app" without media, shows a
     * toast.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent!!.hasExtra("notification")) {
            val notExtra = intent.extras?.get("notification")
            val url = intent.extras?.get("url") as String?
            val presenter = intent.extras?.get("presenter") ?: "app"
            if (notExtra != null) {
                if (notExtra == "yes") {
                    if (intent.hasExtra("media") && presenter == "app") {
                        val video = intent.getParcelableExtra<Parcelable>("media") as VideoItem
                        val videoDetailIntent = Intent(RumbleApp.getAppContext(), VideoDetailActivity::class.java)
                        videoDetailIntent.putExtra("media", video)
                        Timber.d("SHOULD OPEN VIDEO DETAIL " + video.title)
                        startActivity(videoDetailIntent)
                    } else if (presenter == "webview") {
                        val webViewActivity = Intent(this, WebViewActivity::class.java)
                        webViewActivity.putExtra("url", url)
                        startActivity(webViewActivity)
                    } else if (presenter == "browser") {
                        val webpage: Uri = Uri.parse(url)
                        val browserIntent = Intent(Intent.ACTION_VIEW, webpage)
                        // Starting an ACTION_VIEW intent that no installed app can handle would
                        // throw ActivityNotFoundException.
                        if (browserIntent.resolveActivity(packageManager) != null) {
                            startActivity(browserIntent)
                        }
                    } else {
                        Toast.makeText(RumbleApp.getAppContext(), "Video not found", Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }

    /**
     * Builds the menu on the first call only and fills its header for the given user on every
     * call. On repeat calls it also reloads the header and the toolbar picture from the User
     * singleton.
     */
    private fun setupSideMenu(user: User) {
        val isSideMenuActive = sideMenu != null
        if (!isSideMenuActive) {
            val menuLayout = R.layout.view_menu
            sideMenu = SideMenuView(this, menuLayout)
            sideMenu?.setMenuListener(this)
            sideMenu?.setFadeEnable(true)
            sideMenu?.setChildSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(20.0, 5.0))
            sideMenu?.setDragOffset(.2f)
            sideMenu?.setDirection(SideMenuView.Direction.create())
            // The click handler below switches on these list positions 0 to 3, with 3 being
            // Logout.
            val items = arrayOf(SideMenuItem(R.drawable.ic_menu_my_videos, "My Videos"), SideMenuItem(R.drawable.ic_menu_settings, "Profile Settings"), SideMenuItem(R.drawable.ic_menu_privacy, "Privacy Settings"), SideMenuItem(R.drawable.ic_menu_log_out, "Logout"))
            val adapter = MenuAdapter(this, items)
            // The cast throws if menuListView is missing from view_menu.
            val listView = sideMenu?.findViewById<View>(R.id.menuListView) as ListView
            listView.adapter = adapter
        }
        // the menu is built once; its header is filled on each sign-in, for the user who signed in
        run {

            // An empty or "NA" picture URL counts as missing and falls back to an initial on a
            // tinted circle.
            if (user.pictureUrl != null && user.pictureUrl != "" && user.pictureUrl != "NA") {
                Picasso.get().load(user.pictureUrl).transform(CircleTransformation()).into(findViewById<AppCompatImageView>(ViewIds.menuHead))
                Picasso.get().load(user.pictureUrl).transform(CircleTransformation()).into(findViewById<AppCompatImageView>(ViewIds.toolbarProfileImage))
                // Clears the tint that the initials branch sets, which would otherwise color the
                // photo.
                findViewById<ImageView>(ViewIds.menuHead).colorFilter = null
                findViewById<TextView>(ViewIds.menuHeadImgText).text = ""
                findViewById<TextView>(ViewIds.menuHeadImgText).visibility = View.GONE
            } else {
                findViewById<AppCompatImageView>(ViewIds.menuHead).setImageResource(R.drawable.ic_circle_gray_48dp)
                findViewById<AppCompatImageView>(ViewIds.menuHead).setColorFilter(MaterialColors.colorForType("500"))
                // Only the first character of the name is shown, so "Ana" gives "A". A null or
                // empty name leaves the text blank.
                val initials = user.name
                if (initials != null) {
                    if (initials.length > 0) {
                        findViewById<TextView>(ViewIds.menuHeadImgText).text = initials.substring(0, 1)
                    } else {
                        findViewById<TextView>(ViewIds.menuHeadImgText).text = ""
                    }
                } else {
                    findViewById<TextView>(ViewIds.menuHeadImgText).text = ""
                }
                findViewById<TextView>(ViewIds.menuHeadImgText).visibility = View.VISIBLE
            }
            // Without a name, the part of the email before the first "@" is shown. With neither,
            // the earlier text stays.
            if (user.name != null && user.name!!.isNotEmpty()) {
                findViewById<TextView>(ViewIds.menuUsername).text = user.name
            } else if (user.email != null && user.email!!.isNotEmpty()) {
                findViewById<TextView>(ViewIds.menuUsername).text = user.email!!.split("@")[0]
            }
            findViewById<TextView>(ViewIds.menuRumbles).text = user.rumblesScore.toString() + " Rumbles"
        }
        // Subscribing only on the first build keeps a single click subscription for the life of
        // the menu, so each click is handled once.
        if (!isSideMenuActive) {

            disposables.add(EventBus.observe(SideMenuItemClick::class.java).subscribe {
                val position = it.position
                Timber.d("SIDE MENU CLICKED ------- $position")
                sideMenu?.close()
                // Logout opens the confirmation sheet, and the choice made there comes back in
                // onLogOutChosen.
                if (position == 3) {
                    // No dialog fragment is shown on an activity that is finishing or already
                    // destroyed.
                    if (!isFinishing && !isDestroyed) {
                        LogOutBottomSheet().show(fragmentManager, "Log Out Dialog Fragment")
                    }
                } else {
                    val containerIntent = Intent(this, ContainerActivity::class.java)
                    // Positions 0 to 2 choose which screen ContainerActivity opens, through the
                    // "fragment" extra.
                    when (position) {
                        0 -> containerIntent.putExtra("fragment", "my_videos")
                        1 -> containerIntent.putExtra("fragment", "profile")
                        2 -> containerIntent.putExtra("fragment", "privacy")
                    }
                    startActivity(containerIntent)
                }
            })
        } else {

            // This branch reads the singleton rather than the argument and writes its name as it
            // is, so a null name blanks the email fallback set above.
            val user = User.getInstance()
            if (user != null && user.pictureUrl != null) {
                Picasso.get().load(user.pictureUrl)
                        .transform(CircleTransformation())
                        .placeholder(R.drawable.ic_person_white_24dp)
                        .into(findViewById<AppCompatImageView>(ViewIds.menuHead))
                Picasso.get().load(user.pictureUrl)
                        .transform(CircleTransformation())
                        .placeholder(R.drawable.ic_person_white_24dp)
                        .into(findViewById<AppCompatImageView>(ViewIds.toolbarProfileImage))
                findViewById<TextView>(ViewIds.menuUsername).text = user.name
                findViewById<TextView>(ViewIds.menuRumbles).text = user.rumblesScore.toString() + " Rumbles"
            }
        }
    }

    /**
     * Builds the fragment for a page number and puts it into main_container, adding the swap to
     * the back stack. With a query, pages 0 and 1 show the same search grid; pages 2 to 4 hide the
     * search field. Any other number keeps the plain Fragment, so showPage(7, null) shows an empty
     * container.
     */
    private fun showPage(pageNumber: Int, query: String?) {

        var page = Fragment()
        when (pageNumber) {
            0 -> {
                findViewById<SearchView>(ViewIds.toolbarSearchView).visibility = View.VISIBLE
                page = if (query != null) {
                    MediaGridFragment.newInstance(null, null, query, null, null)
                } else {
                    MediaGridFragment.newInstance("subscriptions", null, null, null, null)
                }
            }
            1 -> {
                findViewById<SearchView>(ViewIds.toolbarSearchView).visibility = View.VISIBLE
                page = if (query != null) {
                    MediaGridFragment.newInstance(null, null, query, null, null)
                } else {
                    MediaGridFragment.newInstance("editor-picks", null, null, null, null)
                }
            }
            2 -> {
                findViewById<SearchView>(ViewIds.toolbarSearchView).visibility = View.GONE
                page = CameraRedirectFragment()
            }
            3 -> {
                findViewById<SearchView>(ViewIds.toolbarSearchView).visibility = View.GONE
                page = SubscribePagerFragment().apply { setPagerBinder(this@RumbleMainActivity) }
            }
            4 -> {
                findViewById<SearchView>(ViewIds.toolbarSearchView).visibility = View.GONE
                page = AccountOverviewFragment()
            }
        }
        // No commit is made on a finishing or destroyed activity.
        if (!isFinishing && !isDestroyed && page != null) {
            val transaction = fragmentManager.beginTransaction()
            transaction.replace(R.id.main_container, page)
            transaction.addToBackStack(null)
            transaction.commit()
            // Runs the commit immediately, so the new page is in main_container when showPage
            // returns and a later findFragmentById sees it.
            fragmentManager.executePendingTransactions()
        }
    }

    override fun onProgress(progress: Float, open: Boolean) {}

    // The Follow pager binds its own tabs.
    override fun bindViewPager(viewPager: ViewPager) {}
    /**
     * Only choice 0 signs out. Any other value does nothing and leaves the sheet open.
     */
    override fun onLogOutChosen(sheet: BottomSheetDialogFragment?, which: Int) {

        when (which) {
            0 -> {
                try {
                    com.facebook.login.LoginManager.getInstance().logOut()
                    val settings = getSharedPreferences(Utils.PREFERENCES_NAME, MODE_PRIVATE)
                    val editor = settings.edit()
                    val prefs = PreferencesHelper.getSharedPreferences(this, "rumble")
                    // Blanking the stored username and password makes restoreCredentials skip the
                    // silent sign-in at the next launch.
                    prefs.set("username", "")
                    prefs.set("password", "")
                    editor.clear().apply()
                    val subSettings = getSharedPreferences("DOC", MODE_PRIVATE)
                    val subSettingsEditor = subSettings.edit()
                    subSettingsEditor.remove("subscriptions").apply()
                    // Throws if there is no User instance; the catch below logs the error and the
                    // remaining steps are skipped.
                    User.getInstance()!!.logout()
                    CookieManagerHolder.resetCookieManager()
                    // When the current page is not a grid, one back-stack entry is popped before
                    // trending is shown.
                    if (supportFragmentManager.findFragmentById(R.id.main_container) !is MediaGridFragment) {
                        supportFragmentManager.popBackStack()
                    }
                    findViewById<AppCompatImageView>(ViewIds.toolbarProfileImage).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_person_white_24dp))
                    // The side menu and the tab listener are kept, so a later sign-in refills the
                    // header through setupSideMenu's repeat branch.
                    showPage(1, null)
                    navigation.selectedItemId = R.id.navigation_trending
                } catch (e: Exception) {
                    Crashlytics.logException(e)
                    e.printStackTrace()
                }
                // Dismissed whether or not sign-out succeeded.
                sheet?.dismiss()
            }
        }
    }

    override fun onLoggedIn(fromLoginFragment: Boolean, numberOfSubscriptions: Int?) {
        // A null numberOfSubscriptions throws here.
        handleLogin(fromLoginFragment, numberOfSubscriptions!!)
    }

    /**
     * The common end of a successful sign-in: it hides the progress bar, loads the user from JSON,
     * builds or refills the side menu, attaches the tab listener and shows a page.
     */
    private fun handleLogin(fromLoginFragment: Boolean, numberOfSubscriptions: Int) {
        findViewById<ProgressBar>(ViewIds.mainProgressBar).visibility = View.GONE
        val prefs = PreferencesHelper.getSharedPreferences(this, "rumble")
        // Gson returns null when there is no "user" entry, and user!! below then throws, so the
        // login flow must have stored that entry first.
        val user = Gson().fromJson(prefs.getString("user", null), User::class.java)
        Timber.d("onSuccessLogin")
        if (user?.pictureUrl != null) {
            Picasso.get().load(user.pictureUrl)
                    .transform(CircleTransformation())
                    .placeholder(R.drawable.ic_person_white_24dp)
                    .into(findViewById<AppCompatImageView>(ViewIds.toolbarProfileImage))
        }

        setupSideMenu(user!!)

        findViewById<BottomNavigationView>(ViewIds.navigation).setOnNavigationItemSelectedListener(navigationListener)
        // When fromLoginFragment is true and there is at least one subscription (for example 2),
        // the screen lands on home. Otherwise, including with 0, the current tab's page is shown
        // again.
        if (fromLoginFragment && (numberOfSubscriptions > 0)) {
            this.navigation.selectedItemId = R.id.navigation_home
            showPage(0, null)
        } else {
            // The camera tab has no case here, so on that tab no page is shown.
            when (this.navigation.selectedItemId) {
                R.id.navigation_home -> showPage(0, null)
                R.id.navigation_trending -> showPage(1, null)
                R.id.navigation_subscribe -> showPage(3, null)
                R.id.navigation_earnings -> showPage(4, null)
            }
        }

    }

    override fun onError(response: String) {
        Timber.d("onFailLogin $response")
        // the silent sign-in failed: the screen opens on Editor Picks, as it does signed out
        findViewById<BottomNavigationView>(ViewIds.navigation).setOnNavigationItemSelectedListener(navigationListener)
        findViewById<ProgressBar>(ViewIds.mainProgressBar).visibility = View.GONE
        showPage(1, null)
    }

    /**
     * Builds a two-state list in which unchecked items get colorUnselected and the checked item
     * gets colorSelected. Passing the same color for both, as the search submit does, makes every
     * item look alike. Color.parseColor throws on a malformed string.
     */
    private fun setNavColors(navigation: BottomNavigationView, colorSelected: String, colorUnselected: String) {
        val activeColor = Color.parseColor(colorSelected)
        val inactiveColor = Color.parseColor(colorUnselected)

        val states = arrayOf(intArrayOf(-android.R.attr.state_checked), intArrayOf(android.R.attr.state_checked))
        val colors = intArrayOf(inactiveColor, activeColor)
        val colorStateList = ColorStateList(states, colors)

        navigation.itemTextColor = colorStateList
        navigation.itemIconTintList = colorStateList

    }

    /**
     * Runs at construction, before onCreate, when no views exist yet.
     */
    init {
        MediaGridFragment.newInstance("subscriptions", null, null, null, null)
        this.currentFragment = MediaGridFragment.newInstance("editor-picks", null, null, null, null)
        AccountOverviewFragment()
    }
}
