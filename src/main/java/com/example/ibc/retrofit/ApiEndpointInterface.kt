/*
 * Declares the HTTP calls the app makes as a Retrofit interface, which RetrofitBuilder and
 * RetrofitBuilderOtherApps each turn into a working proxy. The relative paths here are joined to
 * the BASE_URL of whichever builder created the proxy, so the same method reaches a different host
 * depending on the builder used. Each method returns an unexecuted Call that the caller must run
 * with execute or enqueue. Jackson turns each @Body object into JSON and parses replies into the
 * named model types. Credentials vary by endpoint: an AppKey header, a fixed or per-call APIKey
 * header, an Authorization value, or none at all.
 */
package com.example.ibc.retrofit

import com.example.ibc.models.PopUpModel.PopUpResponse
import com.example.ibc.models.other_apps.GetFavCountResponse
import com.veltaria.model.NIHBook.NIHBooksResponse
import com.veltaria.model.NIHBook.NihBooksFVResponse
import com.veltaria.model.NIHBook.NihVFSentResponse
import com.veltaria.model.changePassword.ChangePasswordResponse
import com.veltaria.model.forget_password.SendForgetPassResponse
import com.veltaria.model.getPdfBox.GetPdfBoxResponse
import com.veltaria.model.jokes.JokesResponse
import com.veltaria.model.jokes.JokesVFResponse
import com.veltaria.model.jokes.JokesVFSend
import com.veltaria.model.login.LoginEmailSent
import com.veltaria.model.login.LoginResponse
import com.veltaria.model.other_apps.FavouriteOPResponse
import com.veltaria.model.other_apps.OtherAppsResponse
import com.veltaria.model.register.RegisterSent
import com.veltaria.model.register.RegistrationResponse
import com.veltaria.model.sent.SendChangePasswordResponse
import com.veltaria.model.sent.SendDeleteResponse
import com.veltaria.model.sent.SendGetPdfResponse
import com.veltaria.model.sent.SendHistoryResponse
import com.veltaria.model.sent.SendUpdateProfileResponse
import com.veltaria.model.updateProfile.UpdateProfileResponse
import com.veltaria.model.uploadHistory.UploadHistoryResponse
import com.veltaria.model.userDetails.GetUserDetailsResponse
import com.veltaria.model.verification.VerificationResponse
import com.veltaria.model.verification.VerificationSend
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface ApiEndpointInterface {

    @Headers("Content-Type: application/json")
    @POST("api/account/register")
    fun register(@Header("AppKey") apikey: String,@Body data: RegisterSent): Call<RegistrationResponse>

    /**
     * The user id goes into the query string, for example ?id=42, and the reply reuses the
     * registration response type.
     */
    @GET("api/account/ResendCode")
    @Headers("Content-Type: application/json")
    fun resend_code (@Header("AppKey")apikey: String,@Query("id") user_id: String): Call<RegistrationResponse>

    /**
     * No AppKey header is sent here, unlike register and resend_code.
     */
    @GET("api/Account/ForgotPasswordCode")
    @Headers("Content-Type: application/json")
    fun send_email_forget(@Query("email") email: String): Call<ChangePasswordResponse>

    @Headers("Content-Type: application/json")
    @POST("api/Account/SetPassword")
    fun setPassword (@Body data: SendForgetPassResponse): Call<ChangePasswordResponse>

    @Headers("Content-Type: application/json")
    @POST("api/account/VerifyCode")
    fun verification(@Header("AppKey") apikey: String,@Body data: VerificationSend): Call<VerificationResponse>

    /**
     * Sends only the body, with no key or token header, like setPassword and send_email_forget.
     */
    @Headers("Content-Type: application/json")
    @POST("api/account/Validate")
    fun login(@Body data: LoginEmailSent): Call<LoginResponse>

    /**
     * The APIKey value is fixed in the annotation, so every call sends the same key; nihVF,
     * view_favourite and other_apps instead take it as a parameter.
     */
    @Headers("Content-Type:application/json","APIKey:YOUR_API_KEY")
    @POST("SciJokesDetails/SciJokesDetails/List")
    fun jokes(): Call<JokesResponse>


    @Headers("Content-Type:application/json","APIKey:YOUR_API_KEY")
    @POST("Public/v2/Update/FV/SciJokes")
    fun jokesVF(@Body data: JokesVFSend): Call<JokesVFResponse>

    /**
     * The Authorization value is sent exactly as passed; nothing here adds a scheme prefix to it.
     */
    @GET("api/account/UserInfo")
    @Headers("Content-Type: application/json")
    fun get_user_data(@Header("Authorization") access_token: String): Call<GetUserDetailsResponse>


    @Headers("Content-Type:application/json","APIKey:YOUR_API_KEY")
    @POST("PushInfoDetails/PushInfoDetails/List")
    fun getPopUpList () : Call<PopUpResponse>

    @Headers("Content-Type:application/json","APIKey:YOUR_API_KEY")
    @POST("NIHBooks/NIHPDFBooks/List")
    fun books():Call<NIHBooksResponse>


    @Headers("Content-Type: application/json")
    @POST("Public/v2/Update/FV/NIHPDFBooks")
    fun nihVF(@Header("APIKey")apikey: String,@Body nihVFSentResponse: NihVFSentResponse): Call<NihBooksFVResponse>


    @Headers("Content-Type: application/json")
    @POST("Public/v2/Update/FV/App")
    fun view_favourite (@Header("APIKey") apiKey : String, @Body favourite: FavouriteOPResponse): Call<GetFavCountResponse>



    /**
     * Retrofit leaves out a header whose value is null, so a null token sends no Authorization
     * header; a null body makes Retrofit throw when the request is built.
     */
    @Headers("Content-Type:application/json")
    @POST("api/account/changepassword")
    fun changePassword(@Header("Authorization") apikey: String?, @Body changePasswordModel: SendChangePasswordResponse?): Call<ChangePasswordResponse>













    /**
     * Posts to pubmed/MyFavorites, the same path with the same body and response types as
     * getHistory below.
     */
    @Headers("Content-Type:application/json")
    @POST("pubmed/MyFavorites")
    fun getPdfBoxPdf(@Header("Authorization") apikey: String?, @Body getPdfBoxModel: SendGetPdfResponse?): Call<GetPdfBoxResponse>
    @Headers("Content-Type:application/json")
    @POST("pubmed/MyFavorites")
    fun getHistory(@Header("Authorization") apikey: String?, @Body getPdfBoxModel: SendGetPdfResponse?): Call<GetPdfBoxResponse>
    /**
     * A deletion replies with the same GetPdfBoxResponse type as the two list calls above.
     */
    @Headers("Content-Type:application/json")
    @POST("pubmed/DeleteFavorites")
    fun deletedFavourite(@Header("Authorization") apikey: String?, @Body deleteModel: SendDeleteResponse?): Call<GetPdfBoxResponse>
    @Headers("Content-Type:application/json")
    @POST("api/account/Update")
    fun updateProfile(@Header("Authorization") apikey: String?, @Body updateProfileModel: SendUpdateProfileResponse?): Call<UpdateProfileResponse>


    @Headers("Content-Type:application/json")
    @POST("upload/favorites")
    fun uploadHistory(@Header("Authorization") apikey: String?, @Body historyModel: SendHistoryResponse?): Call<UploadHistoryResponse>

    @Multipart
    @POST("upload/file")
    fun uploadPdf(@Header("Authorization") apikey: String?,@Query("app") app: String?,@Query("uploadType") uploadType: String?, @Part file: MultipartBody.Part?): Call<UploadHistoryResponse>






































    @GET("Public/v2/app/Android")
    fun other_apps (@Header("APIKey") apiKey : String): Call<OtherAppsResponse>

}
