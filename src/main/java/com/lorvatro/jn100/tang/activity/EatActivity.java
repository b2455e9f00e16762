/*
 * Hosts the meal-flow pages as fragments in one container and passes Bluetooth scale events on to
 * whichever page is showing. The menu fragment (chooseFrag) is added once and afterwards only
 * hidden and shown, so it keeps its state, while every other page is removed when the user leaves
 * it. currentFragment tracks the visible page and drives click forwarding, back handling,
 * getBleFrag and weight routing. Each Bluetooth callback acts only while LsAppManager returns an
 * EatActivity, delegating to the current page when it is a meal page and otherwise offering a
 * retry dialog.
 */
package com.lorvatro.jn100.tang.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.lorvatro.blecon.broadcast.action.LSBleAction;
import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.app.BaseBleFragmentActivity;
import com.lorvatro.jn100.tang.app.BaseFragment;
import com.lorvatro.jn100.tang.app.BaseFragmentBle;
import com.lorvatro.jn100.tang.app.LsAppManager;
import com.lorvatro.jn100.tang.database.manager.UserManager;
import com.lorvatro.jn100.tang.dialog.LsBluetoothMsgType;
import com.lorvatro.jn100.tang.dialog.LsJudgeDialog;
import com.lorvatro.jn100.tang.fragment.home.Frag_EatAdd;
import com.lorvatro.jn100.tang.fragment.home.Frag_EatAllot;
import com.lorvatro.jn100.tang.fragment.home.Frag_EatChoose;
import com.lorvatro.jn100.tang.fragment.home.Frag_EatFill;
import com.lorvatro.jn100.tang.fragment.home.Frag_Eating;
import com.lorvatro.jn100.tang.utils.LogUtils;
import com.lorvatro.jn100.tang.utils.LsViewUtil;
import com.lorvatro.jn100.tang.widget.boxview.BoxDish;
import com.lorvatro.jn100.tang.widget.boxview.BoxGroupView;
import com.lorvatro.jn100.tang.widget.boxview.BoxItemView;

/*
 * 用餐主程序布局
 * 用于吃饭用餐，使用用餐分量，用餐中，配餐，添加食物 fragment的跳转控制
 */
