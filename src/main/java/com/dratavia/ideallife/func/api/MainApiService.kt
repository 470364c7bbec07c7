/*
 * Retrofit service for the assistant's path lookup: a GET on ai/path with intent, townId and any
 * extra pairs from map as query parameters, answered as a Flowable of the wrapped cell.
 */
package com.dratavia.ideallife.func.api

import com.dratavia.module_common_business.data.homepage.MainHomepageEntity
import com.dratavia.platform.network.entities.BaseResponse
import io.reactivex.Flowable
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface MainApiService {
    /** The cell the assistant's intent leads to in the town. */
    @GET("ai/path")
    fun getAiPath(@Query("intent") intent: String, @Query("townId") townId: String, @QueryMap map: Map<String, String>): Flowable<BaseResponse<MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity>>
}
