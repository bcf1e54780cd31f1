/*
 * Abstract fragment base that inflates its layout once per instance and reuses it when the view is
 * recreated. It calls initView after each onViewCreated and marks each resume and pause as the
 * analytics start and end of a page named after the subclass. Every lifecycle hook calls showLog,
 * which is empty here so subclasses can override it. The show and close helpers pass through to
 * the hosting BaseActivity and do nothing when the host is another kind of activity or the
 * fragment is detached.
 */
package com.calbetor.smarthat.kinsfolk.common.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;

import me.yokeyword.fragmentation.SupportFragment;

public abstract class BaseFragment extends SupportFragment {
    protected String TAG = getClass().getSimpleName();
    /**
     * Inflated view kept for the fragment's lifetime and returned again from later onCreateView
     * calls instead of inflating a new one.
     */
    private View parentView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        showLog("onAttach 执行");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showLog("onCreate 执行");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The first call inflates without attaching to container. A later call first detaches the
        // cached view from its old parent, since a view that has a parent cannot be added to
        // another container.
        if (parentView == null) {
            parentView = inflater.inflate(getLayoutId(), container, false);
        } else {
            ViewGroup p = (ViewGroup) parentView.getParent();
            if (p != null) {
                p.removeView(parentView);
            }
        }
        showLog("onCreateView 执行");
        return parentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showLog("onViewCreated 执行");
        // initView runs after every onViewCreated, so with a reused parentView it runs again on
        // the same views and subclasses must tolerate repeated calls.
        initView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showLog("onActivityCreated 执行");
    }

    @Override
    public void onStart() {
        super.onStart();
        showLog("onStart 执行");
    }

    @Override
    public void onResume() {
        super.onResume();
        showLog(" onResume 执行");
        // The page name is the runtime class name, the same one given to onPageEnd in onPause, so
        // each visit is paired.
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        showLog(" onPause 执行");
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    public void onStop() {
        super.onStop();
        showLog("onStop 执行");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        showLog("onDestroyView 执行");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        showLog("onDestroy 执行");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        showLog("onDetach 执行");
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        showLog("onSupportVisible 执行");
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        showLog("onLazyInitView 执行");
    }

    /**
     * Empty body: every lifecycle message is dropped unless a subclass overrides this.
     */
    public void showLog(String message) {
    }

    /**
     * 获取当前页面layoutId
     *
     * @return
     */
    public abstract int getLayoutId();

    /**
     * 初始化界面
     */
    public abstract void initView();

    /**
     * Unchecked cast to the type the caller expects. getView() is null before onCreateView returns
     * and after onDestroyView, so calls outside that window throw.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return (T) getView().findViewById(id);
    }

    public void showToast(String text) {
        FragmentActivity activity = getActivity();
        // getActivity is null after detach and instanceof is false for null, so the call then does
        // nothing.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showToast(text);
        }
    }

    public void showWating(String text) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showWating(text);
        }
    }

    public void showSucceed(String text) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showSucceed(text);
        }
    }

    public void showError(String text) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showError(text);
        }
    }

    public void showError(int id, String text) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showError(text);
        }
    }

    public void closeDialog() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).closeDialog();
        }
    }

}
