/*
 * Declares a fragment type that adds nothing to BaseFragment.
 */
package com.draberen.smarthome.app.linkmodules.wizard.fragment;

import com.draberen.smarthome.lib.style.widget.BaseFragment;

public class SuccessfulFragment extends BaseFragment {
}
