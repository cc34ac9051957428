/*
 * Hosts the main screen: a bottom navigation bar and a side-drawer menu that swap fragments in one
 * container, plus a daily promotional popup and a subscription purchase flow. Every navigation
 * request, whether from the bottom bar, a drawer row or a fragment callback, ends in setFragment.
 * setFragment maps a position number to a fragment or activity and puts some positions behind a
 * login check. onCreate builds the drawer, shows the home fragment, creates the session store,
 * starts billing and then decides whether to fetch the popup. Billing fills arrOfSkuDetails in the
 * background, and the remove-ads flow reads it later; purchase results return through
 * onPurchasesUpdated, which checks signatures before recording the subscription.
 */
package com.veltaria.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.transition.TransitionManager
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.example.ibc.models.PopUpModel.PopUpItem
import com.example.ibc.models.PopUpModel.PopUpResponse
import com.example.ibc.retrofit.RetrofitBuilderOtherApps
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.veltaria.R
import com.veltaria.billing.Security
import com.veltaria.constants.ConstantValue
import com.veltaria.custom.CustomToast
import com.veltaria.customclasses.MyApplication
import com.veltaria.fragments.ArticleFragment
import com.veltaria.fragments.AudioFileFragment
import com.veltaria.fragments.ConnectUsFragment
import com.veltaria.fragments.DOIFragment
import com.veltaria.fragments.EmailFragment
import com.veltaria.fragments.FavoriteFragment
import com.veltaria.fragments.FeedFragment
import com.veltaria.fragments.HelpFragment
import com.veltaria.fragments.HistoryFragment
import com.veltaria.fragments.HomeFragment
import com.veltaria.fragments.NewsFragment
import com.veltaria.fragments.OtherAppFragment
import com.veltaria.fragments.PdfFragment
import com.veltaria.fragments.PdfViewFragment
import com.veltaria.fragments.RemoveAdsFragment
import com.veltaria.fragments.SearchFragment
import com.veltaria.fragments.SocialFragment
import com.veltaria.fragments.WebFragment
import com.veltaria.interfaces.BackClickCallback
import com.veltaria.interfaces.FragmentCallback
import com.veltaria.interfaces.ModelJournalCallback
import com.veltaria.interfaces.RemoveAdsCallback
import com.veltaria.model.ModelJournal
import com.veltaria.utils.PreferenceUtil
import com.veltaria.utils.SessionManagement
import com.tbuonomo.morphbottomnavigation.MorphBottomNavigationView

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements the bottom-navigation, purchase-update and fragment callback interfaces, so child
 * fragments navigate by calling back into this activity rather than starting transactions
 * themselves.
 */
