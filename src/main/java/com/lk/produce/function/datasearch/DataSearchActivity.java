/*
 * Hosts the data-search screen: a title bar with back, cache and presentation icons, a keyword
 * view, a result fragment and a right-hand drawer that lists QR-code items. Clicks either start
 * other activities or ask DataSearchPresenter for data. Every presenter reply comes back through
 * onSuccess, which picks its branch by the reply's type. A PptEntity fills the drawer list, a
 * SearchKeyWordEntity is appended to the keyword view, and an ApiResponse is matched on its
 * message text. pptList is shared with pptAdapter, and selectedPosition carries the tapped row
 * from the click handler to the flush reply.
 */
package com.lk.produce.function.datasearch;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.commonsdk.widget.CommonTitleView;
import com.example.mvpcore.BaseMvpActivity;
import com.example.mvpcore.BasePresenter;
import com.lk.produce.R;
import com.lk.produce.function.datasearch.adapter.PptAdapter;
import com.lk.produce.function.datasearch.entity.FlushPptParams;
import com.lk.produce.function.datasearch.entity.PptEntity;
import com.lk.produce.function.datasearch.entity.PptParams;
import com.lk.produce.function.datasearch.entity.SearchKeyWordEntity;
import com.lk.produce.function.datasearch.entity.SearchRefreshEvent;
import com.lk.produce.function.datasearch.fragment.SearchResultFragment;
import com.lk.produce.function.datasearch.presenter.DataSearchPresenter;

import app.common2.AppFacade;
import app.common2.DensityUtils;
import app.common2.FragmentUtils;
import app.common2.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import mvp.ApiResponse;

import com.jaeger.library.StatusBarUtil;

/**
 * 数据检索
 */
public class DataSearchActivity extends BaseMvpActivity<BasePresenter> {
    public TextView quickSearchTv;
    public DrawerLayout drawerLayout;
    public KeyWordView keyWordView;
    public Fragment currentFragment;
    public SearchResultFragment searchResultFragment;
    public RecyclerView pptRecyclerView;
    public EditText searchEditText;
    public LinearLayout emptyLayout;
    public List<PptEntity.ListDTO> pptList = new ArrayList<>();
    public PptAdapter pptAdapter;
    /**
     * Row tapped in the drawer; read later when the flush reply arrives, to remove that row.
     */
    public int selectedPosition;
    public DataSearchPresenter searchPresenter;

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void openCacheActivity(View view) {
        startActivity(new Intent(this, DataSearchCacheActivity.class));
    }

    /**
     * Opens the drawer and requests the first page of 20 codes; the answer lands in onSuccess as a
     * PptEntity.
     */
    private void openDrawer(View view) {
        drawerLayout.openDrawer(Gravity.RIGHT);
        PptParams params = new PptParams();
        params.setPageNum(1);
        params.setPageSize(20);
        searchPresenter.queryQrCodes(params);
    }

    private void openQuickSearch(View view) {
        startActivity(new Intent(this, QuickSearchActivity.class));
    }

    /**
     * Both branches show the result fragment, so dismissing the keyword view always creates or
     * refreshes it.
     */
    private void onKeywordDialogDismiss(DialogInterface dialog) {
        if (searchEditText.length() == 0 && !keyWordView.isClearing()) {
            showResultFragment();
        } else {
            showResultFragment();
        }
    }

