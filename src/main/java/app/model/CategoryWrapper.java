package app.model;

import app.quotes.model.Quote;

/**
 * Immutable holder that pairs a Quote with a numeric id and display name; all three values are
 * fixed at construction.
 */
public class CategoryWrapper {
    private int categoryId;
    private Quote category;
    private String categoryName;

    public CategoryWrapper(Quote category, int categoryId, String categoryName){
        this.category = category;
        this.categoryId = categoryId;
        this.categoryName = categoryName;
    }

    public Quote getCategory() {
        return category;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public Quote getQuote() {
        return category;
    }

    public int getPosition() {
        return categoryId;
    }

    public String getType() {
        return categoryName;
    }
}
