/*
 * A FrameLayout that inflates a native-ad template into itself and fills it from a NativeAd. The
 * attribute constructors read the layout from the gnt_template_type attribute and inflate it.
 * onFinishInflate then looks up the child views by id and makes images added to the media view
 * keep their aspect ratio. setNativeAd writes the ad's headline, body, call to action and icon
 * into those views, registers them with the NativeAdView and hides the loading text, so it relies
 * on onFinishInflate having run first.
 */
package com.alvoro.background.changer.remover.autobackground.changer.nativeads;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.alvoro.background.changer.remover.autobackground.changer.R;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public class TemplateView extends FrameLayout {

    // Layout identifier
    public int layoutId;

    // Native Ad
    public NativeAd nativeAd;

    // Native Ad View
    public NativeAdView nativeAdView;

    public TextView primaryView;
    public TextView secondaryView;
    public LinearLayout thirdLineView;
    public LinearLayout headlineView;
    public CardView ctaParentView;
    public TextView adLoadingView;
    public Button ctaButton;
    public ImageView iconView;
    public MediaView mediaView;

    public TemplateView(Context context) {
        // Only the attribute constructors inflate a template; a view built this way stays empty
        // and layoutId stays 0.
        super(context);
    }

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateFromAttributes(context, attrs);
    }

    public TemplateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateFromAttributes(context, attrs);
    }

    public final void inflateFromAttributes(Context context, AttributeSet attrs) {
        TypedArray attributes =
                context.getTheme().obtainStyledAttributes(attrs, R.styleable.TemplateView,0,0);
        try {
            // Remember the layout id for later use.
            layoutId = attributes.getResourceId(R.styleable.TemplateView_gnt_template_type,
                    R.layout.ad_unified_template_view);
        } finally {
            // Recycling in finally returns the TypedArray even if reading the id throws.
            attributes.recycle();
        }
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root attaches the template's views as children of this
        // FrameLayout.
        inflater.inflate(layoutId, this);
    }

    public NativeAdView getNativeAdView() {
        return nativeAdView;
    }

    public String getTemplateTypeName() {
        if (layoutId == R.layout.ad_unified_template_view) {
            return "medium_template";
        }
        // Any layout other than the default template has no name and gives an empty string.
        return "";
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
         // These lookups search the inflated template; any id the template lacks leaves its field
         // null.
         nativeAdView = findViewById(R.id.native_ad_view);
         primaryView = findViewById(R.id.primary);
         secondaryView = findViewById(R.id.secondary);
         thirdLineView = findViewById(R.id.third_line);
         ctaButton = findViewById(R.id.cta);
         iconView = findViewById(R.id.icon);
         mediaView = findViewById(R.id.media_view);
         headlineView=findViewById(R.id.headline);
         ctaParentView=findViewById(R.id.cta_parent);
         adLoadingView=findViewById(R.id.adLoad);

        if (mediaView != null) {
            // The ad SDK adds its own image views to the MediaView. Each ImageView added gets
            // adjustViewBounds, so its bounds follow the drawable's aspect ratio.
            mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View view, View child) {
                    if (child instanceof ImageView) {
                        ImageView imageView = (ImageView) child;
                        imageView.setAdjustViewBounds(true);
                    }
                }

                @Override
                public void onChildViewRemoved(View parent, View child) {}
            });
        }

    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;

        String headline = nativeAd.getHeadline();
        String body = nativeAd.getBody();
        String cta = nativeAd.getCallToAction();
        nativeAd.getAdvertiser();
        NativeAd.Image icon = nativeAd.getIcon();

        // The call-to-action view registered here is the card around the button, not the button
        // itself. Likewise, the headline view registered below is the headline container, not
        // primaryView, which displays the headline text.
        nativeAdView.setCallToActionView(ctaParentView);
        nativeAdView.setHeadlineView(headlineView);
        nativeAdView.setMediaView(mediaView);
        primaryView.setText(headline);
        secondaryView.setText(body);
        nativeAdView.setBodyView(secondaryView);
        ctaButton.setText(cta);
        // Without an icon the image view is set to GONE, so it takes no space in the layout.
        if(icon!=null){
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageDrawable(icon.getDrawable());
        }else{
            iconView.setVisibility(View.GONE);
        }
        // Called after every asset view is registered, so the SDK binds the ad to all of them.
        nativeAdView.setNativeAd(nativeAd);

        // The loading text is hidden only once the ad is bound.
        adLoadingView.setVisibility(View.GONE);




    }


}
