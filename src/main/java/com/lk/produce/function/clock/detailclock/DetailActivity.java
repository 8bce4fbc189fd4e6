/*
 * Shows a paged, searchable and filterable list of clock records for the date passed in the
 * intent. initData maps the incoming state code to a label for the filter dialog and requests page
 * 1 from DetailClockPresenter. Pull-to-refresh, load-more, search, clear and filter choices all go
 * through the shared fields pageNum, department, checkState and the search text. Each one rebuilds
 * the request with buildParams and reloads. onSuccess takes either an ApiResponse carrying
 * departments, which fills the dialog's first column, or a DetailClockEntity page, which replaces
 * or extends dataList. onError steps pageNum back after a failed load-more.
 */
package com.lk.produce.function.clock.detailclock;

import android.content.Intent;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common2.SimpleTextWatcher;
import app.picker.LinkageDialog;

import com.example.mvpcore.BaseMvpActivity;
import com.example.mvpcore.BasePresenter;
import com.lk.produce.R;
import com.lk.produce.core.BasicPresenter;
import com.lk.produce.function.clock.detailclock.adapter.DetailClockAdapter;
import com.lk.produce.function.clock.detailclock.entity.ClockDepartMent;
import com.lk.produce.function.clock.detailclock.entity.ClockProvider;
import com.lk.produce.function.clock.detailclock.entity.DetailClockEntity;
import com.lk.produce.function.clock.detailclock.entity.DetailClockParams;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import mvp.ApiResponse;

import com.jaeger.library.StatusBarUtil;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

public class DetailActivity extends BaseMvpActivity<BasePresenter> {

    public RecyclerView recyclerView;

    public Button filterButton;
    public LinkageDialog filterDropdown;
    public EditText searchEdit;
    public View clearButton;

    public SmartRefreshLayout refreshLayout;

    /**
     * Assigned in initData by casting getPresenter(); the cast holds because createPresenter
     * returns a DetailClockPresenter.
     */
    public DetailClockPresenter clockPresenter;
    /**
     * One-based page index read by buildParams and onSuccess. Refresh, search, clear and filter
     * reset it to 1, load-more increments it, and a failed load-more decrements it in onError.
     */
    public int pageNum = 1;

    public BasicPresenter basicPresenter = new BasicPresenter();
    /**
     * Backing list handed to the adapter once; later pages are cleared or appended in place and
     * the adapter is notified.
     */
    public final ArrayList<DetailClockEntity.ListDTO> dataList = new ArrayList<>();

    //本页面传递过来的值
    public String clockDate = null;
    /**
     * Label preselected in the filter dialog's second column; it stays null unless checkState
     * arrives as "2", "3" or "0".
     */
    public String initialState = null;
    /**
     * State code sent to the server; null means every state, which is what "全部" selects.
     */
    public String checkState;

    //请求的接口入参
    public String department = "";

