package api;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page when the list is scrolled near its end; pages count from 1, and a page is
 * asked for again only after the list has grown.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private static final int VISIBLE_THRESHOLD = 5;
    private final LinearLayoutManager layoutManager;
    private int currentPage = 1;
    private int previousTotal = 0;
    private boolean loading = true;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract void onLoadMore(int page);

    public void reset() {
        // The caller loads page 1 itself. The first onLoadMore after a reset asks for page 2.
        currentPage = 1;
        previousTotal = 0;
        loading = true;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int total = layoutManager.getItemCount();
        // A page counts as arrived once the item count grows. If a page adds no items, loading
        // stays true and no later page is asked for until reset.
        if (loading && total > previousTotal) {
            loading = false;
            previousTotal = total;
        }
        // With 20 items and last visible position 15, 15 + 5 >= 20, so the next page is asked for.
        if (!loading && layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= total) {
            loading = true;
            onLoadMore(++currentPage);
        }
    }
}
