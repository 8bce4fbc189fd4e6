/*
 * Adds nothing to DialogFragment, so it behaves exactly as its base class.
 */
package com.lk.produce.function.quotation.dialog;

import androidx.fragment.app.DialogFragment;

public class MyDialogFragment extends DialogFragment {
}
