/*
 * Log wrappers for the five standard levels, all under the tag "mint->", that write any value's
 * toString(); each Any extension logs its receiver.
 */
package net.tortevia.mint.extenstions

import android.util.Log

fun printVerbose(out: Any) = Log.v("mint->", out.toString())
fun Any.v() = printVerbose(this)

fun printDebug(out: Any) = Log.d("mint->", out.toString())
fun Any.d() = printDebug(this)

fun printInfo(out: Any) = Log.i("mint->", out.toString())
fun Any.i() = printInfo(this)

fun printWarn(out: Any) = Log.w("mint->", out.toString())
fun Any.w() = printWarn(this)

fun printError(out: Any) = Log.e("mint->", out.toString())
fun Any.e() = printError(this)
