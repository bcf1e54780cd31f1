/*
 * Adds two dealWithError overloads that cast the host activity to BaseActivity and pass it the
 * same arguments, so fragments share the activity's error display and relogin handling.
 */
package com.calbetor.smarthat.kinsfolk.common.base;

import com.calbetor.smarthat.kinsfolk.model.bean.base.BaseRespBean;

public abstract class BaseLogicFragment extends BaseFragment {

    /**
     * 处理BEAN逻辑错误
     *
     * @param bean
     */
    protected void dealWithError(BaseRespBean bean) {
        ((BaseActivity) getActivity()).dealWithError(bean);
    }

    protected void dealWithError(int statusCode, Throwable error,
                                 String respStr, BaseRespBean respLoginBean) {
        ((BaseActivity) getActivity()).dealWithError(statusCode, error, respStr, respLoginBean);
    }
}
