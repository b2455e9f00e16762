/*
 * Lets the user pick a date with three pickers for year, month and day. Whenever the year or month
 * changes, the day list is rebuilt to the real length of that month. Two flags fixed at
 * construction shape the dialog: one hides the title, the other extends the year range to the
 * current year and preselects today instead of a fixed default. Values are read back by parsing
 * the selected item texts with their suffixes stripped, either as a zero-padded string from
 * getData or as numbers from getDataInt. Cancel dismisses the dialog, and confirm only notifies
 * the listener.
 */
package com.lorvatro.jn100.tang.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.utils.StringUtil;
import com.lorvatro.jn100.tang.widget.picker.PickerAdapter;
import com.lorvatro.jn100.tang.widget.picker.PickerView;

import java.util.Calendar;

public class LsBrithdayDialog extends Dialog implements DialogInterface.OnClickListener {

    /**
     * These hold the saved picker positions. A year position of 0 tells initChooseBirthday to
     * apply the defaults rather than restore saved positions.
     */
    private int mCurrYearSelectPos;
    private int mCurrMonthSelectPos;
    private int mCurrDaySelectPos;
    private int mCurrYear;
    private int mCurrMonth;
    private int mCurrDay;
    /**
     * These suffixes are loaded from string resources and stay null until initChooseBirthday runs,
     * which setDefaultDate checks.
     */
    String yearStr;
    String monthStr;
    String dayStr;
    private TextView tv_title;
    private View dialog_choose_title_split;

    public void setListener(LsChooseDialog.ChooseBtnListener listener) {
        this.listener = listener;
    }

    public LsChooseDialog.ChooseBtnListener listener;

    private PickerView mpicker_Year, mpicker_Month, mpicker_Day;
    private Button yesBtn, noBtn;
    private Context mContext;
    private boolean isDefalutToday;
    private boolean isInputSuger;

    /**
     * The theme argument is ignored; progressdialogStyle is always used.
     */
    public LsBrithdayDialog(Context context, int theme) {
        super(context, R.style.progressdialogStyle);
        mContext = context;
        initView();
    }

    public LsBrithdayDialog(Context context) {
        super(context, R.style.progressdialogStyle);
        mContext = context;
        initView();
    }

    public LsBrithdayDialog(Context context, boolean defaultDay) {
        super(context, R.style.progressdialogStyle);
        mContext = context;
        isDefalutToday = defaultDay;
        initView();
    }

    /**
     * Both flags are assigned before initView, because initView reads them to set the title
     * visibility and the year range.
     */
    public LsBrithdayDialog(Context context, boolean isSuger, boolean defaultDay) {
        super(context, R.style.progressdialogStyle);
        mContext = context;
        isDefalutToday = defaultDay;
        isInputSuger = isSuger;
        initView();
    }

    /**
     * This path uses the default dialog theme and leaves both flags false.
     */
    protected LsBrithdayDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
        initView();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {


    }

    /**
     * Strips the literal 年, 月 and 日 suffixes rather than the resource strings, and pads any part
     * under 10 with a leading zero, so year 1990, month 3, day 7 gives "1990-03-07". The parsed
     * parts also overwrite the mCurr fields.
     */
    public String getData() {
        String dataStr = "";
        mCurrYear = Integer.parseInt(mpicker_Year.getSelectedItem().replace("年", "")) ;
        mCurrMonth = Integer.parseInt(mpicker_Month.getSelectedItem().replace("月", ""));
        mCurrDay = Integer.parseInt(mpicker_Day.getSelectedItem().replace("日", ""));
        if (mCurrYear < 10) {
            dataStr += "0" + mCurrYear;
        } else {
            dataStr += mCurrYear;
        }
        dataStr += "-";
        if (mCurrMonth < 10) {
            dataStr += "0" + mCurrMonth;
        } else {
            dataStr += mCurrMonth;
        }
        dataStr += "-";
        if (mCurrDay < 10) {
            dataStr += "0" + mCurrDay;
        } else {
            dataStr += mCurrDay;
        }
        return dataStr;
    }

