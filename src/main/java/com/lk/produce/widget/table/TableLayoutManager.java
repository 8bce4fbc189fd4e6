package com.lk.produce.widget.table;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Lays a flat list out as a table, columnCount cells to a row. TableRecyclerView turns scrolling
 * off and on while it decides a gesture's direction. Fixed columns, a fixed header and the cell
 * size are kept as given; the cells share the list's width.
 */
public class TableLayoutManager extends GridLayoutManager {
    private final int columnCount;
    private boolean verticalScrollEnabled = true;
    private boolean horizontalScrollEnabled = true;
    int fixedColumnCount;
    boolean fixedHeader;
    int columnWidth;
    int rowHeight;

    public TableLayoutManager(Context context, int columnCount) {
        super(context, Math.max(1, columnCount));
        this.columnCount = Math.max(1, columnCount);
    }

    public int getColumnCount() {
        return columnCount;
    }

    public boolean isLastColumn(int position) {
        return (position + 1) % columnCount == 0;
    }

    public boolean isLastRow(int position) {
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
        return verticalScrollEnabled && super.canScrollVertically();
    }

    @Override
    public boolean canScrollHorizontally() {
        return horizontalScrollEnabled && super.canScrollHorizontally();
    }

    /** ProfitLossActivity's builder names. */
    public static class Builder {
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
        private final Context context;
        private int columnCount = 1;
        private int fixedColumnCount;
        private boolean fixedHeader;
        private int columnWidth;
        private int rowHeight;

        public Build(Context context) {
            this.context = context;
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
            TableLayoutManager manager = new TableLayoutManager(context, columnCount);
            manager.fixedColumnCount = fixedColumnCount;
            manager.fixedHeader = fixedHeader;
            manager.columnWidth = columnWidth;
            manager.rowHeight = rowHeight;
            return manager;
        }
    }
}
