/*
 * Shows the signed-in user's saved articles along with a profile picture and impact-factor and
 * citation totals, and handles each row action. Once the view exists, initDefine wires the header
 * buttons and calls getUserInfo. A code-0 user lookup loads the avatar and calls setAdapter, which
 * starts a chain: GetArticles fetches the saved ids, GetData fetches the full records, and
 * ViewData builds the list and totals. Row taps come back through getPosition, which expands or
 * collapses a row, toggles a journal in a saved list through CheckDelete, shares a link, or
 * downloads a PDF that GetPdfFile then uploads to the user's "PDFBox" list when it is not already
 * stored. The field arrOfJournals is the list these steps replace and read, and progressDialog
 * stays up from GetArticles until the end of that chain.
 */
package com.veltaria.fragments

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.speech.tts.TextToSpeech
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.example.ibc.retrofit.RetrofitBuilder
import com.nguyenhoanglam.imagepicker.model.Image
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePicker
import com.veltaria.R
import com.veltaria.activity.CreateAccountActivity
import com.veltaria.activity.MainActivity
import com.veltaria.activity.UpdateProfileActivity
import com.veltaria.adapter.ExpandCollapseJournalAdapter
import com.veltaria.constants.ConstantValue
import com.veltaria.databases.DBHelper
import com.veltaria.interfaces.BackClickCallback
import com.veltaria.interfaces.ItemClickCallback
import com.veltaria.model.Journal
import com.veltaria.model.ModelJournal
import com.veltaria.model.getPdfBox.GetPdfBoxResponse
import com.veltaria.model.getPdfBox.PdxboxFavoriteValuesItem
import com.veltaria.model.sent.SendDeleteResponse
import com.veltaria.model.sent.SendGetPdfResponse
import com.veltaria.model.sent.SendHistoryResponse
import com.veltaria.model.uploadHistory.UploadHistoryResponse
import com.veltaria.model.userDetails.GetUserDetailsResponse
import com.veltaria.utils.SessionManagement
import com.veltaria.utils.Utils
import com.squareup.picasso.Picasso

import java.io.File
import java.io.IOException
import java.util.Locale

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Receives row events from ExpandCollapseJournalAdapter through ItemClickCallback, because
 * ViewData passes this fragment to the adapter as its click callback.
 */
class ArticleFragment : Fragment(), ItemClickCallback {


    /**
     * Assigned anew on each ViewData call; getPosition redraws rows through it, so ViewData must
     * have run before the first row tap.
     */
    lateinit var expandCollapseJournalAdapter: ExpandCollapseJournalAdapter
    /**
     * Root view saved in onViewCreated; every later lookup by id, including those made from
     * network callbacks, goes through it.
     */
    lateinit var viewFragment: View
    /**
     * The host context, cast in initDefine; the back icon forwards its taps here.
     */
    private lateinit var backClickCallback: BackClickCallback

    /**
     * Avatar view; Glide fills it right after a gallery pick, and Picasso fills it from the
     * server's image path in getUserInfo.
     */
    lateinit var image_pic: ImageView
    lateinit var sessionManagement: SessionManagement
    /**
     * Created in onCreateView. GetArticles shows it, and whichever step ends the load chain
     * dismisses it.
     */
    lateinit var progressDialog: ProgressDialog
    /**
     * Created in initDefine and handed to each new list adapter in ViewData.
     */
    lateinit var dbHelper: DBHelper
    /**
     * Set in onAttach so that click handlers and network callbacks can reach a context without the
     * nullable getter.
     */
    lateinit var mcontext: Context


    /**
     * One engine per view: built in onCreateView, shut down in onDestroyView, and passed to the
     * adapter with !! in ViewData.
     */
    var textToSpeech: TextToSpeech? = null
    /**
     * Backing list for the rows; GetData replaces it with a fresh list, and ViewData then inserts
     * placeholder entries into that same list.
     */
    private var arrOfJournals = java.util.ArrayList<ModelJournal>()


    /**
     * Set on the picker request in pickFromGallery and checked in onActivityResult, so only
     * results from that request are handled.
     */
    val GALLERY_REQUEST_CODE = 101

    /**
     * JSON content type for the search body built in GetData; the !! asserts that this fixed
     * string parses.
     */
    val MEDIA_TYPE = "application/json".toMediaTypeOrNull()!!

    /**
     * The picked image; onActivityResult sets it before Uploadprofile reads its name and path.
     */
    lateinit var image: Image

