/*
 * Asks the user for a new nickname in a text field and passes it to a ChangeNameConfirm callback
 * when confirm is pressed. An empty field shows a toast instead. Only the confirm button is wired,
 * and nothing here dismisses the dialog after confirming.
 */
package com.lorvatro.jn100.tang.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.utils.LsToast;
import com.lorvatro.jn100.tang.utils.StringUtil;
import com.lorvatro.jn100.tang.widget.EditTextClear;
import com.lorvatro.jn100.tang.widget.LsTextView;

public class LsChangeNameDialog extends Dialog implements View.OnClickListener{
    private LsTextView titleText;
    private Button yesBtn;
    public ChangeNameConfirm listener;
    private EditTextClear name;

    public LsChangeNameDialog(Context context, int theme) {
        // This constructor uses the theme the caller passes. The one-argument constructor uses
        // progressdialogStyle.
        super(context, theme);
        initView();
    }

    /**
     * This constructor uses the default dialog theme with the caller's cancel settings.
     */
    protected LsChangeNameDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView();
    }

    public LsChangeNameDialog(Context context) {
        super(context, R.style.progressdialogStyle);
        initView();
    }

    /**
     * Only the confirm button gets a click handler, with this dialog as its listener.
     */
    private void initView() {
        setContentView(R.layout.dialog_change_name);
        titleText = (LsTextView) findViewById(R.id.dialog_change_name_title);
        name = (EditTextClear) findViewById(R.id.dialog_change_name_text);
        yesBtn = (Button) findViewById(R.id.dialog_change_name_confirm);
        yesBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.dialog_change_name_confirm:
                // When StringUtil.isEmpty reports the field empty, only the toast is shown and the
                // callback is skipped.
                if(StringUtil.isEmpty(name)){
                    LsToast.show(getContext(),"请输入用户昵称！");
                }else if(listener!=null){
                    // The text is passed as typed, without trimming, and the dialog stays open.
                    listener.confirm(name.getText().toString());
                }
                break;
        }
    }

    public interface ChangeNameConfirm{
        void confirm(String name);
    }

    public void setListener(ChangeNameConfirm listener) {
        this.listener = listener;
    }
}
