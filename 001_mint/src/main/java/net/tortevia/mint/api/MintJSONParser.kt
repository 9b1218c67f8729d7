/*
 * Converts a JSONObject into a value of type T.
 */
package net.tortevia.mint.api

import org.json.JSONObject

interface MintJSONParser<out T> {

    fun parse (data: JSONObject) : T

}
