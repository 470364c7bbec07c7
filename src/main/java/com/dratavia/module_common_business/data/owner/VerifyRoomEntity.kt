/*
 * Reply data of verifyRoom; flag defaults to false and areaName to null.
 */
package com.dratavia.module_common_business.data.owner

class VerifyRoomEntity(var flag: Boolean = false, var areaName: String? = null)
