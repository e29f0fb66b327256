/*
 * On creation the screen reads the stored user id, sets up the header and starts one background
 * request for the insights of the current view mode. The request reads the JSON off the main
 * thread and hands the model to onUIUpDate. onUIUpDate either draws the chart and list or shows an
 * alert. A single pass gives each item a palette colour that both its pie slice and its list row
 * use, so the two stay matched by index.
 */
package com.galreren.makeup.screen;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.altelio.R;
import com.galreren.makeup.adapter.InsightAdpater;
import com.galreren.makeup.app.screen.MakeUpScreen;
import com.galreren.makeup.component.GraphicView;
import com.galreren.makeup.component.Headerbar;
import com.galreren.makeup.model.insights.InsightModel;
import com.galreren.makeup.model.insights.ItemModel;
import com.galreren.makeup.util.ApiUtil;
import com.galreren.makeup.util.AsyncTaskMakeUp;
import com.galreren.makeup.util.DialogUtil;
import com.galreren.makeup.util.JsonUtil;
import com.galreren.makeup.util.LookManager;
import com.galreren.makeup.util.ParseUtil;

import org.achartengine.chart.PieChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

/**
 * Shares of the collection by type or by brand (the current view mode): a pie chart above a list
 * of the items with their percentages, each item in its own colour.
 */
public class InsightScreen extends MakeUpScreen implements Headerbar.IheaderLeftButtonListener {
	private Headerbar mHeaderbar;
	private LinearLayout chartLayout;
	private ListView listInsight;
	private String userId;

	@Override
	protected View onCreateHeaderView(LayoutInflater inflater,
			ViewGroup container) {
		// There is no separate header view; the Headerbar comes from the content layout instead.
		return null;
	}

	@Override
	protected int getContentViewId() {
		return R.layout.insight_layout;
	}

	@Override
	protected void onCreateScreen(View pScreen) {
		chartLayout = (LinearLayout) pScreen.findViewById(R.id.chartLayout);
		listInsight = (ListView) pScreen.findViewById(R.id.list);
		SharedPreferences sharePref = PreferenceManager
				.getDefaultSharedPreferences(getActivityContext());
		// Falls back to "-1" when no user id is stored, and the request is still sent with it.
		userId = sharePref.getString("userid", "-1");
		initHeaderBar();
		loadInsights();
	}

	private void initHeaderBar() {
		mHeaderbar = (Headerbar) findViewById(R.id.headerbar);
		mHeaderbar.setvisibleAmongImage(false);
		mHeaderbar.setVisibleRightImage(false);
		mHeaderbar.setTitle(getResources().getString(R.string.insights));
		mHeaderbar.setImgLeftIcon(R.drawable.icon_back);
		mHeaderbar.setOnHeaderLeftButtonCllick(this);
	}

	private void loadInsights() {
		// The same codes as MyCollectionScreen: "0" is by type, "1" by brand.
		String type = LookManager.getInstance().isViewByType() ? MyCollectionScreen.VIEW_BY_TYPE
				: MyCollectionScreen.VIEW_BY_BRAND;
		// The view mode is read only here, so a later change of mode shows only after loadInsights
		// runs again.
		String url = ApiUtil.getInsightsUrl(userId, type);
		AsyncTaskMakeUp<String, InsightModel> request = new AsyncTaskMakeUp<String, InsightModel>() {
			@Override
			public InsightModel processInBackground(String... pParams)
					throws SocketTimeoutException, TimeoutException {
				String json = ParseUtil.getStringJsonFromURL(pParams[0]);
				InsightModel resutlModel = null;
				// When no JSON comes back the model stays null, which onUIUpDate reports as a
				// network error.
				if (json != null) {
					resutlModel = JsonUtil.fromJsonString(json, InsightModel.class);
				}
				return resutlModel;
			}

			@Override
			public void onUIUpDate(InsightModel result) {
				if (result != null) {
					// The server reports success as result "1"; any other value shows its
					// errorDescription.
					if (result.result.equals("1")) {
						showInsights(result);
					} else {
						DialogUtil.showAlerOkbutton(getActivityContext(),
								getResources().getString(R.string.dlgt_sory), result.errorDescription);
					}
				} else {
					DialogUtil.showAlerOkbutton(getActivityContext(),
							getResources().getString(R.string.dlgt_sory),
							getResources().getString(R.string.dlgtNetworError));
				}
			}
		};
		request.run(getActivityContext(), url);
	}

	/**
	 * Item i takes entry i of product_color (round again after the last), and its slice and its
	 * row show that colour.
	 */
	private void showInsights(InsightModel result) {
		// The palette must not be empty, because its length is used as a modulus below and each
		// entry must be a colour string that Color.parseColor accepts.
		String[] colors = getResources().getStringArray(R.array.product_color);
		CategorySeries series = new CategorySeries("");
		DefaultRenderer renderer = new DefaultRenderer();
		if (result.data != null) {
			for (int i = 0; i < result.data.size(); i++) {
				ItemModel item = result.data.get(i);
				// Example: with 5 palette entries, items 0 to 4 take entries 0 to 4 and item 5
				// takes entry 0 again.
				int color = Color.parseColor(colors[i % colors.length]);
				// Stored on the item so the list row can be drawn in the same colour as its slice.
				item.setColor(color);
				double value = 0;
				try {
					// A num that is missing or not a number gives a zero-sized slice instead of
					// stopping the chart.
					value = Double.parseDouble(item.getNum());
				} catch (Exception e) {
					value = 0;
				}
				series.add(item.getName(), value);
				// The renderers are matched to the series values by the order they are added, so
				// exactly one renderer is added per value in the same loop.
				SimpleSeriesRenderer seriesRenderer = new SimpleSeriesRenderer();
				seriesRenderer.setColor(color);
				renderer.addSeriesRenderer(seriesRenderer);
			}
			// With no data no adapter is set, but an empty chart is still drawn.
			listInsight.setAdapter(new InsightAdpater(result.data));
		}
		// Clearing first keeps a second load from stacking a second chart in the layout.
		chartLayout.removeAllViews();
		chartLayout.addView(new GraphicView(getActivityContext(), new PieChart(series, renderer)),
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onLeftButtonClick() {
		super.finish();
	}
}
