/*
 * Base Fragment that keeps its host as a FragmentActivity and Context, both set in onAttach and
 * null before it, plus a root view that subclasses assign.
 */
package com.android.nuonuo.gui.main.fmt;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Fragment基类：宿主Activity、Context和根视图
 */
public class BaseFragment extends Fragment {
	protected FragmentActivity mActivity;
	protected Context mContext;
	/** 根视图，子类在onCreateView中赋值 */
	protected View mContextView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a FragmentActivity; any other host makes this cast throw
		// ClassCastException.
		mActivity = (FragmentActivity) activity;
		mContext = activity;
	}
}
