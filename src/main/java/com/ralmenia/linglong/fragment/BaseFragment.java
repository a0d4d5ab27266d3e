package com.ralmenia.linglong.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralmenia.linglong.api.protocal.ApiType;
import com.ralmenia.linglong.api.protocal.Request;
import com.ralmenia.linglong.api.protocal.RequestParams;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * Base of the app's pages: inflates getLayoutId() and hands the view to initView(); then
 * restoreState() and initData() get the saved state. loadMore() is the next-page hook of paged
 * pages.
 */
public abstract class BaseFragment extends SupportFragment {
    /** The page's name in debug logs. */
    protected final String tag = getClass().getSimpleName();
    protected Activity activity;
    protected Handler handler = new Handler();
    private ProgressDialog loadingDialog;

    protected abstract int getLayoutId();

    protected void initView(View view) {
    }

    protected void restoreState(Bundle savedInstanceState) {
    }

    protected void initData(Bundle savedInstanceState) {
    }

    protected void loadMore() {
    }

    /**
     * Sends a protocol request: onRequestSent runs at once; the answer goes to onRequestResult,
     * then to onApiSuccess (and onDataLoaded) or onApiError (and onDataFailed).
     */
    public void sendRequest(ApiType api, RequestParams params) {
        Request request = new Request(api, params);
        request.send(new Request.Callback() {
            @Override
            public void onResult(Request request) {
                onRequestResult(request);
            }
        });
        onRequestSent(request);
    }

    protected void onRequestSent(Request request) {
    }

    protected void onRequestResult(Request request) {
        if (request.isSuccess()) {
            onApiSuccess(request);
        } else {
            onApiError(request);
        }
    }

    public void onApiSuccess(Request request) {
        onDataLoaded(request);
    }

    public void onApiError(Request request) {
        onDataFailed(request);
    }

    public void onDataLoaded(Request request) {
    }

    protected void onDataFailed(Request request) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    /** initView runs once the view is the fragment's, so getView() answers it there too. */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        restoreState(savedInstanceState);
        initData(savedInstanceState);
    }

    public void showLoadingDialog() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(activity);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        dismissLoadingDialog();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
