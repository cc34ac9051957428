/*
 * Gathers compile-time string constants: a log tag, a date pattern, a product key and key names.
 */
package com.veltaria.constants

object ConstantKey {
    // common
    const val LogTag = "<><>"
    /**
     * Has no separators, so its output is fourteen digits, year first, and sorts in time order.
     */
    const val DateLongFormat = "yyyyMMddHHmmss"
    const val KeyInAppProduct = "remove_ads"

    // shared
    const val KEY_EMAIL = "KEY_EMAIL"
    const val KEY_FIRST_NAME = "KEY_FIRST_NAME"
    const val KEY_LAST_NAME = "KEY_LAST_NAME"
    const val KEY_USER_ID = "KEY_USER_ID"
    const val KEY_ARRAY = "KEY_ARRAY"
    /**
     * This key's text differs from its name, as do KEY_ID, KEY_TERM and DEVICE_ID.
     */
    const val KEY_INDEX_POSITION = "retStart"
    const val KEY_ID = "id"
    const val KEY_TERM = "term"
    const val IS_REGISTER = "IS_REGISTER"
    const val DEVICE_ID = "DeviceId"
    const val KEY_CATEGORY = "KEY_CATEGORY"
    const val KEY_IS_SUBSCRIBED = "KEY_IS_SUBSCRIBED"
    const val KEY_SUBSCRIPTION_DATE = "KEY_SUBSCRIPTION_DATE"
    const val KEY_CURRENT_DATE = "KEY_CURRENT_DATE"
    const val KEY_IS_IN_APP_PURCHASED = "KEY_IS_IN_APP_PURCHASED"
}
