/*
 * Sends the app's network calls as POST requests on one lazily created Volley queue and reports
 * the outcome through callback interfaces. Each public method builds a request (form fields, a
 * JSON object, a hand-built JSON body or a multipart file), gives it the shared retry policy from
 * Utils, and adds it to the queue returned by queue(context). The listeners run when Volley
 * delivers a response or an error, where they show toasts and call the callback. PreferenceUtil is
 * the shared state: most calls read the stored email and device id from it, and doLogin writes the
 * user's identity back into it after a successful validation.
 */
package com.veltaria.rest

import android.content.Context
import android.util.Log
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.error.AuthFailureError
import com.android.volley.request.JsonObjectRequest
import com.android.volley.request.SimpleMultiPartRequest
import com.android.volley.request.StringRequest
import com.android.volley.toolbox.Volley
import com.veltaria.R
import com.veltaria.constants.ConstantValue
import com.veltaria.interfaces.EmailCallback
import com.veltaria.interfaces.RegisterCallback
import com.veltaria.interfaces.SearchCallback
import com.veltaria.interfaces.UploadCallback
import com.veltaria.model.Journal
import com.veltaria.model.ModelArrayOfJournal
import com.veltaria.model.ModelJournal
import com.veltaria.model.ModelUser
import com.veltaria.utils.PreferenceUtil
import com.veltaria.utils.Utils

