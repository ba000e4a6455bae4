/*
 * Fetches a JSON catalogue from the server, parses it with Gson into a DataModel stored on
 * Utils.instance, and shows it as a horizontal category strip above a vertical song list. Tapping
 * a category filters the songs by tag. Tapping a song saves it through SaveDataTask and opens the
 * YouTube player, sometimes after an interstitial ad. The navigation drawer switches between the
 * catalogue, the recently watched list read back through SaveDataTask, and outside links.
 * itemList, isRecentlyWatched and selectedItem are shared by the touch listeners, the storage
 * callbacks and playVideo. The error and promo overlays are single views that are added to the
 * root on demand and removed whenever a drawer item is picked.
 */
package com.solreto.ajithhitsongs

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.VolleyError
import com.appnext.ads.interstitial.Interstitial
import com.appnext.banners.BannerAdRequest
import com.appnext.banners.BannerListener
import com.appnext.banners.BannerView
import com.appnext.core.AppnextAdCreativeType
import com.appnext.core.AppnextError
import com.appnext.core.callbacks.OnAdClosed
import com.appnext.core.callbacks.OnAdError
import com.google.android.material.navigation.NavigationView
import com.google.gson.Gson
import com.squareup.picasso.Picasso

import org.json.JSONException

/**
 * Receives SaveDataTask results through didFinished and didFinishedWitherror, and drawer clicks
 * through onNavigationItemSelected.
 */
class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener, SaveDataInterface {

    private var categoriesRecyclerView: RecyclerView? = null
    private var itemRecyclerView: RecyclerView? = null

    /**
     * Set by a song tap and read later by playVideo, which can run after an interstitial callback,
     * so it must still hold the tapped song at that point.
     */
    private var selectedItem: Song? = null
    /**
     * True while the list shows stored recent items. It is set in didFinished for a Read result
     * and cleared by showCategories. While it is true, playVideo also inserts the played song into
     * the visible list.
     */
    private var isRecentlyWatched: Boolean = false

