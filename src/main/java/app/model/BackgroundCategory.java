package app.model;

/**
 * One row of the background screen: its title, the server folder of its images and their number.
 */
public class BackgroundCategory {
    /**
     * All fields are final, so a category never changes once it is built.
     */
    public final String name;
    public final String folderName;
    public final int count;

    public BackgroundCategory(String name, String folderName, int count) {
        this.name = name;
        this.folderName = folderName;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public String getFolderName() {
        return folderName;
    }

    public int getCount() {
        return count;
    }
}
