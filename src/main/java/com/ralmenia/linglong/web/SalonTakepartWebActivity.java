/*
 * Hosts the web page for one takepart in a salon. Calls from the page, dispatched by
 * handleOtherJs, become native actions: opening the salon, category or user screens, or filling
 * the popup's two buttons for a post. getUrl builds the page address from the intent's salon and
 * takepart ids and from the signed-in account. Results from the screens this activity launches are
 * passed back to the page through callJsMethod.
 */
package com.ralmenia.linglong.web;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.app.CommentListActivity;
import com.ralmenia.linglong.app.SalonCategoryActivity;
import com.ralmenia.linglong.app.UserDetailActivity;
import com.ralmenia.linglong.model.Account;
import com.ralmenia.linglong.model.Post;
import com.ralmenia.linglong.widget.ConfirmDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web page for a user's takepart in a salon; calls from the page arrive in handleOtherJs by method name.
 */
public class SalonTakepartWebActivity extends BaseSalonXWalkActivity {

	public static final String SALON_ID = "SALON_ID";
	public static final String SALON_TAKEPART_ID = "SALON_TAKEPART_ID";

	@Override
	protected void handleOtherJs(String method, String args) throws JSONException {
		// Method names must match exactly, and unknown names are ignored. A JSONException from
		// malformed args propagates to the caller, except in openUserDetail, which catches it.
		switch (method) {
			case "clickHeaderTag":
				clickHeaderTag();
				break;
			case "openUserDetail":
				openUserDetail(args);
				break;
			case "todetail":// 进入详情
				todetail(args);
				break;
			case "showTakePartMenu":
				showTakePartMenu(args);
				break;
			case "reportSalon":
				reportSalon(args);
				break;
			default:
				break;
		}
	}

	/**
	 * getInt throws if salonId is missing or not numeric, so no screen opens in that case.
	 */
	private void todetail(String salonInfo) throws JSONException {
		JSONObject jsonObject = NBSJSONObjectInstrumentation.init(salonInfo);
		int salonId = jsonObject.getInt("salonId");
		Intent intent = new Intent(this, SalonDetailWebActivity.class);
		intent.putExtra("extra_salon_id", salonId);
		startActivity(intent);
	}

