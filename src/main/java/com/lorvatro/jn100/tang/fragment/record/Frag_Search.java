/*
 * Food search screen with three dish lists: keyword search results, the tuijian list and the
 * shoucang list. Each list is fetched from the server as paged JSON and appended into its own
 * JsonArray, which backs that list's adapter. searchFlipper switches between three screens: child
 * 0 holds the tuijian/shoucang tabs, child 1 holds search history and results, and child 2 shows a
 * Frag_DishAdd child fragment. toAddDish serializes the tapped item and moves to child 2, and
 * onBack walks back through these screens. Keywords are saved per user as SearchHistoryBean
 * records, and up to three distinct recent keys are shown.
 */
package com.lorvatro.jn100.tang.fragment.record;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.adapter.SearchAdapter;
import com.lorvatro.jn100.tang.adapter.TuijianAdapter;
import com.lorvatro.jn100.tang.app.BaseFragment;
import com.lorvatro.jn100.tang.database.BaseManager;
import com.lorvatro.jn100.tang.database.DatabaseHelper;
import com.lorvatro.jn100.tang.database.bean.SearchHistoryBean;
import com.lorvatro.jn100.tang.database.manager.UserManager;
import com.lorvatro.jn100.tang.net.BaseListener;
import com.lorvatro.jn100.tang.net.HttpUtil;
import com.lorvatro.jn100.tang.net.RequestCommand;
import com.lorvatro.jn100.tang.net.RequestParams;
import com.lorvatro.jn100.tang.utils.LogUtils;
import com.lorvatro.jn100.tang.utils.LsToast;
import com.lorvatro.jn100.tang.utils.StringUtil;
import com.lorvatro.jn100.tang.widget.EditTextClear;
import com.lorvatro.jn100.tang.widget.LsTextView;
import com.lorvatro.jn100.tang.widget.ScrollLayout;
import com.lorvatro.jn100.tang.widget.TopTabLightView;
import com.lorvatro.jn100.tang.widget.pullview.OnListViewListener;
import com.lorvatro.jn100.tang.widget.pullview.PullListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

@SuppressLint("NewApi")
public class Frag_Search extends BaseFragment implements View.OnClickListener {

	@InjectView(R.id.top_tab_lightview)
	private TopTabLightView lineView;

	@InjectView(R.id.app_back)
	private ImageView appBack;

	@InjectView(R.id.search_edit)
	private EditTextClear searchEdit;

	@InjectView(R.id.search_cancel)
	private LsTextView searchCancel;

	@InjectView(R.id.search_search)
	private LsTextView searchSearch;

	@InjectView(R.id.search_shoucang)
	private LsTextView shoucang;

	@InjectView(R.id.search_tuijian)
	private LsTextView tuijian;

	@InjectView(R.id.layout_search01_scroll)
	private ScrollLayout scrollLayout;

	@InjectView(R.id.layout_search_history_panel)
	private LinearLayout histroyLayout;

	@InjectView(R.id.app_title)
	private LsTextView appTitle;

	@InjectView(R.id.search02_list)
	private PullListView listSearchView;

	@InjectView(R.id.search_flipper)
	private ViewFlipper searchFlipper;
	@InjectView(R.id.search02_flipper)
	private ViewFlipper search02Flipper;
	/**
	 * 搜索结果列表
	 */
	private JsonArray listDataSearch = new JsonArray();
	/**
	 * 推荐列表内容
	 */
	private JsonArray listDataTuijian = new JsonArray();
	/**
	 * 收藏列表内容
	 */
	private JsonArray listDataShoucang = new JsonArray();

	/**
	 * The last page number the server reported as currentPage; 0 means no page has loaded yet. The
	 * next request asks for this value plus one.
	 */
	private int pageNoSearch = 0;
	private int pageNoTuijian = 0;
	private int pageNoShoucang = 0;
	/**
	 * Used both as the requested page size and as the threshold: a response with fewer than 30
	 * dishes turns load-more off.
	 */
	private int pageSize = 30;
	private int pageCount = 0;

	private SearchAdapter searchViewAdapter;
	private TuijianAdapter tuijianAdapter;
	private TuijianAdapter shoucangAdapter;

	@InjectView(R.id.search01_list_tuijian)
	private PullListView listViewTuijian;

