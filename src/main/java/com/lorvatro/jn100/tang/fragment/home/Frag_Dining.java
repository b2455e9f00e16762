/*
 * Drives the home screen card for one meal (breakfast, lunch or supper, picked by the "type"
 * argument) with three linked pieces: a ring, a task list and a "has this meal been recorded"
 * state. A Handler ticks once a second to redraw the ring from the clock and to recompute how the
 * meal button should react. Two server calls fill the card: one builds the task rows, the other
 * decides whether the report layout is animated in. Task rows open input dialogs that post a
 * record and then call refreshView, which reruns both calls. The meal button chooses between
 * manual food search and connecting through MainActivity to the paired device, and the Bluetooth
 * callbacks finish that flow by launching EatActivity or offering a retry.
 */
package com.lorvatro.jn100.tang.fragment.home;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.activity.EatActivity;
import com.lorvatro.jn100.tang.activity.MainActivity;
import com.lorvatro.jn100.tang.app.BaseFragmentBle;
import com.lorvatro.jn100.tang.database.manager.UserManager;
import com.lorvatro.jn100.tang.dialog.LsBloodPressureDialog;
import com.lorvatro.jn100.tang.dialog.LsBluetoothMsgType;
import com.lorvatro.jn100.tang.dialog.LsChooseDialog;
import com.lorvatro.jn100.tang.dialog.LsJudgeDialog;
import com.lorvatro.jn100.tang.dialog.LsWaistDialog;
import com.lorvatro.jn100.tang.dialog.LsWeightDialog;
import com.lorvatro.jn100.tang.fragment.record.Frag_BloodSugarAdd;
import com.lorvatro.jn100.tang.fragment.record.Frag_Search;
import com.lorvatro.jn100.tang.net.BaseListener;
import com.lorvatro.jn100.tang.net.HttpUtil;
import com.lorvatro.jn100.tang.net.RequestCommand;
import com.lorvatro.jn100.tang.net.RequestParams;
import com.lorvatro.jn100.tang.utils.LogUtils;
import com.lorvatro.jn100.tang.utils.LsBluetoothHelp;
import com.lorvatro.jn100.tang.utils.LsToast;
import com.lorvatro.jn100.tang.utils.LsUtil;
import com.lorvatro.jn100.tang.utils.LsViewUtil;
import com.lorvatro.jn100.tang.utils.PreferenceUtil;
import com.lorvatro.jn100.tang.utils.StringUtil;
import com.lorvatro.jn100.tang.widget.LsTextView;
import com.lorvatro.jn100.tang.widget.RoundScoreView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.Calendar;

import roboguice.inject.InjectView;

/**
 * 首页------饮食
 */
public class Frag_Dining extends BaseFragmentBle {

    /**
     * Its measured size also sets the size of roundScoreView, so initView must measure it before
     * the ring's layout params are set.
     */
    @InjectView(R.id.frag_dining_bluetooth_btn)
    private ImageView blueToothBtn;
    @InjectView(R.id.frag_dining_bluetooth_roundscoreview)
    private RoundScoreView roundScoreView;
    @InjectView(R.id.frag_dining_energy_eaten)
    private LsTextView energyEaten;
    @InjectView(R.id.frag_dining_energy_recomment)
    private LsTextView energyRecomment;

    //营养百分比控件
    @InjectView(R.id.frag_dining_tshhw_panel)
    private LinearLayout panelTshhw;
    @InjectView(R.id.frag_dining_tshhw_value)
    private LsTextView valueTshhw;

    @InjectView(R.id.frag_dining_dbz_panel)
    private LinearLayout panelDbz;
    @InjectView(R.id.frag_dining_dbz_value)
    private LsTextView valueDbz;

    @InjectView(R.id.frag_dining_zf_panel)
    private LinearLayout panelZf;
    @InjectView(R.id.frag_dining_zf_value)
    private LsTextView valueZf;

    @InjectView(R.id.frag_dining_hasdishrecord_panel)
    private LinearLayout hasDishRecordPanel;

    @InjectView(R.id.frag_dining_nodishrecord_panel)
    private RelativeLayout noDishRecordPanel;

    //任务Panel
    @InjectView(R.id.home_dining_task_panel)
    private LinearLayout taskPanel;

    @InjectView(R.id.frag_dining_eatreport_btn)
    private ImageView eatReportBtn;

    /**
     * showLoading and hideLoading swap this container with the loading spinner, so each one is
     * visible while the other is gone.
     */
    @InjectView(R.id.frag_dining_content)
    private LinearLayout content;
    @InjectView(R.id.progress_anim)
    private ImageView loading;

    /**
     * Kept from onCreateView because the task rows are inflated later, inside the network callback
     * in createTasks.
     */
    private LayoutInflater inflater;

    /**
     * 是否获取到饮食记录
     */
    private boolean hasDisRecord;

