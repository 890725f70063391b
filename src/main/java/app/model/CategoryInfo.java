package app.model;

/**
 * Read-only like-change event for a quote: its list position, id and type ("image" or "text"), all
 * fixed at construction.
 */
public class CategoryInfo {

    private int position;
    private String quoteId, type;

    // The first and third arguments are accepted but not stored
    public CategoryInfo(Boolean liked, int position, String likeCount, String quoteId, String type){
        this.position = position;
        this.quoteId = quoteId;
        this.type= type;

    }

    public String getQuoteId() {
        return quoteId;
    }

    public int getPosition() {
        return position;
    }

    public String  getType() {
        return type;
    }
}
