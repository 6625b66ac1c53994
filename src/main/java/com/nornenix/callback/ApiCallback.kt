package com.nornenix.callback

import org.json.JSONObject

/** Told the MRRESP of a partner-service reply; a screen overrides the method it listens on. */
interface ApiCallback {

    fun onResponse(jsonObject: JSONObject) {
        onResult(jsonObject)
    }

    fun onResult(json: JSONObject) {
    }
}
