/*
 * Shows the user guide web page in a WebView under a toolbar with a back arrow. A progress bar
 * stays visible until the page reports 100 percent loaded. The up button returns to this
 * activity's declared parent through NavUtils.
 */
package go.id.lapan.firehotspot

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.NavUtils
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar

class UserGuide : AppCompatActivity() {

    private lateinit var progbar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_guide)

        val toolbar: Toolbar = findViewById(R.id.ntoolbar)
        toolbar.setTitleTextColor(Color.WHITE)
        setSupportActionBar(toolbar)

        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back)

        progbar = findViewById(R.id.fetching)
        // Keeps the progress bar drawn above the WebView.
        progbar.bringToFront()

        loadWeb()
    }

    private fun loadWeb(){
        // The only place the bar is made visible, and loadWeb runs once from onCreate, so later
        // page loads in this view show no bar.
        progbar.visibility = View.VISIBLE

        var wv = findViewById<WebView>(R.id.webview)
        // The progress bar shows until the page has loaded.
        wv.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // Intermediate progress values leave the bar showing; only 100 hides it.
                if (newProgress == 100) progbar.visibility = View.GONE
            }
        }
        wv.loadUrl("http://guide.example/monitoring/hotspot/user_guide/index")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            android.R.id.home -> {
                // Returns to the parent activity declared for this screen instead of just
                // finishing it.
                NavUtils.navigateUpFromSameTask(this)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
