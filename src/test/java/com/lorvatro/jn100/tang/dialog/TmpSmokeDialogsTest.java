package com.lorvatro.jn100.tang.dialog;

import android.app.Activity;
import android.widget.EditText;
import com.lorvatro.jn100.tang.AppTestBase;
import com.lorvatro.jn100.tang.R;
import com.lorvatro.jn100.tang.net.BaseListener;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import java.util.ArrayList;
import java.util.List;
import static org.junit.Assert.*;

public class TmpSmokeDialogsTest extends AppTestBase {
	@Test
	public void all() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> out = new ArrayList<>();
		LsTimeDialog t = new LsTimeDialog(a);
		t.setListener(new BaseListener() { public void onComplete(String s) { out.add(s); } public void onError(String s) {} });
		t.show(); t.setDefaultValue("7:5"); t.findViewById(R.id.dialog_choose_confirm).performClick();
		LsNumInputDialog n = new LsNumInputDialog(a);
		n.setShowDecimal(true); n.setValueExtent(0, 9999);
		n.setOnWindowListener((c, v) -> out.add(c + " " + v));
		n.show(); idle();
		for (int id : new int[]{R.id.num_01, R.id.num_02, R.id.num_point, R.id.num_05}) n.findViewById(id).performClick();
		n.findViewById(R.id.dialog_btn_confirm).performClick();
		LsNumChioceDialog c = new LsNumChioceDialog(a);
		c.setDefaultValue(123.4f); c.show(); idle();
		out.add("" + c.getWheelsData());
		LsMedicineDialog m = new LsMedicineDialog(a, new String[]{"A", "B"});
		m.setListener((v, x) -> out.add(m.getMpickerName().getSelectedItem() + m.getMpickerValue().getSelectedItem()));
		m.show(); m.getMpickerName().setSelected(1); m.getMpickerValue().setSelected(4);
		m.findViewById(R.id.dialog_choose_confirm).performClick();
		LsChangeNameDialog cn = new LsChangeNameDialog(a);
		cn.setListener(s -> out.add("name " + s)); cn.show();
		cn.findViewById(R.id.dialog_change_name_confirm).performClick();
		((EditText) cn.findViewById(R.id.dialog_change_name_text)).setText("Tom");
		cn.findViewById(R.id.dialog_change_name_confirm).performClick();
		LsJudgeDialog j = new LsJudgeDialog(a, (v, ok) -> out.add("judge " + ok)); j.show();
		j.findViewById(R.id.dialog_judge_confirm).performClick();
		LsJudgeBottomDialog jb = new LsJudgeBottomDialog(a, (v, ok) -> out.add("bjudge " + ok)); jb.show();
		jb.findViewById(R.id.dialog_judge_cancel).performClick();
		LsBluetoothDialog b = new LsBluetoothDialog(a, LsBluetoothMsgType.ScanDevice, null); b.show();
		b.show(LsBluetoothMsgType.ConnectFail, (v, ok) -> out.add("bt " + ok));
		b.findViewById(R.id.dialog_judge_confirm).performClick();
		LsProgressDialog p = new LsProgressDialog(a); p.show(); assertTrue(p.isShowing()); p.dismiss();
		idle();
		System.out.println("OUT " + out + " toast " + ShadowToast.shownToastCount());
	}
}
