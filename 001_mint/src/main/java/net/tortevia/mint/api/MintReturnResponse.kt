/*
 * Holds a response's status, message and optional JSON data; by default status is false.
 */
package net.tortevia.mint.api

import org.json.JSONObject

data class MintReturnResponse(var status: Boolean = false, var message: String = "", var data: JSONObject?   = null)