	@InjectView(R.id.search01_list_shoucang)
	private PullListView listViewShoucang;

	/**
	 * 当前的类型,搜索,推荐,收藏
	 */
	private int SEARCH_TYPE = 0;
	private int TUIJIAN_TYPE = 1;
	private int SHOUCANG_TYPE = 2;

	/**
	 * Kept from onCreateView so loadSearchHistory can inflate history rows.
	 */
	private LayoutInflater inflater;

	private BaseManager<SearchHistoryBean> searchManager;

	/**
	 * Created on the first toAddDish and reused after that; onClick and onBack delegate to it
	 * while child 2 is shown.
	 */
	private Frag_DishAdd fragDishAdd;

	private Calendar selectCal;

	/**
	 * Sent as meal_type plus one in the tuijian request and as mealType to Frag_DishAdd. initView
	 * reads it, so it must be set before the view is created to affect the first request.
	 */
	private int curType;

	/**
	 * The searchFlipper child to return to when leaving the dish-add screen (child 2).
	 */
	private int lastSearchViewFlipperPos = 0;

	public Calendar getSelectCal() {
		return selectCal;
	}

	/**
	 * selectCal, isAdd2BoxView and boxIndex are only stored here and passed on to Frag_DishAdd on
	 * every toAddDish.
	 */
	public void setSelectCal(Calendar selectCal) {
		this.selectCal = selectCal;
	}

	private boolean isAdd2BoxView = false;

	public boolean isAdd2BoxView() {
		return isAdd2BoxView;
	}

	public void setAdd2BoxView(boolean isAdd2BoxView) {
		this.isAdd2BoxView = isAdd2BoxView;
	}

	private int boxIndex = 0;

	public int getBoxIndex() {
		return boxIndex;
	}

	public void setBoxIndex(int boxIndex) {
		this.boxIndex = boxIndex;
	}

	public int getCurType() {
		return curType;
	}

	public void setCurType(int curType) {
		this.curType = curType;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_search, null);
		this.inflater = inflater;
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The history manager is created before initView so it is ready by the time search or
		// history loading can run. initView also sends the first tuijian request.
		searchManager = new BaseManager<SearchHistoryBean>(mContext,
				SearchHistoryBean.class);
		initView();

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		appTitle.setText("食物搜索");
		// Refresh discards the search results, nulls the adapter so the next response builds a new
		// one, and requests page 1 again. stopRefresh runs right after the request is sent, not
		// when it completes.
		listSearchView.setOnListViewListener(new OnListViewListener() {
			@Override
			public void onRefresh() {
				listDataSearch = null;
				listDataSearch = new JsonArray();
				searchViewAdapter = null;
				pageNoSearch = 0;
				listSearchView.setPullLoadEnable(true);
				searchDataFromServer();
				listSearchView.stopRefresh();
			}

			@Override
			public void onLoadMore() {
				searchDataFromServer();
			}
		});

		listSearchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list position is shifted down by one before indexing the data array, so
				// position 1 maps to element 0. The same shift is used for all three lists.
				toAddDish(position - 1, SEARCH_TYPE);
			}
		});

		listViewTuijian.stopLoadMore(false);
		listViewTuijian.stopRefresh();
		listViewTuijian.setOnListViewListener(new OnListViewListener() {

			@Override
			public void onRefresh() {
				// No request is made here. The indicator stops and load-more turns off, so the
				// tuijian list is only filled by tuijianDataFromServer.
				Log.i("", "onRefresh  ");
				listViewTuijian.stopRefresh();
				listViewTuijian.setPullLoadEnable(false);
			}

			@Override
			public void onLoadMore() {
				Log.i("", "onLoadMore  ");
				listViewTuijian.stopRefresh();
				listViewTuijian.setPullLoadEnable(false);
			}
		});
		listViewTuijian.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				toAddDish(position - 1, TUIJIAN_TYPE);
			}
		});

		listViewShoucang.setOnListViewListener(new OnListViewListener() {

			@Override
			public void onRefresh() {
				// After this reset the array is empty, so shoucangDataFromServer always sends a
				// request. Its listener then stops the refresh indicator on both success and
				// error.
				pageNoShoucang = 0;
				listDataShoucang = null;
				listDataShoucang = new JsonArray();
				shoucangAdapter = null;
				listViewShoucang.setPullLoadEnable(true);
				shoucangDataFromServer(new BaseListener() {
					@Override
					public void onError(String err) {
					}

					@Override
					public void onComplete(String context) {
						listViewShoucang.stopRefresh();
					}
				});
			}

			@Override
			public void onLoadMore() {
				// Passes no listener; the load-more indicator is settled by the stopLoadMore calls
				// in the response handler.
				shoucangDataFromServer(null);
			}
		});

		listViewShoucang.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				toAddDish(position - 1, SHOUCANG_TYPE);
			}
		});

		scrollLayout.setIsScroll(false);
		scrollLayout
				.SetOnViewChangeListener(new ScrollLayout.OnViewChangeListener() {

					@Override
					public void OnViewChange(int position) {
						lineView.selectTopTab(position);
						if (position == 0) {
							tuijian.setTextColor(getResources().getColor(
									R.color.blue));
							shoucang.setTextColor(getResources().getColor(
									R.color.text_color666));
						} else {
							shoucang.setTextColor(getResources().getColor(
									R.color.blue));
							tuijian.setTextColor(getResources().getColor(
									R.color.text_color666));
							// Loads the shoucang list lazily the first time its tab is shown.
							// pageNoShoucang stays below 1 until a response sets currentPage.
							if (pageNoShoucang < 1) {
								shoucangDataFromServer(null);
							}
						}
					}
				});

		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// A non-empty field shows the search button and hides cancel; an empty one does
				// the reverse.
				if (searchEdit.getText() != null
						&& searchEdit.getText().length() > 0) {
					searchSearch.setVisibility(View.VISIBLE);
					searchCancel.setVisibility(View.GONE);
				} else {
					searchSearch.setVisibility(View.GONE);
					searchCancel.setVisibility(View.VISIBLE);
				}
			}
		});
		tuijianDataFromServer();
		appBack.setOnClickListener(this);
	}

	/**
	 * 跳转到添加食物
	 * 
	 * @param pos
	 * @param type
	 *            搜索，推荐，收藏 0,1,2
	 */
	private void toAddDish(int pos, int type) {
		// Any failure, such as an index outside the chosen array, ends in the toast below, and the
		// screen does not change.
		try {
			Gson gson = new Gson();
			String dataStr = "";
			if (type == SEARCH_TYPE) {
				dataStr = gson.toJson(listDataSearch.get(pos));
			} else if (type == SHOUCANG_TYPE) {
				dataStr = gson.toJson(listDataShoucang.get(pos));
			} else if (type == TUIJIAN_TYPE) {
				dataStr = gson.toJson(listDataTuijian.get(pos));
			}
			// 切换界面,替换fragment
			if (fragDishAdd == null) {
				fragDishAdd = new Frag_DishAdd();
				Bundle bundle = new Bundle();
				bundle.putString("data", dataStr);
				bundle.putInt("mealType", curType);
				fragDishAdd.setArguments(bundle);
				FragmentManager fragmentManager = getChildFragmentManager();
				FragmentTransaction transation = fragmentManager
						.beginTransaction();
				transation.replace(R.id.search_root_view, fragDishAdd).commit();
			} else {
				fragDishAdd.getArguments().putString("data", dataStr);
				fragDishAdd.refreshView();
			}

			fragDishAdd.setSelectCal(selectCal);
			fragDishAdd.setAdd2BoxView(isAdd2BoxView);
			fragDishAdd.setBoxIndex(boxIndex);

			// Remembers where the user came from (0 for the tabs, 1 for search results) so onBack
			// can return there.
			lastSearchViewFlipperPos = searchFlipper.getDisplayedChild();
			searchFlipper.setDisplayedChild(2);
		} catch (Exception e) {
			e.printStackTrace();
			LsToast.show(mContext, "系统错误请重试！");
		}
	}

	@Override
	public void onClick(View v) {
		// While the dish-add screen is shown, every click routed here goes to Frag_DishAdd instead
		// of the switch below.
		if (searchFlipper != null && searchFlipper.getDisplayedChild() == 2) {
			// 添加记录
			fragDishAdd.onClick(v);
		} else {
			switch (v.getId()) {
			case R.id.app_back:
				onBack();
				break;
			case R.id.search_btn:
				// Moves from the tabs to the search screen, opens the soft keyboard and rebuilds
				// the history panel. The results flipper is turned back to child 0 so history
				// shows instead of old results.
				lastSearchViewFlipperPos = searchFlipper.getDisplayedChild();
				searchFlipper.showNext();
				InputMethodManager inputManager = (InputMethodManager) searchEdit
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(searchEdit, 0);
				loadSearchHistory();
				if (search02Flipper.getDisplayedChild() == 1) {
					search02Flipper.showPrevious();
				}
				break;
			case R.id.search_tuijian:
				chooseTuijian();
				break;
			case R.id.search_shoucang:
				chooseShoucang();
				break;
			case R.id.search_cancel:
				lastSearchViewFlipperPos = searchFlipper.getDisplayedChild();
				searchFlipper.showPrevious();
				break;
			case R.id.search_search:
				search();
				break;
			case R.id.layout_search_clearhistory:
				clearSearchHistory();
				break;
			default:
				// Any other view id only shows a toast with the view's text.
				LsToast.show(mContext, v.toString());
				break;
			}
		}
	}

	/**
	 * 点击推荐按钮
	 */
	private void chooseTuijian() {
		lineView.selectTopTab(0);
		tuijian.setTextColor(getResources().getColor(R.color.blue));
		shoucang.setTextColor(getResources().getColor(R.color.text_color666));
		scrollLayout.scrollToScreen(0);
	}

	/**
	 * 点击收藏按钮
	 */
	private void chooseShoucang() {
		lineView.selectTopTab(1);
		shoucang.setTextColor(getResources().getColor(R.color.blue));
		tuijian.setTextColor(getResources().getColor(R.color.text_color666));
		scrollLayout.scrollToScreen(1);
	}

	/**
	 * 点击搜索
	 */
	public void search() {
		// An empty field only shows a prompt. Nothing is saved and no request is sent.
		if (StringUtil.isEmpty(searchEdit)) {
			LsToast.show(mContext, "请输入搜索关键字");
		} else {

			// Every search stores a new history row, including repeats of the same key.
			// loadSearchHistory removes the duplicates when it displays them.
			SearchHistoryBean sb = new SearchHistoryBean();
			sb.setUserid(UserManager.user.getUserid());
			sb.setSearchKey(searchEdit.getText().toString());
			sb.setCreateTime(StringUtil.getCurrentDate());
			searchManager.add(sb);

			showProgressDialog();
			// Flips the results panel from history (child 0) to the result list (child 1) if
			// needed.
			if (search02Flipper.getDisplayedChild() == 0) {
				search02Flipper.showNext();
			}
			// A new keyword starts over from page 1. The array is replaced and handed to the
			// existing adapter, and load-more is turned back on.
			if (searchViewAdapter != null) {
				listDataSearch = null;
				listDataSearch = new JsonArray();
				searchViewAdapter.setList(listDataSearch);
				pageNoSearch = 0;
				listSearchView.setPullLoadEnable(true);
			}
			searchDataFromServer();
		}
	}

	/**
	 * 搜索内容
	 */
	public void searchDataFromServer() {
		RequestParams params = new RequestParams();
		params.put("keyword", searchEdit.getText().toString().trim());
		// Example: pageNoSearch 0 requests page 1. If the response has currentPage 1 and 30
		// dishes, load-more stays on and the next load requests page 2. If it has 12 dishes,
		// load-more turns off.
		params.put("page", (pageNoSearch + 1) + "");
		params.put("pageSize", pageSize + "");
		HttpUtil.post(params, RequestCommand.REQUEST_SEARCH_DISH,
				new BaseListener() {

					@Override
					public void onError(String err) {
						closeProgressDialog();
						LsToast.show(mContext, err);
					}

					@Override
					public void onComplete(String context) {
						closeProgressDialog();
						try {
							Gson gson = new Gson();
							JsonObject jo = gson.fromJson(context,
									JsonObject.class);
							// The page counter is taken from the server's reply, not incremented
							// locally. Any missing field throws inside the try and is shown as a
							// toast.
							pageNoSearch = jo.get("currentPage").getAsInt();
							pageCount = jo.get("totalPages").getAsInt();
							JsonArray ja = jo.get("dishes").getAsJsonArray();
							listDataSearch.addAll(ja);
							int totalRecords = jo.get("totalRecords")
									.getAsInt();
							if (totalRecords == 0) {
								LsToast.show(mContext, "暂无该食物");
							}
							if (searchViewAdapter == null) {
								searchViewAdapter = new SearchAdapter(
										mContext, listDataSearch);
								listSearchView.setAdapter(searchViewAdapter);
							} else {
								searchViewAdapter.setList(listDataSearch);
							}
							searchViewAdapter.notifyDataSetChanged();

							// A final page of exactly 30 dishes keeps load-more on. The next load
							// then returns an empty page, which turns it off.
							if (ja.size() < pageSize) {
								listSearchView.stopLoadMore(false);
								listSearchView.setPullLoadEnable(false);
							} else {
								listSearchView.stopLoadMore(true);
							}
						} catch (Exception e) {
							e.printStackTrace();
							LsToast.show(mContext, e.getLocalizedMessage());
						}

					}
				});
	}

	/**
	 * 请求推荐数据
	 */
	public void tuijianDataFromServer() {

		RequestParams params = new RequestParams();
		params.put("page", (pageNoTuijian + 1) + "");
		params.put("pageSize", pageSize + "");
		// Example: curType 0 is sent as meal_type "1".
		params.put("meal_type", "" + (curType + 1));
		// Only sends a request while the tuijian array is empty, so once the first page has
		// loaded, later calls do nothing.
		if (listDataTuijian == null || listDataTuijian.size() <= 0) {
			showProgressDialog();
			HttpUtil.post(params, RequestCommand.REQUEST_RECOMMEND_DISH,
					new BaseListener() {

						@Override
						public void onError(String err) {
							closeProgressDialog();
							LsToast.show(mContext, err);
						}

						@Override
						public void onComplete(String context) {
							closeProgressDialog();
							try {
								Gson gson = new Gson();
								JsonObject jo = gson.fromJson(context,
										JsonObject.class);
								// pageCount is shared by all three lists and holds whatever the
								// last response reported.
								pageNoTuijian = jo.get("currentPage")
										.getAsInt();
								pageCount = jo.get("totalPages").getAsInt();
								JsonArray ja = jo.get("dishes")
										.getAsJsonArray();
								listDataTuijian.addAll(ja);

								if (tuijianAdapter == null) {
									tuijianAdapter = new TuijianAdapter(
											mContext, listDataTuijian);
									listViewTuijian.setAdapter(tuijianAdapter);
								} else {
									tuijianAdapter.setList(listDataTuijian);
								}
								tuijianAdapter.notifyDataSetChanged();

								if (ja.size() < pageSize) {
									listViewTuijian.stopLoadMore(false);
									listViewTuijian.setPullLoadEnable(false);
								} else {
									listViewTuijian.stopLoadMore(true);
								}
							} catch (Exception e) {
								e.printStackTrace();
								LogUtils.i(e.getLocalizedMessage());
								LsToast.show(getActivity(), "系统异常，请重试");
							}
						}
					});
		}
	}

	/**
	 * Requests page pageNoShoucang plus one. When a request is sent, the optional listener is
	 * called with null after either an error or a response, including one that failed to parse.
	 */
	public void shoucangDataFromServer(final BaseListener listener) {

		RequestParams params = new RequestParams();
		params.put("page", (pageNoShoucang + 1) + "");
		params.put("pageSize", pageSize + "");
		// Requests only while the list does not yet hold the page asked for, so a page already
		// loaded is not fetched again. A call that sends nothing never calls the listener.
		if (listDataShoucang == null || listDataShoucang.size() < (pageNoShoucang + 1) * pageSize) {
			showProgressDialog();
			HttpUtil.post(params, RequestCommand.REQUEST_DISH_GETUSERCOLLECT,
					new BaseListener() {

						@Override
						public void onError(String err) {
							closeProgressDialog();
							LsToast.show(mContext, err);
							if (listener != null) {
								listener.onComplete(null);
							}
						}

						@Override
						public void onComplete(String context) {
							// The progress dialog is closed before parsing, so a parse failure
							// still removes it.
							closeProgressDialog();
							try {
								Gson gson = new Gson();
								JsonObject jo = gson.fromJson(context,
										JsonObject.class);
								pageNoShoucang = jo.get("currentPage")
										.getAsInt();
								pageCount = jo.get("totalPages").getAsInt();
								JsonArray ja = jo.get("dishes")
										.getAsJsonArray();
								listDataShoucang.addAll(ja);
								if (shoucangAdapter == null) {
									shoucangAdapter = new TuijianAdapter(
											mContext, listDataShoucang);
									listViewShoucang.setAdapter(shoucangAdapter);
								} else {
									shoucangAdapter.setList(listDataShoucang);
								}
								shoucangAdapter.notifyDataSetChanged();

								if (ja.size() < pageSize) {
									listViewShoucang.stopLoadMore(false);
									listViewShoucang.setPullLoadEnable(false);
								} else {
									listViewShoucang.stopLoadMore(true);
								}
							} catch (Exception e) {
								e.printStackTrace();
								LogUtils.i(e.getLocalizedMessage());
								LsToast.show(getActivity(), "系统异常，请重试");
							}
							if (listener != null) {
								listener.onComplete(null);
							}
						}
					});
		}
	}

	/**
	 * 加载历史数据
	 */
	public void loadSearchHistory() {
		// Loads every history row for the current user from the local database.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userid", UserManager.user.getUserid());
		List<SearchHistoryBean> listHistory = searchManager
				.getListByParams(map);
		List<String> showlist = new ArrayList<String>();
		// The panel is only cleared and rebuilt when at least one row exists.
		if (listHistory != null && listHistory.size() >= 1) {
			histroyLayout.removeAllViews();

			int showCount = 0;
			// Walks from the last row backwards and skips keys already shown. showCount is raised
			// before the check, so the loop stops on finding a fourth distinct key. Example: keys
			// a, b, a, c, d (last is d) show d, c, a.
			for (int i = listHistory.size() - 1; i >= 0; i--) {

				final String searchKey = listHistory.get(i).getSearchKey();
				if (!showlist.contains(searchKey)) {
					showlist.add(searchKey);
					showCount++;
					if (showCount > 3) {
						break;
					}
					View itemView = inflater.inflate(
							R.layout.item_search_history, null);
					final LsTextView text = (LsTextView) itemView
							.findViewById(R.id.item_search_text);
					text.setText(listHistory.get(i).getSearchKey() + "");
					// Tapping a history row copies its key into the field and runs a full search,
					// which also saves the key again.
					itemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							searchEdit.setText(text.getText().toString());
							search();
						}
					});
					histroyLayout.addView(itemView);
				}
			}
		}
	}

	/**
	 * 清空历史记录
	 */
	public void clearSearchHistory() {
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userid", UserManager.user.getUserid());
			// Deletes every history row for the current user through the DAO. The panel is only
			// emptied if the delete does not throw.
			DatabaseHelper.getHelper(mContext).getDao(SearchHistoryBean.class)
					.delete(searchManager.getListByParams(map));
			histroyLayout.removeAllViews();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set by back2FinshSelf so the next onBack skips the screen-by-screen handling and goes
	 * straight to the base class. It is reset as soon as it is used.
	 */
	boolean isFinshSelf = false;

	public void back2FinshSelf() {
		isFinshSelf = true;
		onBack();
	}

	@Override
	public boolean onBack() {
		boolean res = true;
		// Returns true when the back press is handled inside this fragment. Only the flag case and
		// the tabs screen (child 0) return the base class result.
		if (isFinshSelf) {
			isFinshSelf = false;
			res = super.onBack();
		} else if (searchFlipper.getDisplayedChild() > 0) {
			// On the dish-add screen, back goes first to Frag_DishAdd while its own flipper is
			// past child 0. When it is at child 0, back returns to lastSearchViewFlipperPos.
			if (searchFlipper.getDisplayedChild() == 2
					&& fragDishAdd.getLayoutFlipper().getDisplayedChild() != 0) {
				res = fragDishAdd.onBack();
			} else if (searchFlipper.getDisplayedChild() == 1) {
				// Leaving the search screen goes straight to the tabs, whatever was shown before
				// it.
				lastSearchViewFlipperPos = 1;
				searchFlipper.setDisplayedChild(0);
			} else {
				searchFlipper.setDisplayedChild(lastSearchViewFlipperPos);
			}
		} else {
			res = super.onBack();
		}
		return res;
	}

}
