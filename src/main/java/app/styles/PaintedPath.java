package app.styles;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * A stroke kept for the history: its own copies of the path and of the paint it is drawn with, so
 * later changes to the caller's path or paint leave it as it was.
 */
public class PaintedPath {
    public final Path path;
    public final Paint paint;

    public PaintedPath(Path path, Paint paint) {
        this.path = new Path(path);
        this.paint = new Paint(paint);
    }

    public PaintedPath(PaintedPath other) {
        // Copies again, so the new stroke shares neither its path nor its paint with other.
        this(other.path, other.paint);
    }
}
