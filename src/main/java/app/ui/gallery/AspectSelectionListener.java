/*
 * Callback for aspect-ratio picks: a label string, then width, height and selected index.
 */
package app.ui.gallery;

public interface AspectSelectionListener {
    void onRatioChanged(float w, float h, int selected);
    void onLabelChanged(String label);
}