    /**
     * Inflates the layout, then inside also creates the speech engine, the dialog and the avatar
     * reference before returning the view; all wiring that needs the finished view waits for
     * onViewCreated.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_article, container, false).also {
        // The engine reports readiness asynchronously through this callback; the language is set
        // only after a non-error init code, and an error just shows a toast.
        textToSpeech = TextToSpeech(activity) { code ->
            if (code == TextToSpeech.ERROR) {
                Toast.makeText(context!!, "Error, Try Again", Toast.LENGTH_SHORT).show()
            } else {
                textToSpeech?.language = Locale.ENGLISH
            }
        }

        progressDialog = ProgressDialog(context!!)
        progressDialog.setMessage("Loading..")


        image_pic = it.findViewById<ImageView>(R.id.image_pic)
    }

    override fun onDestroyView() {
        // Each view gets its own engine above, so this one is released with its view.
        textToSpeech?.shutdown()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must come before initDefine, whose view lookups all go through viewFragment.
        viewFragment = view
        initDefine()


    }

    /**
     * Sets up the header: hides the history icon, sets the title, tints the back icon and wires
     * the settings, upload and logout buttons. It ends by calling getUserInfo, which starts all
     * data loading.
     */
    private fun initDefine() {
        dbHelper = DBHelper(context)

        //Hide History Icon
        viewFragment.findViewById<ImageView>(R.id.ivhistory).visibility = View.GONE

        // The host must implement BackClickCallback; with any other host this cast throws
        // ClassCastException.
        backClickCallback = context as BackClickCallback


        //Fragment Title Text View
        viewFragment.findViewById<TextView>(R.id.tvFragmentTitle).text = "My Articles"

        //Fragment Back Image view
        viewFragment.findViewById<ImageView>(R.id.ivBack)
            .setColorFilter(resources.getColor(R.color.colorWhite))
        viewFragment.findViewById<ImageView>(R.id.ivBack).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                backClickCallback.onClickBack()
            }
        });

        //shared preference
        sessionManagement = SessionManagement(activity!!.applicationContext)
        // Starts the load chain; sessionManagement has to be set on the line before, because
        // getUserInfo reads it at once.
        getUserInfo()

        //profile settings and profile image upload from gallery
        requireView().findViewById<ImageView>(R.id.imgSetting).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                val update_intent = Intent(context, UpdateProfileActivity::class.java)
                (context as MainActivity).startActivity(update_intent)

            }
        })
        // Uploading a profile image needs the user id from the session, so guests get a toast
        // instead of the picker.
        requireView().findViewById<LinearLayout>(R.id.ll_image_upload).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {

                if (sessionManagement.isLoggedIn) {
                    pickFromGallery()

                } else {
                    Toast.makeText(
                        activity!!.applicationContext,
                        "Login or Register first",
                        Toast.LENGTH_LONG
                    )
                        .show()
                }
            }
        })


        //logout
        requireView().findViewById<ImageView>(R.id.imgLogout).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                // Clears the session, opens a new MainActivity and finishes the current activity,
                // so that activity leaves the back stack.
                sessionManagement.LogoutUser()
                val intent = Intent(mcontext, MainActivity::class.java)
                mcontext.startActivity(intent)
                activity!!.finish()
            }
        })

    }

    /**
     * Both accessors pass the list by reference; setArrOfJournals swaps the field but not the list
     * an adapter built in ViewData already holds.
     */
    fun getArrOfJournals(): java.util.ArrayList<ModelJournal> {
        return arrOfJournals
    }

    fun setArrOfJournals(arrOfJournals: java.util.ArrayList<ModelJournal>) {
        this.arrOfJournals = arrOfJournals
    }

    /**
     * Only route into the list load; getUserInfo calls it after a code-0 user lookup.
     */
    private fun setAdapter() {
        GetArticles()

    };

    /**
     * Sums impact factors and citation counts over every entry, skipping empty strings and the
     * text "null" that optString gives for a JSON null. Worked
     * example: impact factors "2.5" and "1.25" with citations "3" and "4" show 3.75 and 7.
     */
    private fun setIFCitation() {
        var iF = 0F
        var citation = 0
        for (i in 0 until arrOfJournals.size) {
            val obj = arrOfJournals.get(i)

            //IF
            if (obj.journal.journalImpactFactor!!.isNotEmpty() && obj.journal.journalImpactFactor != "null") {
                iF += obj.journal.journalImpactFactor!!.toFloat()
            }
            if (!obj.cTimesCited.isNullOrEmpty() && obj.cTimesCited != "" && obj.cTimesCited != "null") {
                citation += obj.cTimesCited.toInt()
            }

        }
        // Two decimals, so a total of 3.746 shows as 3.75.
        viewFragment.findViewById<TextView>(R.id.tvIFFactorCountValue).text =
            "" + String.format("%.2f", iF)
        viewFragment.findViewById<TextView>(R.id.tvCitationFactorCountValue).text =
            "" + citation
    }

    /**
     * Dispatches a row tap by the id of the tapped view. The four image views are the collapsed
     * and expanded copies of the favorite and article icons; they are passed along so the network
     * callbacks recolor both copies together.
     */
    override fun getPosition(
        view: View,
        position: Int,
        ivFavorite: ImageView,
        ivExFavorite: ImageView,
        ivArticle: ImageView,
        ivExArticle: ImageView
    ) {

        // Expanding sets the entry's flag and redraws the whole list; a tap on ivCollapse clears
        // the flag the same way.
        if (view.id == R.id.llCellJournal) {
            Utils.clickintertialAds(mcontext)
            arrOfJournals.get(position).isSelected = true
            expandCollapseJournalAdapter.notifyDataSetChanged()
        } else if (view.id == R.id.ivCollapse) {
            Utils.clickintertialAds(mcontext)
            arrOfJournals.get(position).isSelected = false;
            expandCollapseJournalAdapter.notifyDataSetChanged();
        } else if (view.id == R.id.ivFavorite || view.id == R.id.ivExFavorite) {
            Utils.clickintertialAds(mcontext)
            val obj = arrOfJournals.get(position)
            if (sessionManagement.isLoggedIn) {
                CheckDelete(ivFavorite, obj.journalId, "Favorites", ivExFavorite)
            } else {
                val intent = Intent(mcontext, CreateAccountActivity::class.java)
                intent.putExtra("type", "login")
                startActivity(intent)
            }
        } else if (view.id == R.id.ivArticle || view.id == R.id.ivExArticle) {
            Utils.clickintertialAds(activity!!.applicationContext)
            val obj = arrOfJournals.get(position)
            if (sessionManagement.isLoggedIn) {
                CheckDelete(ivArticle, obj.journalId, "MyArticles", ivExArticle)
            } else {

                val intent = Intent(context, CreateAccountActivity::class.java)
                intent.putExtra("type", "login")
                startActivity(intent)
            }
        } else if (view.id == R.id.rlPDFDownload) {
            Utils.clickintertialAds(activity!!.applicationContext)
            val obj = arrOfJournals.get(position)
            // AUTHOR and YEAR are shared values that downloadPDF reads to build the file name;
            // only the first listed author is used.
            if (obj.journalAuthors.isNotEmpty()) {
                ConstantValue.AUTHOR = obj.journalAuthors[0]
            } else {
                ConstantValue.AUTHOR = ""
            }
            // The year is the first four characters of the article date, else of the journal's
            // publication date, else a fixed value; "null" and "" both count as missing. For
            // example, an article date of "2017-05-03" gives "2017".
            if (obj.journalArticleDate == "null" || obj.journalArticleDate == "") {
                if (obj.journal.journalPubDate == "null" || obj.journal.journalPubDate == "") {
                    ConstantValue.YEAR = "2019"
                } else {
                    ConstantValue.YEAR = obj.journal.journalPubDate.substring(0, 4)
                }
            } else {
                ConstantValue.YEAR = obj.journalArticleDate.substring(0, 4)
            }
            // The address uses the entry's PMC id, which GetData stores as "" when the server sent
            // null.
            downloadPDF("https://www.ncbi.nlm.nih.gov/pmc/articles/" + obj.journalPMC + "/pdf/")
        } else if (view.id == R.id.ivShare || view.id == R.id.ivExShare) {
            val pmid =
                arrOfJournals.get(position).journalPmid
            val sharingIntent = Intent(Intent.ACTION_SEND)
            sharingIntent.type = "text/plain"
            sharingIntent.putExtra(
                Intent.EXTRA_TEXT,
                "https://www.ncbi.nlm.nih.gov/pubmed/$pmid"
            )
            startActivity(Intent.createChooser(sharingIntent, "Share using"))
        } else {

        }
    }

    /**
     * Downloads into the app's external files folder, then on success hands the file name to
     * GetPdfFile for the upload. For example, author "A B" and year "2017" give "A B,2017.pdf",
     * and with no author the comma is dropped, giving "2017.pdf". Two articles with the same first
     * author and year therefore map to the same name.
     */
    fun downloadPDF(urlPdf: String) {
        var separator = ""
        if (ConstantValue.AUTHOR != "") {
            separator = ","
        }
        // Taken now, since a tap on another article changes AUTHOR and YEAR before this one ends.
        val fileName = ConstantValue.AUTHOR + separator + ConstantValue.YEAR + ".pdf"
        Toast.makeText(context, "Download File", Toast.LENGTH_SHORT).show()

        // App-specific folder named after the app; mkdirs below creates it on first use.
        val storageDir =
            context!!.getExternalFilesDir(resources.getString(R.string.app_name))!!


        if (!storageDir.exists()) {
            storageDir.mkdirs()
        }

        PRDownloader.download(
            urlPdf,
            storageDir.path,
            fileName
        )
            .build()
            .start(object : OnDownloadListener {
                // GetPdfFile starts before the toast; the toast is skipped once the fragment has
                // no context, but the upload check still runs.
                override fun onDownloadComplete() {
                    GetPdfFile(fileName)
                    Toast.makeText(context ?: return, "Download Successfully", Toast.LENGTH_SHORT).show()

                }

                override fun onError(error: com.downloader.Error) {
                    Toast.makeText(context ?: return, "Download failed", Toast.LENGTH_SHORT).show()

                }

            })
    }

    //upload the pdf to PDFBox unless it is already there
    private fun GetPdfFile(fileName: String) {

        // Reads the user's "PDFBox" list and uploads the file only when no stored entry has the
        // same name, compared ignoring case. For example, a stored "a,2017.PDF" matches
        // "A,2017.pdf", so nothing is uploaded. An empty list uploads straight away, and a -1 code
        // or a failed request only logs or toasts.
        val user = sessionManagement.GetUserDetails()
        val id = user[SessionManagement.KEY_USER_ID]


        val retrofit =
            RetrofitBuilder.instance.retrofit

        val call = retrofit.getPdfBoxPdf(
            id,
            SendGetPdfResponse(
                "PDFBox", "PubMed"
            )
        )

        call.enqueue(object : Callback<GetPdfBoxResponse> {

            override fun onResponse(
                call: Call<GetPdfBoxResponse>,
                response: Response<GetPdfBoxResponse>
            ) {

                if (response.isSuccessful) {
                    if (response.body()!!.errorDetails.code == 0) {
                        if (!response.body()!!.favorites.isEmpty()) {
                            val response_fav_values: List<PdxboxFavoriteValuesItem> =
                                response.body()!!.favorites[0].favoriteValues
                            var value = "no"
                            for (k in response_fav_values.indices) {

                                if (response_fav_values[k].fileName != null) {
                                    Log.d("File_Name", response_fav_values[k].fileName.toString())
                                    if (response_fav_values[k].fileName.equals(fileName, true)) {
                                        value = "yes"
                                        break
                                    }
                                }
                            }


                            if (value == "no") {

                                Uploadpdf(fileName)

                            } else {


                                Log.d(
                                    "response",
                                    "Already in server"
                                )
                            }


                        } else {
                            Uploadpdf(fileName)
                        }
                    } else if (response.body()!!.errorDetails.code == -1) {

                        Log.d(
                            "error_1",
                            "" + response.body()!!.errorDetails.code + "" + response.message()
                        )

                    }
                } else {
                    Log.d("error", response.body().toString())
                }

            }

            override fun onFailure(call: Call<GetPdfBoxResponse>, t: Throwable) {

                Log.d("error", t.message!!)
                Toast.makeText(context ?: return, "check your internet connection", Toast.LENGTH_LONG).show()
            }

        })
    }

    //Upload pdf
    private fun Uploadpdf(fileName: String) {

        // Sends the file from the same folder downloadPDF wrote to, as one multipart part whose
        // form field name is the file name itself, under type "PDFBox"; the outcome is only
        // logged.
        val user = sessionManagement.GetUserDetails()
        val id = user[SessionManagement.KEY_USER_ID]
        val storageDir =
            mcontext.getExternalFilesDir(mcontext.resources.getString(R.string.app_name))

        val file = File(
            storageDir, fileName
        )

        val requestFile =
            RequestBody.create(
                "multipart/form-data".toMediaTypeOrNull(),
                file
            )
        // MultipartBody.Part is used to send also the actual file name
        val body = MultipartBody.Part.createFormData(
            fileName,
            file.name,
            requestFile
        )


        val retrofit = RetrofitBuilder.instance.retrofit

        val call =
            retrofit.uploadPdf(
                id, "pubmed", "PDFBox",
                body
            )

        call.enqueue(object : Callback<UploadHistoryResponse> {
            override fun onResponse(
                call: Call<UploadHistoryResponse>,
                response: Response<UploadHistoryResponse>
            ) {
                if (response.isSuccessful) {
                    if (response.body()!!.code == 0) {
                        Log.d("response", "0" + response.body()!!.message)
                    } else if (response.body()!!.code == -1) {
                        Log.d("error", "-1" + response.body()!!.message)
                    }
                } else {
                    Log.d("error", response.body().toString())
                }
            }

            override fun onFailure(call: Call<UploadHistoryResponse>, t: Throwable) {
                Log.d("error", t.message!!)
                Toast.makeText(context ?: return, "check your internet connection", Toast.LENGTH_LONG).show()
            }
        })

    }

    /**
     * Opens the image picker with folder browsing and the camera option; the request code ties the
     * result back to onActivityResult.
     */
    private fun pickFromGallery() {
        //Intent to pick image
        ImagePicker.with(this)
            .setRequestCode(GALLERY_REQUEST_CODE)
            .setMultipleMode(true)
            .setFolderMode(true)
            .setShowCamera(true)
            .setMaxSize(1)
            .start()
    }

    /**
     * Handles only an OK result for the gallery code. The first picked image is shown cropped to a
     * circle at once, before any upload, and is then sent by Uploadprofile.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK && requestCode == GALLERY_REQUEST_CODE) {

            val images =
                data?.getParcelableArrayListExtra<Image>("ImagePickerImages")

            if (images != null) {
                image = images[0]

                // Decoded here from the file path so that Glide loads the bitmap itself;
                // decodeFile returns null when the file cannot be decoded.
                val bitmap = BitmapFactory.decodeFile(image.path)

                Glide.with(this)
                    .load(bitmap)
                    .apply(RequestOptions.circleCropTransform())
                    .into(image_pic)

                Uploadprofile(image)

            }
        }
    }

    /**
     * Uploads the picked file as multipart part "image" with type "Image", through the same upload
     * call Uploadpdf uses; only a code-0 reply shows the success toast.
     */
    private fun Uploadprofile(pickedImage: Image?) {

        val user = sessionManagement.GetUserDetails()
        val id = user[SessionManagement.KEY_USER_ID]


        val file = File(pickedImage!!.path);


        // Logs the image field, which onActivityResult set to the same object that is passed in
        // here.
        Log.d("image_path", image.name + " " + image.path)
        val requestFile =
            RequestBody.create(
                "multipart/form-data/*".toMediaTypeOrNull(),
                file
            )
        // MultipartBody.Part is used to send also the actual file name
        val body =
            MultipartBody.Part.createFormData("image", pickedImage.name, requestFile)

        val retrofit = RetrofitBuilder.instance.retrofit
        val call =
            retrofit.uploadPdf(
                id, "pubmed", "Image",
                body
            )

        call.enqueue(object : Callback<UploadHistoryResponse> {
            override fun onResponse(
                call: Call<UploadHistoryResponse>,
                response: Response<UploadHistoryResponse>
            ) {
                if (response.isSuccessful) {
                    if (response.body()!!.code == 0) {
                        Toast.makeText(
                            activity!!.applicationContext,
                            "Upload Successfully",
                            Toast.LENGTH_LONG
                        )
                            .show()
                        Log.d("response", "0" + response.body()!!.message)
                    } else if (response.body()!!.code == -1) {
                        Log.d("error", "-1" + response.body()!!.message)
                    }
                } else {
                    Log.d("error", response.body().toString())
                }
            }

            override fun onFailure(call: Call<UploadHistoryResponse>, t: Throwable) {

                Log.d("error", t.message!!)
                Toast.makeText(context ?: return, "check your internet connection", Toast.LENGTH_LONG).show()
            }

        })
    }

    /**
     * For a signed-in user, fetches the profile. A code-0 reply loads the avatar when a path is
     * given and calls setAdapter either way, which is the only path to loading the article list.
     * Guests, other codes and failed requests leave the list unloaded.
     */
    fun getUserInfo() {
        if (sessionManagement.isLoggedIn) {
            val user = sessionManagement.GetUserDetails()
            val user_id = user[SessionManagement.KEY_USER_ID]
            Log.d("uüser_id", user_id.toString())
            val retrofit = RetrofitBuilder.instance.retrofit
            val call =
                retrofit.get_user_data(user_id.toString())

            call.enqueue(object : Callback<GetUserDetailsResponse> {

                override fun onResponse(
                    call: Call<GetUserDetailsResponse>,
                    response: Response<GetUserDetailsResponse>
                ) {
                    if (response.isSuccessful) {
                        if (response.body()!!.error.code == 0) {


                            if (response.body()!!.userInfo.imagePath.isEmpty()) {
                                setAdapter()
                                Log.d("profile_picture", "no profile picture")
                            } else {
                                Log.d("íimage_path", response.body()!!.userInfo.imagePath)
                                // Loaded from the server path and resized to 75 by 75 pixels into
                                // the avatar view.
                                Picasso.get()
                                    .load(Uri.parse(response.body()!!.userInfo.imagePath))
                                    .resize(75, 75)
                                    .noFade()
                                    .into(image_pic)
                                setAdapter()
                            }


                        }

                        Log.d("response", "" + response.body()!!.error.code)
                    } else {
                        Toast.makeText(
                            activity!!.applicationContext,
                            "response not success",
                            Toast.LENGTH_SHORT
                        ).show()
                        Log.d("response", "" + response.message())
                    }

                }

                override fun onFailure(call: Call<GetUserDetailsResponse>, t: Throwable) {
                    Toast.makeText(
                        (activity ?: return).applicationContext,
                        "Please check your internet connection",
                        Toast.LENGTH_SHORT
                    ).show()
                }

            })
        } else {
            Log.d("user", "user not login")
        }
    }

    /**
     * Removes one journal id from the list named by type. On code 0 it tints both icon copies
     * white, the unsaved look that UploadFavouriteApi turns orange; other outcomes only log or
     * toast.
     */
    private fun DeleteApi(
        journalId: String,
        type: String,
        imageview: ImageView,
        likeUnlikeImageEx: ImageView
    ) {
        val user = sessionManagement.GetUserDetails()
        val id = user[SessionManagement.KEY_USER_ID]


        val retrofit =
            RetrofitBuilder.instance.retrofit

        // The request takes a list of ids; here it holds just this one.
        val journalIds = listOf(journalId)
        val call = retrofit.deletedFavourite(
            id,
            SendDeleteResponse(type, journalIds, "PubMed")
        )

        call.enqueue(object : Callback<GetPdfBoxResponse> {

            override fun onResponse(
                call: Call<GetPdfBoxResponse>,
                response: Response<GetPdfBoxResponse>
            ) {
                if (response.isSuccessful) {
                    if (response.body()!!.errorDetails.code == 0) {

                        imageview.setColorFilter(mcontext.resources.getColor(R.color.colorWhite))
                        likeUnlikeImageEx.setColorFilter(mcontext.resources.getColor(R.color.colorWhite))
                        Log.d(
                            "response",
                            "" + "successfully deleted" + response.message()
                        )

                    } else if (response.body()!!.errorDetails.code == -1) {

                        Log.d(
                            "error_1",
                            "" + response.body()!!.errorDetails.code + "" + response.message()
                        )

                    }
                } else {
                    Log.d("error", response.body().toString())
                }

            }

            override fun onFailure(call: Call<GetPdfBoxResponse>, t: Throwable) {

                Log.d("error", t.message!!)
                Toast.makeText(context ?: return, "check your internet connection", Toast.LENGTH_LONG).show()
            }

        })
    }

    /**
     * Keeps the context for the click handlers and callbacks; onAttach runs before any view
     * lifecycle method, so mcontext is set before they can use it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mcontext = context
    }

    /**
     * Adds one journal id to the list named by type through the history upload call; code 0 tints
     * both icon copies orange. Other codes only log, and a failed request shows a toast.
     */
    private fun UploadFavouriteApi(
        type: String,
        journalId: String,
        imageview: ImageView,
        likeUnlikeImageEx: ImageView
    ) {
        val user = sessionManagement.GetUserDetails()
        val id = user[SessionManagement.KEY_USER_ID]


        val retrofit =
            RetrofitBuilder.instance.retrofit

        val journalIds = listOf(journalId)
        val call = retrofit.uploadHistory(
            id,
            SendHistoryResponse("PubMed", type, journalIds)
        )

        call.enqueue(object : Callback<UploadHistoryResponse> {

            override fun onResponse(
                call: Call<UploadHistoryResponse>,
                response: Response<UploadHistoryResponse>
            ) {
                if (response.isSuccessful) {
                    if (response.body()!!.code == 0) {
                        imageview.setColorFilter(mcontext.resources.getColor(R.color.colorOrange))
                        likeUnlikeImageEx.setColorFilter(mcontext.resources.getColor(R.color.colorOrange))
                    } else if (response.body()!!.code == -1) {
                    }
                    Log.d("response", "" + response.body()!!.code)
                }

            }

            override fun onFailure(call: Call<UploadHistoryResponse>, t: Throwable) {
                Toast.makeText(context ?: return, "check your internet connection", Toast.LENGTH_LONG).show()
            }

        })
    }

    /**
     * Fetches the ids in the user's "MyArticles" list and passes them to GetData. The dialog shown
     * here stays up while GetData runs and is dismissed in ViewData, or in GetData when the
     * search fails or brings no results.
     */
    private fun GetArticles() {
        // Shown before the request; each branch below either dismisses it or leaves it up for
        // GetData and ViewData.
        progressDialog.show()
        val user = sessionManagement.GetUserDetails()
        val id = user[SessionManagement.KEY_USER_ID]

        val retrofit =
            RetrofitBuilder.instance.retrofit

        val call = retrofit.getPdfBoxPdf(
            id, SendGetPdfResponse(
                "MyArticles", "PubMed"
            )
        )

        call.enqueue(object : Callback<GetPdfBoxResponse> {

            override fun onResponse(
                call: Call<GetPdfBoxResponse>,
                response: Response<GetPdfBoxResponse>
            ) {

                if (response.isSuccessful) {
                    if (response.body()!!.errorDetails.code == 0) {
                        Log.d("response_favo", "" + response.body())
                        val ids: ArrayList<String> = ArrayList()
                        // An empty reply dismisses the dialog and shows the no-articles text
                        // instead of a list.
                        if (response.body()!!.favorites.isEmpty()) {
                            progressDialog.dismiss()
                            viewFragment.findViewById<TextView>(R.id.txt_no_articles).visibility =
                                View.VISIBLE
                        } else {
                            viewFragment.findViewById<TextView>(R.id.txt_no_articles).visibility =
                                View.GONE
                            // Only the first favorites group is read; its values are the article
                            // ids passed to GetData.
                            val response_fav_values: List<PdxboxFavoriteValuesItem> =
                                response.body()!!.favorites[0].favoriteValues
                            for (k in response_fav_values.indices) {
                                ids.add(response.body()!!.favorites[0].favoriteValues[k].favoriteValue)
                            }

                            GetData(ids)
                        }

                    } else if (response.body()!!.errorDetails.code == -1) {
                        progressDialog.dismiss()

                        Log.d("error_1", "-1" + response.message())
                    }
                } else {
                    progressDialog.dismiss()

                    Log.d("error", response.body().toString())
                }

            }

            override fun onFailure(call: Call<GetPdfBoxResponse>, t: Throwable) {

                Log.d("error", t.message!!)
                progressDialog.dismiss()

                Toast.makeText(context ?: return, "check your internet connection", Toast.LENGTH_LONG).show()
            }

        })
    }

    /**
     * Posts the ids to the search endpoint with a new OkHttp client as a JSON object, so ids a and
     * b are sent as {"Ids":["a","b"]}. Each result becomes a ModelJournal, and the new list
     * replaces arrOfJournals before ViewData shows it.
     */
    private fun GetData(ids: ArrayList<String>) {

        val jsonObject = JSONObject()
        jsonObject.put("Ids", JSONArray(ids))
        Log.d("postdata", jsonObject.toString())
        val body = RequestBody.create(MEDIA_TYPE, jsonObject.toString())
        val request = Request.Builder()
            .url(ConstantValue.BASE_URL + "search")
            .post(body)
            .build()
        val client = OkHttpClient()
        // OkHttp runs these callbacks off the main thread. All view and dialog work is therefore
        // posted with runOnUiThread, through the host MainActivity while the fragment has one.
        client.newCall(request).enqueue(object : okhttp3.Callback {
            // On failure the dialog is closed on the main thread, and the toast shows the literal
            // text "0".
            override fun onFailure(call: okhttp3.Call, e: IOException) {
                (context as? MainActivity)?.runOnUiThread {
                    progressDialog.dismiss()
                    Toast.makeText(activity!!.applicationContext, "0", Toast.LENGTH_LONG).show()
                }
            }

            override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
                // The body is read here on the network thread, before the switch to the main
                // thread.
                val mystring = response.body!!.string()

                // The context is null once the user has left the screen; nothing is shown then.
                (context as? MainActivity)?.runOnUiThread {
                    // An error page or other non-JSON body is read as a reply without results.
                    val jsonObject = try { JSONObject(mystring) } catch (e: JSONException) { JSONObject() }

                    // A reply without "results" only closes the dialog.
                    if (jsonObject.has("results")) {
                        val results = jsonObject.optJSONArray("results")

                        val arrayResults = ArrayList<ModelJournal>()
                        if (null != results) {
                            for (i in 0 until results.length()) {

                                val object_results = results.optJSONObject(i)
                                val modelJournal = ModelJournal()

                                // Now, Get Journal Id
                                val journalId = object_results.optString("Id")
                                modelJournal.journalId = journalId


                                //Now, Get Journal PMID

                                val journalPMID = object_results.optString("PMID")
                                modelJournal.journalPmid = journalPMID

                                // optString turns a JSON null into the text "null"; for PMC that
                                // text is stored as "" instead.
                                if ((object_results.optString("PMC")) == "null") {
                                    modelJournal.journalPMC = ""
                                } else {
                                    val journalPMC = object_results.optString("PMC")
                                    modelJournal.journalPMC = journalPMC
                                }


                                //Now, Get JournalArticle Date
                                val journalArticleDate = object_results.optString("ArticleDate")
                                // Unlike PMC, this field and the ones below keep the text "null"
                                // for a JSON null; getPosition and setIFCitation check for that
                                // text.
                                modelJournal.journalArticleDate = journalArticleDate


                                //Now, Get Journal ArticleTitle
                                val journalArticleTitle = object_results.optString("Title")
                                modelJournal.journalArticleTitle = journalArticleTitle

                                //Now, Get Journal Pages
                                val journalPages = object_results.optString("Pages")
                                modelJournal.journalPages = journalPages


                                //Now, Get Journal DOI
                                val journalDOI = object_results.optString("DOI")
                                modelJournal.journalDOI = journalDOI

                                //Now, Get Journal Abstract
                                val journalAbstract = object_results.optString("Abstract")
                                modelJournal.journalAbstract = journalAbstract


                                //Now, Get Journal Author
                                val jsonArray_authors =
                                    object_results.optJSONArray("Authors") ?: JSONArray()
                                val arrayAuthors = ArrayList<String>()

                                // A result without an "Authors" array has no authors.
                                for (j in 0 until jsonArray_authors.length()) {
                                    arrayAuthors.add(jsonArray_authors.getString(j))
                                }
                                modelJournal.journalAuthors = arrayAuthors

                                // A result without a "Journal" object reads as an empty one.
                                val object_journal = object_results.optJSONObject("Journal") ?: JSONObject()
                                val journal = Journal()

                                // Now, Get Journal ISSN
                                val journalISSN = object_journal.optString("ISSN")
                                journal.journalISSN = journalISSN


                                //Now, Get Journal ISSN Type
                                val journalISSNType = object_journal.optString("ISSNType")
                                journal.journalISSNType = journalISSNType


                                //Now, Get Journal Volume
                                val journalVolume = object_journal.optString("Volume")
                                journal.journalVolume = journalVolume

                                //Now, Get Journal Issue
                                val journalIssue = object_journal.optString("Issue")
                                journal.journalIssue = journalIssue

                                //Now, Get Journal PubDate

                                val journalPubDate = object_journal.optString("PubDate")
                                journal.journalPubDate = journalPubDate


                                //Now, Get Journal Title
                                val journalTitle = object_journal.optString("Title")
                                journal.journalTitle = journalTitle


                                //Now, Get Journal Abbreviation
                                val journalISOAbbreviation =
                                    object_journal.optString("ISOAbbreviation")
                                journal.journalISOAbbreviation = journalISOAbbreviation

                                //Now, Get Journal Impact Factor
                                val journalImpactFactor = object_journal.optString("ImpactFactor")
                                journal.journalImpactFactor = journalImpactFactor


                                modelJournal.journal = journal


                                // Without a citation object, cTimesCited stays "", which
                                // setIFCitation skips.
                                if (object_results.optJSONObject("Citation") != null) {
                                    //get TimesCited Citation
                                    val citationObject = object_results.optJSONObject("Citation")
                                    //Now, Get Times Cited
                                    val timesCited = citationObject.optString("TimesCited")
                                    modelJournal.cTimesCited = timesCited
                                } else {
                                    modelJournal.cTimesCited = ""
                                }


                                arrayResults.add(modelJournal)
                            }
                            // Replaces the field, so getPosition's positions refer to this list
                            // once ViewData has added its placeholders.
                            arrOfJournals = arrayResults
                            ViewData(arrOfJournals)


                            if (arrOfJournals.isNotEmpty()) {
                                Log.d("data", arrOfJournals[0].journalId)
                            }
                        } else {
                            progressDialog.dismiss()
                            Toast.makeText(
                                activity!!.applicationContext,
                                "No data Available",
                                Toast.LENGTH_LONG
                            ).show()
                        }

                    } else {
                        progressDialog.dismiss()
                    }


                }
            }
        })
    }

    /**
     * Runs on the main thread. It inserts blank entries unless the session marks ads as removed,
     * numbers the titled entries, builds a new adapter, fills in the totals and closes the dialog
     * one second later. The parameter is the same list object as arrOfJournals when called from
     * GetData.
     */
    internal fun ViewData(arrOfJournals: java.util.ArrayList<ModelJournal>) {
        //Load Ads
        if (sessionManagement.GetUserDetails()[SessionManagement.KEY_REMOVE_ADS].toString()
                .equals("remove ads successfully", true)
        ) {
            Log.d("ads", "remove successfully")
        } else {
            // The range is fixed at the starting size while the list grows. With six articles, a
            // blank goes in at index 2 when i is 2 and at index 5 when i is 5, giving A A blank A
            // A blank A A; with four articles only the blank at index 2 is added.
            var k = 2
            for (i in 0 until arrOfJournals.size) {
                if (i == k) {
                    val modelJournal = ModelJournal()
                    arrOfJournals.add(k, modelJournal)
                    k = k + 3
                }
            }
        }

        // Entries whose title is "" get no number, so the numbers stay consecutive across them;
        // titles "x", "", "y" are numbered 1, none, 2.
        var index = 1
        for (i in 0 until arrOfJournals.size) {
            val obj = arrOfJournals.get(i)
            if (obj.journalArticleTitle != "") {
                obj.journalIndex = index
                index++
            }
        }


        viewFragment.findViewById<RecyclerView>(R.id.rvJounals).layoutManager =
            LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        // A new adapter each call, holding this list, the shared speech engine and this fragment
        // as the click callback.
        expandCollapseJournalAdapter =
            ExpandCollapseJournalAdapter(
                context!!,
                textToSpeech!!,
                arrOfJournals,
                this,
                dbHelper
            )
        viewFragment.findViewById<RecyclerView>(R.id.rvJounals).adapter =
            expandCollapseJournalAdapter
        // Totals run over the list after the inserts above.
        setIFCitation()


        // Handler() binds to the current thread's looper, which is the main one here; the dialog
        // closes one second after the list is set.
        Handler().postDelayed({
            progressDialog.dismiss()
        }, 1000)

    }


    /**
     * Toggles a journal in the list named by type. It reads that list and calls DeleteApi if any
     * value equals journalId ignoring case, otherwise UploadFavouriteApi. An empty list counts as
     * not saved, and a -1 code or a failed request changes nothing but a log or a toast.
     */
    private fun CheckDelete(
        imageview: ImageView,
        journalId: String,
        type: String,
        likeUnlikeImageEx: ImageView
    ) {
        val user = sessionManagement.GetUserDetails()
        val id = user[SessionManagement.KEY_USER_ID]


        val retrofit =
            RetrofitBuilder.instance.retrofit

        val call = retrofit.getPdfBoxPdf(
            id, SendGetPdfResponse(
                type, "PubMed"
            )
        )

        call.enqueue(object : Callback<GetPdfBoxResponse> {

            override fun onResponse(
                call: Call<GetPdfBoxResponse>,
                response: Response<GetPdfBoxResponse>
            ) {

                if (response.isSuccessful) {
                    if (response.body()!!.errorDetails.code == 0) {
                        if (!response.body()!!.favorites.isEmpty()) {
                            val response_fav_values: List<PdxboxFavoriteValuesItem> =
                                response.body()!!.favorites[0].favoriteValues
                            var value = "no"
                            for (k in response_fav_values.indices) {

                                if (response_fav_values[k].favoriteValue != null) {
                                    if (response_fav_values[k].favoriteValue.equals(
                                            journalId,
                                            true
                                        )
                                    ) {
                                        value = "yes"
                                        break
                                    }
                                }
                            }


                            if (value == "no") {
                                UploadFavouriteApi(type, journalId, imageview, likeUnlikeImageEx)
                            } else {
                                DeleteApi(journalId, type, imageview, likeUnlikeImageEx)
                            }


                        } else {
                            UploadFavouriteApi(type, journalId, imageview, likeUnlikeImageEx)
                        }

                    } else if (response.body()!!.errorDetails.code == -1) {

                        Log.d("error_1", "-1" + response.message())
                    }
                } else {
                    Log.d("error", response.body().toString())
                }

            }

            override fun onFailure(call: Call<GetPdfBoxResponse>, t: Throwable) {

                Log.d("error", t.message!!)
                Toast.makeText(context ?: return, "check your internet connection", Toast.LENGTH_LONG).show()
            }

        })
    }

}
