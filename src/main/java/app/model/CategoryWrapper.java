package app.model;

import app.quotes.model.Quote;

/**
 * Immutable delete event that pairs a Quote with its list position and type; all three values are
 * fixed at construction.
 */
public class CategoryWrapper {
    private int position;
    private Quote quote;
    private String type;

    public CategoryWrapper(Quote quote, int position, String type){
        this.quote = quote;
        this.position = position;
        this.type = type;
    }

    public Quote getQuote() {
        return quote;
    }

    public int getPosition() {
        return position;
    }

    public String getType() {
        return type;
    }
}
