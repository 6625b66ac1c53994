// Stand-in for bannerslider's ImageSlideViewHolder (ss.com.bannerslider.viewholder), written for this project.
package ss.com.bannerslider.viewholder;

import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import ss.com.bannerslider.ImageLoadingService;
import ss.com.bannerslider.Slider;

/** Holds one slide's ImageView. */
public class ImageSlideViewHolder extends RecyclerView.ViewHolder {
    public final ImageView imageView;

    public ImageSlideViewHolder(ImageView imageView) {
        super(imageView);
        this.imageView = imageView;
    }

    /** Loads url through the service given to Slider.init; without one, shows the placeholder. */
    public void bindImageSlide(String url, int placeHolder, int error) {
        ImageLoadingService service = Slider.getImageLoadingService();
        if (service != null) {
            service.loadImage(url, placeHolder, error, imageView);
        } else if (placeHolder != 0) {
            imageView.setImageResource(placeHolder);
        }
    }
}
