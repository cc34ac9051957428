/*
 * Shows a two-column grid of books fetched through Retrofit, with a search box that filters the
 * grid by title. onCreate sets up the loading dialog, the back button and the query listener, then
 * calls getBooks to enqueue the request. On success the callback stores the list, builds the
 * adapter and sets the grid's span lookup. Filtering needs list and booksAdapter, which only a
 * successful response assigns, so queries typed before then are ignored. onRestart repeats the
 * request and replaces the adapter.
 */
package com.veltaria.activity

import android.app.ProgressDialog
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.ibc.retrofit.RetrofitBuilderOtherApps
import com.veltaria.R
import com.veltaria.adapter.BooksAdapter
import com.veltaria.model.NIHBook.NIHBooksItem
import com.veltaria.model.NIHBook.NIHBooksResponse
import com.veltaria.utils.SessionManagement

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NIHBookActivity : AppCompatActivity() {
    lateinit var sessionManagement: SessionManagement
    lateinit var booksAdapter: BooksAdapter
    /**
     * Holds the full fetched list, including any placeholder items; filter always searches this
     * list rather than the subset currently shown.
     */
    lateinit var list:ArrayList<NIHBooksItem>
     /**
      * Shown before each request and dismissed on every callback path; it is not cancelable, so
      * the screen stays blocked until a response or failure arrives.
      */
     lateinit var progressDialog:ProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_n_i_h_book)
        supportActionBar!!.hide()
        progressDialog= ProgressDialog(this)
        progressDialog.setMessage("Loading")
        progressDialog.setCancelable(false)
        sessionManagement= SessionManagement(this)
        findViewById<ImageView>(R.id.iv_back_nihbooks).setOnClickListener {
            finish()
        }

        findViewById<SearchView>(R.id.nih_search).setOnQueryTextListener(object  : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(querry: String?): Boolean {
                return false
            }

            // An empty query restores the full list. Until getBooks has succeeded, list and
            // booksAdapter are unset and there is nothing to filter.
            override fun onQueryTextChange(newtext: String?): Boolean {
               if (!::booksAdapter.isInitialized) return false
               if(newtext!!.length>0){
                   filter(newtext)
               }else{
                   booksAdapter.filterList(list)
               }


                return false
            }

        })
        getBooks()
    }

    /**
     * Collects, in list order, the items whose title contains text ignoring case, so "heart"
     * matches "Heart Disease", and hands the new list to the adapter.
     */
    private fun filter(text: String) {
        var filterlist = ArrayList<NIHBooksItem>()
        for (item in this.list) {
            if (item.bookTitle==null&&TextUtils.isEmpty(item.bookTitle)){
                Log.d("eémpty","eémpty")
            }else{
                var  title=item.bookTitle
                if (title.contains(text,true)) {
                    filterlist.add(item)
                }
            }
        }
       booksAdapter.filterList(filterlist)
    }

    fun getBooks() {
        progressDialog.show()
        RetrofitBuilderOtherApps.instance.retrofit.books().enqueue(object :Callback<NIHBooksResponse>{
            override fun onResponse(call: Call<NIHBooksResponse>, response: Response<NIHBooksResponse>) {
                if (response.isSuccessful){
                    progressDialog.dismiss()
                    // Placeholders are skipped only when the stored remove-ads value equals this
                    // text, ignoring case; any other value, including a missing one, inserts them.
                    if (sessionManagement.GetUserDetails()[SessionManagement.KEY_REMOVE_ADS].toString().equals("remove ads successfully", ignoreCase = true)){
                        Log.d("ads","remove successfully")
                    }
                    else{
                        // Insert an empty placeholder item (ad slot) at position 6 and every 7th after it
                        var position=6
                        // The range is fixed at the original size, so insertions do not extend the
                        // loop. With 20 books: i=6 inserts at 6 and position becomes 13, i=13
                        // inserts at 13 and position becomes 20, and the loop stops at i=19,
                        // giving 22 items.
                        for (i in 0 until response.body()!!.entity.size){
                           if (i==position){
                               response.body()!!.entity.add(position,NIHBooksItem())
                               position=position+7
                           }
                        }
                    }
                    // list and the adapter receive the same entity list, so placeholders appear in
                    // both and an empty query restores exactly this content.
                    list = response.body()!!.entity as ArrayList<NIHBooksItem>
                    val manager = GridLayoutManager(this@NIHBookActivity, 2)
                    findViewById<RecyclerView>(R.id.recycler_nih_books).layoutManager=manager
                    booksAdapter = BooksAdapter(this@NIHBookActivity, response.body()!!.entity as ArrayList<NIHBooksItem>)
                    findViewById<RecyclerView>(R.id.recycler_nih_books).adapter=booksAdapter
                    Log.d("list",response.body()!!.entity.size.toString())
                    // Banner rows span both columns of the two-column grid, while book items take
                    // one column each.
                    manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                        override fun getSpanSize(position: Int): Int {
                            when (booksAdapter.getItemViewType(position)) {
                                booksAdapter.BANNER_AD_VIEW_TYPE -> return 2
                                booksAdapter.MENU_ITEM_VIEW_TYPE -> return 1
                                else -> return -1
                            }
                        }
                    }

                }else{
                    progressDialog.dismiss()
                    Toast.makeText(this@NIHBookActivity,response.message(),Toast.LENGTH_LONG).show()
                }
            }

            override fun onFailure(call: Call<NIHBooksResponse>, t: Throwable) {
            progressDialog.dismiss()
                Toast.makeText(this@NIHBookActivity,t.localizedMessage,Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Coming back to the activity fetches again and builds a fresh adapter, discarding any active
     * filter.
     */
    override fun onRestart() {
        super.onRestart()
        getBooks()
    }
}
