package com.ralmenia.linglong.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ralmenia.linglong.R;
import com.ralmenia.linglong.model.ShareContent;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * The share panel at the foot of a screen: one button per platform, and cancel. A pick shares the
 * content through the ShareHelper that opened the panel.
 */
public class ShareDialog extends PopupWindow implements View.OnClickListener {
    private final ShareHelper helper;
    private final ShareContent content;

    /**
     * A screen whose list asks it to share a salon or one of its take-parts (lastId, by
     * lastUserName; qaId set for the creator's exchange with that user), all null for the salon.
     */
    public interface ShareListener {
        void openShareSalonView(String lastId, String lastUserName, String qaId);
    }

    public ShareDialog(Activity activity, ShareHelper helper, ShareContent content) {
        super(activity.getLayoutInflater().inflate(R.layout.share_panel, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.helper = helper;
        this.content = content;
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = getContentView();
        view.findViewById(R.id.share_weixin).setOnClickListener(this);
        view.findViewById(R.id.share_weixin_circle).setOnClickListener(this);
        view.findViewById(R.id.share_sina).setOnClickListener(this);
        view.findViewById(R.id.share_cancel).setOnClickListener(this);
    }

    public void show(ViewGroup root) {
        showAtLocation(root, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        int id = v.getId();
        if (id == R.id.share_weixin) {
            helper.share(content, SHARE_MEDIA.WEIXIN);
        } else if (id == R.id.share_weixin_circle) {
            helper.share(content, SHARE_MEDIA.WEIXIN_CIRCLE);
        } else if (id == R.id.share_sina) {
            helper.share(content, SHARE_MEDIA.SINA);
        }
    }
}
