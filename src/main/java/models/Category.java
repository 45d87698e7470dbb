/*
 * An immutable id and name pair, both set once by the constructor.
 */
package models;

/**
 * A quote category (upload spinner).
 */
public class Category {

    private final String id, name;

    public Category(String id, String name) {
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
