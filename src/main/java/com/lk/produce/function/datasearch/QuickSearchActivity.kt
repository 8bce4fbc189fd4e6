/*
 * A screen for searching that loads resource tags as soon as its views are set up, then shows
 * SearchPreviewFragment with those tags passed as a JSON string under "resourceTag". Both the
 * success and the failure response put the fragment in place; on failure it gets an empty list.
 * The fragment is created only after the presenter answers.
 */
package com.lk.produce.function.datasearch

import android.os.Bundle
import app.common2.FragmentUtils
import app.common2.JsonUtils
import com.example.mvpcore.BaseMvpActivity
import com.lk.produce.R
import com.lk.produce.function.datasearch.entity.ResourceTagDTO
import com.lk.produce.function.datasearch.fragment.SearchPreviewFragment
import com.lk.produce.function.datasearch.presenter.DataSearchPresenter1
import mvp.ApiResponse
import com.jaeger.library.StatusBarUtil

/**
 * 搜索
 * */
class QuickSearchActivity : BaseMvpActivity<DataSearchPresenter1>() {
    private lateinit var searchPreviewFragment: SearchPreviewFragment
    override fun initViews() {
        // The request is sent first; the fragment container stays empty until onSuccess or onError
        // handles the response tag.
        mPresenter.loadResourceTags()
        StatusBarUtil.setTranslucentForImageView(this, 0, null)
        StatusBarUtil.setLightMode(this)
    }

    override fun createPresenter(): DataSearchPresenter1 {
        return DataSearchPresenter1()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_fragment_container_normal
    }

    /**
     * Failures with other tags are left to the base class.
     */
    override fun onError(result: Any?) {
        super.onError(result)
        if(result is ApiResponse<*>){
            when(result.tag){
                "resource-tag-fail"->{
                    // An empty tag list is serialized, so the fragment still opens and reads
                    // "resourceTag" the same way as on success.
                    val resourceTag = ArrayList<ResourceTagDTO>()
                    val args = Bundle()
                    args.putString("resourceTag",JsonUtils.toJson(resourceTag))
                    searchPreviewFragment = SearchPreviewFragment()
                    searchPreviewFragment.arguments = args
                    FragmentUtils.replaceFragmentInActivity(this, R.id.fragment_container, searchPreviewFragment, false)
                }
            }
        }
    }

    override fun onSuccess(result: Any?) {
        super.onSuccess(result)
        if(result is ApiResponse<*>){
            when(result.tag){
                "resource-tag-success"->{
                    // The data is taken to be the list of tags for this tag, then serialized back
                    // to JSON for the fragment arguments.
                    val resourceTag = result.data as MutableList<ResourceTagDTO>
                    val args = Bundle()
                    args.putString("resourceTag",JsonUtils.toJson(resourceTag))
                    searchPreviewFragment = SearchPreviewFragment()
                    searchPreviewFragment.arguments = args
                    // Each handled response replaces the container's fragment with a new instance.
                    FragmentUtils.replaceFragmentInActivity(this, R.id.fragment_container, searchPreviewFragment, false)
                }
            }
        }
    }

}
