package com.obrazo.ui.widgets;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page when the last visible row comes within VISIBLE_THRESHOLD rows of the end.
 * RecyclerView also calls onScrolled(0, 0) after a layout that changes the visible rows, so a list
 * shorter than the screen keeps loading pages until one adds nothing. Pages are 1-based: the
 * first call asks for page 1.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 5;

    private final LinearLayoutManager layoutManager;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    /** Rows the list held when it asked for its first page (a header, say). */
    private int firstPageStart = 0;
    /**
     * True while a requested page has not yet grown the list. A page that adds no rows leaves it
     * true, which ends the paging.
     */
    private boolean loading = true;

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

        // The list shrank: replaced by its first page (the caller reloaded it), go on with the second;
        // emptied, start again from the first.
        if (totalItemCount < previousTotalItemCount) {
            currentPage = totalItemCount > firstPageStart ? 1 : 0;
            previousTotalItemCount = totalItemCount;
            loading = totalItemCount == 0;
        }

        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        if (!loading && lastVisibleItemPosition + VISIBLE_THRESHOLD > totalItemCount) {
            if (currentPage == 0) {
                firstPageStart = totalItemCount;
            }
            currentPage++;
            loading = true;
            onLoadMore(currentPage, totalItemCount, view);
        }
    }

    /**
     * Called once per page; load page and append its rows to the adapter.
     */
    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);
}