    private void onPptItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // Stored before the request because the reply carries no position.
        selectedPosition = position;
        FlushPptParams params = new FlushPptParams();
        // String concatenation turns the code into text; a null code becomes the text "null".
        params.setQrCode("" + pptList.get(position).getCode());
        searchPresenter.flushQrCode(params);
    }

    @Override
    public void initViews() {
        // The cast holds because createPresenter returns a DataSearchPresenter.
        searchPresenter = (DataSearchPresenter) getPresenter();
        loadingDialog = new LoadingDialog(this);

        CommonTitleView commonTitleView = (CommonTitleView) findViewById(R.id.common_title_view);
        commonTitleView.getBackIv().setOnClickListener(this::onBackClick);
        commonTitleView.getRightIconIv().setImageResource(R.drawable.ic_data_search_cache);
        int padding = getResources().getDimensionPixelSize(R.dimen.sise_7_5dp);
        commonTitleView.getRightIconIv().setPadding(padding, padding, padding, padding);
        commonTitleView.getRightIconIv().setOnClickListener(this::openCacheActivity);
        ImageView pptIconIv = new ImageView(this);
        pptIconIv.setImageResource(R.drawable.ic_data_search_ppt);
        commonTitleView.getRightPart().addView(pptIconIv);
        // The params exist only after addView, which creates them from the parent; the cast needs
        // the right part to be a LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) pptIconIv.getLayoutParams();
        int basePadding = DensityUtils.dp2px(this, 10);
        // 50 × 0.62 gives a 31dp square icon.
        lp.width = DensityUtils.dp2px(this, 50f * 0.62f);
        lp.height = DensityUtils.dp2px(this, 50f * 0.62f);
        // With a 10dp base this is a 15dp left margin and, below, 5dp padding on each side.
        lp.leftMargin = (int) (basePadding * 1.5f);
        padding = basePadding / 2;
        pptIconIv.setPadding(padding, padding, padding, padding);
        pptIconIv.setLayoutParams(lp);
        pptIconIv.setOnClickListener(this::openDrawer);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        searchEditText = (EditText) findViewById(R.id.keyword_et);
        quickSearchTv = (TextView) findViewById(R.id.quick_search);
        quickSearchTv.setOnClickListener(this::openQuickSearch);
        View dialogRoot = findViewById(R.id.root);
        // Must follow the searchPresenter assignment and the searchEditText lookup, because the
        // view receives searchPresenter and the dismiss handler reads both fields.
        keyWordView = new KeyWordView(this, dialogRoot, 1, searchPresenter, this::onKeywordDialogDismiss);
        pptRecyclerView = (RecyclerView) findViewById(R.id.ppt_rcv);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        // currentFragment is still null here, so this creates and shows the first
        // SearchResultFragment.
        showResultFragment();

        StatusBarUtil.setTranslucentForImageView(this, Color.TRANSPARENT, null);
        StatusBarUtil.setLightMode(this);
    }

    @Override
    public BasePresenter createPresenter() {
        return new DataSearchPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_data_search;
    }

    @Override
    public void initData() {

    }

    public String getKeyWord() {
        return keyWordView.getTrimmedKeyWord();
    }

    public void updateKeyWords(boolean latestOnTop, String focusKeyWord) {
        keyWordView.setKeyWordAndFocus(latestOnTop, focusKeyWord);
    }

    /**
     * Only the first call builds the fragment. Later calls post SearchRefreshEvent instead, so the
     * existing fragment keeps its state and reloads itself.
     */
    public void showResultFragment() {
        if (currentFragment instanceof SearchResultFragment) {
            EventBus.getDefault().post(new SearchRefreshEvent());
        } else {
            currentFragment = searchResultFragment = new SearchResultFragment();
            FragmentUtils.showFragment(this, R.id.fragment_container, searchResultFragment, false);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSuccess(Object data) {
        // Dispatches on the reply's runtime type; any other type is ignored.
        if (data instanceof PptEntity) {
            PptEntity entity = (PptEntity) data;
            // An empty page shows the empty layout and hides the list.
            if (entity.getList().size() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                pptRecyclerView.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.GONE);
                pptRecyclerView.setVisibility(View.VISIBLE);
                // The adapter is built once, bound to pptList, and reused on later replies.
                if (pptRecyclerView.getAdapter() == null) {
                    pptAdapter = new PptAdapter(R.layout.item_ppt_layout, pptList);
                    pptRecyclerView.setAdapter(pptAdapter);
                    pptRecyclerView.setLayoutManager(new LinearLayoutManager(this));
                }
                // pptList is refilled in place rather than replaced.
                pptList.clear();
                pptList.addAll(entity.getList());
                pptAdapter.setList(pptList);
                pptAdapter.setOnItemClickListener(this::onPptItemClick);
            }
        } else if (data instanceof SearchKeyWordEntity) {
            SearchKeyWordEntity entity = (SearchKeyWordEntity) data;
            keyWordView.appendEntity(entity);
        } else if (data instanceof ApiResponse) {
            ApiResponse response = (ApiResponse) data;
            // Replies are told apart only by their message text, so these strings must match what
            // the presenter sends.
            if ("keyword-delete-success".equals(response.getMessage())) {
                AppFacade.showMessage(null, R.string.remove_success);
                keyWordView.reloadFirstPage();
            } else if ("flush-code-finish".equals(response.getMessage())) {
                // Removes the row recorded by onPptItemClick; the emptiness check that follows
                // reads pptList.
                pptAdapter.removeAt(selectedPosition);
                if (pptList.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    pptRecyclerView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onError(Object error) {
        super.onError(error);
    }
}
