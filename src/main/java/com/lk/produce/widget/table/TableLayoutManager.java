/*
 * Keeps two scroll offsets and rebuilds every visible cell from them on each layout or scroll.
 * fill scraps the attached views, works out each cell's rectangle from its row, column and the
 * offsets, and lays out only the cells on screen, in four passes. The scroll methods clamp the
 * offsets between zero and the table's overflow and return the distance actually moved. Settings
 * come only through Builder or Build, which copy their fields into a new instance; columnWidth and
 * rowHeight stay zero unless set.
 */
package com.lk.produce.widget.table;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Lays a flat list out as a table, columnCount cells to a row, each cell columnWidth by rowHeight,
 * and scrolls it both ways. The first fixedColumnCount columns and, with fixedHeader, the first row
 * stay in place and are drawn over the cells scrolled under them. TableRecyclerView turns scrolling
 * off and on while it decides a gesture's direction.
 */
public class TableLayoutManager extends RecyclerView.LayoutManager {
    private final int columnCount;
    private boolean verticalScrollEnabled = true;
    private boolean horizontalScrollEnabled = true;
    private int fixedColumnCount;
    private boolean fixedHeader;
    private int columnWidth;
    private int rowHeight;
    private int offsetX;
    private int offsetY;

    private TableLayoutManager(int columnCount) {
        // At least one column, so the divisions by columnCount below never divide by zero.
        this.columnCount = Math.max(1, columnCount);
    }

    public boolean isLastColumn(int position) {
        // Positions count cells row by row; e.g. with 4 columns, positions 3, 7 and 11 end their
        // rows.
        return (position + 1) % columnCount == 0;
    }

    public boolean isLastRow(int position) {
        // Rows are rounded up: 10 items in 4 columns give 3 rows, the last holding positions 8 and
        // 9.
        int rows = (getItemCount() + columnCount - 1) / columnCount;
        return position / columnCount == rows - 1;
    }

    public void setVerticalScrollEnabled(boolean enabled) {
        verticalScrollEnabled = enabled;
    }

    public void setHorizontalScrollEnabled(boolean enabled) {
        horizontalScrollEnabled = enabled;
    }

    @Override
    public boolean canScrollVertically() {
        // When off, RecyclerView sends no vertical scroll, which keeps a gesture on one axis.
        return verticalScrollEnabled;
    }

    @Override
    public boolean canScrollHorizontally() {
        return horizontalScrollEnabled;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // An expand or collapse changes the row count, so the offsets are kept within the new table.
        offsetX = Math.min(offsetX, maxOffsetX());
        offsetY = Math.min(offsetY, maxOffsetY());
        // Laid out from scratch every time, so no per-cell state has to be kept in step.
        fill(recycler);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int from = offsetX;
        // Clamped to 0..maxOffsetX; e.g. at offset 90 with a maximum of 100, dx 30 lands on 100
        // and returns 10, telling RecyclerView the edge was reached.
        offsetX = Math.max(0, Math.min(offsetX + dx, maxOffsetX()));
        fill(recycler);
        return offsetX - from;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int from = offsetY;
        offsetY = Math.max(0, Math.min(offsetY + dy, maxOffsetY()));
        fill(recycler);
        return offsetY - from;
    }

