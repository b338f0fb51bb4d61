/*
 * Declares an empty fragment with no layout, fields or behavior.
 */
package com.draberen.smarthome.app.main.profile.home;

import android.support.v4.app.Fragment;

public class HomeInvitePhoneFragment extends Fragment {
}
