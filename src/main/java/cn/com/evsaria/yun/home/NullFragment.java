/*
 * Empty fragment with no view or behavior of its own.
 */
package cn.com.evsaria.yun.home;

import android.support.v4.app.Fragment;

public class NullFragment extends Fragment {
}
