/*
 * Shows text quotes in a list that also holds native ad slots and ends in a progress footer. The
 * quotes list holds the rows as shown, with null entries marking ad slots. allQuotes is the full
 * set that share and detail actions index into through indexInAll. getItemViewType gives each
 * position a footer, ad or quote type, and onCreateViewHolder inflates the matching layout.
 * onBindViewHolder fills quote rows, puts AdMob or Facebook native ads into empty ad containers,
 * and hides the footer spinner when no rows exist. Ads arrive through setAdsManager or addAdmobAd,
 * and likes are sent through StatusTask, updating the quote only when the reply arrives.
 */
package app.quotes.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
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

import app.quote.task.StatusTask;
import app.quote.listener.ImageUploadCallback;
import app.quotes.interfaces.ItemClickListener;
import app.quotes.model.Quote;

import com.example.quotesdiary.LoginActivity;
import com.example.quotesdiary.QuoteDetailsText;
import com.example.utils.AppConfig;
import com.example.utils.ItemRegistry;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.louisehayquotesandaffirmations.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class QuotesTextAdapter extends RecyclerView.Adapter {

    /**
     * Rows as shown, where a null entry marks an ad slot. Its size plus one is the item count.
     */
    private ArrayList<Quote> quotes;
    /**
     * Full quote set used for sharing and for the detail screen. Shown rows are matched into it by
     * id.
     */
    private ArrayList<Quote> allQuotes;
    public Context context;
    /**
     * adsLoaded becomes true once either ad source is supplied and is never reset, and ad slots
     * bound while it is false stay empty. userFlag controls the approved badge and is passed on to
     * the detail screen.
     */
    private Boolean userFlag, adsLoaded = false;
    private com.example.utils.AppHelper helper;
    /**
     * AdMob ads handed in one at a time by addAdmobAd. Binding uses them only once at least five
     * are stored.
     */
    private List<UnifiedNativeAd> unifiedAds = new ArrayList<>();
    private NativeAdsManager adsManager;
    /**
     * Facebook ads already taken from adsManager. It grows by one per bound slot until it holds
     * five, after which slots reuse these instead of asking the manager.
     */
    private ArrayList<NativeAd> facebookAds = new ArrayList<>();
    /**
     * Holder most recently created for the footer type.
     */
    private ProgressViewHolder footer;
    /**
     * Positions arrive from quote-row taps. indexInAll turns each one into an index in allQuotes
     * before either action runs.
     */
    ItemClickListener itemListener = new ItemClickListener() {
        @Override
        public void onClick(int position, String type) {
            // A row being removed has no position: its taps do nothing.
            if (position == RecyclerView.NO_POSITION) return;
            int index = indexInAll(position);
            switch (type) {
                case "share":
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.share_via));
                    // The shared text is the quote, a blank line, the app name, and a store link
                    // built from the package name.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, allQuotes.get(index).getQuote() + "\n\n" + context.getResources().getString(R.string.app_name) + " - " + "https://play.google.com/store/apps/details?id=" + context.getPackageName());
                    context.startActivity(Intent.createChooser(sendIntent, context.getResources().getString(R.string.share_via)));
                    break;
                case "list":
                    // The shown rows, ad-slot nulls included, are copied into the registry's
                    // second list. The intent itself carries the full list and the index within
                    // it.
                    ItemRegistry.getInstance().getSecondList().clear();
                    ItemRegistry.getInstance().getSecondList().addAll(quotes);
                    Intent intent = new Intent(context, QuoteDetailsText.class);
                    intent.putExtra("pos", index);
                    intent.putExtra("arr", allQuotes);
                    intent.putExtra("user", userFlag);
                    context.startActivity(intent);
                    break;
            }
        }
    };

    /**
     * data is the shown rows and allQuotes the full set. Both are stored without copying.
     */
    public QuotesTextAdapter(Context context, Boolean user, ArrayList<Quote> data, ArrayList<Quote> allQuotes) {
        this.quotes = data;
        this.allQuotes = allQuotes;
        this.context = context;
        this.userFlag = user;
        // itemListener is handed to the helper here. Row taps call helper.handleItemClick with a
        // position and a type string.
        helper = new com.example.utils.AppHelper(context, itemListener);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they shift when rows are inserted or removed above them.
        return position;
    }

    @Override
    public int getItemCount() {
        // One extra item is the footer. With 10 rows (quotes and ad slots) there are 11 items, and
        // position 10 is the footer. An empty list still shows the footer alone.
        return quotes.size() + 1;
    }

    /**
     * Supplying either ad source sets adsLoaded. Rows already bound are not refreshed by these
     * calls.
     */
    public void setAdsManager(NativeAdsManager adsManager) {
        this.adsManager = adsManager;
        adsLoaded = true;
    }

    public void addAdmobAd(UnifiedNativeAd nativeAd) {
        unifiedAds.add(nativeAd);
        adsLoaded = true;

    }

    /**
     * The footer sits just past the last row, so its position equals quotes.size().
     */
    private boolean isFooter(int position) {
        return position == quotes.size();
    }

    // The footer gets type -1, null entries are ad slots with types from 1000 up
    @Override
    public int getItemViewType(int position) {
        // For example, with quotes [A, null, C] the types are 0, 1001 and 2, and the footer at
        // position 3 gets -1.
        if (isFooter(position)) {
            return -1;
        }
        // Quote rows return their own position (below 1000) as the view type, so holders are
        // recycled only among rows 1000 apart; ad slots are offset by 1000 to stay apart from
        // quote types.
        return quotes.get(position) == null ? position + 1000 : position % 1000;
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        // Type -1 builds the footer and stores it in footer, types of 1000 or more get the ad
        // layout, and every other value is a quote row.
        if (viewType == -1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_progressbar, parent, false);
            footer = new ProgressViewHolder(view);
            return footer;
        } else if (viewType >= 1000) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ads, parent, false);
            return new AdViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_quotes_text, parent, false);
            return new QuoteTextViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof QuoteTextViewHolder) {
            QuoteTextViewHolder holder = (QuoteTextViewHolder) viewHolder;
            // Colours are strings given to Color.parseColor, which throws IllegalArgumentException
            // for a value it cannot parse.
            holder.root.setBackgroundColor(Color.parseColor(quotes.get(position).getBgColor()));
            holder.viewsIcon.setColorFilter(androidx.core.content.ContextCompat.getColor(context, R.color.black));//set color

            // The approved badge shows only when userFlag is set and the quote is approved.
            // Otherwise GONE removes it from the layout.
            if (userFlag && quotes.get(position).isApproved()) {
                holder.statusIcon.setVisibility(View.VISIBLE);
            } else {
                holder.statusIcon.setVisibility(View.GONE);
            }

            // Font colour and typeface are applied only when the quote names them. A blank value
            // leaves whatever the view already has.
            if (!quotes.get(position).getFontColor().trim().equals("")) {
                holder.quoteText.setTextColor(Color.parseColor(quotes.get(position).getFontColor()));
            }
            if (!quotes.get(position).getFont().trim().equals("")) {
                // The typeface is loaded from assets/fonts/quotes/ on each bind and kept on the
                // holder. A font name with no matching asset makes createFromAsset throw.
                holder.font = Typeface.createFromAsset(context.getAssets(), "fonts/quotes/" + quotes.get(position).getFont());
                holder.quoteText.setTypeface(holder.font);
            }

            // Counts are strings parsed to double for formatNumber. A non-numeric count throws
            // NumberFormatException.
            holder.likeCount.setText(helper.formatNumber(Double.valueOf(Double.parseDouble(quotes.get(position).getTotalLikes()))));
            holder.viewsCount.setText(helper.formatNumber(Double.valueOf(Double.parseDouble(quotes.get(position).getTotalViews()))));
            holder.quoteText.setText(quotes.get(position).getQuote());
            if (quotes.get(holder.getAdapterPosition()).isLiked()) {
                holder.likeIcon.setImageResource(R.mipmap.ic_like_grey_hover);
            } else {
                holder.likeIcon.setImageResource(R.mipmap.ic_like_grey);
            }
            // Listeners are set again on every bind and read the holder's position only at tap
            // time, so they follow the row if it moves.
            holder.root.setOnClickListener(view -> helper.handleItemClick(holder.getAdapterPosition(), "list"));

            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    helper.handleItemClick(holder.getAdapterPosition(), "share");
                }
            });
            holder.likeButton.setOnClickListener(new View.OnClickListener() {

                @Override

                public void onClick(View v) {
                    // A user who isn't logged in is sent to LoginActivity, with from set to app,
                    // instead of liking.
                    if (AppConfig.isLogged) {
                        // Position is read again at click time so the like goes to the row
                        // currently shown there; a row being removed has none.
                        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                            toggleLike(quotes.get(holder.getAdapterPosition()).getId(), holder.getAdapterPosition());

                    } else {
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.putExtra("from", "app");
                        context.startActivity(intent);
                    }
                }

            });

        } else if (viewHolder instanceof AdViewHolder) {
            // Ad slots stay blank until an ad source has been supplied.
            if (adsLoaded) {
                AdViewHolder holder = (AdViewHolder) viewHolder;
                // A container that already holds a view is left alone, so a recycled ad holder
                // keeps showing its earlier ad.
                if (holder.adContainer.getChildCount() == 0) {
                    // Any value of nativeAdNetwork other than admob takes the Facebook branch.
                    if (AppConfig.nativeAdNetwork.equals("admob")) {
                        // AdMob ads are shown only once at least five are stored; any stored ad
                        // may be picked.
                        if (unifiedAds.size() >= 5) {
                            // A new Random is made per bind, so each empty AdMob slot picks
                            // independently from all stored ads and repeats are possible.
                            Random rand = new Random();
                            int randomNum = rand.nextInt(unifiedAds.size());
                            // context must be an Activity because its layout inflater is used. Any
                            // other Context throws ClassCastException here and in the Facebook
                            // branch.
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
                        LinearLayout adUnit = adView.findViewById(R.id.ad_unit);
                        NativeAd ad;
                        // Once five ads are cached, one of them is reused at random. Before that,
                        // each slot takes a new ad from the manager, so the cache never holds more
                        // than five.
                        if (facebookAds.size() >= 5) {
                            Random rand = new Random();
                            int randomNum = rand.nextInt(5);
                            ad = facebookAds.get(randomNum);
                        } else {
                            // nextNativeAd may return null: that is not cached, and the null check
                            // below leaves the slot empty.
                            ad = adsManager.nextNativeAd();
                            if (ad != null) facebookAds.add(ad);
                        }
                        // With no ad available, nothing is added and the container stays empty. A
                        // later bind of that holder then tries again.
                        if (ad != null) {
                            nativeAdTitle.setText(ad.getAdvertiserName());
                            nativeAdBody.setText(ad.getAdBodyText());
                            nativeAdSocialContext.setText(ad.getAdSocialContext());
                            sponsoredLabel.setText(ad.getSponsoredTranslation());
                            nativeAdCallToAction.setText(ad.getAdCallToAction());
                            nativeAdCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                            // The AdChoices control is inserted at the front of its container.
                            AdChoicesView adChoicesView = new AdChoicesView(context, ad, true);
                            adChoicesContainer.addView(adChoicesView, 0);
                            // Only the icon, the media view and the call-to-action button are
                            // registered as clickable. The holder's whole item view is the
                            // registered ad view.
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
            // A footer bound when the item count is 1 means there are no rows at all, so its
            // spinner is hidden.
            if (getItemCount() == 1) {
                footer.progressBar.setVisibility(View.GONE);

            }

        }
    }

    /**
     * Searches allQuotes linearly for the first entry whose id equals that of the row at i. If no
     * id matches, it returns 0. For example, with quotes [A, null, C] and allQuotes [A, B, C],
     * indexInAll(2) returns 2. i must be a quote row, because an ad slot has no id to read.
     */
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

    /**
     * Sends the opposite of the quote's current liked state, "1" to like and "0" to unlike, and
     * changes nothing locally until the server replies. Without a network connection, only an
     * error toast is shown.
     */
    private void toggleLike(final String id, final int position) {
        if (helper.isNetworkAvailable()) {
            String liked;
            // The Quote object is captured so the reply updates that quote even if rows have
            // shifted while the request ran.
            final Quote quote = quotes.get(position);
            if (!quotes.get(position).isLiked()) {
                liked = "1";
            } else {
                liked = "0";
            }

            StatusTask likeTask = new StatusTask(new ImageUploadCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onEnd(String status, String flag, String message) {
                    // Only status "1" counts as success, and any other reply leaves the quote
                    // unchanged with no toast. The reply's flag, not the value sent, decides the
                    // direction. For example, totalLikes "7" with flag "1" becomes "8", and the
                    // quote is marked liked.
                    if (status.equals("1")) {
                        String count;
                        if (flag.equals("1")) {
                            count = String.valueOf(Integer.parseInt(quote.getTotalLikes()) + 1);
                            quote.setLiked(true);
                        } else {
                            count = String.valueOf(Integer.parseInt(quote.getTotalLikes()) - 1);
                            quote.setLiked(false);
                        }
                        quote.setTotalLikes(count);
                        // The quote liked is updated, at wherever the list now holds it.
                        notifyItemChanged(quotes.indexOf(quote));
                        helper.showToast(message);
                    }
                }
            }, helper.getApiRequest("get_text_like", 0, id, "", liked, "", "", "", "", "", "", "", "", "", "",
                    AppConfig.currentUser.getId(), "", null));
            // The request carries the quote id, the liked value and AppConfig.currentUser's id, so
            // currentUser must be non-null when a like is sent.
            likeTask.execute();

        } else {
            helper.showToast(context.getString(R.string.err_internet_not_conn));
        }
    }

    /**
     * Holds a quote row's views. The approved tooltip is set once at creation because its text
     * never varies.
     */
    class QuoteTextViewHolder extends RecyclerView.ViewHolder {
        Typeface font;
        LinearLayout shareButton, likeButton;
        RelativeLayout root;
        ImageView likeIcon, viewsIcon, statusIcon;
        TextView quoteText, likeCount, viewsCount;

        QuoteTextViewHolder(View view) {
            super(view);

            root = view.findViewById(R.id.ll_text);
            shareButton = view.findViewById(R.id.ll_text_share);
            likeButton = view.findViewById(R.id.ll_text_like);
            likeIcon = view.findViewById(R.id.iv_like_text);
            viewsIcon = view.findViewById(R.id.iv_views_text);
            statusIcon = view.findViewById(R.id.iv_img_status);
            quoteText = view.findViewById(R.id.tv_quote);
            likeCount = view.findViewById(R.id.tv_like_text);
            viewsCount = view.findViewById(R.id.tv_views_text);

            TooltipCompat.setTooltipText(statusIcon, context.getString(R.string.approved));
        }
    }

    /**
     * Holds the container that ad views are added to. The same container and its ad view are
     * reused whenever the holder is rebound.
     */
    private static class AdViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout adContainer;

        private AdViewHolder(View adView) {
            super(adView);
            adContainer = adView.findViewById(R.id.rl_native_ad);
        }


    }

    private static class ProgressViewHolder extends RecyclerView.ViewHolder {
        /**
         * The adapter keeps its most recently created footer holder; hideProgress and the
         * empty-list check act on its bar. Calling either before any footer has been created
         * dereferences null.
         */
        private CircularProgressBar progressBar;

        private ProgressViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.pb);
        }


    }

    /**
     * Registers each asset view with the UnifiedNativeAdView, fills or hides each one from the ad,
     * and only then attaches the ad, so setNativeAd runs after every asset view is in place.
     */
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

        // A missing icon uses GONE so its space collapses. The other missing assets use INVISIBLE
        // and keep their space in the layout.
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

    /**
     * Calls destroy on each stored AdMob ad. An exception stops the loop and is only printed, so
     * ads after the failing one are not destroyed.
     */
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
        footer.progressBar.setVisibility(View.GONE);
    }
}
