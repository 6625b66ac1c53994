// Stand-in for the bannerslider library's Slider (ss.com.bannerslider), written for this project.
package ss.com.bannerslider;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import ss.com.bannerslider.adapters.SliderAdapter;
import ss.com.bannerslider.viewholder.ImageSlideViewHolder;

/**
 * A banner slider: a FrameLayout showing its slides one at a time in a horizontal, snapping
 * RecyclerView, with a row of indicator dots at the bottom.
 */
public class Slider extends FrameLayout {
    /** Indicator shapes, as setIndicatorStyle takes them. */
    private static final int CIRCLE = 0;
    private static final int SQUARE = 1;
    private static final int ROUND_SQUARE = 2;
    private static final int DASH = 3;

    private static ImageLoadingService imageLoadingService;

    private final RecyclerView recyclerView;
    private final LinearLayoutManager layoutManager;
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private final LinearLayout indicators;
    private int indicatorStyle = CIRCLE;
    private int selected;
    private SliderAdapter adapter;

    public Slider(Context context) {
        this(context, null);
    }

    public Slider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * XML attributes reach only FrameLayout here. The library's Slider also reads its own slider
     * attributes, such as those for indicator looks, which this stub ignores, so the dot colours
     * and sizes below stay fixed.
     */
    public Slider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        recyclerView = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View snapped = snapHelper.findSnapView(layoutManager);
                    if (snapped != null) {
                        markSelected(layoutManager.getPosition(snapped));
                    }
                }
            }
        });
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicators = new LinearLayout(context);
        indicators.setOrientation(LinearLayout.HORIZONTAL);
        indicators.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = dp(8);
        addView(indicators, lp);
    }

    public static void init(ImageLoadingService service) {
        imageLoadingService = service;
    }

    public static ImageLoadingService getImageLoadingService() {
        return imageLoadingService;
    }

    public void setIndicatorStyle(int style) {
        indicatorStyle = style;
        buildIndicators();
    }

    public void setAdapter(SliderAdapter sliderAdapter) {
        adapter = sliderAdapter;
        recyclerView.setAdapter(new RecyclerView.Adapter<ImageSlideViewHolder>() {
            @NonNull
            @Override
            public ImageSlideViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ImageView image = new ImageView(parent.getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return new ImageSlideViewHolder(image);
            }

            @Override
            public void onBindViewHolder(@NonNull ImageSlideViewHolder holder, int position) {
                adapter.onBindImageSlide(position, holder);
            }

            @Override
            public int getItemCount() {
                return adapter.getItemCount();
            }
        });
        selected = 0;
        buildIndicators();
    }

    public void setSelectedSlide(int position) {
        if (adapter == null || position < 0 || position >= adapter.getItemCount()) {
            return;
        }
        recyclerView.scrollToPosition(position);
        markSelected(position);
    }

    private void buildIndicators() {
        indicators.removeAllViews();
        int count = adapter != null ? adapter.getItemCount() : 0;
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            int width = indicatorStyle == DASH ? dp(16) : dp(8);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, indicatorStyle == DASH ? dp(3) : dp(8));
            lp.setMargins(dp(3), 0, dp(3), 0);
            indicators.addView(dot, lp);
        }
        markSelected(selected);
    }

    private void markSelected(int position) {
        selected = position;
        for (int i = 0; i < indicators.getChildCount(); i++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(indicatorStyle == CIRCLE ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
            if (indicatorStyle == ROUND_SQUARE) {
                shape.setCornerRadius(dp(2));
            }
            shape.setColor(i == position ? Color.WHITE : Color.argb(128, 255, 255, 255));
            indicators.getChildAt(i).setBackground(shape);
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
