// Stand-in for bannerslider's ImageLoadingService (ss.com.bannerslider), written for this project.
package ss.com.bannerslider;

import android.widget.ImageView;

/** Loads slide images; the app gives its implementation to Slider.init. */
public interface ImageLoadingService {
    void loadImage(String url, ImageView imageView);

    void loadImage(int resource, ImageView imageView);

    void loadImage(String url, int placeHolder, int errorDrawable, ImageView imageView);
}