    /**
     * Inflated once with no parent, so it has no layoutParams until showError adds it to the root.
     */
    private val netWorkErrorView:View by lazy {
        val inflater = applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.network_issue, null)
    }

    /**
     * Full-screen promo overlay, inflated once and reused by showPersonalaizedAds.
     */
    val globalAdsView:View by lazy {
        val inflater = applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.global_ads_view, null)
    }

    /**
     * Built on first access from the categories list. The !! operators mean that first access must
     * come after a DataModel with non-null categories has been stored.
     */
    private val categoriesAdapter: CategoryAdapter by lazy {
        CategoryAdapter(Utils.instance.dataModel!!.categories!!, this)
    }

    /**
     * The list the song RecyclerView currently shows. It is reassigned rather than filled in
     * place: for the "all" tag it is the same object as dataModel.songs, and for recent mode it is
     * the list read from storage.
     */
    private var itemList: ArrayList<Song> = ArrayList<Song>()
    /**
     * Created on the first showList call; later lists reach it through updateList.
     */
    private var itemAdapter: ItemAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        val drawerLayout: DrawerLayout = findViewById(R.id.drawer_layout)
        val navView: NavigationView = findViewById(R.id.nav_view)
        val toggle = ActionBarDrawerToggle(
            this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close
        )
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
        isRecentlyWatched = false
        navView.setNavigationItemSelectedListener(this)

        VMAppRater.app_launched(this)

        // Both RecyclerViews are built only after the server response arrives, so the lists stay
        // empty until then.
        loadServerData()

    }

    private fun loadServerData() {
        NetworkHelper.getData(Utils.genereURL, this, object : NetworkInterface {
            override fun didStartLoaded() {
                val progressBar: ProgressBar = findViewById(R.id.loading_spinner)
                progressBar.visibility = View.VISIBLE
            }

            override fun didFinished(response: String) {
                // If the response is empty, Gson returns null. updateCategorySelection then skips
                // attaching the adapter, and updateItemList shows the error message.
                val dataModel: DataModel? = Gson().fromJson(response, DataModel::class.java)
                Utils.instance.dataModel = dataModel
                // Runs before the spinner is hidden; it builds the category strip and the first
                // filtered song list.
                updateCategorySelection()
                val progressBar: ProgressBar = findViewById(R.id.loading_spinner)
                progressBar.visibility = View.GONE
                updateNavHeader()
                displayBannerAd()
                // The promo overlay is added two seconds after the lists, so it lands on top of
                // the content already shown.
                Handler().postDelayed({
                    showPersonalaizedAds()
                }, 2000)
            }

            // Network failure and JSON parse failure are handled the same way: hide the spinner
            // and show the generic error text.
            override fun didFinishedWitherror(error: VolleyError) {
                val progressBar: ProgressBar = findViewById(R.id.loading_spinner)
                progressBar.visibility = View.GONE
                showError(Utils.getTextFromStringForId(R.string.error_msg, this@MainActivity))
            }

            override fun didFinishWithJsonParseException(error: JSONException) {
                val progressBar: ProgressBar = findViewById(R.id.loading_spinner)
                progressBar.visibility = View.GONE
                showError(Utils.getTextFromStringForId(R.string.error_msg, this@MainActivity))
            }
        })
    }

    /**
     * Fills the drawer header from dataModel: the underlined download button, its optional label,
     * its click action and the header image loaded by Picasso.
     */
    internal fun updateNavHeader() {
        findViewById<Button>(R.id.download_btn)?.paintFlags =
            Paint.UNDERLINE_TEXT_FLAG
        val downloadAppObject: DownloadApp? = Utils.instance.dataModel?.downloadApp
        downloadAppObject?.let {
            it.text?.let {
                findViewById<Button>(R.id.download_btn).text = it
            }
        }
        findViewById<Button>(R.id.download_btn)?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                // The URL is looked up when the button is clicked, not when the listener is
                // attached, so a missing URL makes the click do nothing.
                Utils.instance.dataModel?.downloadApp?.url?.let {
                    Utils.openURL(this@MainActivity, it)
                }
            }
        })

        Utils.instance.dataModel?.imageURL?.let {
            Picasso.with(this)
                .load(it)
                .into(findViewById<ImageView>(R.id.imageView))
        }
    }

    /**
     * Sets up the horizontal category list, shows the songs for the current tag, and installs a
     * tap listener that changes the selected tag.
     */
    internal fun updateCategorySelection() {
        categoriesRecyclerView = findViewById(R.id.category_recyclerview)
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        categoriesRecyclerView?.layoutManager = layoutManager
        // The adapter is attached only when categories exist, so the lazy adapter's !! cannot fail
        // here.
        Utils.instance.dataModel?.categories?.let { categoriesRecyclerView?.adapter = categoriesAdapter }
        val itemDecoration = CategoryRecyclerViewMargin(
            25,
            android.R.attr.numColumns
        )
        categoriesRecyclerView?.addItemDecoration(itemDecoration)

        // Called after the adapter is attached, so the first song list follows the adapter's
        // initial selectedTag.
        updateItemList()

        // Taps are detected by watching touches instead of using click listeners on the rows. The
        // GestureDetector returns true only from onSingleTapUp, so drags and flings never change
        // the selection. Returning false from onInterceptTouchEvent leaves scrolling and the child
        // views working normally.
        val rv_onClickListener = object: RecyclerView.OnItemTouchListener {
            internal var gestureDetector: GestureDetector = GestureDetector(this@MainActivity.applicationContext, object : GestureDetector.SimpleOnGestureListener() {
                override fun onSingleTapUp(motionEvent: MotionEvent): Boolean {
                    return true
                }
            })
            override fun onTouchEvent(recyclerView: RecyclerView, motionEvent: MotionEvent) {

            }
            override fun onInterceptTouchEvent(recyclerView: RecyclerView, motionEvent: MotionEvent): Boolean {
                val childView = recyclerView.findChildViewUnder(motionEvent.x, motionEvent.y)
                if (childView != null) {
                    val adapterPosition = recyclerView.getChildAdapterPosition(childView)
                    val categories = Utils.instance.dataModel?.categories
                    categories?.let {
                        // Guards against a row position beyond the current categories list.
                        if (adapterPosition < it.size) {
                            if (gestureDetector.onTouchEvent(motionEvent)) {
                                // Selecting a category redraws the strip so the highlight moves,
                                // then refilters the songs.
                                categoriesAdapter.selectedTag = it[adapterPosition].id
                                categoriesAdapter.notifyDataSetChanged()
                                updateItemList()
                            }
                        }
                    }
                }
                return false
            }
            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

            }
        }
        categoriesRecyclerView?.addOnItemTouchListener(rv_onClickListener)

    }

    /**
     * Replaces itemList with the songs for categoriesAdapter.selectedTag and shows it. For
     * example, with tag "x" and songs tagged x, y, x, the new list holds the two "x" songs. If
     * songs is null, the list is left as it was.
     */
    private fun updateItemList() {
        // The categories check comes first, so with no data or no categories the lazy
        // categoriesAdapter is never built, which would fail on the null list.
        if (Utils.instance.dataModel?.categories == null || categoriesAdapter.selectedTag == null) {
            showError(Utils.getTextFromStringForId(R.string.error_msg, this))
        } else {
            val songs: ArrayList<Song>? = Utils.instance.dataModel?.songs
            songs?.let {
                if (categoriesAdapter.selectedTag == "all") {
                    itemList = it
                    showList()
                } else {
                    // filterTo builds a new list, so dataModel.songs itself is never shortened.
                    itemList = it.filterTo(ArrayList<Song>(), { song -> song.tag == categoriesAdapter.selectedTag } )
                    showList()
                }
            }
        }

    }

    /**
     * The first call builds the song RecyclerView, its adapter, its margin decoration and its tap
     * listener. Every later call only passes the current itemList to the existing adapter and
     * refreshes it.
     */
    private fun showList() {
        if (itemRecyclerView != null) {
            itemAdapter?.updateList(itemList)
            itemAdapter?.notifyDataSetChanged()
        } else {
            itemRecyclerView = findViewById(R.id.songs_recyclerview)
            val layoutManager = LinearLayoutManager(this)
            itemRecyclerView?.layoutManager = layoutManager
            itemAdapter = ItemAdapter(itemList, this)
            itemRecyclerView!!.adapter = itemAdapter
            val itemDecoration = ItemRecyclerViewMargin(
                25,
                android.R.attr.numColumns
            )
            itemRecyclerView?.addItemDecoration(itemDecoration)

            val rv_onClickListener = object: RecyclerView.OnItemTouchListener {
                internal var gestureDetector: GestureDetector = GestureDetector(this@MainActivity.applicationContext, object : GestureDetector.SimpleOnGestureListener() {
                    override fun onSingleTapUp(motionEvent: MotionEvent): Boolean {
                        return true
                    }
                })
                override fun onTouchEvent(recyclerView: RecyclerView, motionEvent: MotionEvent) {

                }
                override fun onInterceptTouchEvent(recyclerView: RecyclerView, motionEvent: MotionEvent): Boolean {
                    val childView = recyclerView.findChildViewUnder(motionEvent.x, motionEvent.y)
                    if (childView != null) {
                        val adapterPosition = recyclerView.getChildAdapterPosition(childView)
                        // itemList is read at tap time, so the position is checked against
                        // whichever list is currently shown.
                        if (adapterPosition < itemList.size) {
                            if (gestureDetector.onTouchEvent(motionEvent)) {
                                selectedItem = itemList[adapterPosition]

                                // The tap count is kept on Utils.instance across taps. If
                                // max_Tap_Count were 3, taps one and two would play at once, and
                                // tap three would show the interstitial, which resets the count to
                                // 0.
                                Utils.instance.tapsCount +=1
                                // The ad flag is checked first; with ads off the count keeps
                                // growing, but every tap plays the video directly.
                                if (showInterstialAd() && Utils.instance.tapsCount >= Utils.max_Tap_Count) {
                                    displayInterstialAd()
                                } else {
                                    playVideo()
                                }

                            }
                        }
                    }
                    return false
                }
                override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

                }
            }
            itemRecyclerView?.addOnItemTouchListener(rv_onClickListener)

        }
    }

    /**
     * Saves the selected song, updates the visible list in recent mode, then starts the player
     * activity.
     */
    private fun playVideo() {
        selectedItem?.let {
            val dataObject = RequestData(it, OperationType.Save, this, this)
            SaveDataTask(dataObject).execute()
            if (isRecentlyWatched) {
                // The newest play goes to the top and the oldest entry is dropped past
                // recent_Max_Count. For example, with a limit of 10 and 10 entries, the add makes
                // 11 and removeAt brings it back to 10.
                itemList.add(0, it)
                if (itemList.size > Utils.recent_Max_Count) {
                    itemList.removeAt(itemList.size - 1)
                }
                showList()
            }
            val playerIntent = Intent(this, YouTubePlayerAppCompatActivity::class.java)
            // The song's id is passed as the YouTube video id, together with its title.
            playerIntent.putExtra(Utils.EXTRA_VIDEO_YOUTUBE_ID, it.id)
            playerIntent.putExtra("title", it.title)
            playerIntent.putExtra(Utils.EXTRA_USE_CUSTOM_THEME, true)
            startActivity(playerIntent)
        }
    }

    /**
     * The stored list arrives later in didFinished, or didFinishedWitherror on failure.
     */
    private fun showRecentItems() {
        val dataObject = RequestData(null, OperationType.Read, this, this)
        SaveDataTask(dataObject).execute()
    }

    /**
     * Leaves recent mode by showing both lists again and refiltering by the tag that was selected
     * before.
     */
    private fun showCategories() {
        isRecentlyWatched = false
        categoriesRecyclerView?.visibility = View.VISIBLE
        itemRecyclerView?.visibility = View.VISIBLE
        updateItemList()
    }

    /**
     * Only a non-null Read result switches to recent mode; results of Save requests are ignored
     * here. The cast expects the task to return an ArrayList of Song.
     */
    override fun didFinished(response: Any?, type: OperationType) {
        if (type == OperationType.Read && response != null) {
            isRecentlyWatched = true
            categoriesRecyclerView?.visibility = View.GONE
            itemList = response as ArrayList<Song>
            showList()
        }
    }

    /**
     * Any task error leads here, whether the request was a Read or a Save, and shows the empty
     * recent screen.
     */
    override fun didFinishedWitherror(error: String?) {
        showNoRecentItems()
    }

    /**
     * Clears the song list before showing the "no recent items" message over it.
     */
    private fun showNoRecentItems() {
        categoriesRecyclerView?.visibility = View.GONE
        itemList = ArrayList<Song>()
        showList()
        showError(Utils.getTextFromStringForId(R.string.recent_no, this))
    }

    /**
     * Overlays are added to and removed from this view; the layoutParams casts elsewhere expect it
     * to be a CoordinatorLayout.
     */
    internal fun getRootViewGroup(): ViewGroup {
        return findViewById<ViewGroup>(R.id.root)
    }

    internal fun showError(error: String?) {
        categoriesRecyclerView?.visibility = View.GONE
        itemRecyclerView?.visibility = View.GONE
        val errorTextView = netWorkErrorView.findViewById<TextView>(R.id.error_txtview)
        // addView must come first, because it gives the parentless view the CoordinatorLayout
        // params read just below.
        getRootViewGroup().addView(netWorkErrorView)
        errorTextView.text = error
        val params: CoordinatorLayout.LayoutParams =
            netWorkErrorView.layoutParams as CoordinatorLayout.LayoutParams
        params.gravity = Gravity.CENTER
        netWorkErrorView.layoutParams = params

    }

    /**
     * Shown only when personalizedAds.display is true. The overlay is sized to the full display
     * and centred. The image and the download button open the promo URL and remove the overlay;
     * the close button only removes it.
     */
    internal fun showPersonalaizedAds() {
        Utils.instance.dataModel?.personalizedAds?.let { personalizedAd ->
            if (personalizedAd.display) {
                getRootViewGroup().addView(globalAdsView)
                // The params are read after addView for the same reason as in showError, then
                // changed and applied again at the end.
                val params: CoordinatorLayout.LayoutParams =
                    globalAdsView.layoutParams as CoordinatorLayout.LayoutParams
                params.width = screenSize().widthPixels
                params.height = screenSize().heightPixels
                params.gravity = Gravity.CENTER
                val globalAdsDownloadBtn = globalAdsView.findViewById<Button>(R.id.ads_download_btn)
                personalizedAd.text?.let {
                    globalAdsDownloadBtn.text = it
                }
                globalAdsDownloadBtn?.paintFlags =
                    Paint.UNDERLINE_TEXT_FLAG
                globalAdsDownloadBtn?.setOnClickListener(object: View.OnClickListener {
                    override fun onClick(view: View?) {
                        personalizedAd.url?.let {
                            Utils.openURL(this@MainActivity, it)
                            getRootViewGroup().removeView(globalAdsView)
                        }
                    }
                })
                val globalAdsCloseBtn = globalAdsView.findViewById<ImageButton>(R.id.ads_close_btn)
                // The close button is optional in the layout, so its listener is attached only
                // when the view exists.
                if (globalAdsCloseBtn != null) {
                    globalAdsCloseBtn.setOnClickListener(object: View.OnClickListener {
                        override fun onClick(view: View?) {
                            getRootViewGroup().removeView(globalAdsView)
                        }
                    })
                }
                val globalAdsImageView = globalAdsView.findViewById<ImageView>(R.id.ads_imageview)
                personalizedAd.imgUrl?.let {
                    Picasso.with(this)
                        .load(it)
                        .into(globalAdsImageView)
                }
                globalAdsImageView.setOnClickListener(object: View.OnClickListener {
                    override fun onClick(view: View?) {
                        personalizedAd.url?.let {
                            Utils.openURL(this@MainActivity, it)
                            getRootViewGroup().removeView(globalAdsView)
                        }
                    }
                })
                // Assigning the changed params again makes the overlay lay out at full-screen
                // size, centred.
                globalAdsView.layoutParams = params
            }
        }
    }

    /**
     * Reads the current display size in pixels; used for the width and height of the promo
     * overlay.
     */
    private fun screenSize(): DisplayMetrics {
        val displayMetrics = DisplayMetrics()
        this.windowManager.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics
    }

    internal fun displayBannerAd() {
        // showAd is a nullable Boolean; null counts as false, just like an explicit false.
        if (!Utils.disable_Ads && Utils.instance.dataModel?.showAd != null && Utils.instance.dataModel?.showAd!!) {
            val bannerViewHome = findViewById<BannerView>(R.id.bannerAds)
            // The banner stays hidden until onAdLoaded makes it visible, and onError keeps it
            // hidden, so a failed ad leaves no empty space.
            bannerViewHome?.visibility = View.GONE
            bannerViewHome?.let {
                val bannerAdRequest = BannerAdRequest()
                bannerViewHome?.loadAd(bannerAdRequest)
            }
            bannerViewHome?.let {
                bannerViewHome?.bannerListener = object : BannerListener() {
                    override fun onError(error: AppnextError?) {
                        super.onError(error)
                        bannerViewHome?.let {
                            bannerViewHome?.visibility = View.GONE
                        }

                    }
                    override fun onAdClicked() {
                        super.onAdClicked()

                    }
                    override fun adImpression() {
                        super.adImpression()

                    }
                    override fun onAdLoaded(bannerId: String?, creativeType: AppnextAdCreativeType?) {
                        super.onAdLoaded(bannerId, creativeType)
                        bannerViewHome?.let {
                            bannerViewHome?.visibility = View.VISIBLE
                        }
                    }
                }
            }

        }
    }

    /**
     * Same rule as the banner: the global switch must be off and the server flag must be true, not
     * null.
     */
    private fun showInterstialAd(): Boolean {
        return (!Utils.disable_Ads && Utils.instance.dataModel?.showInterstialAd != null && Utils.instance.dataModel?.showInterstialAd!!)
    }

    /**
     * Resets the tap count, then shows the ad. Both the error callback and the close callback call
     * playVideo, so the video still starts whether the ad fails or is dismissed.
     */
    private fun displayInterstialAd() {
        Utils.instance.tapsCount = 0
        val interstitial = Interstitial(this, Utils.home_Interstial_Ads_Id)
        interstitial.loadAd()
        interstitial.setOnAdErrorCallback(object: OnAdError {
            override fun adError(error: String?) {
                playVideo()
            }
        })
        interstitial.setOnAdClosedCallback(object : OnAdClosed {
            override fun onAdClosed() {
                playVideo()
            }
        })
        interstitial.showAd()
    }

    /**
     * When the drawer is open, Back only closes it; otherwise the default Back handling runs.
     */
    override fun onBackPressed() {
        val drawerLayout =  findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Removes both overlays before handling any item. removeView does nothing for a view that is
     * not attached, so this is harmless when neither overlay is showing.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        getRootViewGroup().removeView(netWorkErrorView)
        getRootViewGroup().removeView(globalAdsView)

        when (item.itemId) {
            R.id.nav_songs -> {
                getRootViewGroup().removeView(netWorkErrorView)
                showCategories()
            }
            R.id.nav_more -> {
                Utils.openURL(this, Utils.more_Apps_Link)
            }
            R.id.nav_rate -> {
                Utils.rateApp(this)
            }
            R.id.nav_recent -> {
                showRecentItems()
            }
            R.id.nav_share -> {
                Utils.app_Share(this)
            }
            R.id.nav_feedback -> {
                Utils.sendFeedBack(this)
            }
            R.id.nav_privacy -> {
                Utils.openURL(this, Utils.privacy_Policy)
            }
        }
        // The drawer is closed after every item, and returning true marks the item as selected.
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }
}
