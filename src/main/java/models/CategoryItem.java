package models;

/**
 * A video category. The one the user picked is kept in {@link #selected} for
 * VideoCategoryViewActivity.
 */
public class CategoryItem {

    public static CategoryItem selected;

    private final String id, name;

    public CategoryItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
