/*
 * Reply data of queryTabs; list defaults to empty, not null.
 */
package com.dratavia.module_common_business.data.homepage

class TabTotalEntity(var list: List<SingleTabEntity> = emptyList()) {
    class SingleTabEntity(var tabName: String? = null, var tabType: String? = null)
}
