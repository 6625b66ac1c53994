/*
 * Implements the banner slider's image-loading callback by handing every request to Picasso's
 * shared instance. Each of the three overloads loads the given URL or drawable resource into the
 * slide's ImageView. The Context passed to the constructor is not kept.
 */
package com.elneno;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import ss.com.bannerslider.ImageLoadingService;

/**
 * Loads the home screen's banner slides with Picasso.
 */
public class BannerImageLoader implements ImageLoadingService {

    public BannerImageLoader(Context context) {
    }

    @Override
    public void loadImage(String url, ImageView imageView) {
        // Picasso loads asynchronously and sets the bitmap on the ImageView when it arrives.
        Picasso.get().load(url).into(imageView);
    }

    @Override
    public void loadImage(int resource, ImageView imageView) {
        Picasso.get().load(resource).into(imageView);
    }

    @Override
    public void loadImage(String url, int placeHolder, int errorDrawable, ImageView imageView) {
        // The placeholder shows while loading; errorDrawable replaces it if the URL fails to load.
        Picasso.get().load(url).placeholder(placeHolder).error(errorDrawable).into(imageView);
    }
}
