package com.example.commonsdk;

import androidx.fragment.app.FragmentManager;

/**
 * The fragment lifecycle callbacks ActivityTracker registers on each activity; every callback
 * keeps the empty default.
 */
public class FragmentCallBackAdapter extends FragmentManager.FragmentLifecycleCallbacks {
}
