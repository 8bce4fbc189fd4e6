/*
 * Glide module that lets Glide decode SVG streams into PictureDrawables. It also routes Glide's
 * URL loads through an OkHttp client that adds a fixed Referer header to each request.
 */
package com.example.commonsdk.svg;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;

import svgcodec.SvgDecoder;
import svgcodec.SvgDrawableTranscoder;

import java.io.IOException;
import java.io.InputStream;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.caverock.androidsvg.SVG;

@GlideModule
public class SvgModule extends AppGlideModule {

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // The decoder turns raw InputStreams into SVG objects and the transcoder renders those to
        // PictureDrawable, so loads that ask for PictureDrawable can take SVG sources.
        registry
                .register(SVG.class, PictureDrawable.class, new SvgDrawableTranscoder())
                .append(InputStream.class, SVG.class, new SvgDecoder());

        Class urlClass = GlideUrl.class;
        Class inputStreamClass = InputStream.class;
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> addRefererHeader(chain)).build();
        // replace swaps out the default GlideUrl-to-InputStream loaders, so every URL load Glide
        // makes goes through this client.
        registry.replace(urlClass, inputStreamClass, new OkHttpUrlLoader.Factory(client));
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Glide skips scanning AndroidManifest for older-style modules.
        return false;
    }

    public static Response addRefererHeader(Interceptor.Chain chain) throws IOException {
        // Builds a copy of the outgoing request with the Referer added and continues the chain
        // with that copy.
        Request newRequest = chain.request().newBuilder()
                .addHeader("Referer", "https://images.example/").build();
        return chain.proceed(newRequest);
    }
}