public class EatActivity extends BaseBleFragmentActivity implements
		View.OnClickListener {
	/** 选择早中晚fragment Tag */
	public static final String FRAG_CHOOSE_TAG = "choose_frag";
	/** 配餐fragment Tag */
	public static final String FRAG_ALLOT_TAG = "allot_frag";
	/** 用餐分量fragment Tag */
	public static final String FRAG_FILL_TAG = "fill_frag";
	/** 用餐中fragment Tag */
	public static final String FRAG_EATING_TAG = "eating_frag";
	/** 其他fragment Tag */
	public static final String FRAG_OTHER_TAG = "other_frag";

	/** 是否取餐中界面点击了完成按钮 */
	public boolean isTakeFood = false;

	/** 用餐类型 早 中 晚 标记*/
	public int curType = 0;

	/** 選擇【早，中，晚】 碗配餐 */
	private Frag_EatChoose chooseFrag;
	/** 用餐中fragment */
	public Frag_Eating eatingFrag;
	/** 当前fragment */
	private BaseFragment currentFragment;
	/** fragment管理器 */
	private FragmentManager fragmentManager;

	/** 存取菜 */
	public BoxDish[] boxDishList;
	/** GI、营养、能量 */
	public String[] gne = new String[3];

	private boolean isBack2Finlish = false;

	/**
	 * On a fresh start the menu fragment is created and added. On re-creation the framework
	 * restores fragments itself, so only chooseFrag is looked up again by its tag, and
	 * currentFragment stays null until the next page change. The extras are read after that:
	 * curType defaults to 0 and isTakeFood to false when they are absent.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		fragmentManager = getSupportFragmentManager();
		if (savedInstanceState == null) {
			init();
		} else {
			//启动时，会自动启动当前fragment，这时的fragment成员为空，会导致空指针，这里要重新取这些fragment
			Fragment frag_choose = fragmentManager.findFragmentByTag(FRAG_CHOOSE_TAG);
			if(frag_choose != null) {
				chooseFrag = (Frag_EatChoose)frag_choose;
			}
		}
		Intent it = getIntent();
		curType = it.getIntExtra("curType", 0);
		isTakeFood = it.getBooleanExtra("isTakeFood", false);

	}

	private void init() {
		showChooseFrag();
	}

	/**
	 * Adds on top of whatever is already in the container without hiding or removing it, then
	 * records the fragment as current; a null fragment is ignored.
	 */
	public void addFrag(BaseFragment frag, String tag) {
		if (frag != null) {
			FragmentTransaction trans = fragmentManager.beginTransaction();
			trans.add(R.id.app_root_view, frag, tag);
			trans.commit();
			currentFragment = frag;
		}
	}

	/**
	 * Switching to null, or to the page already current, does nothing. The menu is hidden rather
	 * than removed when leaving it and shown rather than added when returning, so it must first
	 * have been added through addFrag. Any other outgoing page is removed, and any other incoming
	 * page is added under FRAG_OTHER_TAG.
	 */
	@Override
	public void showFragPage(BaseFragment frag) {
		if (frag != null && frag != currentFragment) {
			FragmentTransaction trans = fragmentManager.beginTransaction();

			if (currentFragment == chooseFrag && chooseFrag != null) {
				trans.hide(chooseFrag);
			} else if (currentFragment != null) {
				trans.remove(currentFragment);
			}

			if (frag == chooseFrag) {
				trans.show(chooseFrag);
			} else if (frag != null) {// 其他()为Fragment
				trans.add(R.id.app_root_view, frag, FRAG_OTHER_TAG);
			}

			trans.commit();
			currentFragment = frag;
		}
	}

	/** 显示 【早，中，晚】配餐主页面 */
	public void showChooseFrag() {
		if (chooseFrag == null) {
			chooseFrag = new Frag_EatChoose();
			addFrag(chooseFrag, FRAG_CHOOSE_TAG);
		} else {
			showFragPage(chooseFrag);
		}
	}

	/** 显示配餐选择食物页面 */
	public void showAllotFrag() {
		Frag_EatAllot allotFrag = new Frag_EatAllot();
		showFragPage(allotFrag);
	}
	
	/** 显示配餐 用用餐量统一去盛食物页面 */
	public void showFillFrag() {
		Frag_EatFill fillfrag = new Frag_EatFill();
		showFragPage(fillfrag);
	}
	
	/** 显示用餐中页面  */
	public void showEatingFrag() {
		// The eating fragment object is kept and reused, but showFragPage still removes it when
		// another page is shown, so it is added again on return.
		if(eatingFrag == null) {
			eatingFrag = new Frag_Eating();
		}
		showFragPage(eatingFrag);
	}

	/** 显示添加食物页面  */
	public void showEatAddFrag() {
		Frag_EatAdd eatAddFrag = new Frag_EatAdd();
		showFragPage(eatAddFrag);
	}
	/**
	 * Clicks are forwarded to the visible fragment; with no current fragment the click is dropped.
	 */
	@Override
	public void onClick(View v) {
		if (currentFragment != null) {
			currentFragment.onClick(v);
		}
	}

	/**
	 * There is no page history: back from any page returns straight to the menu, carrying the
	 * bundle.
	 */
	@Override
	public void back2LastFrag(final Bundle bundle) {
		back2MainFrag(bundle);
	}

	/**
	 * 返回主菜单fragment,当前是主菜单时，退出程序
	 * 
	 * @param bundle
	 */
	public void back2MainFrag(Bundle bundle) {

		if (currentFragment != chooseFrag) {

				// Reached after a re-creation in which no menu fragment was found: a new one is
				// built and added, and the bundle is not passed on in this branch.
				if (chooseFrag == null) {
					chooseFrag = new Frag_EatChoose();
					FragmentTransaction trans = fragmentManager
							.beginTransaction();

					if (currentFragment != null) {
						trans.remove(currentFragment);
					}
					trans.add(R.id.app_root_view, chooseFrag, FRAG_CHOOSE_TAG);
					trans.commit();
					currentFragment = chooseFrag;
				} else {
					BaseFragment laseFrag = currentFragment;

					FragmentTransaction trans = fragmentManager
							.beginTransaction();
					// The menu receives the bundle before it is shown, and refreshView runs after
					// the transaction is committed.
					trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);

					if (laseFrag != null) {
						trans.remove(laseFrag);
					}
					if (chooseFrag != null) {
						chooseFrag.setBundleData(bundle);
						trans.show(chooseFrag);
					}

					trans.commit();
					currentFragment = chooseFrag;
					chooseFrag.refreshView();
				}
		} else {
			onBack();
		}
	}

	/**
	 * 程序退出
	 */
	private void onBack() {
		finish();
	}

	/**
	 * The current fragment gets the back key first. The activity finishes when there is no current
	 * fragment, when it is not attached, or when its onBack returns false.
	 */
	@Override
	public void onBackPressed() {
		if (currentFragment == null || !currentFragment.isAdded()
				|| !currentFragment.onBack()) {
			onBack();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			LogUtils.i("requestCode = " + requestCode);
		}
	}
	
	/** 设置盒子控件长宽 */
	public void setBoxViewHW(BoxGroupView boxGroupView) {
		// Splits the screen width, minus a 26 dp margin, among four boxes. Boxes 0 and 1 take half
		// each, box 3 three fifths and box 2 two fifths, and all use box 0's height, which is
		// three quarters of its width. For example, with 1002 px left, boxes 0 and 1 are 501 x
		// 375, box 3 is 1002/5*3 = 600 wide and box 2 is 400 wide, because the division truncates
		// first. The array needs at least four items.
		int bw = LsViewUtil.ScreenWidth;
		
		BoxItemView[] box = boxGroupView.getBoxItems();
		int topWidth = LsViewUtil.dip2px(this, 26f);
		bw -= topWidth;
		
		box[0].getLayoutParams().width = bw/2;
		box[0].getLayoutParams().height = (int)(box[0].getLayoutParams().width*0.75);
		box[1].getLayoutParams().width = bw/2;
		box[1].getLayoutParams().height = box[0].getLayoutParams().height;
		
		box[3].getLayoutParams().width = bw/5*3;
		box[3].getLayoutParams().height = box[0].getLayoutParams().height;
		box[2].getLayoutParams().width = bw/5*2;
		box[2].getLayoutParams().height = box[0].getLayoutParams().height;
		
		//刷新界面
		box[0].setRoundScoreView(box[0].getLayoutParams().width, box[0].getLayoutParams().height);
		// Boxes 1 to 3, like box 0, size their round score view from box 0's width and height
		// rather than from their own.
		box[1].setRoundScoreView(box[0].getLayoutParams().width, box[0].getLayoutParams().height);
		box[2].setRoundScoreView(box[0].getLayoutParams().width, box[0].getLayoutParams().height);
		box[3].setRoundScoreView(box[0].getLayoutParams().width, box[0].getLayoutParams().height);
	}

	/** 获取当前界面 */
	public BaseFragmentBle getBleFrag() {
		// Returns the current fragment when it is one of the five meal pages and null otherwise,
		// including when currentFragment is null. The callbacks below use null to fall back to the
		// activity's own dialogs.
		BaseFragmentBle bleFrag = null;
		if(currentFragment instanceof Frag_EatChoose) {
			bleFrag = (Frag_EatChoose)currentFragment;
		} else if(currentFragment instanceof Frag_EatFill) {
			bleFrag = (Frag_EatFill)currentFragment;
		} else if(currentFragment instanceof Frag_Eating) {
			bleFrag = (Frag_Eating)currentFragment;
		} else if(currentFragment instanceof Frag_EatAdd) {
			bleFrag = (Frag_EatAdd)currentFragment;
		} else if(currentFragment instanceof Frag_EatAllot) {
			bleFrag = (Frag_EatAllot)currentFragment;
		}
		return bleFrag;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		sendBleOrder(LSBleAction.CLOSECONNECT);
	}
	
	@Override
	public void alarmSuccess(int index) {
		if(LsAppManager.getActivity(EatActivity.class) != null) {
			super.alarmSuccess(index);
			LogUtils.v("EatActivity", "alarmSuccess");
		}
	}
	
	/**
	 * isConnected is updated before the LsAppManager check, so the flag tracks the link even when
	 * the rest of the handling is skipped.
	 */
	@Override
	public void bleConnectSuccess() {
		isConnected = true;
		if (LsAppManager.getActivity(EatActivity.class) != null) {
			super.bleConnectSuccess();
			LogUtils.v("EatActivity", "bleConnectSuccess");
		}
	}

	@Override
	public void connectAbort() {
		isConnected = false;
		if (LsAppManager.getActivity(EatActivity.class) != null) {
			LogUtils.v("EatActivity", "connectAbort");
			// A meal page handles the abort itself. With none current, a dialog is shown:
			// confirming shows the scanning dialog and reconnects to the MAC in
			// UserManager.deviceInfo, and cancelling closes the dialog and finishes.
			if (this.getBleFrag()!=null) {
				this.getBleFrag().connectAbort();
			} else {
				this.showBlueToothDialog(LsBluetoothMsgType.ConnectFail,
						new LsJudgeDialog.JudgeListener() {
			
							@Override
							public void onclick(View v, boolean isConfirm) {
			
								if (isConfirm) {
									showBlueToothDialog(LsBluetoothMsgType.ScanDevice,
											null);
									sendConnectOrder(UserManager.deviceInfo.getMac());
								} else {
									closeBlueToothDialog();
									finish();
								}
							}
						});
			}
		}
	}

	@Override
	public void connectFail() {
		isConnected = false;
		if(LsAppManager.getActivity(EatActivity.class) != null) {
			LogUtils.v("EatActivity", "connectFail");
			if (this.getBleFrag()!=null) {
				this.getBleFrag().connectFail();
			} else {
			this.showBlueToothDialog(LsBluetoothMsgType.ConnectFail,
					new LsJudgeDialog.JudgeListener() {
		
						@Override
						public void onclick(View v, boolean isConfirm) {
		
							if (isConfirm) {
								showBlueToothDialog(LsBluetoothMsgType.ScanDevice,
										null);
								sendConnectOrder(UserManager.deviceInfo.getMac());
							} else {
								closeBlueToothDialog();
								finish();
							}
						}
					});
				}
		}
	}

	@Override
	public void connectFinish() {
		if(LsAppManager.getActivity(EatActivity.class) != null) {
			LogUtils.v("EatActivity", "connectFinish");
		}
	}

	@Override
	public void connectSuccess() {
		if(LsAppManager.getActivity(EatActivity.class) != null) {
			LogUtils.v("EatActivity", "connectSuccess");
			if (this.getBleFrag()!=null) {
				this.getBleFrag().connectSuccess();
			} 
		}
	}

	@Override
	public void foundOneDevice(BluetoothDevice device) {
		if(LsAppManager.getActivity(EatActivity.class) != null) {
			LogUtils.v("EatActivity", "foundOneDevice  "+ device.getName() + "-" +device.getAddress());
		}
	}

	@Override
	public void noBluetoothAdapter() {
		if(LsAppManager.getActivity(EatActivity.class) != null) {
			LogUtils.v("EatActivity", "noBluetoothAdapter");
		}
	}

	@Override
	public void noSupportBle() {
		if(LsAppManager.getActivity(EatActivity.class) != null) {
			LogUtils.v("EatActivity", "noSupportBle");
		}
	}

	@Override
	public void scanFindDevice() {
		if(LsAppManager.getActivity(EatActivity.class) != null) {
			LogUtils.v("EatActivity", "scanFindDevice");
			if (this.getBleFrag()!=null) {
				this.getBleFrag().scanFindDevice();
			} 
		}
	}

	@Override
	public void scanNotFindDevice() {
		isConnected = false;
		if(LsAppManager.getActivity(EatActivity.class) != null) {
			// The superclass handler runs first, then either the page or a not-found dialog
			// offering the same choice between retrying and finishing.
			super.scanNotFindDevice();
			if (this.getBleFrag()!=null) {
				this.getBleFrag().scanNotFindDevice();
			} else {
		
			this.showBlueToothDialog(LsBluetoothMsgType.ScanNotFindDevice,
					new LsJudgeDialog.JudgeListener() {
		
						@Override
						public void onclick(View v, boolean isConfirm) {
		
							if (isConfirm) {
								showBlueToothDialog(LsBluetoothMsgType.ScanDevice,
										null);
								sendConnectOrder(UserManager.deviceInfo.getMac());
							} else {
								closeBlueToothDialog();
								finish();
							}
						}
					});
				}
		}
	}

	@Override
	public void scanFinish() {
		if(LsAppManager.getActivity(EatActivity.class) != null) {
			LogUtils.v("EatActivity", "scanFinish");
		}
	}

	/**
	 * Reorders the incoming weights before the LsAppManager check: {10,20,30,40} becomes
	 * {30,40,20,10}. The array must hold at least four values.
	 */
	@Override
	public void weightData(int[] weight) {
		int [] w = {weight[2],weight[3],weight[1],weight[0]};  // 调整各格重量数据的顺序
		if(LsAppManager.getActivity(EatActivity.class) != null) {
			LogUtils.v("EatActivity", "weightData");
			super.weightData(w);
			// Only the fill, eating and add pages receive weights; the menu and allot pages get
			// only the superclass handling.
			if(currentFragment instanceof Frag_EatFill) {
				((Frag_EatFill)currentFragment).weightData(w);
			} else if(currentFragment instanceof Frag_Eating) {
				((Frag_Eating)currentFragment).weightData(w);
			} else if(currentFragment instanceof Frag_EatAdd) {
				((Frag_EatAdd)currentFragment).weightData(w);
			}
		}
	}
}
