package com.prilaza.tokbox.tokbox_message

/**
 * Where a call's video session comes from. The backend hands each call's session id and tokens to both
 * parties in its pushes, so no chat server is asked ([CHAT_SERVER_URL] is null) and nothing is hard-coded.
 */
object OpenTokConfig {
    val CHAT_SERVER_URL: String? = null
    val SESSION_INFO_ENDPOINT = "$CHAT_SERVER_URL/session"

    const val hardCodedConfigErrorMessage = "The video session settings are missing."
    const val webServerConfigErrorMessage = "The chat server address is not a valid URL."

    fun areHardCodedConfigsValid() = true

    fun isWebServerConfigUrlValid() = CHAT_SERVER_URL != null && android.util.Patterns.WEB_URL.matcher(CHAT_SERVER_URL).matches()
}
