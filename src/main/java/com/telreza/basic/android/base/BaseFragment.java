package com.telreza.basic.android.base;

import android.support.v4.app.Fragment;

/**
 * 页面里各个 Fragment 的基类
 */
public class BaseFragment extends Fragment {
}
