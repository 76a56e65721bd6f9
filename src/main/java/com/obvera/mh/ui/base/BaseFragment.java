package com.obvera.mh.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

/**
 * Base of the app's fragments. onCreateView inflates the layout, binds the @BindView fields, then
 * calls initView, setViewListener and initFragment in that order. The view is built once and kept,
 * so a second onCreateView returns it without running the hooks again.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected View rootView;
    protected LayoutInflater mInflater;
    protected FragmentActivity context;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            mInflater = inflater;
            context = getActivity();
            rootView = inflater.inflate(getLayoutId(), container, false);
            ButterKnife.bind(this, rootView);
            initView();
            setViewListener();
            initFragment();
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        normalOnResume();
        if (getUserVisibleHint()) {
            onIsVisibleResume();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // 切换到本页时
        if (isVisibleToUser && isResumed()) {
            onUserVisibleHintResume();
            onIsVisibleResume();
        }
    }

    @Override
    public void onClick(View v) {
        OnClick(v);
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void setViewListener();

    protected abstract void initFragment();

    protected abstract void OnClick(View v);

    /**
     * 每次onResume
     */
    protected void normalOnResume() {
    }

    /**
     * 已显示的Fragment被切换为当前页
     */
    protected void onUserVisibleHintResume() {
    }

    /**
     * Fragment对用户可见
     */
    protected void onIsVisibleResume() {
    }
}
