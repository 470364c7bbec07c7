/*
 * Retrofit endpoint declarations. Retrofit generates the implementation and resolves each relative
 * path against its base URL, and each Flowable sends its request when subscribed. Every reply is
 * wrapped in BaseResponse, whose code CommSubscriber checks for 200 before calling onResponse.
 */
package com.dratavia.module_common_business.api

import com.dratavia.module_common_business.data.ShakeOptionEntity
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity
import com.dratavia.module_common_business.data.homepage.TabTotalEntity
import com.dratavia.module_common_business.data.owner.VerifyRoomEntity
import com.dratavia.platform.network.entities.BaseResponse
import io.reactivex.Flowable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/** The user and homepage requests of the backend. */
interface UserInfoApiService {
    @POST("shake/judge")
    fun judgeShake(@Body body: RequestBody): Flowable<BaseResponse<ShakeOptionEntity>>

    @GET("message/unread/count")
    fun queryMessageCount(@QueryMap map: Map<String, String>): Flowable<BaseResponse<String?>>

    @POST("message/read")
    fun saveRead(@Body body: RequestBody): Flowable<BaseResponse<String?>>

    /**
     * This is the one endpoint taking both a body and a query map; its data is a WidgetTotalEntity
     * whose list holds the widgets.
     */
    @POST("widget/home")
    fun getRecommendationHomeWidget(@Body body: RequestBody, @QueryMap map: Map<String, String>): Flowable<BaseResponse<MainHomepageEntity.WidgetTotalEntity>>

    @GET("app/background")
    fun queryAppBackground(@Query("townId") townId: String?, @Query("blockType") blockType: String,
                           @QueryMap map: Map<String, String>): Flowable<BaseResponse<MainHomepageEntity.AppBackgroundEntity>>

    /**
     * Banners come back as CellWidgetEntity, the widget cell type, so goLink can open either kind.
     */
    @GET("banner/list")
    fun queryBanner(@QueryMap map: Map<String, String>): Flowable<BaseResponse<List<MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity>>>

    @POST("applet/home")
    fun getHomeApplet(@Body body: RequestBody): Flowable<BaseResponse<List<MainHomepageEntity.AppletEntity>>>

    @GET("tab/list")
    fun queryTabs(@QueryMap map: Map<String, String>): Flowable<BaseResponse<TabTotalEntity>>

    @POST("points/add")
    fun addUserPoints(@Body body: RequestBody): Flowable<BaseResponse<String>>

    @POST("room/verify")
    fun verifyRoom(@Body body: RequestBody): Flowable<BaseResponse<VerifyRoomEntity>>
}
