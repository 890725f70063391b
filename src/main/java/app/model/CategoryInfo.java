package app.model;

/**
 * Read-only display metadata for a category: sort order, label and icon name, all fixed at
 * construction.
 */
public class CategoryInfo {

    private int order;
    private String label, iconName;

    // The first and third arguments are accepted but not stored
    public CategoryInfo(Boolean enabled, int order, String text, String label, String iconName){
        this.order = order;
        this.label = label;
        this.iconName= iconName;

    }

    public String getLabel() {
        return label;
    }

    public int getOrder() {
        return order;
    }

    public String  getIconName() {
        return iconName;
    }

    public String getType() {
        return iconName;
    }

    public int getPosition() {
        return order;
    }

    public String getQuoteId() {
        return label;
    }
}
