/*
 * Adds nothing to BasePresenter; QueryPersonsCallback reports through its view.
 */
package com.lk.produce.function.logistics.presenter

import com.example.mvpcore.BasePresenter

class PersonSelectPresenter : BasePresenter()
