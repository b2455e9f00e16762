/*
 * Shows the user's reminders: each load posts a request for the clock list, and the JSON reply is
 * parsed into ClockBean objects that become one row each and replace every ClockBean stored
 * locally. Rows carry their ClockBean as a tag; a tap opens the editor in the parent Frag_Remind,
 * the switch posts a status change, and a long press asks before posting a delete. refreshView
 * repeats the load, and both the status change and the parent's showRemindList use it. The
 * fragment must sit inside a Frag_Remind, since each hand-off casts getParentFragment to it.
 */
package com.lorvatro.jn100.tang.fragment.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.app.BaseFragment;
import com.lorvatro.jn100.tang.database.BaseManager;
import com.lorvatro.jn100.tang.database.DatabaseHelper;
import com.lorvatro.jn100.tang.database.bean.ClockBean;
import com.lorvatro.jn100.tang.dialog.LsJudgeDialog;
import com.lorvatro.jn100.tang.net.BaseListener;
import com.lorvatro.jn100.tang.net.HttpUtil;
import com.lorvatro.jn100.tang.net.RequestCommand;
import com.lorvatro.jn100.tang.net.RequestParams;
import com.lorvatro.jn100.tang.utils.LogUtils;
import com.lorvatro.jn100.tang.utils.LsToast;
import com.lorvatro.jn100.tang.widget.LsTextView;

import java.util.List;

import roboguice.inject.InjectView;

/**
 * 功能描述：提醒 类
 *
 */
public class Frag_Remind_List extends BaseFragment {
    private BaseManager<ClockBean> clockManager;

    /**
     * Kept from onCreateView because rows are inflated later, inside the network callback.
     */
    private LayoutInflater inflater;

    @InjectView(R.id.app_back)
    private ImageView appBack;

    @InjectView(R.id.app_title)
    private LsTextView title;

    @InjectView(R.id.app_right)
    private LsTextView appRight;

    @InjectView(R.id.item_clock_layout)
    private LinearLayout layout;

