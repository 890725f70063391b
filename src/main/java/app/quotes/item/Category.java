/*
 * Serializable value holder for a category's id, name, image and thumbnail URLs, as built by
 * CategoryLoader with spaces already encoded.
 */
package app.quotes.item;

import java.io.Serializable;

/**
 * A quote category as the server lists it.
 */
public class Category implements Serializable {

    /**
     * All four values are fixed at construction; no setters exist.
     */
    private String id, name, image, imageThumb;

    public Category(String id, String name, String image, String imageThumb) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.imageThumb = imageThumb;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageThumb() {
        return imageThumb;
    }
}
