// Stand-in for RxHttp (rxhttp.wrapper.param.RxHttp): requests over OkHttp, JSON read with Gson, as RxJava Observables.
package rxhttp.wrapper.param

import com.google.gson.Gson
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

class RxHttp private constructor(private val post: Boolean, private val url: String) {
    private val params = LinkedHashMap<String, Any?>()
    private val files = LinkedHashMap<String, File>()
    private var readMs = 10_000L
    private var connectMs = 10_000L
    private var writeMs = 10_000L

    fun add(key: String, value: Any?) = apply { params[key] = value }
    fun addAll(map: Map<String, Any>) = apply { params.putAll(map) }
    fun addFile(key: String, file: File) = apply { files[key] = file }
    fun readTimeout(ms: Long) = apply { readMs = ms }
    fun connectTimeout(ms: Long) = apply { connectMs = ms }
    fun writeTimeout(ms: Long) = apply { writeMs = ms }

    fun <T : Any> toObservable(cls: Class<T>): ObservableCall<T> = ObservableCall({ execute(cls) }, true)

    private fun target(): HttpUrl {
        val u = url.toHttpUrl()
        val origin = System.getProperty("rxhttp.origin")?.toHttpUrl() ?: return u
        return u.newBuilder().scheme(origin.scheme).host(origin.host).port(origin.port).build()
    }

    private fun <T : Any> execute(cls: Class<T>): T {
        val values = params.mapValues { it.value?.toString() ?: "" }
        val request = if (!post) {
            val b = target().newBuilder()
            values.forEach { (k, v) -> b.addQueryParameter(k, v) }
            Request.Builder().url(b.build()).get().build()
        } else if (files.isEmpty()) {
            val form = FormBody.Builder()
            values.forEach { (k, v) -> form.add(k, v) }
            Request.Builder().url(target()).post(form.build()).build()
        } else {
            val multi = MultipartBody.Builder().setType(MultipartBody.FORM)
            values.forEach { (k, v) -> multi.addFormDataPart(k, v) }
            files.forEach { (k, f) -> multi.addFormDataPart(k, f.name, f.asRequestBody()) }
            Request.Builder().url(target()).post(multi.build()).build()
        }
        val client = baseClient.newBuilder()
            .readTimeout(readMs, TimeUnit.MILLISECONDS)
            .connectTimeout(connectMs, TimeUnit.MILLISECONDS)
            .writeTimeout(writeMs, TimeUnit.MILLISECONDS)
            .build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} for ${request.url}")
            return gson.fromJson(response.body?.string(), cls) ?: throw IOException("Empty answer from ${request.url}")
        }
    }

    companion object {
        private val baseClient = OkHttpClient()
        private val gson = Gson()

        @JvmStatic
        fun get(url: String) = RxHttp(false, url)

        @JvmStatic
        fun postForm(url: String) = RxHttp(true, url)
    }
}

// Runs the request anew for each subscriber: on Schedulers.io(), or on the subscribing thread after syncRequest().
class ObservableCall<T : Any>(private val call: () -> T, private val async: Boolean) : Observable<T>() {
    fun syncRequest(): Observable<T> = ObservableCall(call, false)

    override fun subscribeActual(observer: Observer<in T>) {
        val source = Observable.fromCallable { call() }
        (if (async) source.subscribeOn(Schedulers.io()) else source).subscribe(observer)
    }
}