    /**
     * Returns year, month and day in that order, with the month 1-based as it appears in the
     * picker.
     */
    public int[] getDataInt() {
        mCurrYear = Integer.parseInt(mpicker_Year.getSelectedItem().replace("年", ""));
        mCurrMonth = Integer.parseInt(mpicker_Month.getSelectedItem().replace("月", ""));
        mCurrDay = Integer.parseInt(mpicker_Day.getSelectedItem().replace("日", ""));
        int[] result = new int[]{mCurrYear, mCurrMonth, mCurrDay};
        return result;
    }


    private void initView() {
        setContentView(R.layout.dialog_birthday);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.drop_dialog_anim);

        tv_title = (TextView) findViewById(R.id.dialog_choose_title);
        dialog_choose_title_split = findViewById(R.id.dialog_choose_title_split);
        // The split line is made invisible rather than gone, so it still takes space while the
        // hidden title does not.
        if (isInputSuger) {
            tv_title.setVisibility(View.GONE);
            dialog_choose_title_split.setVisibility(View.INVISIBLE);

        } else {
            tv_title.setVisibility(View.VISIBLE);
            dialog_choose_title_split.setVisibility(View.VISIBLE);
        }
        mpicker_Year = (PickerView) findViewById(R.id.health_birthday_year);
        mpicker_Month = (PickerView) findViewById(R.id.health_birthday_month);
        mpicker_Day = (PickerView) findViewById(R.id.health_birthday_day);

        yesBtn = (Button) findViewById(R.id.dialog_choose_confirm);
        noBtn = (Button) findViewById(R.id.dialog_choose_cancel);
        yesBtn.setOnClickListener(BtnClick());
        noBtn.setOnClickListener(BtnClick());