    private int maxOffsetX() {
        // How far the table is wider than the inner width; e.g. 6 columns of 200 px in a 1000 px
        // inner width give 200, and 0 when the table fits.
        return Math.max(0, columnCount * columnWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    private int maxOffsetY() {
        int rows = (getItemCount() + columnCount - 1) / columnCount;
        // The same for height: 3 rows of 100 px in a 250 px inner height give 50.
        return Math.max(0, rows * rowHeight - (getHeight() - getPaddingTop() - getPaddingBottom()));
    }

    /**
     * Lays out the cells in view: first the scrolling ones, then the fixed columns, the header row and
     * their corner, so each is drawn (and touched) over the ones scrolled under it.
     */
    private void fill(RecyclerView.Recycler recycler) {
        // Every view is detached and added again, so the order of the passes below is also the
        // drawing and touch order.
        detachAndScrapAttachedViews(recycler);
        int rows = (getItemCount() + columnCount - 1) / columnCount;
        int headerRows = fixedHeader ? 1 : 0;
        // The right edge of the fixed columns, past which scrolling cells begin to show.
        int fixedLeft = getPaddingLeft() + Math.min(fixedColumnCount, columnCount) * columnWidth;
        int fixedTop = getPaddingTop() + Math.min(headerRows, rows) * rowHeight;
        Rect insets = new Rect();
        // Layer 0 is the scrolling body, 1 the fixed columns below the header, 2 the header's
        // scrolling cells, 3 the corner where header and fixed columns meet.
        for (int layer = 0; layer < 4; layer++) {
            boolean inHeader = layer >= 2;
            boolean inFixedColumn = layer % 2 == 1;
            // Header layers cover row 0 only with fixedHeader; without it they run no rows and the
            // body layers start at row 0.
            for (int row = inHeader ? 0 : headerRows; row < (inHeader ? Math.min(headerRows, rows) : rows); row++) {
                int top = getPaddingTop() + row * rowHeight - (inHeader ? 0 : offsetY);
                // Skips rows wholly below the bottom padding, or wholly above the header's lower
                // edge (for header rows, above the top padding).
                if (top >= getHeight() - getPaddingBottom() || top + rowHeight <= (inHeader ? getPaddingTop() : fixedTop)) {
                    continue;
                }
                int first = inFixedColumn ? 0 : fixedColumnCount;
                int last = inFixedColumn ? Math.min(fixedColumnCount, columnCount) : columnCount;
                for (int column = first; column < last; column++) {
                    int position = row * columnCount + column;
                    int left = getPaddingLeft() + column * columnWidth - (inFixedColumn ? 0 : offsetX);
                    // Skips positions past the item count, as in a short last row, and columns
                    // wholly off either side.
                    if (position >= getItemCount() || left >= getWidth() - getPaddingRight()
                            || left + columnWidth <= (inFixedColumn ? getPaddingLeft() : fixedLeft)) {
                        continue;
                    }
                    View cell = recycler.getViewForPosition(position);
                    addView(cell);
                    calculateItemDecorationsForChild(cell, insets);
                    // Measured to exactly the cell size less the decoration insets, so with the
                    // insets each cell fills columnWidth by rowHeight.
                    cell.measure(View.MeasureSpec.makeMeasureSpec(columnWidth - insets.left - insets.right, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(rowHeight - insets.top - insets.bottom, View.MeasureSpec.EXACTLY));
                    layoutDecorated(cell, left, top, left + columnWidth, top + rowHeight);
                    // The part of a cell scrolled under the fixed columns or the header is not drawn.
                    int clipLeft = inFixedColumn ? 0 : Math.max(0, fixedLeft - cell.getLeft());
                    int clipTop = inHeader ? 0 : Math.max(0, fixedTop - cell.getTop());
                    // The clip is in the cell's own coordinates; e.g. a cell starting 40 px left
                    // of fixedLeft hides its first 40 px. Null clears a clip left on a recycled
                    // view.
                    cell.setClipBounds(clipLeft == 0 && clipTop == 0 ? null
                            : new Rect(clipLeft, clipTop, cell.getWidth(), cell.getHeight()));
                }
            }
        }
        // Scraps not reused in this pass are recycled; the list is copied because recycleView
        // removes entries from the scrap list.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
    }

    /** ProfitLossActivity's builder names. */
    public static class Builder {
        /**
         * Each Builder call is passed on to a Build, so both builders yield the same kind of
         * manager.
         */
        private final Build build;

        public Builder(Context context) {
            build = new Build(context);
        }

        public Builder columnCount(int count) {
            build.setColumnCount(count);
            return this;
        }

        public Builder fixedColumns(int count) {
            build.setFixedColumnCount(count);
            return this;
        }

        public Builder fixHeader(boolean fixed) {
            build.setFixedHeader(fixed);
            return this;
        }

        public Builder cellWidth(int px) {
            build.setColumnWidth(px);
            return this;
        }

        public Builder cellHeight(int px) {
            build.setRowHeight(px);
            return this;
        }

        public TableLayoutManager build() {
            return build.build();
        }
    }

    /** ProfitLossDetailActivity's builder names. */
    public static class Build {
        /**
         * Defaults: one column, no fixed columns or header, and zero-sized cells until set.
         */
        private int columnCount = 1;
        private int fixedColumnCount;
        private boolean fixedHeader;
        private int columnWidth;
        private int rowHeight;

        public Build(Context context) {
        }

        public Build setColumnCount(int count) {
            columnCount = count;
            return this;
        }

        public Build setFixedColumnCount(int count) {
            fixedColumnCount = count;
            return this;
        }

        public Build setFixedHeader(boolean fixed) {
            fixedHeader = fixed;
            return this;
        }

        public Build setColumnWidth(int px) {
            columnWidth = px;
            return this;
        }

        public Build setRowHeight(int px) {
            rowHeight = px;
            return this;
        }

        public TableLayoutManager build() {
            // columnCount below 1 becomes 1 in the constructor; the other fields are copied as
            // given.
            TableLayoutManager manager = new TableLayoutManager(columnCount);
            manager.fixedColumnCount = fixedColumnCount;
            manager.fixedHeader = fixedHeader;
            manager.columnWidth = columnWidth;
            manager.rowHeight = rowHeight;
            return manager;
        }
    }
}
