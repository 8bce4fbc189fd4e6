package com.lk.produce.function.chatgpt

import com.lk.produce.widget.SwipeRefreshRecyclerView

/** The chat list only refreshes; it never loads a next page. */
fun SwipeRefreshRecyclerView.disableLoadMore() {
    refreshView.setEnableLoadMore(false)
}
