package app.model;

/**
 * One sticker pack: its name, which is also its server folder, and the number of its stickers.
 */
public class EntryType {
    public final String name;
    /**
     * Both fields are final, so a pack's name and size are fixed once it is made.
     */
    public final int size;

    public EntryType(String name, int size) {
        this.name = name;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public int getSize() {
        return size;
    }
}
