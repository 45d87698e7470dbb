package util;

/** One status file: type "image" or "video", its file name, and its file path or content URI. */
public class StatusItem {
    private final String type;
    private final String name;
    private final String path;

    public StatusItem(String type, String name, String path) {
        this.type = type;
        this.name = name;
        this.path = path;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
