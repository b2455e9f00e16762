// Stand-in for the EaseUI chat screen module: the base of a chat activity.
package com.easemob.easeui.ui;

import android.support.v4.app.FragmentActivity;

public class EaseBaseActivity extends FragmentActivity {
}
