package com.example.commonsdk.svg;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.c_2;
import com.bumptech.glide.i_2;
import com.bumptech.glide.integration.okhttp3.b_2;

import svgcodec.SvgDecoder;
import svgcodec.SvgDrawableTranscoder;

import java.io.IOException;
import java.io.InputStream;

import o0.a_2;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import w0.g_2;

/**
 * Registers the SVG transcoder and decoder. It also hands the registry an OkHttp client whose
 * interceptor changes every request.
 */
public class SvgModule extends a_2 {

    @Override
    public void b(@NonNull Context context, @NonNull c_2 glide, @NonNull i_2 registry) {
        registry
                .q(g_2.class, PictureDrawable.class, new SvgDrawableTranscoder())
                .b(InputStream.class, g_2.class, new SvgDecoder());

        Class urlClass = e0.g_2.class;
        Class inputStreamClass = InputStream.class;
        // Every request this client sends passes through addRefererHeader.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> addRefererHeader(chain)).build();
        registry.r(urlClass, inputStreamClass, new b_2.a_2(client));
    }

    @Override
    public boolean c() {
        return false;
    }

    /**
     * addHeader appends, so a Referer already on the request is kept next to the fixed one.
     */
    public static Response addRefererHeader(Interceptor.Chain chain) throws IOException {
        Request newRequest = chain.request().newBuilder()
                .addHeader("Referer", "https://images.example/").build();
        return chain.proceed(newRequest);
    }
}
