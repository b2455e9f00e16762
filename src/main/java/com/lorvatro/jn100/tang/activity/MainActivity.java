/*
 * Hosts every page of the app in one container. The main page sits at the bottom of a stack, and
 * each opened page is added over it while the page below is hidden. Going back removes the top
 * page, then shows and refreshes the one beneath. Clicks from the layout and the Bluetooth
 * callbacks inherited from BaseBleFragmentActivity are forwarded to the page on top, looking one
 * level into the home tab when the main page is showing.
 */
package com.lorvatro.jn100.tang.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.app.BaseBleFragmentActivity;
import com.lorvatro.jn100.tang.app.BaseFragment;
import com.lorvatro.jn100.tang.app.BaseFragmentBle;
import com.lorvatro.jn100.tang.fragment.Frag_Home;
import com.lorvatro.jn100.tang.fragment.Frag_Main;

import java.util.Stack;

/*
 * 主界面：显示首页、记录、个人中心(Frag_Main)，其他页面覆盖在上面，返回时回到上一个页面
 */
public class MainActivity extends BaseBleFragmentActivity implements View.OnClickListener {
	/** 主页面 */
	private Frag_Main mainFrag;
	/** 显示中的页面，栈顶为当前页面 */
	private Stack<BaseFragment> pages = new Stack<BaseFragment>();
	private FragmentManager fragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		fragmentManager = getSupportFragmentManager();
		mainFrag = new Frag_Main();
		fragmentManager.beginTransaction().add(R.id.app_root_view, mainFrag).commit();
		// The main page is the bottom of the stack and is never popped, so peek() always has a
		// page to return.
		pages.push(mainFrag);
	}

	/** 从其他Activity回来时刷新当前页面 */
	@Override
	protected void onRestart() {
		super.onRestart();
		getCurrentFragment().refreshView();
	}

	public BaseFragment getCurrentFragment() {
		return pages.peek();
	}

	@Override
	public void showFragPage(BaseFragment frag) {
		if (frag != null && frag != getCurrentFragment()) {
			FragmentTransaction trans = fragmentManager.beginTransaction();
			// The covered page is hidden rather than removed, so it keeps its state and
			// back2LastFrag can show it again.
			trans.hide(getCurrentFragment());
			trans.add(R.id.app_root_view, frag);
			trans.commit();
			pages.push(frag);
		}
	}

	@Override
	public void back2LastFrag(Bundle bundle) {
		// The main page is never popped; when it is the only page left, nothing happens.
		if (pages.size() > 1) {
			FragmentTransaction trans = fragmentManager.beginTransaction();
			// pop() runs before getCurrentFragment(), so the page shown is the one that was
			// beneath the removed page.
			trans.remove(pages.pop());
			trans.show(getCurrentFragment());
			trans.commit();
			getCurrentFragment().refreshView();
		}
	}

	@Override
	public void onBackPressed() {
		if (pages.size() == 1) {
			finish();
		} else if (!getCurrentFragment().onBack()) {
			back2LastFrag(null);
		}
	}

	@Override
	public void onClick(View v) {
		getCurrentFragment().onClick(v);
	}

	/** 接收蓝牙回调的页面：打开的蓝牙页面，或首页当前的用餐页面 */
	private BaseFragmentBle getBleFrag() {
		if (!mShow) {
			return null;
		}
		BaseFragment frag = getCurrentFragment();
		// When the main page is on top and its current tab is a Frag_Home, the callback goes to
		// Frag_Home's current child page instead.
		if (frag == mainFrag && mainFrag.getCurrentFragment() instanceof Frag_Home) {
			frag = ((Frag_Home) mainFrag.getCurrentFragment()).getCurFragment();
		}
		return frag instanceof BaseFragmentBle ? (BaseFragmentBle) frag : null;
	}

	@Override
	public void connectSuccess() {
		// The host handles the event first, then the page gets it if it takes Bluetooth callbacks.
		super.connectSuccess();
		if (getBleFrag() != null) {
			getBleFrag().connectSuccess();
		}
	}

	@Override
	public void connectFail() {
		super.connectFail();
		if (getBleFrag() != null) {
			getBleFrag().connectFail();
		}
	}

	@Override
	public void connectAbort() {
		super.connectAbort();
		if (getBleFrag() != null) {
			getBleFrag().connectAbort();
		}
	}

	@Override
	public void scanFindDevice() {
		if (getBleFrag() != null) {
			getBleFrag().scanFindDevice();
		}
	}

	@Override
	public void scanFinish() {
		if (getBleFrag() != null) {
			getBleFrag().scanFinish();
		}
	}

	@Override
	public void scanNotFindDevice() {
		if (getBleFrag() != null) {
			getBleFrag().scanNotFindDevice();
		}
	}

	@Override
	public void weightData(int[] data) {
		super.weightData(data);
		if (getBleFrag() != null) {
			getBleFrag().weightData(data);
		}
	}

	@Override
	public void zeroFinish() {
		if (getBleFrag() != null) {
			getBleFrag().zeroFinish();
		}
	}
}
