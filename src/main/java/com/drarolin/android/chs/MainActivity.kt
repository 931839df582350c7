/*
 * Shows a single TBSWrapper view (wvUt) that loads URL when the activity is created. While the
 * view's canGoBack is true, Back presses call its goBack. Activity results are passed to the view
 * before the superclass receives them.
 */
package com.drarolin.android.chs

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.KeyEvent
import com.drarolin.android.chs.wapper.TBSWrapper

class MainActivity : AppCompatActivity() {
    companion object {
        private const val URL_DEBUG = "http://dev.app.example/app-dist/index.html"
        private const val URL_RELEASE = "http://m.app.example"
        /**
         * onCreate loads this value, so switching between the two addresses means changing this
         * assignment.
         */
        val URL: String = URL_RELEASE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        findViewById<TBSWrapper>(R.id.wvUt).loadUrl(URL)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is consumed here only when the view reports history; otherwise super gives the
        // default key handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && findViewById<TBSWrapper>(R.id.wvUt).canGoBack()) {
            findViewById<TBSWrapper>(R.id.wvUt).goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        findViewById<TBSWrapper>(R.id.wvUt).fetchActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }
}
