/*
 * Serializable quote record that travels between screens in intent extras and shared lists.
 * Counters are kept as strings and parsed by whoever shows them. Likes and approval have setters
 * and can change after loading; every other field is set only by the constructors. Text-styling
 * fields default to empty strings, so quotes built with the shorter constructor still return empty
 * values from those getters.
 */
package app.quotes.model;

import java.io.Serializable;

/**
 * One image or text quote with its counters and the signed-in user's like and favourite state.
 */
public class Quote implements Serializable {

    private String id, catId, catName, image, imageSmall, quote, totalLikes, totalViews, totalDownloads;
    private String bgColor = "", font = "", fontColor = "";
    /**
     * approved starts false and changes only through setQuoteStatus; liked and favourite hold
     * whatever the constructor received.
     */
    private Boolean liked, favourite, approved = false;

    public Quote(String id, String catId, String catName, String image, String imageSmall, String quote, String totalLikes, Boolean liked, Boolean favourite, String totalViews, String totalDownloads) {
        this.id = id;
        this.catId = catId;
        this.catName = catName;
        this.image = image;
        this.imageSmall = imageSmall;
        this.quote = quote;
        this.totalLikes = totalLikes;
        this.liked = liked;
        this.favourite = favourite;
        this.totalViews = totalViews;
        this.totalDownloads = totalDownloads;
    }

    /**
     * Text-quote form: the same eleven fields plus background colour, font file name and font
     * colour.
     */
    public Quote(String id, String catId, String catName, String image, String imageSmall, String quote, String totalLikes, Boolean liked, Boolean favourite, String totalViews, String totalDownloads, String bgColor, String font, String fontColor) {
        this(id, catId, catName, image, imageSmall, quote, totalLikes, liked, favourite, totalViews, totalDownloads);
        this.bgColor = bgColor;
        this.font = font;
        this.fontColor = fontColor;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getQuote() {
        return quote;
    }

    public String getTotalLikes() {
        return totalLikes;
    }

    /**
     * Takes the count as a string, so a caller updating a like count must format the new number
     * itself.
     */
    public void setTotalLikes(String totalLikes) {
        this.totalLikes = totalLikes;
    }

    public String getTotalViews() {
        return totalViews;
    }

    public String getTotalDownloads() {
        return totalDownloads;
    }

    public String getBgColor() {
        return bgColor;
    }

    public String getFont() {
        return font;
    }

    public String getFontColor() {
        return fontColor;
    }

    public Boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public Boolean isApproved() {
        return approved;
    }

    /**
     * Sets the flag ImageQuotesAdapter reads to show its approved badge.
     */
    public void setQuoteStatus(boolean approved) {
        this.approved = approved;
    }
}
