/*
 * Wraps OkHttp's logging interceptor so every line it produces goes to L under the tag "http".
 * Those lines only appear once L has been switched on.
 */
package com.zenravan.cl_h5_sdk.http.interceptor;

import com.zenravan.cl_h5_sdk.util.log.L;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * 网络日志拦截器，日志经 L 输出
 */
public class LogInterceptor implements Interceptor {

    public enum Level {
        BASIC, BODY
    }

    private final HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
        @Override
        public void log(String message) {
            L.i("http", message);
        }
    });

    public void setLevel(Level level) {
        // The level is matched by name: BASIC and BODY are looked up in
        // HttpLoggingInterceptor.Level, so any constant added here must exist there too or valueOf
        // throws. Until this is called, the wrapped interceptor stays at its default level, NONE.
        logging.setLevel(HttpLoggingInterceptor.Level.valueOf(level.name()));
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return logging.intercept(chain);
    }
}
