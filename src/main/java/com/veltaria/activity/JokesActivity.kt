/*
 * Shows the jokes list in a two-column grid. onCreate sets up a non-cancelable progress dialog and
 * the session store, then GetJokes fetches the jokes asynchronously. Its callback runs once the
 * response arrives: it may mix empty ad items into the list, builds the adapter, and sets a span
 * lookup so ad rows take the full width. onRestart runs the same fetch again.
 */
package com.veltaria.activity

import android.app.ProgressDialog
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.ibc.retrofit.RetrofitBuilderOtherApps
import com.veltaria.R
import com.veltaria.adapter.JokesAdapter
import com.veltaria.model.jokes.JokesItem
import com.veltaria.model.jokes.JokesResponse
import com.veltaria.utils.SessionManagement
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class JokesActivity : AppCompatActivity() {

    /**
     * Shown for the whole fetch, and each callback branch dismisses it, so a stuck dialog means a
     * branch was skipped.
     */
    lateinit var progressDialog: ProgressDialog
    lateinit var sessionManagement: SessionManagement

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_jokes)
        supportActionBar!!.hide()

        progressDialog = ProgressDialog(this)
        progressDialog.setMessage("Loading")
        progressDialog.setCancelable(false)

        sessionManagement = SessionManagement(this)

        findViewById<ImageView>(R.id.iv_back_jokes).setOnClickListener { finish() }

        GetJokes()
    }

    /**
     * Shows the dialog, then enqueues the call and returns at once. Everything that needs the list
     * is set up inside the callback, not after enqueue.
     */
    private fun GetJokes() {

        progressDialog.show()

        RetrofitBuilderOtherApps.instance.retrofit.jokes().enqueue(object : Callback<JokesResponse> {
            override fun onFailure(call: Call<JokesResponse>, t: Throwable) {
                progressDialog.dismiss()
                Toast.makeText(this@JokesActivity, "Please check your internet connection", Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<JokesResponse>, response: Response<JokesResponse>) {
                if (response.isSuccessful) {
                    progressDialog.dismiss()

                    // The cast keeps the same list object. The ad items inserted below therefore
                    // also appear in list_two and in the entity passed to the adapter again.
                    val list = response.body()!!.entity as ArrayList<JokesItem>

                    val list_two = response.body()!!.entity
                    Log.d("list_before", list.size.toString())
                    Log.d("list_two_before", list_two.size.toString())

                    val hashMap: HashMap<String, String> = sessionManagement.GetUserDetails()

                    // A missing key becomes the string "null" through toString, which fails the
                    // match. Ads are inserted unless the stored flag equals this text, ignoring
                    // case.
                    if (!hashMap.get(SessionManagement.KEY_REMOVE_ADS).toString()
                            .equals("remove ads successfully", true)) {

                        // Insert an empty item as an ad slot after every six jokes
                        var n = 6

                        // The range is fixed at the original size while items are inserted. With
                        // 14 jokes, an empty item lands at 6 (n becomes 13) and then at 13 (n
                        // becomes 20), so each empty slot follows six jokes.
                        for (index in 0 until list.size) {

                            if (index == n) {
                                list.add(n, JokesItem())
                                n += 7
                            }
                        }
                    } else {
                        Log.d("ads", "remove successfully")
                    }

                    Log.d("list", list.size.toString())
                    Log.d("list_two", list_two.size.toString())

                    Log.d("list_JokesActivity", response.body()!!.entity.size.toString())

                    var adapter: JokesAdapter? = null
                    val gridLayout = GridLayoutManager(this@JokesActivity, 2)
                    findViewById<RecyclerView>(R.id.recycler_jokes).layoutManager = gridLayout
                    adapter = JokesAdapter(this@JokesActivity, list, response.body()!!.entity as ArrayList<JokesItem>)

                    findViewById<RecyclerView>(R.id.recycler_jokes).adapter = adapter

                    Log.d("list", list.size.toString())

                    // Set after the adapter exists, so the lookup can ask it for view types. A
                    // banner ad spans both columns and a normal item spans one.
                    gridLayout.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                        override fun getSpanSize(position: Int): Int {
                            val viewType = adapter!!.getItemViewType(position)
                            if (viewType == adapter!!.BANNER_AD_VIEW_TYPE) {
                                return 2
                            } else if (viewType == adapter!!.MENU_ITEM_VIEW_TYPE) {
                                return 1
                            } else {
                                return -1
                            }
                        }
                    }
                } else {
                    // Reached for a non-success HTTP status; the body is not read here.
                    Log.d("response", response.toString())
                    progressDialog.dismiss()
                    Toast.makeText(this@JokesActivity, "response not success", Toast.LENGTH_SHORT).show()

                }


            }

        })
    }

    /**
     * Fetches again each time the activity returns from being stopped, which builds a new adapter
     * with a fresh list.
     */
    override fun onRestart() {
        super.onRestart()
        GetJokes()
    }
}
