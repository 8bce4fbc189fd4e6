/*
 * Declares no members, so it carries only what BasePresenter provides.
 */
package com.lk.produce.function.logistics.presenter

import com.example.mvpcore.BasePresenter

class ApplyPresenter : BasePresenter() {


}
