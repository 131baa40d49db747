package app.adapi;

/** Stand-in for the ad API's result value: a kind, a name and a value. */
public class AdResult {
    public final int kind;
    public final String name;
    public final long value;

    private AdResult(int kind, String name, long value) {
        this.kind = kind;
        this.name = name;
        this.value = value;
    }

    public static AdResult create(int kind, String name, long value) {
        return new AdResult(kind, name, value);
    }
}
