package app.quotes.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.TooltipCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.quotes.interfaces.ItemClickListener;
import app.quotes.model.Quote;

import com.example.quotesdiary.QuoteDetailsImage;
import com.example.utils.AppConfig;
import com.example.utils.AppHelper;
import com.example.utils.ItemRegistry;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.louisehayquotesandaffirmations.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Image quotes adapter for the two-column grids: quote cells, ad slots (null entries in quotes)
 * and one trailing progress footer; a tap opens the image details screen.
 */
public class ImageQuotesAdapter extends RecyclerView.Adapter {

    private ArrayList<Quote> quotes;
    private ArrayList<Quote> allQuotes;
    public Context context;
    private Boolean userFlag, adsLoaded = false;
    private AppHelper helper;
    private List<UnifiedNativeAd> unifiedAds = new ArrayList<>();
    private NativeAdsManager adsManager;
    private ArrayList<NativeAd> facebookAds = new ArrayList<>();
    ItemClickListener itemListener = new ItemClickListener() {
        @Override
        public void onClick(int position, String type) {
            if (type.equals("list")) {
                ItemRegistry.getInstance().getSecondList().clear();
                ItemRegistry.getInstance().getSecondList().addAll(quotes);
                Intent intent = new Intent(context, QuoteDetailsImage.class);
                intent.putExtra("pos", indexInAll(position));
                intent.putExtra("arr", allQuotes);
                intent.putExtra("user", userFlag);
                context.startActivity(intent);
            }
        }
    };

    public ImageQuotesAdapter(Context context, Boolean user, ArrayList<Quote> data, ArrayList<Quote> allQuotes) {
        this.quotes = data;
        this.allQuotes = allQuotes;
        this.context = context;
        this.userFlag = user;
        helper = new AppHelper(context, itemListener);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return quotes.size() + 1;
    }

    public void setAdsManager(NativeAdsManager adsManager) {
        this.adsManager = adsManager;
        adsLoaded = true;
    }

    public void addAdmobAd(UnifiedNativeAd p) {
        unifiedAds.add(p);
        adsLoaded = true;
    }

    public boolean isFooter(int position) {
        return position == quotes.size();
    }