    public final static int DiningTypeBreakFast = 0;
    public final static int DiningTypeLunch = 1;
    public final static int DiningTypeSupper = 2;
    /**
     * This value is passed to EatActivity. It is false when the user taps during the current meal
     * and true when the meal is still to come.
     */
    private boolean isTakeFood = false;
    /**
     * These constants are reused here as a relation to the clock, not as a meal. Lunch means the
     * card's meal is the current one, Breakfast means it has passed and Supper means it is still
     * to come. initEatType sets it and onClick switches on it.
     */
    private int eatBtnType = DiningTypeBreakFast;
    /**
     * This is the meal this card shows. It defaults to breakfast when no arguments are given and
     * is sent as the meal type in every request.
     */
    private int curType = DiningTypeBreakFast;

    /**
     * The layout is inflated with a null parent, so the root's layout params are set by whoever
     * attaches the returned view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.frag_dining, null);
        return view;
    }

    /**
     * The meal type has to be read before initView, because initView picks the icon and sends the
     * first requests based on it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            curType = getArguments().getInt("type");
        }
        // Resetting this means that a hasDisRecord value this instance kept from an earlier view
        // is replayed as the show animation on the new view when initView calls setHasDisRecord.
        BtnStatus = false;
        initView();
        initEatType();
    }

    /**
     * The message loop is tied to this view. Without removing it, the Handler would keep posting
     * and drawing into the views of a destroyed layout.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 视图销毁时停止每秒刷新，新的视图会重新开始
        mHandler.removeMessages(0);
    }


    /**
     * Compares this card's meal with the meal the current time maps to. For example, a lunch card
     * (1) whose time index is 2 gets Breakfast (passed), the same card at index 0 gets Supper
     * (still to come), and at index 1 it gets Lunch (current).
     */
    public void initEatType() {
        int index = LsUtil.getMealTypeByTime(Calendar.getInstance());
        if (curType == index) {
            eatBtnType = DiningTypeLunch;
        } else if (curType < index) {
            eatBtnType = DiningTypeBreakFast;
        } else {
            eatBtnType = DiningTypeSupper;
        }
    }

    /**
     * Sets up the ring, the icon and the first data loads. The task list shows the spinner on this
     * first load, but the meal status does not.
     */
    private void initView() {
        LsViewUtil.measureView(blueToothBtn);
        // The ring is made 15 px wider and taller than the button's measured size so that it draws
        // around the button.
        roundScoreView.getLayoutParams().width = blueToothBtn.getMeasuredWidth() + 15;
        roundScoreView.getLayoutParams().height = blueToothBtn.getMeasuredHeight() + 15;
        roundScoreView.setCircleStrokeScale(0.07f);
        roundScoreView.setOrgin_angle(270f);
        roundScoreView.setBackColor(getResources().getColor(R.color.transparent));
        roundScoreView.setFloatColor(getResources().getColor(R.color.gray_whtie));
        switch (curType) {
            case DiningTypeBreakFast:
                blueToothBtn.setImageResource(R.drawable.home_page_breakfast_btn_selector);
                break;
            case DiningTypeLunch:
                blueToothBtn.setImageResource(R.drawable.home_page_lunch_btn_selector);
                break;
            case DiningTypeSupper:
                blueToothBtn.setImageResource(R.drawable.home_page_supper_btn_selector);
                break;
        }

        // Starts the once-a-second loop at once, so the ring is drawn right away and not after a
        // one-second wait.
        mHandler.sendEmptyMessageDelayed(0, 0);
        setHasDisRecord(hasDisRecord);
        createTasks(true);
        getDishRecord(false);
    }

    /**
     * Message 0 is the only message handled. Each time it runs, it redraws the ring, posts itself
     * again one second later and recomputes eatBtnType, so the button's behaviour follows the
     * clock with no other trigger.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    runRoundScoreView();
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                    initEatType();
                    break;
            }
        }
    };

    /**
     * Returns the smallest of three values. The smaller of a and b is kept, and c replaces it when
     * c is not larger, so (3, 5, 2) gives 2 and (4, 4, 4) gives c.
     */
    private int findMinNum(int a, int b, int c) {
        int min;
        if (a < b) {
            min = a;
        } else {
            min = b;
        }
        if (min >= c) {
            min = c;
        }
        return min;
    }

    /**
     * Passes the minutes since the meal's start hour, along with a second number, to the ring.
     * That second number equals the minutes to the next start hour (6→11 and 11→16 make 300) or to
     * 23:00 for supper (420). At 7:30 a breakfast card sends 90 and 300. At 5:10 it sends -50,
     * because nothing limits the range.
     */
    private void runRoundScoreView() {
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        switch (curType) {
            case DiningTypeBreakFast:
                hour -= 6;
                roundScoreView.setScoreValue(hour * 60 + min, 300);
                break;

            case DiningTypeLunch:
                hour -= 11;
                roundScoreView.setScoreValue(hour * 60 + min, 300);
                break;

            case DiningTypeSupper:
                hour -= 16;
                roundScoreView.setScoreValue(hour * 60 + min, 420);
                break;
        }
    }

