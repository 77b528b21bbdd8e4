/*
 * Loads an image URL into an ImageView with Glide, tied to the application instance rather than to
 * an activity, optionally showing a placeholder resource while the image loads.
 */
package com.quaratra.wawaji.glide;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quaratra.wawaji.App;

public class ImgLoader {

    public static void display(String url, ImageView view) {
        Glide.with(App.getInstance()).load(url).into(view);
    }

    public static void display(String url, ImageView view, int placeholder) {
        Glide.with(App.getInstance()).load(url).placeholder(placeholder).into(view);
    }
}
