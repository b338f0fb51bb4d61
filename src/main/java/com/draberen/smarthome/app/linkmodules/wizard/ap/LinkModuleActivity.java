/*
 * Empty activity that adds nothing to what BaseAppCompatActivity already provides.
 */
package com.draberen.smarthome.app.linkmodules.wizard.ap;

import com.draberen.smarthome.lib.style.widget.BaseAppCompatActivity;

public class LinkModuleActivity extends BaseAppCompatActivity {
}
