package com.dratavia.module_common_business.data

/** The signed-in user as the main page reports it; accountType "VISITOR" for a visitor. */
class UserEntity(var accountType: String? = null)