class MainActivity : BaseActivity(), BottomNavigationView.OnNavigationItemSelectedListener, PurchasesUpdatedListener,
                    FragmentCallback, BackClickCallback, ModelJournalCallback, RemoveAdsCallback {

    /**
     * Reassigned on every fragment switch, because a FragmentTransaction can be committed only
     * once.
     */
    private lateinit var fragmentTransaction: FragmentTransaction
    private lateinit var menuAdapter: MenuAdapter
    /**
     * Set by callSearchFragment just before position 1 is shown, and passed to the new
     * SearchFragment.
     */
    private var searchKeyword = ""
    /**
     * Drawer row labels; kept parallel to arrOfIcon, so index n of both lists describes the same
     * row.
     */
    private var arrOfText = ArrayList<String>()
    /**
     * Assigned in onCreate after setMenuAdapter and setFragment(0); neither of those reads it, but
     * the login-gated positions and the popup logic do.
     */
    lateinit var sessionManagement: SessionManagement
    private var arrOfIcon = ArrayList<Int>()
    private lateinit var billingClient: BillingClient
    /**
     * Turns true when the billing setup callback runs and false when the service disconnects.
     */
    var isBillingInitializeSuccess = false
    /**
     * Filled in the background by the product-details query in initBilling; doSubscription reads
     * it by index, so it stays empty until that query succeeds.
     */
    val arrOfSkuDetails = ArrayList<SkuDetails>()
    private var modelJournal = ModelJournal()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // The action bar is hidden because the screen supplies its own navigation through the
        // drawer and the bottom bar.
        supportActionBar!!.hide()

        setMenuAdapter()
        setFragment(0)

        val bottomNavigationView = findViewById<MorphBottomNavigationView>(R.id.bottomNavigationView)
        bottomNavigationView.setOnNavigationItemSelectedListener(this)

        sessionManagement = SessionManagement(this@MainActivity)
        initBilling()

        // The saved date and the session flag together limit the popup: the flag is set once the
        // popup is actually shown, and it is cleared when the stored date no longer matches today.
        val savedDate = sessionManagement.Get_DATE_TIME()
        // First run, or no date stored yet: store today's date and try to show the popup.
        if (savedDate == ""){
            val sdf = SimpleDateFormat("MMM dd yyyy")
            val currentDate = sdf.format(Date())
            sessionManagement.Save_DATE_TIME(currentDate)
            displayPopUp()

        }else{
            val sdf = SimpleDateFormat("MMM dd yyyy")
            val currentDate = sdf.format(Date())
            Log.d("Current Date", currentDate + "  " + savedDate)
            // Same day: the popup is fetched again only if it has not been displayed yet. This
            // covers an earlier attempt whose request failed or matched no item.
            if (currentDate == savedDate){
                if (!sessionManagement.isFlag){
                    displayPopUp()
                }

            }else{
                // A new day resets the flag and the stored date, so the popup becomes eligible
                // again.
                sessionManagement.set_Flag(false)
                sessionManagement.Save_DATE_TIME(currentDate)
                displayPopUp()
            }
        }


    }

    /**
     * The shared journal list is cleared so the new search starts with no results left over from
     * the last one.
     */
    override fun callSearchFragment(searchKeyword: String) {
        ConstantValue.arrOfModelJournal.clear()
        this.searchKeyword = searchKeyword
        setFragment(1)
    }

    /**
     * Maps a position number to a destination. For example, 17 shows favourites only when logged
     * in and otherwise opens the login screen; 18 starts HelpActivity instead of replacing the
     * container. Every fragment that is shown replaces the contents of flFragment and is added to
     * the back stack.
     */
    fun setFragment(position: Int) {
        var fragment: Fragment? = null
        when(position){
            0  -> fragment = HomeFragment()
            1  -> fragment = SearchFragment().newInstance(searchKeyword)
            2  -> fragment = HistoryFragment()
            3  -> fragment = ArticleFragment()
            4  -> fragment = NewsFragment()
            5  -> fragment = ConnectUsFragment()
            7  -> fragment = FeedFragment()
            8  -> fragment = WebFragment()
            9  -> fragment = PdfFragment()
            10 -> fragment = PdfViewFragment()
            11 -> fragment = EmailFragment()
            12 -> fragment = SocialFragment()
            13 -> fragment = OtherAppFragment()
            14 -> fragment = AudioFileFragment()
            15 -> fragment = DOIFragment()
            16 -> fragment = AudioFileFragment()
            17 -> fragment = FavoriteFragment()
            18 -> fragment = HelpFragment()
            19 -> fragment = RemoveAdsFragment()

        }

        if (position == 17){
            if (sessionManagement.isLoggedIn){
                fragmentTransaction = supportFragmentManager.beginTransaction()
                fragmentTransaction.replace(R.id.flFragment, fragment!!)
                // Only the search screen gets the back-stack name "search". The Home item in the
                // bottom bar uses that name to return to an open search.
                fragmentTransaction.addToBackStack(if (position == 1) "search" else "")
                fragmentTransaction.commit()
            }else{
                val intent = Intent(this, CreateAccountActivity::class.java)
                intent.putExtra("type", "login")
                startActivity(intent)

            }

        }else if(position == 18){
            startActivity(Intent(this, HelpActivity::class.java))

        }else {
            fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentTransaction.replace(R.id.flFragment, fragment!!)
            // The back-stack name is "search" only for position 1, so a search reached through
            // callSearchFragment can be found again later by name.
            fragmentTransaction.addToBackStack(if (position == 1) "search" else "")
            fragmentTransaction.commit()
        }

    }

    override fun callFeedFragment() {
        setFragment(7)
    }

    override fun callWebFragment() {
        setFragment(8)
    }

    override fun callPDFFragment() {
        setFragment(9)
    }

    override fun callPdfViewFragment() {
        setFragment(10)
    }

    override fun callEmailFragment() {
        setFragment(11)
    }

    override fun callHistoryFragment() {
        setFragment(2)
    }

    override fun callSocialFragment() {
        setFragment(12)
    }

    override fun callOtherAppFragment() {
        setFragment(13)
    }

    override fun callAudioFragment() {
        setFragment(14)
    }

    override fun callDOIFragment() {
        setFragment(15)
    }

    override fun callAudioFileFragment() {
        setFragment(16)
    }

    override fun callHelpFragment() {
        setFragment(18)
    }

     override fun callRemoveAdsFragment() {
         setFragment(19)
    }

    override fun onClickBack() {
        onBackPressed()
    }

    /**
     * Stores the selected journal before switching screens, so later code in this activity can
     * read it through modelJournal.
     */
    override fun setModelJournal(modelJournal: ModelJournal) {
        this.modelJournal = modelJournal
        setFragment(6)
    }

     /**
      * Three kinds of behaviour: detail screens pop one back-stack entry; top-level tab screens
      * open the start drawer instead of leaving; anything else falls back to the default back
      * handling.
      */
     override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.flFragment)

        if (fragment is SearchFragment || fragment is WebFragment || fragment is PdfViewFragment || fragment is EmailFragment ||
                fragment is SocialFragment || fragment is OtherAppFragment || fragment is FavoriteFragment || fragment is DOIFragment ||
            fragment is HistoryFragment || fragment is FeedFragment) {
            supportFragmentManager.popBackStack()

        } else if((fragment is HomeFragment) || (fragment is PdfFragment) || (fragment is ArticleFragment) || (fragment is AudioFileFragment) ||
            (fragment is NewsFragment)){
            fullView.openDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        if (item.itemId == R.id.iHome){

            // Flag 0 pops down to the entry named "search" and keeps it, so an open search
            // reappears. When there is no such entry the call returns false, and a fresh home
            // fragment is shown instead.
            if (!supportFragmentManager.popBackStackImmediate("search", 0)) {
                setFragment(0)
            }

        }else if(item.itemId == R.id.iPdfBox){
            // The PDF and article tabs need a logged-in session; without one the login screen
            // opens with type "login".
            if (sessionManagement.isLoggedIn){
                setFragment(9)
            }else{
                val intent = Intent(this, CreateAccountActivity::class.java)
                intent.putExtra("type", "login")
                startActivity(intent)

            }

        }else if(item.itemId == R.id.iArticle){
            if (sessionManagement.isLoggedIn){
                setFragment(3)
            }else{
                val intent = Intent(this, CreateAccountActivity::class.java)
                intent.putExtra("type", "login")
                startActivity(intent)

            }

        }else if(item.itemId == R.id.iMore) {
            setFragment(5)

        }else if (item.itemId == R.id.iRnews){
            setFragment(4)
        }
        // Returning true marks the tapped item as selected in every branch, including an item id
        // that matches no case.
        return true
    }

    //Set adapter of the drawer menu
    private fun setMenuAdapter(){
        // New lists are created on each call, so rebuilding the menu after a purchase does not add
        // duplicate rows.
        arrOfText = ArrayList()
        arrOfIcon = ArrayList()

        arrOfText.add("Favorites")
        arrOfIcon.add(R.drawable.ic_star_border_24px)

        arrOfText.add("Help")
        arrOfIcon.add(R.drawable.ic_live_help_24px)

        arrOfText.add("Send Comments")
        arrOfIcon.add(R.drawable.ic_send)

        arrOfText.add("Other Apps")
        arrOfIcon.add(R.drawable.ic_grid)

        // The Remove Ads row is added only while the purchase preference is unset. Its absence
        // shifts the later rows down by one index, and onBindViewHolder corrects for that shift.
        if (!PreferenceUtil.getIsInAppPurchasedFromPref(this)) {
            arrOfText.add("Remove Ads")
            arrOfIcon.add(R.drawable.ic_add_shopping_cart_24px)

        }

        arrOfText.add("Facebook")
        arrOfIcon.add(R.drawable.ic_facebook)

        arrOfText.add("Twitter")
        arrOfIcon.add(R.drawable.ic_twitter_menu)

        arrOfText.add("LinkedIn")
        arrOfIcon.add(R.drawable.ic_linkedin_svg)

        val manager = LinearLayoutManager(applicationContext, RecyclerView.VERTICAL, false)
        val rvMenu = findViewById<RecyclerView>(R.id.rvMenu)
        rvMenu.layoutManager = manager
        menuAdapter = MenuAdapter()
        rvMenu.adapter = menuAdapter
    }

    /**
     * Draws the drawer rows from the parallel text and icon lists and sends each tap to the action
     * set by the row's tag.
     */
    inner class MenuAdapter : RecyclerView.Adapter<MenuAdapter.ViewHolder>(){

        inner class ViewHolder(v: View): RecyclerView.ViewHolder(v){
            var rlCellMenu = v.findViewById<LinearLayout>(R.id.rlCellMenu)
            var ivMenuIcon = v.findViewById<ImageView>(R.id.ivMenuIcon)
            var tvMenuItem = v.findViewById<TextView>(R.id.tvMenuItem)

            init {
                rlCellMenu.setOnClickListener(object: View.OnClickListener{
                    override fun onClick(view: View?) {


                        // The drawer is closed before the action runs, so a new screen is not left
                        // behind an open drawer.
                        fullView.closeDrawer(GravityCompat.START)

                        // The tag holds the row's action number set in onBindViewHolder, and each
                        // number is mapped to a fixed action below.
                        when(view!!.tag as Int){

                            0 -> setFragment(17)

                            1 -> setFragment(18)

                            2 -> setFragment(11)

                            3 -> setFragment(13)

                            // Action 4 exists only while the Remove Ads row is shown. With that
                            // row missing, the first social row at position 4 gets tag 5 and opens
                            // the first profile.
                            4 -> setFragment(19)

                            5 -> onClickSocialMedia(0)

                            6 -> onClickSocialMedia(1)

                            7 -> onClickSocialMedia(2)
                        }

                    }


                })
            }
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(applicationContext).inflate(R.layout.cell_of_menu, parent, false)
            return ViewHolder(view)
        }

        /**
         * The icon list sets the row count; the text list must have the same length, or binding
         * would index past its end.
         */
        override fun getItemCount() = arrOfIcon.size

        override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
            viewHolder.ivMenuIcon.setImageResource(arrOfIcon[position])
            viewHolder.tvMenuItem.text = arrOfText[position]
            // The action number is stored on the row view so the click listener can read it without
            // holding a reference to the holder; rows below a missing "Remove Ads" keep their numbers.
            viewHolder.rlCellMenu.tag = if (position >= 4 && !arrOfText.contains("Remove Ads")) position + 1 else position
        }
    }

    /**
     * Maps 0, 1 and 2 to three fixed social-media profile pages and opens the chosen one in a
     * viewer app. Any other value keeps the default address.
     */
    fun onClickSocialMedia(mPos : Int){

        var url = "www.google.com"
        when(mPos){

            0 -> url = "https://facebook.com/n/?samplepublisher"

            1 -> url = "https://twitter.com/samplepublisher"

            2 -> url = "https://www.linkedin.com/company/sample-publisher"
        }

        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(intent)

    }

    /**
     * Restore and purchase follow the same path: both launch the subscription flow for the first
     * queried product.
     */
    override fun onClickRemoveAdsRestore() {
        removeAds()

    }

    /**
     * This activity receives purchase results as the billing listener. Pending purchases are
     * enabled when the client is built.
     */
    private fun initBilling(){

        billingClient = BillingClient.newBuilder(this)
            .enablePendingPurchases()
            .setListener(this)
            .build()

        billingClient.startConnection(object: BillingClientStateListener{
            override fun onBillingServiceDisconnected() {
                isBillingInitializeSuccess = false
            }

            // The flag is set before the result code is checked. The product query that follows
            // still checks the code before it stores any details.
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                isBillingInitializeSuccess = true

                var skuDetailsParams = SkuDetailsParams.newBuilder()
                val skuList = ArrayList<String>()
                // Only one subscription id is queried, so index 0 in arrOfSkuDetails refers to it
                // once the query succeeds.
                skuList.add("remove_ads")
                skuDetailsParams.setSkusList(skuList).setType(BillingClient.SkuType.SUBS)
                billingClient.querySkuDetailsAsync(skuDetailsParams.build()){ billingResult, skuDetList ->

                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetList!= null){

                        for (skuDetails in skuDetList){
                            // Each query result is appended, so each successful setup callback
                            // adds its details to the list again.
                            arrOfSkuDetails.add(skuDetails)
                        }

                    }else{

                        Log.e("SKU Detail:", "NULL")
                    }
                }
            }

        })


    }

    private fun removeAds(){
        doSubscription(0)
    }

    /**
     * Launches the purchase screen for the product at index i; the result arrives later through
     * onPurchasesUpdated.
     */
    private fun doSubscription(i: Int) {

        var billingFlowParams =  BillingFlowParams.newBuilder()
            .setSkuDetails(arrOfSkuDetails[i])
            .build()

        billingClient.launchBillingFlow(this, billingFlowParams)
    }

    /**
     * Checks the purchase JSON and its signature against the application's stored key, using
     * Security.verifyPurchase. An IOException counts as a failed check.
     */
    private fun verifyValidSignature(signedData: String, signature: String): Boolean {
        val result: Boolean
         try {
             val base64Key = MyApplication.getInstance().base64Key
             result = Security.verifyPurchase(base64Key, signedData, signature)
             return result

         } catch (e: IOException) {
             e.printStackTrace()
             return false
         }

     }

    /**
     * Handles two result cases. When the item is already owned and no list is supplied, the cached
     * subscription purchases are checked instead. Otherwise each delivered purchase is verified in
     * turn, and only verified purchases mark the user as subscribed.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult?,
                                    purchases: MutableList<Purchase>?) {

        try{
            //handle purchases here
            if (billingResult?.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED && purchases == null) {
                try {
                    val ownedPurchases = billingClient.queryPurchases(BillingClient.SkuType.SUBS).purchasesList
                    // A single owned purchase with a valid signature is enough to restore the
                    // subscription state.
                    if (ownedPurchases != null && ownedPurchases.any { verifyValidSignature(it.originalJson, it.signature) }) {
                        PreferenceUtil.setIsSubscribedToPref(this, true)
                        sessionManagement.remove_ads("remove ads successfully")
                        // The drawer is rebuilt so its rows reflect the updated purchase state.
                        setMenuAdapter()
                    } else {
                        CustomToast.toastShort(this, "Something went wrong!...")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            else if (billingResult != null && purchases != null && purchases.isNotEmpty()) {
                try {
                    for (purchase in purchases) {

                        val purchaseData = purchase.originalJson
                        val dataSignature = purchase.signature
                        // The first purchase that fails the check shows an error and returns. Any
                        // later purchases in the same list are left unprocessed.
                        if (!verifyValidSignature(purchaseData, dataSignature)) {

                            CustomToast.toastShort(this, "Something went wrong!...")
                            return
                        }


                        // These three steps run again for each verified purchase, so a list of two
                        // verified purchases records the subscription twice.
                        PreferenceUtil.setIsSubscribedToPref(this, true)
                        sessionManagement.remove_ads("remove ads successfully")
                        setMenuAdapter()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }


            } catch(e : Exception){
            e.printStackTrace()
        }
    }

    /**
     * Fetches the popup list in the background. Only an item that is published ("Yes") and aimed
     * at "All" or "Android", compared without case, is shown.
     */
    fun displayPopUp() {
        val call = RetrofitBuilderOtherApps.instance.retrofit.getPopUpList()
            call.enqueue(object : Callback<PopUpResponse> {
                override fun onFailure(call: Call<PopUpResponse>, t: Throwable) {
                    Toast.makeText(this@MainActivity, "Api Not Calling", Toast.LENGTH_SHORT).show()
                }

                override fun onResponse(
                    call: Call<PopUpResponse>,
                    response: Response<PopUpResponse>
                ) {
                    // A reply that comes after the screen was closed shows nothing.
                    if (response.isSuccessful && !isDestroyed) {
                        val popUpResponse = response.body()
                        val popUpItems = popUpResponse!!.entity!!
                        if (!popUpItems.isEmpty()) {
                            var model = PopUpItem()
                            var i = -1
                            // The loop keeps overwriting model and i, so the last matching item
                            // wins. For example, with entries [Yes/iOS, Yes/All, Yes/Android] the
                            // third is chosen and i becomes 2.
                            for (item in response.body()!!.entity!!) {
                                if (item!!.publish.equals("Yes", ignoreCase = true) && (item.category.equals(
                                        "All",
                                        ignoreCase = true
                                    ) || item.category.equals(
                                        "Android",
                                        ignoreCase = true
                                    ))
                                ) {
                                    i = response.body()!!.entity!!.indexOf(item)
                                    model = item
                                }
                            }
                            // When no item matches, i stays -1 and nothing is shown. The flag also
                            // stays false, so the next launch that day tries again.
                            if (i > -1) {
                                displayPopUpUI(model)
                            }
                        }


                    }

                }
        })
    }


    /**
     * Builds and shows the bottom popup for one item. Title and button text are always set; the
     * image, the description and the link are each optional.
     */
    fun displayPopUpUI(model: PopUpItem) {
        // The flag is set before the view is built, so a later launch on the same day skips the
        // fetch.
        sessionManagement.set_Flag(true)
        val inflater: LayoutInflater =
            getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // Inflate a custom view using layout inflater
        val view: View = inflater.inflate(R.layout.popup_activity, null)

        // Initialize a new instance of popup window
        val popupWindow = PopupWindow(
            view, // Custom view to show in popup window
            LinearLayout.LayoutParams.MATCH_PARENT, // Width of popup window
            LinearLayout.LayoutParams.WRAP_CONTENT // Window height
        )

        // Set an elevation for the popup window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Elevation exists only on API 21 and above, so older devices show the popup without a
            // shadow.
            popupWindow.elevation = 10.0F
        }

        popupWindow.animationStyle = R.style.DialogAnimation


        // Get the widgets reference from custom view
        val txtTitle: TextView = view.findViewById<View>(R.id.txtTitle) as TextView
        val txtDescription: TextView = view.findViewById<View>(R.id.txtescription) as TextView

        val ivDescription: ImageView = view.findViewById<View>(R.id.ivDescription) as ImageView
        val btnPopUp: Button = view.findViewById<View>(R.id.btnPopUp) as Button
        val ivClose: ImageView = view.findViewById<View>(R.id.ivClose) as ImageView



        txtTitle.setText(model.title)

        btnPopUp.setText(model.button)

        if (model.image != null){
            // The item's relative image path, with every ".." removed, is appended to a fixed host
            // prefix. Glide caches the result on disk.
            val imagePath = "https://api.publisher.example" + model.image!!.replace("..", "")
            Glide.with(this)
                .load(imagePath)
                .apply(
                    RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                ).into(ivDescription)
        }else{
            ivDescription.visibility = View.GONE
        }

        if (model.description != null){
            txtDescription.setText(model.description)

        }else{
            txtDescription.visibility = View.GONE
        }

        btnPopUp.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // With no link, tapping the button does nothing and the popup stays open.
                if (model.url != null){
                    val uri = Uri.parse(model.url)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    startActivity(intent)

                }
            }
        })


        ivClose.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                popupWindow.dismiss()
            }
        })


        // The delayed transition animates the root layout's change when the popup is placed at the
        // bottom with zero offset.
        TransitionManager.beginDelayedTransition(findViewById<RelativeLayout>(R.id.root_layout))
        popupWindow.showAtLocation(
            findViewById<RelativeLayout>(R.id.root_layout),
            Gravity.BOTTOM,
            0,
            0
        )

    }

}
