/*
 * Keeps one Volley request queue per process, built from the application context on the first
 * getInstance call; requests reach it through addToRequestQueue.
 */
package go.id.lapan.firehotspot

import android.content.Context
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

/**
 * Holds the app's one Volley request queue.
 */
class ConnectionSingleton private constructor(context: Context) {
    private val requestQueue: RequestQueue = Volley.newRequestQueue(context.applicationContext)

    fun <T> addToRequestQueue(request: Request<T>) {
        requestQueue.add(request)
    }

    companion object {
        @Volatile
        private var instance: ConnectionSingleton? = null

        /**
         * The second null check inside the lock stops two racing threads from each building a
         * queue.
         */
        fun getInstance(context: Context) = instance ?: synchronized(this) {
            instance ?: ConnectionSingleton(context).also { instance = it }
        }
    }
}
