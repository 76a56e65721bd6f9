/*
 * Builds and caches one shared Retrofit instance for the app's API calls. It uses an OkHttp client
 * with a 30-second connect timeout, a logging interceptor set to NONE, and a hostname verifier.
 * That verifier accepts only a fixed list of API hosts that also pass the platform's default
 * verification. Responses are converted with FastJson, and calls can be adapted to RxJava types.
 */
package com.obvera.mh.util;

import com.obvera.mh.http.HttpLogInterceptor;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.fastjson.FastJsonConverterFactory;

public class AppClient {

    private static Retrofit retrofit = null;

    public static Retrofit retrofit(){
        // The instance is built on the first call and reused afterwards, so the base URL and the
        // is_cn_service flag are fixed at that moment; changing them later has no effect on the
        // cached instance.
        if (retrofit == null){
            HttpLogInterceptor httpLogInterceptor = new HttpLogInterceptor();
            httpLogInterceptor.setLevel(HttpLogInterceptor.Level.NONE);
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            OkHttpClient okHttpClient = builder
                    .hostnameVerifier(sHostnameVerifier)
                    .addInterceptor(httpLogInterceptor)
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .build();
            boolean isCNService = SpUtils.get("is_cn_service", false);

            // The obvera.api.url system property, when set, overrides both defaults; otherwise a
            // true flag selects the tmp host and false selects prod. Retrofit requires the base
            // URL to end with a slash.
            String baseUrl = System.getProperty("obvera.api.url", isCNService ? "https://api.tmp.service.example/2.1/" : "https://api.prod.service.example/2.1/");
            retrofit = new Retrofit.Builder()
                    .addConverterFactory(FastJsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .baseUrl(baseUrl)
                    .client(okHttpClient)
                    .build();
        }
        return retrofit;
    }

    /**
     * 设置自定义的HostnameVerifier
     */
    private static final HostnameVerifier sHostnameVerifier = (hostname, session) -> (hostname.equalsIgnoreCase("api.tmp.service.example")
            || hostname.equalsIgnoreCase("api.prod.service.example")
            || hostname.equalsIgnoreCase("api.main.service.example")
            || hostname.equalsIgnoreCase("api.alt.service.example")
            || hostname.equalsIgnoreCase("api.us.service.example")
            || hostname.equalsIgnoreCase("api.jp.service.example")
            || hostname.equalsIgnoreCase("api.bj.service.example")
            || hostname.equalsIgnoreCase("api.hk.service.example")
            || hostname.equalsIgnoreCase("api.sh.service.example")) && session.isValid()
            && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
}
