/*
 * Declares the fleet API for Retrofit: each method posts its body object, serialized by Gson, and
 * yields the reply parsed into a result model as an RxJava 2 Observable. create builds a fresh
 * Retrofit instance and service proxy on every call, taking the base URL from the stored client
 * server or from the production URL. With RxJava2CallAdapterFactory.create() a request starts only
 * when the Observable is subscribed and runs on the subscribing thread, so callers choose the
 * scheduler.
 */
package interfases

import android.content.Context

import com.syrivan.fmsmdvr.interfases.TokenParser
import com.syrivan.fmsmdvr.model.AlertDetailModel
import com.syrivan.fmsmdvr.model.CheckAppUpdateModel
import com.syrivan.fmsmdvr.model.ClientLoginModel
import com.syrivan.fmsmdvr.model.IgnitionDetailsModel
import com.syrivan.fmsmdvr.model.IgnitionHistoryDetails
import com.syrivan.fmsmdvr.model.RequestVideoModel
import com.syrivan.fmsmdvr.model.UpdateMobileAppVersionModel
import com.syrivan.fmsmdvr.model.UserIdModel
import com.syrivan.fmsmdvr.model.UserLoginModel
import com.syrivan.fmsmdvr.model.VehicleStatusListModel
import com.syrivan.fmsmdvr.parser.BaseParser
import com.syrivan.fmsmdvr.parser.CheckUpdatesParser
import com.syrivan.fmsmdvr.parser.TmStatusParser

import commonclasses.AppUtils
import commonclasses.URLs

import io.reactivex.Observable

import parser.AlertParser
import parser.ClientLoginParser
import parser.DashBoardDetailParser
import parser.DynamicListParser
import parser.TripHistoryParser
import parser.TripListsParser
import parser.UserLoginParser
import parser.VehicleStatusListParser

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The fleet API. Every call is a POST of one JSON body to the path named like the method, relative
 * to the base URL chosen in create. Field values in both directions are encrypted with Encrypted.
 */
interface MdvrApiService {

    /**
     * Each result type is a parser's Model.Result, into which Gson maps the reply JSON by field
     * name.
     */
    @POST("requestClientLogin")
    fun requestClientLogin(@Body model: ClientLoginModel): Observable<ClientLoginParser.Model.Result>

    @POST("requestUserLogin")
    fun requestUserLogin(@Body model: UserLoginModel): Observable<UserLoginParser.Model.Result>

    @POST("checkAppUpdate")
    fun checkAppUpdate(@Body model: CheckAppUpdateModel): Observable<CheckUpdatesParser.Model.Result>

    @POST("getAlertDataFCM")
    fun getAlertDataFCM(@Body model: AlertDetailModel): Observable<AlertParser.Model.Result>

    /**
     * Unlike the other calls this takes a plain map, which Gson sends as a JSON object of the
     * given keys and values.
     */
    @POST("updateToken")
    fun updateToken(@Body model: Map<String, String>): Observable<TokenParser.Model.Result>

    @POST("updateVersion")
    fun updateVersion(@Body model: UpdateMobileAppVersionModel): Observable<BaseParser.Model.Result>

    @POST("getDashboardDetail")
    fun getDashboardDetail(@Body model: UserIdModel): Observable<DashBoardDetailParser.Model.Result>

    @POST("getVehicleStatusList")
    fun getVehicleStatusList(@Body model: VehicleStatusListModel): Observable<VehicleStatusListParser.Model.Result>

    @POST("getDynamicList")
    fun getDynamicList(@Body model: UserIdModel): Observable<DynamicListParser.Model.Result>

    @POST("getAlertsDetail")
    fun getAlertsDetail(@Body model: UserIdModel): Observable<AlertParser.Model.Result>

    @POST("requestAlertVideo")
    fun requestAlertVideo(@Body model: RequestVideoModel): Observable<BaseParser.Model.Result>

    @POST("getTripsList")
    fun getTripsList(@Body model: IgnitionDetailsModel): Observable<TripListsParser.Model.Result>

    /**
     * The path must match the server's route exactly, spelling included, since it is resolved as
     * written against the base URL.
     */
    @POST("getTripHistroyDetails")
    fun getTripHistroyDetails(@Body model: IgnitionHistoryDetails): Observable<TripHistoryParser.Model.Result>

    @POST("getTMStatusDetails")
    fun getTMStatusDetails(@Body model: UserIdModel): Observable<TmStatusParser.Model.Result>

    @POST("logOut")
    fun logOut(@Body model: UserIdModel): Observable<BaseParser.Model.Result>

    companion object {
        /**
         * With useBaseUrl true the client's server stored at client login ("baseUrl") is used,
         * otherwise URLs.PRODUCTION_URL, read at call time.
         */
        fun create(useBaseUrl: Boolean, context: Context, url: String): MdvrApiService {
            // Read on every call, so a change of client or of URLs.PRODUCTION_URL takes effect on
            // the next create. Retrofit throws IllegalArgumentException unless the value is an
            // absolute http or https URL ending in "/".
            val baseUrl =
                if (useBaseUrl) AppUtils(context).getSharedPrefernce("baseUrl") else URLs.PRODUCTION_URL
            // No OkHttp client is given, so Retrofit builds a default one for each instance.
            val retrofit = Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(baseUrl)
                .build()
            // Returns a dynamic proxy; each method's annotations are parsed when it is first
            // called, not here.
            return retrofit.create(MdvrApiService::class.java)
        }
    }
}