    /**
     * When true, an empty reply opens the editor right away for a first reminder; the parent
     * changes it through setFragRemindList.
     */
    public boolean isFrist = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_remind_list, null);
        this.inflater = inflater;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    private void initView() {

        title.setText("提醒设置");
        appRight.setText("添加提醒");

        appBack.setOnClickListener(this);
        appRight.setOnClickListener(this);

        // Local store for ClockBean rows; each load re-adds every fetched clock through it.
        clockManager = new BaseManager<ClockBean>(mContext, ClockBean.class);

        initViewData();
    }

    private void initViewData() {
        showProgressDialog();
        HttpUtil.post(new RequestParams(),
                RequestCommand.REQUEST_USER_GETMYCLOCKLIST,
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
                            List<ClockBean> listClock = gson.fromJson(
                                    context, new TypeToken<List<ClockBean>>() {
                                    }.getType());
                            // An empty reply clears the parent's selected clock; rows already
                            // shown and the local table are left as they are in this branch.
                            if (listClock.size() < 1) {
                                ((Frag_Remind) getParentFragment()).setClock(null);
                                if (isFrist) {
                                    addRemind();
                                }
                            } else {
                                // The whole local ClockBean table is deleted before the loop
                                // re-adds each fetched clock, so it matches the reply only when
                                // the loop finishes without an exception.
                                DatabaseHelper.getHelper(mContext).deleteData(
                                        ClockBean.class);
                                layout.removeAllViews();
                                for (final ClockBean clock : listClock) {

                                    final View v = inflater.inflate(
                                            R.layout.item_remind, null);

                                    LsTextView time = (LsTextView) v
                                            .findViewById(R.id.item_remind_time);
                                    LsTextView repeat = (LsTextView) v
                                            .findViewById(R.id.item_remind_repeat);
                                    LsTextView type = (LsTextView) v
                                            .findViewById(R.id.item_remind_type);
                                    ToggleButton togBtn = (ToggleButton) v
                                            .findViewById(R.id.item_remind_status);

                                    time.setText(clock.getTime() + "");
                                    // week holds comma-separated day indexes into
                                    // Frag_Remind_Set.listRepeat; for example "0,2" gives the
                                    // labels at 0 and 2, each followed by a space. A non-number,
                                    // an index outside the array or a null week throws, and the
                                    // catch shows the error toast, leaving rows added so far in
                                    // place.
                                    String[] dayIndexes = clock.getWeek()
                                            .split(",");
                                    String repeatStr = "";
                                    for (String str : dayIndexes) {
                                        int index = Integer.parseInt(str);
                                        repeatStr += Frag_Remind_Set.listRepeat[index]
                                                + " ";
                                    }
                                    // The length test of 21 stands for every day: it counts the
                                    // label characters plus one space per day, so it depends on
                                    // the lengths of the listRepeat entries.
                                    if (repeatStr.length() == 21) {
                                        repeatStr = "每天";
                                    }
                                    repeat.setText(repeatStr);
                                    // type is used directly as an index into listType; status 1
                                    // means the reminder is on.
                                    type.setText(Frag_Remind_Set.listType[clock
                                            .getType()]);
                                    togBtn.setChecked((clock.getStatus() == 1));

                                    // Both the row and its switch carry the clock so onClick can
                                    // recover it from whichever view was clicked.
                                    v.setTag(clock);
                                    togBtn.setTag(clock);
                                    v.setOnClickListener(Frag_Remind_List.this);
                                    togBtn.setOnClickListener(Frag_Remind_List.this);
                                    // The listener returns true so the long press does not also
                                    // count as a click.
                                    v.setOnLongClickListener(new View.OnLongClickListener() {

                                        @Override
                                        public boolean onLongClick(View longClickView) {
                                            LsJudgeDialog dialog = new LsJudgeDialog(
                                                    mContext,
                                                    new LsJudgeDialog.JudgeListener() {

                                                        @Override
                                                        public void onclick(
                                                                View button,
                                                                boolean isConfirm) {
                                                            if (isConfirm) {
                                                                // The row view goes along so the delete callback can
                                                                // remove it and read its clock tag.
                                                                delMyClock(
                                                                        clock.getId(),
                                                                        v);
                                                            }
                                                        }
                                                    });
                                            dialog.setTitle("提示");
                                            dialog.setBtnText("取消", "确定");
                                            dialog.setContextText("您确定删除该提醒？");
                                            dialog.show();
                                            return true;
                                        }
                                    });
                                    clockManager.add(clock);
                                    layout.addView(v);
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.i("数据解析错误：" + e.getLocalizedMessage());
                            LsToast.show(getActivity(), "系统异常，请重试");
                        }
                    }
                });
    }

    @Override
    public void refreshView() {
        super.refreshView();
        initViewData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_right:
                ((Frag_Remind) getParentFragment()).setClock(null);
                addRemind();
                break;
            case R.id.app_back:
                onBack();
                break;
            case R.id.item_remind_view:
                ((Frag_Remind) getParentFragment()).setClock((ClockBean) v
                        .getTag());
                ((Frag_Remind) getParentFragment()).showRemindSet();
                break;
            case R.id.item_remind_status:
                // By the time this runs the ToggleButton has already changed its checked state, so
                // isChecked is the state the user wants.
                ClockBean clock = (ClockBean) v.getTag();
                changeClockStatus(clock, (ToggleButton) v);
                break;
            default:
                break;
        }
    }

    private void changeClockStatus(final ClockBean clock, final ToggleButton v) {
        // Every field of the clock is sent unchanged; only status comes from the button, "1" for
        // checked and "0" otherwise.
        RequestParams params = new RequestParams();
        params.put("id", clock.getId() + "");
        params.put("time", clock.getTime() + "");
        params.put("week", clock.getWeek());
        params.put("type", clock.getType() + "");
        params.put("status", (v.isChecked() ? "1" : "0"));
        showProgressDialog();
        HttpUtil.post(params, RequestCommand.REQUEST_USER_SETMYCLOCK,
                new BaseListener() {

                    @Override
                    public void onError(String err) {
                        closeProgressDialog();
                        LsToast.show(mContext, err);
                        // A failed request flips the button back, undoing the user's toggle; the
                        // ClockBean itself was never changed.
                        v.setChecked(!v.isChecked());
                    }

                    @Override
                    public void onComplete(String context) {
                        closeProgressDialog();
                        try {
                            LsToast.show(mContext, "闹钟修改成功！");
                            // Success reloads the whole list from the server instead of updating
                            // the row in place.
                            refreshView();
                        } catch (Exception e) {
                            e.printStackTrace();
                            v.setChecked(!v.isChecked());
                        }
                    }
                });
    }

    private void delMyClock(int id, final View v) {
        showProgressDialog();
        RequestParams params = new RequestParams();
        params.put("id", id + "");
        // On error the row stays and only a toast is shown.
        HttpUtil.post(params, RequestCommand.REQUEST_USER_DELMYCLOCK,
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
                            // The row and its entry in the local ClockBean table are removed.
                            layout.removeView(v);
                            DatabaseHelper.getHelper(mContext).getDao(ClockBean.class).delete((ClockBean) v.getTag());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    public void addRemind() {
        ((Frag_Remind) getParentFragment()).showRemindSet();
    }

    @Override
    public boolean onBack() {
        // Always reports the back press as handled.
        back2LastFrag(null);
        return true;
    }
}
