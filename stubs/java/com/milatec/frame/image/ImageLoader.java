// Stand-in for the maker's framework (com.milatec.frame): image loading through xUtils' x.image().
package com.milatec.frame.image;

import android.widget.ImageView;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ImageLoader {

    private ImageOptions imageOptions = ImageOptions.DEFAULT;

    public void setImageOptions(ImageOptions imageOptions) {
        this.imageOptions = imageOptions;
    }

    public void disPlay(ImageView imageView, String url) {
        x.image().bind(imageView, url, imageOptions);
    }
}