	/**
	 * The takePartInfo value is itself a JSON string: it is read with getString and decoded by
	 * Gson into a Post. The report button calls reportPost. The delete button asks for
	 * confirmation first and only then sends the page responseDot with the post id and 7.
	 */
	private void reportSalon(String takePartInfo) throws JSONException {
		JSONObject jsonObject = NBSJSONObjectInstrumentation.init(takePartInfo);
		String takePart = jsonObject.getString("takePartInfo");
		final Post post = new Gson().fromJson(takePart, Post.class);
		btn_first.setText("举报");
		btn_first.setVisibility(View.VISIBLE);
		btn_first.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				mPopup.dismiss();
				reportPost(post);
			}
		});

		btn_second.setText("删除");
		btn_second.setVisibility(View.VISIBLE);
		btn_second.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				mPopup.dismiss();
				ConfirmDialog.show(SalonTakepartWebActivity.this, "确认删除？", "取消", "删除",
						new ConfirmDialog.ConfirmListener() {
							@Override
							public void sureTodo() {
								callJsMethod("responseDot",
										String.valueOf(post.getId()),
										String.valueOf(7));
							}
						});
			}
		});
		showPopupWindow();

	}

	@Override
	public void initView() {
		super.initView();
		// The back icon finishes this activity rather than navigating inside the page.
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NBSEventTrace.onClickEvent(view);
				finish();
			}
		});
	}

	@Override
	public int getLayout() {
		return R.layout.activity_halo_web;
	}

	@Override
	protected String getUrl() {
		Intent intent = getIntent();
		// Missing extras default to 0, and that 0 is still sent as sid or cid.
		int salonId = intent.getIntExtra(SALON_ID, 0);
		int takePartId = intent.getIntExtra(SALON_TAKEPART_ID, 0);
		Map<String, String> map = new HashMap<String, String>();
		map.put("p", "involve");
		// token and uid come from the current account, so getUrl needs Account.getAccount() to
		// return an account.
		map.put("token", Account.getAccount().getToken());
		map.put("uid", Account.getAccount().getUserid() + "");
		map.put("sid", salonId + "");
		map.put("cid", takePartId + "");
		map.put("pf", "123");
		return getUrl(map);
	}

	/**
	 * Reads the label from mSalonDetail, which must already be loaded. The same label id fills
	 * both EXTRA_TOPIC_ID and EXTRA_LABEL.
	 */
	private void clickHeaderTag() throws JSONException {
		Intent intent = new Intent(SalonTakepartWebActivity.this, SalonCategoryActivity.class);
		intent.putExtra("EXTRA_TOPIC", mSalonDetail.getSalon().getLabel());
		intent.putExtra("EXTRA_TOPIC_ID", String.valueOf(mSalonDetail.getSalon().getLabel_id()));
		intent.putExtra("EXTRA_LABEL", String.valueOf(mSalonDetail.getSalon().getLabel_id()));
		startActivity(intent);
	}

	/**
	 * optInt yields 0 when userId is absent, and the screen still opens with that 0. Malformed
	 * JSON is only logged, and nothing opens.
	 */
	private void openUserDetail(String userInfo) {
		Intent intent = new Intent();
		try {
			JSONObject json = NBSJSONObjectInstrumentation.init(userInfo);
			intent.putExtra("extra_user_id", json.optInt("userId"));
			intent.setClass(SalonTakepartWebActivity.this, UserDetailActivity.class);
			startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showTakePartMenu(String takePartInfo) throws JSONException {
		// Null or empty args skip everything, so no popup appears. Unlike reportSalon, this method
		// calls hidePopupItem after the first button is set up and before the second.
		if (!TextUtils.isEmpty(takePartInfo)) {
			JSONObject jsonObject = NBSJSONObjectInstrumentation.init(takePartInfo);
			String takePart = jsonObject.getString("takePartInfo");
			final Post post = new Gson().fromJson(takePart, Post.class);
			btn_first.setText("举报");
			btn_first.setVisibility(View.VISIBLE);
			btn_first.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTrace.onClickEvent(v);
					mPopup.dismiss();
					reportPost(post);
				}
			});
			hidePopupItem();
			btn_second.setText("删除");
			btn_second.setVisibility(View.VISIBLE);
			btn_second.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTrace.onClickEvent(v);
					mPopup.dismiss();
					ConfirmDialog.show(SalonTakepartWebActivity.this, "确认删除？", "取消", "删除",
							new ConfirmDialog.ConfirmListener() {
								@Override
								public void sureTodo() {
									callJsMethod("responseDot",
											String.valueOf(post.getId()),
											String.valueOf(7));
								}
							});
				}
			});
			showPopupWindow();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are matched by request code; other request codes do nothing here.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				// The fold request notifies reportSalon before refreshing the list.
				case SalonDetailWebActivity.REQUEST_CODE_TAKE_PART:
					callJsMethod("refreshInvolve", "1");
					break;
				case SalonDetailWebActivity.REQUEST_CODE_FOLD:
					callJsMethod("reportSalon");
					callJsMethod("refreshInvolve", "1");
					break;
				case SalonDetailWebActivity.REQUEST_CODE_COMMENT:
					callJsMethod("eidtComment", "1");
					break;
			}
		}
		// This is checked separately from RESULT_OK. The page gets one eidtComment "0" call per
		// deleted comment, so deleteCount 3 gives three calls and a missing extra gives none.
		if (resultCode == CommentListActivity.RESULT_COMMENTS_DELETED) {
			int deleteCount = data.getIntExtra("deleteCount", 0);
			for (int i = 0; i < deleteCount; i++) {
				callJsMethod("eidtComment", "0");
			}
		}
	}
}