    /**
     * Handles the meal button and the report button. The meal button's path depends on eatBtnType,
     * which can be up to a second old, so the passed and upcoming cases check the time again
     * before they open the search.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_dining_bluetooth_btn:
                // Each case ends either in the manual Frag_Search, a toast or a Bluetooth
                // connection that finishes in connectSuccess or connectFail.
                switch (eatBtnType) {
                    // For a passed meal the time check is done again at the moment of the tap. If
                    // the clock has moved so that this meal is now ahead of the current time
                    // index, the user gets a toast instead of the search.
                    case DiningTypeBreakFast:
                        int index = LsUtil.getMealTypeByTime(Calendar.getInstance());
                        if (curType > index) {
                            LsToast.show(mContext, "未到用餐时间！");
                        } else {
                            showSearchFrag();
                        }
                        break;

                    // For the current meal, auto-connect needs both a paired device and the
                    // "eat_auto_connect" preference, which counts as on when it has never been
                    // set. If either is missing, the user is sent to the manual search, with a
                    // toast only when the preference is off.
                    case DiningTypeLunch:
                        if (UserManager.deviceInfo != null && PreferenceUtil.getBoolean("eat_auto_connect", true)) {
                            if (LsBluetoothHelp.isSupportBluetooth(mContext) && LsBluetoothHelp.isSupportBle(mContext)) {
                                // checkBluetoothOn must return 1 to go on. Any other result ends
                                // this branch with nothing more done.
                                if (LsBluetoothHelp.getBluetoothHelp().checkBluetoothOn(getActivity()) == 1) {
                                    //已打开蓝牙
                                    isTakeFood = false;
                                    // When already connected, connectSuccess is called right away.
                                    // Otherwise a scan dialog is shown and the connect order is
                                    // sent, and the Bluetooth callbacks close the dialog or
                                    // replace it.
                                    MainActivity main = (MainActivity) getActivity();
                                    if (main.isConnected()) {
                                        connectSuccess();
                                    } else {
                                        showBlueToothDialog(LsBluetoothMsgType.ScanDevice, null);
                                        main.sendConnectOrder(UserManager.deviceInfo.getMac());
                                    }
                                }
                            } else {
                                LsToast.show(mContext, "您的设备不支持蓝牙4.0");
                                showSearchFrag();
                            }
                        } else {
                            showSearchFrag();
                            if (!PreferenceUtil.getBoolean("eat_auto_connect", true)) {
                                LsToast.show(mContext, "饭盒自动连接状态关闭，请手动录入！");
                            }
                        }
                        break;

                    // For a meal still to come, having no device falls back to the time-checked
                    // manual search. With a device, the flow connects and sets isTakeFood to true.
                    case DiningTypeSupper:
                        if (UserManager.deviceInfo == null) {
                            index = LsUtil.getMealTypeByTime(Calendar.getInstance());
                            if (curType > index) {
                                LsToast.show(mContext, "未到用餐时间！");
                            } else {
                                showSearchFrag();
                            }
                        } else {
                            // The supported check must pass before the Bluetooth helper is asked
                            // for its state. Without Bluetooth 4.0 support, the flow uses the same
                            // time-checked manual search as the no-device case.
                            if (LsBluetoothHelp.isSupportBluetooth(mContext) && LsBluetoothHelp.isSupportBle(mContext)) {
                                if (LsBluetoothHelp.getBluetoothHelp().checkBluetoothOn(getActivity()) == 1) {
                                    //已打开蓝牙
                                    showProgressDialog();
                                    isTakeFood = true;
                                    MainActivity main = (MainActivity) getActivity();
                                    if (main.isConnected()) {
                                        connectSuccess();
                                    } else {
                                        main.sendConnectOrder(UserManager.deviceInfo.getMac());
                                    }
                                } else {
                                    // This case, unlike the current-meal one, asks for Bluetooth
                                    // to be turned on when it is off.
                                    LsBluetoothHelp.getBluetoothHelp().requestBluetoothOpen(getActivity());
                                }
                            } else {
                                LsToast.show(mContext, "您的设备不支持蓝牙4.0");
                                index = LsUtil.getMealTypeByTime(Calendar.getInstance());
                                if (curType > index) {
                                    LsToast.show(mContext, "未到用餐时间！");
                                } else {
                                    showSearchFrag();
                                }
                            }
                        }
                        break;
                }
                break;

            // The report screen is given the meal type under the key "curType".
            case R.id.frag_dining_eatreport_btn:
                Frag_EatReport fragEatReport = new Frag_EatReport();
                Bundle bundle = new Bundle();
                bundle.putInt("curType", curType);
                fragEatReport.setArguments(bundle);
                showFrag(fragEatReport);
                break;

        }
    }

    /**
     * Reloads tasks and meal status without the full-screen spinner. Every successful save from
     * the task dialogs ends here.
     */
    @Override
    public void refreshView() {
        createTasks(false);
        getDishRecord(false);
    }

