/*
 * Shows a vertical list of images, each opening a salon detail web page when tapped. initViews
 * sets up two SwipeRefreshLayouts, one around the list and one around an empty view. Both call
 * onRefresh, which reloads page 1 with 20 items through requestData. onRequestSuccess stops both
 * spinners, then shows the empty layout for a missing or empty result, or fills the adapter
 * otherwise. onRequestError only stops the spinners after the base class has handled the error.
 * After a successful response, exactly one of the two layouts is visible.
 */
package com.ralmenia.linglong.app;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ralmenia.linglong.BaseActivity;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.adapter.BaseCommodityAdapter;
import com.ralmenia.linglong.api.message.ActivityEvent;
import com.ralmenia.linglong.api.message.MessageParams;
import com.ralmenia.linglong.api.message.MessageType;
import com.ralmenia.linglong.model.Grass;
import com.ralmenia.linglong.model.GrassResponse;
import com.ralmenia.linglong.utils.ImageLoader;
import com.ralmenia.linglong.web.SalonDetailWebActivity;
import com.ralmenia.linglong.widget.DividerDecoration;

import java.util.List;

public class GrassActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener {
	private RecyclerView recyclerView;
	private SwipeRefreshLayout refreshLayout;
	private SwipeRefreshLayout emptyRefreshLayout;

	private List<Grass> grassList;
	private GrassAdapter adapter;

	@Override
	public int getLayoutId() {
		return R.layout.activity_grass;
	}

	@Override
	public void initViews() {
		setTitleText("种草");
		recyclerView = (RecyclerView) findViewById(R.id.rv_list);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_wrapper);
		// Posted rather than called directly, so the spinner is switched on from the main thread's
		// queue after initViews returns.
		refreshLayout.post(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(true);
			}
		});
		// Stays hidden until a response comes back empty.
		emptyRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_emptyView);
		emptyRefreshLayout.setVisibility(View.GONE);

		recyclerView.setLayoutManager(new LinearLayoutManager(this,
				LinearLayoutManager.VERTICAL, false));
		DividerDecoration dividerDecoration = new DividerDecoration(
				LinearLayoutManager.VERTICAL);
		dividerDecoration.setSize(16);
		dividerDecoration.setColor(0xffe6e6e6);
		recyclerView.addItemDecoration(dividerDecoration);
		refreshLayout.setOnRefreshListener(this);
		emptyRefreshLayout.setOnRefreshListener(this);
		emptyRefreshLayout.setColorScheme(R.color.linglong_vi_color);
		refreshLayout.setColorScheme(R.color.linglong_vi_color);

	}

	@Override
	public void loadData() {
		MessageParams params = new MessageParams();
		params.put("page", 1);
		params.put("size", 20);
		requestData(MessageType.GET_GRASS, params);
	}

	@Override
	public void onRequestSuccess(ActivityEvent event) {
		// Both spinners are stopped for any event type, since either layout may have started the
		// refresh.
		refreshLayout.setRefreshing(false);
		emptyRefreshLayout.setRefreshing(false);
		if (event.getType() == MessageType.GET_GRASS) {
			GrassResponse grassResponse = (GrassResponse) event.getData();
			if (grassResponse == null
					|| grassResponse.result == null
					|| grassResponse.result.grass == null
					|| grassResponse.result.grass.size() <= 0) {
				// An empty result only swaps the layouts; the adapter keeps its old items, hidden
				// behind the empty view.
				emptyRefreshLayout.setVisibility(View.VISIBLE);
				refreshLayout.setVisibility(View.GONE);
			} else {
				emptyRefreshLayout.setVisibility(View.GONE);
				refreshLayout.setVisibility(View.VISIBLE);
				grassList = grassResponse.result.grass;
				// The adapter is created once, on the first non-empty result; later results
				// replace its items.
				if (adapter == null) {
					adapter = new GrassAdapter(this, grassList);
					recyclerView.setAdapter(adapter);
				} else {
					adapter.getItems().clear();
					adapter.getItems().addAll(grassList);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onRequestError(ActivityEvent event) {
		super.onRequestError(event);
		refreshLayout.setRefreshing(false);
		emptyRefreshLayout.setRefreshing(false);
	}

	@Override
	public void onRefresh() {
		loadData();
	}

	private class GrassAdapter extends BaseCommodityAdapter<Grass> {
		public GrassAdapter(Context context, List<Grass> dataList) {
			super(context, dataList, R.layout.item_grass);
		}

		@Override
		public BaseViewHolder createViewHolder(ViewGroup parent,
				int viewType, View view) {
			return new GrassViewHolder(view, this);
		}

		@Override
		public void bindViewHolder(BaseViewHolder holder, final Grass item,
				int position, int type) {
			GrassViewHolder grassViewHolder = (GrassViewHolder) holder;
			// A new listener is set on each bind and captures this item, so a recycled holder
			// always opens the salon of the row it currently shows.
			grassViewHolder.imageView
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							NBSEventTrace.onClickEvent(v);
							Intent intent = new Intent(GrassActivity.this,
									SalonDetailWebActivity.class);
							// Passes the item's salon_id under "extra_salon_id" for
							// SalonDetailWebActivity.
							intent.putExtra("extra_salon_id", item.salon_id);
							startActivity(intent);
						}
					});
			ImageLoader.loadImage(getContext(), item.img,
					grassViewHolder.imageView);
		}

		private class GrassViewHolder extends BaseViewHolder {
			public ImageView imageView;

			public GrassViewHolder(View itemView, BaseCommodityAdapter<?> adapter) {
				super(itemView, adapter);
				imageView = (ImageView) itemView.findViewById(R.id.iv_item);
			}
		}
	}
}
