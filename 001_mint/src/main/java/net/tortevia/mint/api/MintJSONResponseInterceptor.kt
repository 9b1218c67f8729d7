/*
 * Turns a raw JSON response body into a MintReturnResponse.
 */
package net.tortevia.mint.api

import org.json.JSONObject

interface MintJSONResponseInterceptor {

    fun bind (body: JSONObject) : MintReturnResponse

}