    // The footer gets type -1, null entries are ad slots with types from 1000 up, quotes type 0
    @Override
    public int getItemViewType(int position) {
        if (isFooter(position)) {
            return -1;
        }
        return quotes.get(position) == null ? position + 1000 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == -1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_progressbar, parent, false);
            return new ProgressViewHolder(view);
        } else if (viewType >= 1000) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ads, parent, false);
            return new AdViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_quotes_image, parent, false);
            return new QuoteImageViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof QuoteImageViewHolder) {
            QuoteImageViewHolder holder = (QuoteImageViewHolder) viewHolder;

            if (userFlag && quotes.get(position).isApproved()) {
                holder.statusIcon.setVisibility(View.VISIBLE);
            } else {
                holder.statusIcon.setVisibility(View.GONE);
            }

            Picasso.get().load(quotes.get(position).getImage()).placeholder(R.drawable.placeholder).fit().centerCrop().into(holder.image);
            holder.likeCount.setText(helper.formatNumber(Double.valueOf(Double.parseDouble(quotes.get(position).getTotalLikes()))));
            holder.viewsCount.setText(helper.formatNumber(Double.valueOf(Double.parseDouble(quotes.get(position).getTotalViews()))));
            if (quotes.get(position).isLiked()) {
                holder.likeIcon.setImageResource(R.mipmap.ic_like_grey_hover);
            } else {
                holder.likeIcon.setImageResource(R.mipmap.ic_like_grey);
            }
            holder.itemView.setOnClickListener(view -> helper.handleItemClick(holder.getAdapterPosition(), "list"));

        } else if (viewHolder instanceof AdViewHolder) {
            if (adsLoaded) {
                AdViewHolder holder = (AdViewHolder) viewHolder;
                if (holder.adContainer.getChildCount() == 0) {
                    if (AppConfig.tertiaryAdNetwork.equals("admob")) {
                        if (unifiedAds.size() >= 5) {
                            Random rand = new Random();
                            int randomNum = rand.nextInt((unifiedAds.size() - 1));
                            UnifiedNativeAdView adView = (UnifiedNativeAdView) ((Activity) context)
                                    .getLayoutInflater().inflate(R.layout.layout_native_ad_admob, null);
                            bindAdmobAd(unifiedAds.get(randomNum), adView);
                            holder.adContainer.removeAllViews();
                            holder.adContainer.addView(adView);
                            holder.adContainer.setVisibility(View.VISIBLE);
                        }
                    } else {
                        LinearLayout adView = (LinearLayout) ((Activity) context).getLayoutInflater().inflate(R.layout.layout_native_ad_fb, null);
                        com.facebook.ads.MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
                        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
                        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
                        AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
                        LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
                        NativeAd ad;
                        if (facebookAds.size() >= 5) {
                            Random rand = new Random();
                            int randomNum = rand.nextInt(5);
                            ad = facebookAds.get(randomNum);
                        } else {
                            ad = adsManager.nextNativeAd();
                            facebookAds.add(ad);
                        }
                        if (ad != null) {
                            nativeAdTitle.setText(ad.getAdvertiserName());
                            nativeAdBody.setText(ad.getAdBodyText());
                            nativeAdSocialContext.setText(ad.getAdSocialContext());
                            sponsoredLabel.setText(ad.getSponsoredTranslation());
                            nativeAdCallToAction.setText(ad.getAdCallToAction());
                            nativeAdCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                            AdChoicesView adChoicesView = new AdChoicesView(context, ad, true);
                            adChoicesContainer.addView(adChoicesView, 0);
                            ArrayList<View> clickableViews = new ArrayList<>();
                            clickableViews.add(nativeAdIcon);
                            clickableViews.add(nativeAdMedia);
                            clickableViews.add(nativeAdCallToAction);
                            ad.registerViewForInteraction(holder.itemView, nativeAdMedia, nativeAdIcon, clickableViews);
                            holder.adContainer.addView(adView);
                        }
                    }
                }
            }
        } else {
            if (getItemCount() == 1) {
                ProgressViewHolder.progressBar.setVisibility(View.GONE);
            }
        }
    }

    // Index of the quote at this position in allQuotes, matched by id (0 when none matches)
    public int indexInAll(int i) {
        int itemIndexInAllList = 0;
        for (int j = 0; j < allQuotes.size(); j++) {
            if (allQuotes.get(j).getId().equals(quotes.get(i).getId())) {
                itemIndexInAllList = j;
                break;
            }
        }
        return itemIndexInAllList;
    }

    class QuoteImageViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView image;
        ImageView likeIcon, statusIcon;
        TextView likeCount, viewsCount;

        QuoteImageViewHolder(View view) {
            super(view);

            image = view.findViewById(R.id.iv_quotes_image);
            likeIcon = view.findViewById(R.id.iv_like_image);
            statusIcon = view.findViewById(R.id.iv_img_status);
            likeCount = view.findViewById(R.id.tv_like_image);
            viewsCount = view.findViewById(R.id.tv_views_image);

            TooltipCompat.setTooltipText(statusIcon, context.getString(R.string.approved));
        }
    }

    private static class AdViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout adContainer;

        private AdViewHolder(View adView) {
            super(adView);
            adContainer = adView.findViewById(R.id.rl_native_ad);
        }
    }

    private static class ProgressViewHolder extends RecyclerView.ViewHolder {
        private static CircularProgressBar progressBar;

        private ProgressViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.pb);
        }
    }

    private void bindAdmobAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Set the media view.
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // Hide the views of assets that the ad doesn't have.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Attach the ad to the populated view.
        adView.setNativeAd(nativeAd);
    }

    public void destroyAdmobAds() {
        try {
            for (int i = 0; i < unifiedAds.size(); i++) {
                unifiedAds.get(i).destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideProgress() {
        ProgressViewHolder.progressBar.setVisibility(View.GONE);
    }
}