        // This runs after the pickers are found, because it sets their adapters and listeners.
        initChooseBirthday();

    }

    public View.OnClickListener BtnClick() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.dialog_choose_cancel:
                        dismiss();
                        break;
                    case R.id.dialog_choose_confirm:
                        // The listener gets a single 0 rather than the date, which is read with
                        // getData or getDataInt. Confirm does not dismiss the dialog.
                        if (listener != null) {
                            Integer[] result = new Integer[]{0};
                            listener.onclick(view, result);
                        }
                        break;
                }
            }
        };
    }

    private void initChooseBirthday() {
        yearStr = mContext.getResources().getString(R.string.date_choser_year);
        monthStr = mContext.getResources().getString(R.string.date_choser_month);
        dayStr = mContext.getResources().getString(R.string.date_choser_day);
        // With the today flag, the years run from 100 years back up to the current year. Otherwise
        // they stop 16 years earlier, so for a current year Y the range is Y-100 to Y-16.
        if (isDefalutToday) {
            mpicker_Year.setAdapter(new PickerAdapter(Calendar.getInstance().get(Calendar.YEAR) - 100, Calendar.getInstance()
                    .get(Calendar.YEAR), yearStr));
        } else {
            mpicker_Year.setAdapter(new PickerAdapter(Calendar.getInstance().get(Calendar.YEAR) - 100, Calendar.getInstance()
                    .get(Calendar.YEAR) - 16, yearStr));
        }
        mpicker_Month.setAdapter(new PickerAdapter(1, 12, monthStr));
        mpicker_Day.setAdapter(new PickerAdapter(1, 31, dayStr));
        if (mCurrYearSelectPos == 0) {
            if (isDefalutToday) {
                // Calendar.MONTH is 0-based and maps straight to a month position, while the day
                // of the month is 1-based and needs the minus one.
                mpicker_Year.setSelected(mpicker_Year.getSize() - 1);
                mpicker_Month.setSelected(Calendar.getInstance().get(Calendar.MONTH));
                mpicker_Day.setSelected(Calendar.getInstance().get(Calendar.DATE) - 1);
            } else {
                // If item 0 is the start year, current year minus 100, then position 55 lands on
                // the current year minus 45.
                mpicker_Year.setSelected(55);
                mpicker_Month.setSelected(0);
                mpicker_Day.setSelected(0);
            }
            mCurrYearSelectPos = mpicker_Year.getSize() - 8;
            mCurrMonthSelectPos = mpicker_Month.getSelectedIndex();
            mCurrDaySelectPos = mpicker_Day.getSelectedIndex();
            // The current values are read from the item texts with the resource suffixes removed.
            mCurrYear = Integer.parseInt(mpicker_Year.getSelectedItem().replace(yearStr, ""));
            mCurrMonth = Integer.parseInt(mpicker_Month.getSelectedItem().replace(monthStr, ""));
            mCurrDay = Integer.parseInt(mpicker_Day.getSelectedItem().replace(dayStr, ""));
        } else {
            // On a later run the saved positions are restored instead of the defaults.
            mpicker_Year.setSelected(mCurrYearSelectPos);
            mpicker_Month.setSelected(mCurrMonthSelectPos);
            mpicker_Day.setSelected(mCurrDaySelectPos);
        }
        mpicker_Year.setOnSelectListener(new PickerView.onSelectListener() {

            @Override
            public void onSelect(int index, String text) {
                // The day count uses the new year with the month currently shown, so moving
                // February from a common year to a leap year grows the list from 28 to 29 days.
                mCurrYear = Integer.parseInt(text.replace(yearStr, ""));
                int years = mCurrYear;
                int months = Integer.parseInt(mpicker_Month.getSelectedItem().replace(monthStr, ""));
                int days = countDays(years, months);// 新的月份
                // Each time, a fresh adapter replaces the day list, running from 1 to the month's
                // length.
                mpicker_Day.setAdapter(new PickerAdapter(1, days, dayStr));
                mCurrYearSelectPos = index;
            }

            // Builds a Calendar, sets the year and the 0-based month, and returns that month's
            // largest day, so March gives 31 and April gives 30.
            private int countDays(int year, int month) {
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, month - 1);
                return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
            }
        });
        mpicker_Month.setOnSelectListener(new PickerView.onSelectListener() {

            @Override
            public void onSelect(int index, String text) {
                // Picker positions are 0-based, so position 0 is month 1. The year used is the one
                // last stored by the year listener or by initChooseBirthday.
                mCurrMonth = index + 1;
                int years = mCurrYear;
                int months = Integer.parseInt(mpicker_Month.getSelectedItem().replace(monthStr, ""));
                int days = countDays(years, months);// 新的月份
                mpicker_Day.setAdapter(new PickerAdapter(1, days, dayStr));
                mCurrMonthSelectPos = index;
            }

            private int countDays(int year, int month) {
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, month - 1);
                return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
            }
        });
        mpicker_Day.setOnSelectListener(new PickerView.onSelectListener() {

            @Override
            public void onSelect(int index, String text) {
                // The day number is the position plus one, matching the 1-based day adapter.
                mCurrDay = index + 1;
                mCurrDaySelectPos = index;
            }
        });
    }

    /**
     * Selects the pickers to match the given date by searching their item texts. Any part without
     * a match, such as a year outside the picker range, stays at position 0.
     */
    public void setDefaultDate(Calendar cal) {
        // Loads the suffixes and adapters first if initChooseBirthday has not run, so the data
        // lists exist before they are searched.
        if (StringUtil.isEmpty(yearStr)) {
            initChooseBirthday();
        }
        if (cal != null) {
            int YearPos = 0, MonthPos = 0, DayPos = 0;
            String[] pickerYears = mpicker_Year.getmDataList();
            for (int i = 0; i < pickerYears.length; i++) {
                if (pickerYears[i].equals(cal.get(Calendar.YEAR) + "年")) {
                    YearPos = i;
                    break;
                }
            }
            mpicker_Year.setSelected(YearPos);
            String[] pickerMonth = mpicker_Month.getmDataList();
            for (int i = 0; i < pickerMonth.length; i++) {
                // Calendar.MONTH is 0-based, so one is added to form the label: June is 5 and
                // matches "6月".
                if (pickerMonth[i].equals((cal.get(Calendar.MONTH) + 1) + "月")) {
                    MonthPos = i;
                    break;
                }
            }
            mpicker_Month.setSelected(MonthPos);
            // The day list searched is whichever day adapter is current at this point.
            String[] pickerDay = mpicker_Day.getmDataList();
            for (int i = 0; i < pickerDay.length; i++) {
                if (pickerDay[i].equals(cal.get(Calendar.DATE) + "日")) {
                    DayPos = i;
                    break;
                }
            }
            mpicker_Day.setSelected(DayPos);

        }
    }
}