import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.nio.charset.Charset
import java.util.ArrayList
import java.util.HashMap

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object ApiInterface {

    // Every call shares one queue, so its dispatcher threads are started once.
    private var queue: RequestQueue? = null

    /**
     * The first call creates the queue and stores it, and later calls return the stored one. It is
     * built from the application context so that the long-lived queue keeps no reference to the
     * caller's Activity or other short-lived context.
     */
    private fun queue(context: Context) = queue ?: Volley.newRequestQueue(context.applicationContext).also { queue = it }

    /**
     * Posts a search query for one page of results and turns the JSON reply into a
     * ModelArrayOfJournal for searchCallback. A network error or a body that is not JSON hands the
     * callback the empty model that was created before the request. A parsed reply hands it the
     * model filled with totals, the page number and the journals.
     */
    fun getJournalByPage(context: Context, searchKeyword: String, pageNo: String, searchCallback: SearchCallback) {
        val modelArrOfJournal = ModelArrayOfJournal()
        val requestQueue = queue(context)
        val stringRequest = object : StringRequest(Request.Method.POST, ConstantValue.BASE_URL + ConstantValue.GET_JOURNAL_LIST,
                Response.Listener<String> {
                    response ->
                    // A body that is not JSON is reported as the error listener reports an error.
                    val jsonObject = try { JSONObject(response) } catch (e: JSONException) {
                        Toast.makeText(context, "Something wrong, Please try again", Toast.LENGTH_SHORT).show()
                        searchCallback.getModelArrJournal(modelArrOfJournal)
                        return@Listener
                    }
                    // optInt gives 0 when "TotalRecords" is absent or not a number. pageNo is
                    // echoed back as an int, so "3" becomes 3.
                    modelArrOfJournal.totalRecords = jsonObject.optInt("TotalRecords")
                    modelArrOfJournal.pageNo = Integer.parseInt(pageNo)

                    val journalsList: ArrayList<ModelJournal> = ArrayList()
                    // If "results" is absent, arrOfJournal keeps whatever ModelArrayOfJournal
                    // starts with. If "results" is present but not an array, the list is set to an
                    // empty one.
                    if (jsonObject.has("results")) {
                        val jsonArrJournal = jsonObject.optJSONArray("results")
                        if (jsonArrJournal != null) {
                            for (i in 0 until jsonArrJournal.length()) {
                                val jsonObjJournal = jsonArrJournal.optJSONObject(i)
                                val journal = ModelJournal()
                                journal.journalId = jsonObjJournal.optString("Id")
                                journal.journalPmid = jsonObjJournal.optString("PMID")
                                // org.json's optString returns the text "null" for a JSON null
                                // value, so this maps that text to "" so that no literal "null" is
                                // stored as the PMC value.
                                var jPMC = jsonObjJournal.optString("PMC")
                                if (jPMC == "null") jPMC = ""
                                journal.journalPMC = jPMC
                                journal.journalArticleDate = jsonObjJournal.optString("ArticleDate")
                                journal.journalArticleTitle = jsonObjJournal.optString("Title")
                                journal.journalPages = jsonObjJournal.optString("Pages")
                                journal.journalDOI = jsonObjJournal.optString("DOI")
                                journal.journalAbstract = jsonObjJournal.optString("Abstract")

                                // A missing "Authors" array or "Journal" object reads as an empty one.
                                val jsonArrAuthors = jsonObjJournal.optJSONArray("Authors") ?: JSONArray()
                                val authors: ArrayList<String> = ArrayList()
                                for (j in 0 until jsonArrAuthors.length()) {
                                    authors.add(jsonArrAuthors.getString(j))
                                }
                                journal.journalAuthors = authors

                                // Every Journal field therefore falls back to optString's ""
                                // default when the nested object is missing.
                                val jsonObjJNl = jsonObjJournal.optJSONObject("Journal") ?: JSONObject()
                                val indJournal = Journal()
                                indJournal.journalISSN = jsonObjJNl.optString("ISSN")
                                indJournal.journalISSNType = jsonObjJNl.optString("ISSNType")
                                indJournal.journalVolume = jsonObjJNl.optString("Volume")
                                indJournal.journalIssue = jsonObjJNl.optString("Issue")
                                indJournal.journalPubDate = jsonObjJNl.optString("PubDate")
                                indJournal.journalTitle = jsonObjJNl.optString("Title")
                                indJournal.journalISOAbbreviation = jsonObjJNl.optString("ISOAbbreviation")
                                indJournal.journalImpactFactor = jsonObjJNl.optString("ImpactFactor")

                                journal.journal = indJournal

                                // Only "TimesCited" is taken from "Citation". With no Citation
                                // object, cTimesCited becomes "" rather than being left unset.
                                if (jsonObjJournal.optJSONObject("Citation") != null) {
                                    val jsonObjCitation = jsonObjJournal.optJSONObject("Citation")
                                    journal.cTimesCited = jsonObjCitation!!.optString("TimesCited")
                                } else journal.cTimesCited = ""

                                journalsList.add(journal)
                            }
                        }
                        modelArrOfJournal.arrOfJournal = journalsList
                    }
                    searchCallback.getModelArrJournal(modelArrOfJournal)
                },
                Response.ErrorListener {
                    error ->
                    Log.e("VolleyError", "" + error.toString())
                    Toast.makeText(context, "Something wrong, Please try again", Toast.LENGTH_SHORT).show()
                    searchCallback.getModelArrJournal(modelArrOfJournal)
                }){
            // Volley form-encodes these pairs into the POST body. Rows is the fixed page size from
            // ConstantValue, so page 2 asks for the second block of RECORD_PER_PAGE records.
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params.put("Query", searchKeyword)
                params.put("Page", pageNo)
                params.put("Rows", "" + ConstantValue.RECORD_PER_PAGE)
                return params
            }
        }
        stringRequest.retryPolicy = Utils.retryPolicy
        requestQueue.add(stringRequest)
    }

    /**
     * Posts a contact message as a JSON object. emailCallback gets true whenever the server
     * answers with a JSON object, whatever that object says, and false on any Volley error,
     * including a reply that is not JSON.
     */
    fun sendComments(context: Context, name: String, email: String, message: String, emailCallback: EmailCallback) {
        val requestQueue = queue(context)

        val jsonObject = JSONObject()
        try {
            jsonObject.put("Name", name)
            jsonObject.put("Email", email)
            jsonObject.put("Comments", message)
            jsonObject.put("CompanyId", "YOUR_COMPANY_ID")
            // The app name comes from the string resource, so each build or locale sends its own
            // label.
            jsonObject.put("AppName", context.resources.getString(R.string.app_name))
            jsonObject.put("PhoneType", "Android")
        } catch (e: Exception) {
            e.printStackTrace()
        }


        val stringRequest = object : JsonObjectRequest(Request.Method.POST, "https://api.example/pubmed/ContactUs", jsonObject,
                Response.Listener<JSONObject> {
                    emailCallback.responseResult(true)
                },
                Response.ErrorListener {
                    emailCallback.responseResult(false)
                }) {
            //This is for Headers
            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()
                params.put("Content-Type", "application/json")
                return params
            }
        }
        stringRequest.retryPolicy = Utils.retryPolicy
        requestQueue.add(stringRequest)

    }

    /**
     * Posts the user's registration fields as a form. A reply whose "Code" is 0 gets a toast with
     * the server's "Message", or a generic text when the message is empty. Then the code is passed
     * on.
     */
    fun doRegister(context: Context, modelUser: ModelUser, registerCallback: RegisterCallback) {
        val requestQueue = queue(context)

        val stringRequest = object : StringRequest(Request.Method.POST, ConstantValue.SERVER_URL_TWO + ConstantValue.DO_REGISTER,
                Response.Listener<String>
                {
                    response ->
                    try {
                        // If the body is not valid JSON, this throws and control jumps to the
                        // catch below.
                        val jsonObject = JSONObject(response)
                        if (jsonObject.optInt("Code") == 0) {
                            val message = jsonObject.optString("Message")
                            if (message.isNotEmpty())
                                Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                            else
                                Toast.makeText(context, ConstantValue.MsgSomethingWrong, Toast.LENGTH_LONG).show()
                        }

                        // The callback gets the raw "Code", which is 0 when the field is absent. A
                        // body that is not valid JSON lands in the catch, which reports -1.
                        registerCallback.registerCallback(jsonObject.optInt("Code"))

                    } catch (e: Exception) {
                        e.printStackTrace()
                        registerCallback.registerCallback(-1)
                    }
                },
                Response.ErrorListener {
                    // A network or HTTP error reports -1, the same value the catch uses for an
                    // unreadable body. Callers cannot tell the two apart.
                    Toast.makeText(context, "Please try again", Toast.LENGTH_LONG).show()
                    registerCallback.registerCallback(-1)
                }) {
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params.put("Prefix", modelUser.userPrefix)
                params.put("FirstName", modelUser.userFirstName)
                params.put("LastName", modelUser.userLastName)
                params.put("Email", modelUser.userEmail)
                // The device id is read from preferences each time Volley asks for the params, not
                // once when doRegister is called.
                params.put("DeviceId", PreferenceUtil.getAndroidIdFromPref(context))
                params.put("Application", modelUser.appName)
                params.put("DeviceInfo", modelUser.deviceType)
                return params
            }
        }

        stringRequest.retryPolicy = Utils.retryPolicy
        requestQueue.add(stringRequest)
    }

    /**
     * Validates an email for this device. The reply's "ErrorDetails.Code" chooses between storing
     * the user's details and showing the server's message.
     */
    fun doLogin(context: Context, emailId: String, registerCallback: RegisterCallback) {
        val requestQueue = queue(context)

        val stringRequest = object : StringRequest(Request.Method.POST, ConstantValue.SERVER_URL_TWO + ConstantValue.VALIDATE_API,
                Response.Listener<String>
                {
                    response ->
                    try {
                        val jsonObject = JSONObject(response)
                        // getJSONObject throws if "ErrorDetails" is absent. The catch below
                        // then reports -1.
                        val jsonObjErrorDetails = jsonObject.getJSONObject("ErrorDetails")

                        // A missing "Code" in ErrorDetails reads as 0 and so takes the success
                        // branch.
                        val code = jsonObjErrorDetails.optInt("Code")
                        if(code == 0) {
                            var value : String

                            val jsonErrorDetails = jsonObject.getJSONObject("ErrorDetails")

                            // Each field is stored only when it is non-empty. A reply without,
                            // say, "LastName" keeps the last name saved earlier instead of
                            // clearing it.
                            value = jsonErrorDetails.optString("UserId", "")
                            if (value.isNotEmpty())
                                PreferenceUtil.setUserIdToPref(context, value)
                            value = jsonErrorDetails.optString("FirstName", "")
                            if (value.isNotEmpty())
                                PreferenceUtil.setFirstNameToPref(context, value)
                            value = jsonErrorDetails.optString("LastName", "")
                            if (value.isNotEmpty())
                                PreferenceUtil.setLastNameToPref(context, value)
                            value = jsonErrorDetails.optString("Email", "")
                            if (value.isNotEmpty())
                                PreferenceUtil.setEmailIdToPref(context, value)

                        } else {
                            // When the message is empty, no toast is shown on this path.
                            val message = jsonObjErrorDetails.optString("Message", "")
                            if (message.isNotEmpty())
                                Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                        }

                        // The callback gets the top-level "Code", which is read separately from
                        // the ErrorDetails code that chose the branch above. An absent top-level
                        // field gives 0.
                        registerCallback.registerCallback(jsonObject.optInt("Code"))

                    } catch (e: Exception) {
                        e.printStackTrace()
                        registerCallback.registerCallback(-1)
                    }
                },
                Response.ErrorListener {
                    Toast.makeText(context, "Please try again", Toast.LENGTH_LONG).show()
                    registerCallback.registerCallback(-1)
                }) {
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params.put("Email", emailId)
                params.put("DeviceId", PreferenceUtil.getAndroidIdFromPref(context))
                return params
            }
        }

        stringRequest.retryPolicy = Utils.retryPolicy
        requestQueue.add(stringRequest)
    }

    /**
     * Uploads a file as multipart POST and reports true or false through uploadCallback. The
     * response body itself is ignored.
     */
    fun uploadFile(context: Context, file: String, uploadType: String, uploadCallback: UploadCallback) {
        val url = ConstantValue.UPLOAD_FILE + "email=" + URLEncoder.encode(PreferenceUtil.getEmailIdFromPref(context), "UTF-8") + "&app=pubmed&device=" + PreferenceUtil.getAndroidIdFromPref(context) + "&uploadType=" + uploadType

        val simpleMultiPartRequest = SimpleMultiPartRequest(Request.Method.POST, url, Response.Listener<String> {
            uploadCallback.result(true)
        }, Response.ErrorListener {
            uploadCallback.result(false)
        })

        // The file argument is taken as a path, and its contents are sent under the part name
        // "value".
        simpleMultiPartRequest.addFile("value", file)

        val requestQueue = queue(context)

        simpleMultiPartRequest.retryPolicy = Utils.retryPolicy
        requestQueue.add(simpleMultiPartRequest)

    }

    /**
     * Posts one favourite entry as a JSON body. It has no callback: success is silent, and a
     * failure only prints the error and shows a "Failed" toast.
     */
    fun uploadText(context: Context, textType: String, journalId: String) {

        val email = PreferenceUtil.getEmailIdFromPref(context)
        val deviceId = PreferenceUtil.getAndroidIdFromPref(context)
        // When either the stored email or the stored device id is null or empty, no request is
        // built and nothing is reported.
        if (email != null && email.isNotEmpty() && deviceId != null && deviceId.isNotEmpty()) {
            val stringRequest = object : StringRequest(Request.Method.POST, ConstantValue.UPLOAD_TEXT,
                    Response.Listener<String> {
                    },
                    Response.ErrorListener {
                        error ->
                        error.printStackTrace()
                        Toast.makeText(context, "Failed", Toast.LENGTH_SHORT).show()
                    })
            {
                @Throws(AuthFailureError::class)
                override fun getHeaders(): MutableMap<String, String> {
                    val headers = HashMap<String, String>()
                    headers.put("Content-Type", "application/json")
                    return headers
                }

                @Throws(AuthFailureError::class)
                override fun getBody(): ByteArray? {
                    val jsonObject = JSONObject()
                    jsonObject.put("App", "PubMed")
                    jsonObject.put("FavoriteType", textType)
                    jsonObject.put("Email", email)
                    jsonObject.put("DeviceId", deviceId)
                    jsonObject.put("journalId", journalId)

                    // The JSON text makes a round trip through convertStringToUTF8 and is then
                    // encoded as UTF-8 again. On Android, where the default charset is UTF-8, the
                    // bytes sent equal the UTF-8 encoding of the JSON text.
                    val sourceObject = convertStringToUTF8(jsonObject.toString())!!

                    return sourceObject.toByteArray(Charsets.UTF_8)
                }
            }
            stringRequest.retryPolicy = Utils.retryPolicy

            val requestQueue = queue(context)

            requestQueue.add(stringRequest)
        }
    }

    // Encodes as UTF-8 and decodes the bytes with the default charset
    fun convertStringToUTF8(s: String): String? {
        val out: String
        try {
            // For "é", the UTF-8 bytes are 0xC3 0xA9. A UTF-8 default charset decodes them back to
            // "é", while a single-byte default charset would give two separate characters.
            val utf8Bytes = s.toByteArray(Charset.forName("UTF-8"))
            val defaultCharset = Charset.defaultCharset()
            out = String(utf8Bytes, defaultCharset)
        } catch (e: UnsupportedEncodingException) {
            return null
        }

        return out
    }

}
