/*
 * Gives every screen one lifecycle order and a set of shared helpers. onCreate sets the layout and
 * wires the title bar's back button to finish. It then runs initViews, initData and loadData in
 * that order, so a subclass's data methods can rely on its views already existing. sendRequest and
 * requestData each send one event and route its answer through onEvent, then through a success or
 * error hook that subclasses override. Each screen keeps one progress dialog and one Handler, and
 * onDestroy cleans up both.
 */
package com.ralmenia.linglong;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmenia.linglong.api.event.ActivityEvent;
import com.ralmenia.linglong.api.protocal.ApiType;
import com.ralmenia.linglong.api.protocal.Request;

/**
 * Base of the app's screens: shows the layout of getLayoutId(), if any, then calls initViews() and
 * initData(). A layout that includes the common title bar (ids iv_back, tv_name, fl_right_box,
 * tv_right) gets it driven by the setters here; its back button closes the screen.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Subclasses post delayed work here. onDestroy drops every pending message and callback of
     * this handler, so nothing posted through it runs after the screen is gone.
     */
    protected Handler handler = new Handler();
    /**
     * Created by the first showProgressDialog and reused after that, so repeated calls change the
     * message of one dialog instead of stacking new ones.
     */
    private ProgressDialog progressDialog;

    /** The screen's layout; 0 for a screen that builds no views. */
    public int getLayoutId() {
        return 0;
    }

    public void initViews() {
    }

    public void initData() {
    }

    /** Loads the screen's data; called after initData, and by screens that reload. */
    public void loadData() {
    }

    /** Every answered protocol request this screen sent comes here first. */
    public void onEvent(ActivityEvent event) {
    }

    /** Sends a protocol request; the answer comes to onEvent, then onMessage or onMessageError. */
    public void sendRequest(ApiType type, com.ralmenia.linglong.api.request.MessageParams params) {
        // The event is final so the anonymous callback can pass this same object, now holding the
        // answer, to the hooks.
        final com.ralmenia.linglong.api.request.ActivityEvent event =
                new com.ralmenia.linglong.api.request.ActivityEvent(type, params);
        event.send(new Request.Callback() {
            @Override
            public void onResult(Request request) {
                // onEvent runs for success and failure alike, before the split, so a subclass can
                // do common work such as dismissing a dialog in one place.
                onEvent(event);
                if (event.isSuccess()) {
                    onMessage(event);
                } else {
                    onMessageError(event);
                }
            }
        });
    }

    public void onMessage(com.ralmenia.linglong.api.request.ActivityEvent event) {
    }

    public void onMessageError(com.ralmenia.linglong.api.request.ActivityEvent event) {
    }

    /** sendRequest under its other name; the answer comes to onEvent, then onRequestSuccess or onRequestError. */
    public void requestData(ApiType type, com.ralmenia.linglong.api.message.MessageParams params) {
        // Same flow as sendRequest, but with the event and params types of the api.message package
        // and its own pair of result hooks.
        final com.ralmenia.linglong.api.message.ActivityEvent event =
                new com.ralmenia.linglong.api.message.ActivityEvent(type, params);
        event.send(new Request.Callback() {
            @Override
            public void onResult(Request request) {
                onEvent(event);
                if (event.isSuccess()) {
                    onRequestSuccess(event);
                } else {
                    onRequestError(event);
                }
            }
        });
    }

    public void onRequestSuccess(com.ralmenia.linglong.api.message.ActivityEvent event) {
    }

    public void onRequestError(com.ralmenia.linglong.api.message.ActivityEvent event) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With 0 no layout is set. findViewById then returns null for the title bar ids, and every
        // title-bar setter below does nothing.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        // Looked up after setContentView. A layout without the common title bar has no iv_back and
        // gets no listener.
        View back = findViewById(R.id.iv_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        // The subclass hooks run last, so they see the content view and can replace the default
        // back listener through setLeftClickListener.
        initViews();
        initData();
        loadData();
    }

    public void setTitleText(String title) {
        TextView name = (TextView) findViewById(R.id.tv_name);
        if (name != null) {
            name.setText(title);
        }
    }

    public void setBackButtonVisibility(int visibility) {
        View back = findViewById(R.id.iv_back);
        if (back != null) {
            back.setVisibility(visibility);
        }
    }

    public void setLeftImage(int drawableRes) {
        View back = findViewById(R.id.iv_back);
        // The instanceof check also covers null, and it keeps a layout whose iv_back is not an
        // ImageView from being cast.
        if (back instanceof ImageView) {
            ((ImageView) back).setImageResource(drawableRes);
        }
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        View back = findViewById(R.id.iv_back);
        if (back != null) {
            back.setOnClickListener(listener);
        }
    }

    public void setRightText(String text) {
        TextView right = (TextView) findViewById(R.id.tv_right);
        if (right != null) {
            right.setText(text);
            // The right text may start hidden in the layout; setting text is what makes it appear.
            right.setVisibility(View.VISIBLE);
        }
    }

    public void setRightTextColor(int color) {
        TextView right = (TextView) findViewById(R.id.tv_right);
        if (right != null) {
            right.setTextColor(color);
        }
    }

    public void setRightClickListener(View.OnClickListener listener) {
        // Clicks go to the box around the right text, so the tappable area is the whole container,
        // not only the text.
        View box = findViewById(R.id.fl_right_box);
        if (box != null) {
            box.setOnClickListener(listener);
        }
    }

    public void showProgressDialog(String message) {
        // Skips showing on a screen that is already closing, where Android may refuse to add the
        // dialog's window.
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            // The dialog is not cancelable, so the back key cannot close it; callers must call
            // dismissProgressDialog themselves.
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        // Does nothing when no dialog was ever created or when it is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void hideSoftInput(IBinder token) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The token is the window token of a view in this screen. Flag 0 hides the keyboard
            // however it was opened.
            imm.hideSoftInputFromWindow(token, 0);
        }
    }

    public void launchActivity(Class<?> activityClass) {
        // Starts the screen with no extras; callers that need to pass data build their own Intent.
        startActivity(new Intent(this, activityClass));
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed while the window still exists, so it is not left attached to a
        // destroyed activity.
        dismissProgressDialog();
        // Passing null removes every pending callback and message of this handler.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
