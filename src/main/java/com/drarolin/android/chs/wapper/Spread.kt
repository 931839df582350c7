/*
 * Small helpers: Context extensions log at error level, show a short toast, or start an activity
 * whose class is the reified type, and a Gson extension parses JSON into the reified type;
 * base64ToBitmap turns a Base64 string into a Bitmap.
 */
package com.drarolin.android.chs.wapper

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.widget.Toast
import com.google.gson.Gson

/**
 * The tag defaults to the receiver's runtime simple class name, for example MainActivity when
 * called from that activity.
 */
inline fun Context.showLog(tag: String = this.javaClass.simpleName, msg: String) {
    Log.e(tag, msg)
}

inline fun Context.showToast(msg: String) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}

inline fun <reified T> Context.nextPage(bundle: Bundle?) {
    val intent = Intent(this, T::class.java)
    bundle?.let { intent.putExtras(it) }
    this.startActivity(intent)
}

inline fun <reified T> Gson.parseJsonStr(json: String?): T = this.fromJson(json, T::class.java)

fun base64ToBitmap(base64Data: String?): Bitmap? {
    // Throws IllegalArgumentException when the input is not valid Base64; null when the bytes are
    // no image.
    val bytes = Base64.decode(base64Data, Base64.DEFAULT)
    return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
}