    /**
     * Fetches today's tasks for this meal and rebuilds taskPanel from them. isShowLoading decides
     * only whether the spinner is shown and hidden around the request, but an error always hides
     * it.
     */
    private void createTasks(final boolean isShowLoading) {
        RequestParams params = new RequestParams();
        params.put("type", curType + "");
        params.put("date", StringUtil.getCalendar2Day(Calendar.getInstance()));
        if (isShowLoading) {
            showLoading();
        }
        // The request sends the meal type as a string and today's date as formatted by
        // StringUtil.getCalendar2Day.
        HttpUtil.post(params, RequestCommand.REQUEST_DAILY_GETHOME, new BaseListener() {

            @Override
            public void onError(String err) {
                // hideLoading only changes visibility, so calling it when the spinner was never
                // shown still leaves the content visible.
                hideLoading();
                LsToast.show(mContext, "" + err);
            }

            @Override
            public void onComplete(String context) {
                if (isShowLoading) {
                    hideLoading();
                }
                try {
                    Gson gson = new Gson();
                    JsonElement dataJson = gson.fromJson(context, JsonElement.class);
                    // A JSON object reply leaves the current rows in place. Only an array rebuilds
                    // the list, and any other reply throws in getAsJsonArray and ends in the catch
                    // below.
                    if (!dataJson.isJsonObject()) {
                        JsonArray ja = dataJson.getAsJsonArray();
                        // The panel is cleared only after the reply parses as an array, so a
                        // failed request keeps the old rows on screen.
                        taskPanel.removeAllViews();
                        View view;
                        // Each element must be an object with "name" and "status". A missing key
                        // throws, the row loop stops, and the rows added so far stay in the panel.
                        for (JsonElement je : ja) {
                            final JsonObject jo = je.getAsJsonObject();
                            view = inflater.inflate(R.layout.item_home_dining_suggest, null);
                            ImageView img1 = (ImageView) view.findViewById(R.id.item_home_dining_suggest_hasrecord_img1);
                            ImageView img2 = (ImageView) view.findViewById(R.id.item_home_dining_suggest_hasrecord_img2);
                            ImageView icon = (ImageView) view.findViewById(R.id.item_home_dining_suggest_icon);
                            LsTextView dsc = (LsTextView) view.findViewById(R.id.item_home_dining_suggest_dsc);
                            final String name = jo.get("name").getAsString();
                            float glucose = 0f;
                            String medicine;
                            String amount;
                            int id;
                            LsTextView value = (LsTextView) view.findViewById(R.id.item_home_dining_suggest_value);
                            icon.setImageResource(LsUtil.getImgByType(name));
                            String dscStr;
                            String valueStr;
                            medicine = null;
                            amount = null;
                            id = -1;

                            // A status of 1 marks a row that is done. Its text is "title" when
                            // present, otherwise "value", plus two spaces and "amount" when
                            // present. Its "re_id", if given, becomes the id that doneMedicine
                            // uses to delete.
                            if (jo.get("status").getAsInt() == 1) {
                                img1.setVisibility(View.VISIBLE);
                                img2.setVisibility(View.VISIBLE);
                                if (jo.has("title")) {
                                    valueStr = "";
                                    dsc.setText(jo.get("title").getAsString());
                                } else {
                                    valueStr = "";
                                    value.setText(valueStr);
                                    dscStr = jo.get("value").getAsString();
                                    if (jo.has("amount")) {
                                        dscStr += "  ";
                                        dscStr += jo.get("amount").getAsString();
                                        amount = jo.get("amount").getAsString();
                                    }
                                    dsc.setText(dscStr);
                                }
                                if (jo.has("re_id")) {
                                    id = jo.get("re_id").getAsInt();
                                }
                            } else {
                                // In a row that is not done, "value" is both the shown text and
                                // the medicine name sent on completion, and the id stays -1, which
                                // doneMedicine treats as a new record.
                                img1.setVisibility(View.INVISIBLE);
                                img2.setVisibility(View.INVISIBLE);
                                valueStr = "";
                                dscStr = jo.get("value").getAsString();
                                medicine = jo.get("value").getAsString();
                                if (jo.has("amount")) {
                                    dscStr += "  ";
                                    dscStr += jo.get("amount").getAsString();
                                    amount = jo.get("amount").getAsString();
                                }
                                dsc.setText(dscStr);
                                value.setText(valueStr);
                            }

                            // Final copies are needed because the click listener reads these
                            // values after the loop's variables have moved on. glucose is always 0
                            // here.
                            final float glucoseF = glucose;
                            final String medicineF = medicine;
                            final String amountF = amount;
                            final int idF = id;
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    todoTask(jo.get("name").getAsString(), glucoseF, medicineF, amountF, idF);
                                }
                            });

                            // For rows that are not done, img2 is reused as a tip icon, so after
                            // this check img2 is visible in every row.
                            if (img2.getVisibility() == View.INVISIBLE) {
                                img2.setImageResource(R.drawable.sugar_record_tip);
                                img2.setVisibility(View.VISIBLE);
                            }
                            taskPanel.addView(view);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.i("数据解析错误：" + e.getLocalizedMessage());
                    LsToast.show(getActivity(), "系统异常，请重试");
                }
            }
        });
    }

    /**
     * Dispatches a task row by its name. Unknown names do nothing. The three blood sugar names
     * open Frag_BloodSugarAdd for today, with a type derived from the meal.
     */
    private void todoTask(String name, float glucose, String medicine, String amount, final int id) {

        if (name.equals("weight")) {
            addWeight();
        } else if (name.equals("waist")) {
            addWaist();
        } else if (name.equals("blutdruck")) {
            showBloodPressureDialog();
        } else if (name.equals("medicine")) {
            doneMedicine(medicine, amount, id);
        } else if (name.equals("before")) {
            //跳转到添加血糖页面
            Frag_BloodSugarAdd fragBooldSugarAdd = new Frag_BloodSugarAdd();
            Bundle bundle = new Bundle();
            bundle.putString("date", StringUtil.getCalendar2Day(Calendar.getInstance()));
            // Before-meal type is 2 × curType: breakfast 0, lunch 2, supper 4.
            bundle.putInt("type", (curType + 1) * 2 - 2);
            bundle.putFloat("glucose", glucose);
            fragBooldSugarAdd.setArguments(bundle);
            fragBooldSugarAdd.setSelectCal(Calendar.getInstance());
            showFrag(fragBooldSugarAdd);
        } else if (name.equals("after")) {
            //跳转到添加血糖页面
            Frag_BloodSugarAdd fragBooldSugarAdd = new Frag_BloodSugarAdd();
            Bundle bundle = new Bundle();
            bundle.putString("date", StringUtil.getCalendar2Day(Calendar.getInstance()));
            // After-meal type is 2 × curType + 1: breakfast 1, lunch 3, supper 5.
            bundle.putInt("type", (curType + 1) * 2 - 1);
            bundle.putFloat("glucose", glucose);
            fragBooldSugarAdd.setArguments(bundle);
            fragBooldSugarAdd.setSelectCal(Calendar.getInstance());
            showFrag(fragBooldSugarAdd);
        } else if (name.equals("sleep")) {
            //跳转到添加血糖页面
            Frag_BloodSugarAdd fragBooldSugarAdd = new Frag_BloodSugarAdd();
            Bundle bundle = new Bundle();
            bundle.putString("date", StringUtil.getCalendar2Day(Calendar.getInstance()));
            // The bedtime reading uses the fixed type 6, whatever the meal.
            bundle.putInt("type", 6);
            bundle.putFloat("glucose", glucose);
            fragBooldSugarAdd.setArguments(bundle);
            fragBooldSugarAdd.setSelectCal(Calendar.getInstance());
            showFrag(fragBooldSugarAdd);
        }

    }

    /**
     * The dialog opens at 65. On confirm, it posts today's weight, and a successful post refreshes
     * the card.
     */
    private void addWeight() {
        final LsWeightDialog weightDialog = new LsWeightDialog(mContext);
        weightDialog.setDefaultValue(65f);
        weightDialog.show();
        weightDialog.setListener(new LsChooseDialog.ChooseBtnListener() {
            @Override
            public void onclick(View v, Integer[] cehcks) {
                RequestParams params = new RequestParams();
                String dataStr = weightDialog.getData();
                params.put("date", StringUtil.getCalendar2Day(Calendar.getInstance()));
                // The dialog's text carries a "kg" suffix, which is removed so only the number is
                // sent, for example "65.5kg" becomes "65.5".
                params.put("weight", dataStr.replace("kg", ""));
                // The dialog is dismissed before the progress dialog is shown, so the two are
                // never on screen together.
                weightDialog.dismiss();
                showProgressDialog();
                HttpUtil.post(params, RequestCommand.REQUEST_RECORD_SAVEWEIGHT, new BaseListener() {
                    @Override
                    public void onError(String err) {
                        closeProgressDialog();
                        LsToast.show(mContext, err);
                    }

                    @Override
                    public void onComplete(String context) {
                        closeProgressDialog();
                        refreshView();
                    }
                });
            }
        });
    }

    /**
     * Same flow as addWeight, with a default of 60 and a "cm" suffix removed from the dialog text
     * before posting.
     */
    private void addWaist() {
        final LsWaistDialog waistDialog = new LsWaistDialog(mContext);
        waistDialog.show();
        int waist = 60;
        waistDialog.setDefaultValue(waist);
        waistDialog.setListener(new LsChooseDialog.ChooseBtnListener() {
            @Override
            public void onclick(View v, Integer[] cehcks) {
                String dataStr = waistDialog.getData();
                RequestParams params = new RequestParams();
                params.put("date", StringUtil.getCalendar2Day(Calendar.getInstance()));
                params.put("waist", dataStr.replace("cm", ""));
                waistDialog.dismiss();
                showProgressDialog();
                HttpUtil.post(params, RequestCommand.REQUEST_RECORD_SAVEWAIST, new BaseListener() {
                    @Override
                    public void onError(String err) {
                        closeProgressDialog();
                        LsToast.show(mContext, err);
                    }

                    @Override
                    public void onComplete(String context) {
                        closeProgressDialog();
                        refreshView();
                    }
                });
            }
        });
    }

    /**
     * The listener and the 120/80 default are set before show, so the dialog opens with those
     * values in place.
     */
    private void showBloodPressureDialog() {
        final LsBloodPressureDialog bloodPressureDialog = new LsBloodPressureDialog(mContext);
        bloodPressureDialog.setListener(new LsChooseDialog.ChooseBtnListener() {
            @Override
            public void onclick(View v, Integer[] cehcks) {
                // The dialog text is expected to be "systolic/diastolic": "120/80" gives systolic
                // 120 and diastolic 80, which are sent as separate fields.
                String[] parts = bloodPressureDialog.getData().split("/");
                bloodPressureDialog.dismiss();
                final int systolic = Integer.parseInt(parts[0]);
                final int diastolic = Integer.parseInt(parts[1]);
                RequestParams params = new RequestParams();
                params.put("date", StringUtil.getCalendar2Day(Calendar.getInstance()));
                params.put("diastolic", diastolic + "");
                params.put("systolic", systolic + "");
                showProgressDialog();
                HttpUtil.post(params, RequestCommand.REQUEST_RECORD_SAVEBLUTDRUCK, new BaseListener() {
                    @Override
                    public void onError(String err) {
                        closeProgressDialog();
                        LsToast.show(mContext, err);
                    }

                    @Override
                    public void onComplete(String context) {
                        closeProgressDialog();
                        refreshView();
                    }
                });
            }
        });
        bloodPressureDialog.setDefaultValue(120, 80);
        bloodPressureDialog.show();
    }

    /**
     * A confirm dialog whose meaning depends on id. An id below 0 saves the medicine and amount as
     * done for this meal today. Any other id deletes that record. Cancel sends nothing.
     */
    private void doneMedicine(final String medicine, final String amount, final int id) {
        LsJudgeDialog dialog = new LsJudgeDialog(mContext, new LsJudgeDialog.JudgeListener() {
            @Override
            public void onclick(View v, boolean isConfirm) {
                if (isConfirm) {
                    RequestParams params = new RequestParams();
                    String url = RequestCommand.REQUEST_DAILY_SAVEPABULUM;

                    // A new record needs meal type, date, medicine and amount. A delete needs only
                    // the id, and each one goes to a different request command.
                    if (id < 0) {
                        params.put("type", curType + "");
                        params.put("date", StringUtil.getCalendar2Day(Calendar.getInstance()));
                        params.put("medicine", medicine);
                        url = RequestCommand.REQUEST_DAILY_SAVEPABULUM;
                        params.put("amount", amount);
                    } else {
                        params.put("id", "" + id);
                        url = RequestCommand.REQUEST_DAILY_DELPABULUM;
                    }

                    showProgressDialog();
                    HttpUtil.post(params, url, new BaseListener() {
                        @Override
                        public void onError(String err) {
                            closeProgressDialog();
                            LsToast.show(mContext, err);
                        }

                        @Override
                        public void onComplete(String context) {
                            closeProgressDialog();
                            refreshView();
                        }
                    });
                }
            }
        });
        // The title and text are chosen by the same id test as the request, so the dialog always
        // matches the action it will take.
        if (id < 0) {
            dialog.setTitle("完成任务");
            dialog.setContextText("是否已完成该项任务");
        } else {
            dialog.setTitle("删除任务");
            dialog.setContextText("是否删除该项已完成任务");
        }
        dialog.setBtnText("取消", "确定");
        dialog.show();
    }

    /**
     * 获取饮食状态
     *
     * @param isShowLoading
     */
    private void getDishRecord(boolean isShowLoading) {
        // Asks the server whether this meal has been recorded today. Only the presence of the
        // "eaten" key in the reply counts; its value is never read.
        RequestParams params = new RequestParams();
        params.put("date", StringUtil.getCalendar2Day(Calendar.getInstance()));
        params.put("meal_type", curType + "");
        if (isShowLoading) {
            showLoading();
        }
        HttpUtil.post(params, RequestCommand.REQUEST_MEAL_GETCOMPOSRATE, new BaseListener() {

            @Override
            public void onError(String err) {
                // Both the progress dialog and the spinner are closed, because this call can
                // follow a dialog save or the initial load.
                closeProgressDialog();
                hideLoading();
                LsToast.show(mContext, err);
            }

            @Override
            public void onComplete(String context) {
                closeProgressDialog();
                hideLoading();
                try {
                    Gson gson = new Gson();
                    JsonObject response = gson.fromJson(context, JsonObject.class);
                    // A reply that is not an object throws and is caught below, and hasDisRecord
                    // then keeps its old value.
                    if (response.has("eaten")) {
                        hasDisRecord = true;
                    } else {
                        hasDisRecord = false;
                    }
                    setHasDisRecord(hasDisRecord);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.i("数据解析错误：" + e.getLocalizedMessage());
                    LsToast.show(getActivity(), "系统异常，请重试");
                }
            }
        });
    }

    public boolean isHasDisRecord() {
        return hasDisRecord;
    }

    /**
     * BtnStatus records whether the report layout is currently shown, so animations run only on a
     * change. Two calls with true animate once, and a false while already hidden just sets the
     * no-record visibility without animating.
     */
    public void setHasDisRecord(boolean hasDisRecord) {
        this.hasDisRecord = hasDisRecord;
        if (hasDisRecord) {
            if (!BtnStatus) {
                showReportView();
                BtnStatus = true;
            }
        } else {
            if (BtnStatus) {
                hideReportView();
                BtnStatus = false;
            } else {
                // This is the resting state without a record: the record panel is gone, and the
                // no-record panel and the ring are visible.
                hasDishRecordPanel.setVisibility(View.GONE);
                noDishRecordPanel.setVisibility(View.VISIBLE);
                roundScoreView.setVisibility(View.VISIBLE);
            }
        }
    }

    float changedX;
    /**
     * Set to true by setHasDisRecord when showReportView starts and back to false when
     * hideReportView starts, and reset in onViewCreated.
     */
    private boolean BtnStatus = false;
    /**
     * The no-record panel's natural width, measured on the first show and then kept. It is the
     * size hideReportView restores and the base for the 0.6 shrink and for the report button.
     */
    private float oldWidth = 0;
    private int animatorDuration = 1000;
    /**
     * hideReportView moves the panel from X to X / 0.7. For example, 210 becomes 300.
     */
    private float translationOffset = 0.7f;
    /**
     * The shown state uses oldWidth × 0.6 for both the shrunken panel and the grown report button.
     * For example, 234 gives 140.4, which is cast to 140 px.
     */
    private float zoomOffset = 0.6f;

    /**
     * Grows the no-record panel from its current width back to oldWidth, moves it right and
     * shrinks the report button away, all over 1000 ms. When it ends, the ring is redrawn and made
     * visible again.
     */
    public void hideReportView() {
        // The move is relative to wherever the panel sits now, so it only lands on its earlier
        // place when the panel's X was reduced by the same factor.
        ValueAnimator animatorTranslation = ValueAnimator.ofFloat(noDishRecordPanel.getX(),
                noDishRecordPanel.getX() / translationOffset).setDuration(animatorDuration);
        animatorTranslation.start();
        animatorTranslation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float animatedValue = Float.parseFloat(valueAnimator.getAnimatedValue().toString());
                noDishRecordPanel.setX(animatedValue);
            }
        });
        // Width and height are both set from the same value, so the panel stays square while it
        // grows.
        ValueAnimator animatorZoom = ValueAnimator.ofFloat(noDishRecordPanel.getWidth() * 1.0f, oldWidth).setDuration(animatorDuration);
        animatorZoom.start();
        animatorZoom.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float animatedValue = Float.parseFloat(valueAnimator.getAnimatedValue().toString());
                ViewGroup.LayoutParams layoutParams = noDishRecordPanel.getLayoutParams();
                layoutParams.width = (int) animatedValue;
                layoutParams.height = (int) animatedValue;
                noDishRecordPanel.setLayoutParams(layoutParams);
            }
        });
        animatorZoom.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                runRoundScoreView();
            }
        });

        animatorZoom.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                roundScoreView.setVisibility(View.VISIBLE);
            }
        });
        // The button shrinks at the same time as the panel grows.
        hideReportBtn();
    }

    /**
     * Hides the ring, then shrinks the no-record panel from its current width to oldWidth × 0.6
     * while the report button grows. When it ends, the ring is moved to X 0 and redrawn, but it
     * stays invisible until hideReportView.
     */
    public void showReportView() {
        roundScoreView.setVisibility(View.INVISIBLE);
        ValueAnimator animatorTranslation = ValueAnimator.ofFloat(noDishRecordPanel.getX(),
                noDishRecordPanel.getX() * translationOffset).setDuration(animatorDuration);
        animatorTranslation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float animatedValue = Float.parseFloat(valueAnimator.getAnimatedValue().toString());
                noDishRecordPanel.setX(animatedValue);
            }
        });
        // oldWidth is measured only once, before the first shrink, so later shows and hides keep
        // using the panel's original size and not a shrunken one.
        if (oldWidth == 0) {
            LsViewUtil.measureView(noDishRecordPanel);
            oldWidth = noDishRecordPanel.getMeasuredWidth() * 1.0f;
        }
        // A measurement below 1 px, for example from a view that is not laid out, falls back to
        // 234.
        if (oldWidth < 1)
            oldWidth = 234;
        // Starting from getWidth keeps the animation smooth when it begins partway through an
        // earlier resize.
        ValueAnimator animatorZoom = ValueAnimator.ofFloat(noDishRecordPanel.getWidth() * 1.0f, oldWidth * zoomOffset).setDuration(animatorDuration);
        animatorZoom.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float animatedValue = Float.parseFloat(valueAnimator.getAnimatedValue().toString());
                ViewGroup.LayoutParams layoutParams = noDishRecordPanel.getLayoutParams();
                layoutParams.width = (int) animatedValue;
                layoutParams.height = (int) animatedValue;
                noDishRecordPanel.setLayoutParams(layoutParams);
            }
        });
        // The report button grows when the shrink starts, not after it, so the two run side by
        // side.
        animatorZoom.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                roundScoreView.setX(0);
                runRoundScoreView();
            }

            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                showReportBtn();
            }
        });
        animatorZoom.start();
    }

    /**
     * Shrinks the report button from oldWidth × 0.6 to 0. It is set visible at the start and never
     * hidden, so it ends visible at size 0.
     */
    public void hideReportBtn() {
        ValueAnimator animatorZoom = ValueAnimator.ofFloat(oldWidth * zoomOffset, 0).setDuration(animatorDuration);
        animatorZoom.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float animatedValue = Float.parseFloat(valueAnimator.getAnimatedValue().toString());
                ViewGroup.LayoutParams layoutParams = eatReportBtn.getLayoutParams();
                layoutParams.width = (int) animatedValue;
                layoutParams.height = (int) animatedValue;
                eatReportBtn.setLayoutParams(layoutParams);
            }
        });
        animatorZoom.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                // Making it visible matters when the button has never been shown, so the shrink
                // can be seen.
                eatReportBtn.setVisibility(View.VISIBLE);
            }
        });
        animatorZoom.start();
    }

    /**
     * Grows the report button from 0 to oldWidth × 0.6, square, over 1000 ms. It relies on
     * showReportView having set oldWidth first.
     */
    public void showReportBtn() {
        ValueAnimator animatorZoom = ValueAnimator.ofFloat(0, oldWidth * zoomOffset).setDuration(animatorDuration);
        animatorZoom.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float animatedValue = Float.parseFloat(valueAnimator.getAnimatedValue().toString());
                ViewGroup.LayoutParams layoutParams = eatReportBtn.getLayoutParams();
                layoutParams.width = (int) animatedValue;
                layoutParams.height = (int) animatedValue;
                eatReportBtn.setLayoutParams(layoutParams);
            }
        });
        animatorZoom.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                eatReportBtn.setVisibility(View.VISIBLE);
            }
        });
        animatorZoom.start();
    }

    /**
     * The loading image's drawable must be an AnimationDrawable, or this cast throws. The content
     * container is hidden while the spinner shows.
     */
    public void showLoading() {
        AnimationDrawable anim = (AnimationDrawable) loading.getDrawable();
        anim.start();
        loading.setVisibility(View.VISIBLE);
        content.setVisibility(View.GONE);
    }

    /**
     * The drawable's animation is not stopped here; only visibility is swapped back.
     */
    public void hideLoading() {
        loading.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the manual food search for today and this card's meal. Every manual-entry fallback in
     * the click and Bluetooth paths ends here.
     */
    public void showSearchFrag() {
        Frag_Search fragSearch = new Frag_Search();
        fragSearch.setSelectCal(Calendar.getInstance());
        fragSearch.setCurType(curType);
        showFrag(fragSearch);
    }

    /**
     * This is the end of both connect paths. It closes whichever dialog is open and starts
     * EatActivity with this meal and the isTakeFood flag set by the path that began the
     * connection.
     */
    @Override
    public void connectSuccess() {
        super.connectSuccess();
        closeBlueToothDialog();
        closeProgressDialog();
        Intent i = new Intent();
        i.putExtra("curType", curType);
        // The flag is false when the connection started from the current-meal path and true when
        // it started from the upcoming-meal path.
        i.putExtra("isTakeFood", isTakeFood);
        i.setClass(mContext, EatActivity.class);
        mContext.startActivity(i);
    }

    /**
     * Shows a failure dialog. Confirm shows the scan dialog and sends the connect order again.
     * Cancel falls back to the manual search, using the same time check as the click handler.
     */
    @Override
    public void connectFail() {
        super.connectFail();
        closeProgressDialog();
        showBlueToothDialog(LsBluetoothMsgType.ConnectFail, new LsJudgeDialog.JudgeListener() {
            @Override
            public void onclick(View v, boolean isConfirm) {
                // The retry reads UserManager.deviceInfo again, so it still needs a paired device
                // at the moment of the tap.
                if (isConfirm) {
                    //重试
                    showBlueToothDialog(LsBluetoothMsgType.ScanDevice, null);
                    MainActivity main = (MainActivity) getActivity();
                    main.sendConnectOrder(UserManager.deviceInfo.getMac());
                } else {
                    //手动录入
                    closeBlueToothDialog();
                    // Manual entry is refused with a toast when this meal is ahead of the current
                    // time index.
                    int index = LsUtil.getMealTypeByTime(Calendar.getInstance());
                    if (curType > index) {
                        LsToast.show(mContext, "未到用餐时间！");
                    } else {
                        showSearchFrag();
                    }
                }
            }
        });
    }

    /**
     * These two scan callbacks do nothing but show their raw callback name as a toast.
     */
    @Override
    public void scanFindDevice() {
        super.scanFindDevice();
        LsToast.show(mContext, "scanFindDevice");
    }

    @Override
    public void scanFinish() {
        super.scanFinish();
        LsToast.show(mContext, "scanFinish");
    }

    /**
     * Not finding the device gives the same two choices as a failed connection: scan again, or
     * enter the meal manually with the time check.
     */
    @Override
    public void scanNotFindDevice() {
        super.scanNotFindDevice();
        showBlueToothDialog(LsBluetoothMsgType.ScanNotFindDevice, new LsJudgeDialog.JudgeListener() {
            @Override
            public void onclick(View v, boolean isConfirm) {
                if (isConfirm) {
                    showBlueToothDialog(LsBluetoothMsgType.ScanDevice, null);
                    MainActivity main = (MainActivity) getActivity();
                    main.sendConnectOrder(UserManager.deviceInfo.getMac());
                } else {
                    //手动录入
                    closeBlueToothDialog();
                    int index = LsUtil.getMealTypeByTime(Calendar.getInstance());
                    if (curType > index) {
                        LsToast.show(mContext, "未到用餐时间！");
                    } else {
                        showSearchFrag();
                    }
                }
            }
        });
    }
}