    /**
     * Feeds the filter dialog; its first column is set only after department names arrive in
     * onSuccess.
     */
    public ClockProvider provider = new ClockProvider();
    //用来存放请求的数据
    public List<String> departments = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_detail_clock;
    }

    public View emptyView;

    @Override
    public void initViews() {
        // The empty placeholder stays hidden until a first page comes back with no rows.
        emptyView = findViewById(R.id.llEmpty);
        emptyView.setVisibility(View.GONE);
        recyclerView = findViewById(R.id.rvDepart);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        searchEdit = findViewById(R.id.searchEdit);
        filterButton = findViewById(R.id.filterButton);
        refreshLayout = findViewById(R.id.refreshLayout);
        clearButton = findViewById(R.id.clearButton);
        clearButton.setOnClickListener(this::onClearClick);
        searchEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                // The clear button is visible only while the search box holds text.
                clearButton.setVisibility(editable.toString().length() > 0 ? View.VISIBLE : View.GONE);
            }
        });

        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        StatusBarUtil.setLightMode(this);

    }

    @Override
    public void initData() {
        clockPresenter = (DetailClockPresenter) getPresenter();
        basicPresenter.bindView(this);
        //判断是哪个页面跳转过来的
        Intent intent = getIntent();
        // Only the four titles below trigger the first load and wire the refresh, search and
        // filter listeners. Any other title leaves the list unloaded and the filter button inert.
        String title = intent.getStringExtra("title");
        clockDate = intent.getStringExtra("data");
        checkState = intent.getStringExtra("stringlvcheckstate");
        // Objects.equals tolerates a missing extra; codes other than 2, 3 and 0 leave initialState
        // null, while checkState is still sent unchanged.
        if (Objects.equals(checkState, "2")) {
            initialState = "迟到";
        } else if (Objects.equals(checkState, "3")) {
            initialState = "早退";
        } else if (Objects.equals(checkState, "0")) {
            initialState = "未打卡";
        }
        if (title.equals("all详情")) {
            clockPresenter.loadClockRecords(buildParams());
            initRefresh();
        } else if (title.equals("迟到详情")) {
            filterButton.setText("全部-迟到");
            clockPresenter.loadClockRecords(buildParams());
            initRefresh();
        } else if (title.equals("早退详情")) {
            filterButton.setText("全部-早退");
            clockPresenter.loadClockRecords(buildParams());
            initRefresh();
        } else if (title.equals("缺卡详情")) {
            filterButton.setText("全部-未打卡");
            clockPresenter.loadClockRecords(buildParams());
            initRefresh();
        }
        // Departments are requested whatever the title, so they may already be present when the
        // filter is first tapped.
        basicPresenter.getDepartments();
    }

    @Override
    public BasePresenter createPresenter() {
        return new DetailClockPresenter();
    }

    /**
     * Snapshot of the current filter state for one request: the trimmed search text as name, a
     * fixed page size of 20 and an always-empty check type.
     */
    public DetailClockParams buildParams() {
        DetailClockParams params = new DetailClockParams();
        params.setDepartment(department);
        params.setCheckState(checkState);
        params.setCheckType("");
        params.setClockDate(clockDate);
        params.setName(searchEdit.getText().toString().trim());
        params.setPageNum(pageNum);
        params.setPageSize(20);
        return params;
    }

    /**
     * Needs initViews to have run first, since it configures views found there.
     */
    public final void initRefresh() {
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));

        // Pull down reloads the first page, pull up loads the next one
        class RefreshLoadMoreListener implements OnRefreshLoadMoreListener {
            @Override
            public void onRefresh(@NonNull RefreshLayout r) {
                pageNum = 1;
                clockPresenter.loadClockRecords(buildParams());
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout r) {
                pageNum += 1;
                clockPresenter.loadClockRecords(buildParams());
            }
        }
        refreshLayout.setOnRefreshLoadMoreListener(new RefreshLoadMoreListener());
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int action, KeyEvent event) {
                // Fires on the IME search action or on a hardware Enter key-down; event is null
                // for IME actions, hence the check. Returning false lets the editor's default
                // handling continue.
                if (action == EditorInfo.IME_ACTION_SEARCH ||
                        event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN
                ) {
                    pageNum = 1;
                    clockPresenter.loadClockRecords(buildParams());
                }
                return false;
            }
        });
        filterButton.setOnClickListener(this::onFilterClick);
    }

    /**
     * The dialog is built once and reused, preselecting initialState in its second column.
     */
    private void onFilterClick(View view) {
        if (filterDropdown == null) {
            filterDropdown = new LinkageDialog(this, provider,
                    null, null, null, (item1, item2, item3) -> onFilterSelected(item1, item2, item3));
            filterDropdown.setSecondValue(initialState);
        }
        // With no departments loaded yet, it asks for them and returns without showing the dialog,
        // so the user has to tap again once they arrive.
        if (departments.size() == 0) {
            clockPresenter.loadDepartments();
            return;
        }
        filterDropdown.show();
    }

    private void onClearClick(View view) {
        // Emptying the text also fires the watcher, which hides the clear button; the reload then
        // requests page 1 with an empty name.
        searchEdit.setText(null);
        pageNum = 1;
        clockPresenter.loadClockRecords(buildParams());
    }

    @Override
    public void onSuccess(Object data) {
        if (data instanceof ApiResponse) {
            ApiResponse response = (ApiResponse) data;
            // Department names are appended to departments, not replaced, then pushed into the
            // dialog's first column.
            if ("clock-depart-success".equals(response.tag)) {
                List<ClockDepartMent> departmentLists = (List<ClockDepartMent>) response.data;
                for (ClockDepartMent item : departmentLists) {
                    departments.add(item.name);
                }
                provider.setFirstData(departments);
            }
        } else if (data instanceof DetailClockEntity) {
            DetailClockEntity recordPage = (DetailClockEntity) data;
            // A non-empty page ends both indicators. Page 1 replaces dataList and later pages
            // append to it. The adapter is created on the first non-empty page and only notified
            // afterwards.
            if (recordPage.getSize() > 0) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                if (pageNum == 1) {
                    dataList.clear();
                }
                dataList.addAll(recordPage.getList());
                if (recyclerView.getAdapter() == null) {
                    DetailClockAdapter mAdapter = new DetailClockAdapter(R.layout.item_clock_detail, dataList);
                    recyclerView.setAdapter(mAdapter);
                } else {
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
                emptyView.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
            } else {
                recyclerView.getAdapter();
                // An empty first page swaps the list for the empty view. An empty later page shows
                // "到底了" and ends load-more without rolling pageNum back.
                if (pageNum == 1) {
                    refreshLayout.finishRefresh();
                    emptyView.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                }
                if (pageNum != 1) {
                    Toast.makeText(this, "到底了", Toast.LENGTH_SHORT).show();
                    refreshLayout.finishLoadMore();
                }
            }
        }
    }

    private void onFilterSelected(Object item1, Object item2, Object item3) {
        pageNum = 1;
        // item1 is the department and item2 the state label. "全部" as department becomes an empty
        // string in the request.
        department = "全部".equals(item1.toString()) ? "" : item1.toString();
        switch (item2.toString()) {
            case "全部":
                checkState = null;
                break;
            case "未打卡":
                checkState = "0";
                break;
            case "正常":
                checkState = "1";
                break;
            case "迟到":
                checkState = "2";
                break;
            case "早退":
                checkState = "3";
                break;
            case "地点异常":
                checkState = "4";
                break;
            case "设备异常":
                checkState = "5";
                break;
            case "核算中":
                checkState = "6";
                break;

            // An unrecognised label keeps the previous checkState while the button text still
            // changes.
            default:
                break;
        }
        // Button shows "department-state", for example "全部-迟到".
        filterButton.setText(item1
                + "-"
                + item2);
        clockPresenter.loadClockRecords(buildParams());
    }

    @Override
    public void onError(Object data) {
        // Acts only while an indicator is running. Example: pulling up from page 2 sets pageNum to
        // 3; if that request fails, pageNum returns to 2 so the next pull asks for page 3 again.
        // Both indicators are finished with a failure flag.
        boolean loading = refreshLayout.isLoading();
        if (loading || refreshLayout.isRefreshing()) {
            if (loading && pageNum > 1) {
                pageNum -= 1;
            }
            refreshLayout.finishRefresh(false);
            refreshLayout.finishLoadMore(false);
        }
    }

}
