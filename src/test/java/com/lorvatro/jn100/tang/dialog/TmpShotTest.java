package com.lorvatro.jn100.tang.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;
import com.lorvatro.jn100.tang.AppTestBase;
import com.lorvatro.jn100.tang.widget.boxview.*;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import java.io.FileOutputStream;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TmpShotTest extends AppTestBase {
	static void shot(View v, String name) throws Exception {
		Bitmap b = Bitmap.createBitmap(Math.max(v.getWidth(),1), Math.max(v.getHeight(),1), Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFF888888);
		v.draw(new Canvas(b));
		try (FileOutputStream o = new FileOutputStream("/tmp/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
	}
	@Test
	public void shots() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		LsWeightDialog w = new LsWeightDialog(a); w.show(); w.setDefaultValue(65.3f); idle();
		shot(w.getWindow().getDecorView(), "dlg_weight");
		LsChooseDialog c = new LsChooseDialog(a, new String[]{"男", "女"}); c.setTitle("请选择性别"); c.show(); c.setDefaultValue(1); idle();
		shot(c.getWindow().getDecorView(), "dlg_choose");
		LsNumInputDialog n = new LsNumInputDialog(a); n.setTitle("输入"); n.show(); idle();
		shot(n.getWindow().getDecorView(), "dlg_num");
		BoxGroupView g = new BoxGroupView(a, null);
		a.setContentView(g);
		g.setBoxGroupState(10);
		g.setBoxDishList(new LsBoxFoodBean[4]);
		g.setBoxDishinGoup(1, LsBoxFoodBean.creatByDishData("{\"id\":1,\"name\":\"米饭\",\"energyWeightRate\":{\"energy\":116,\"weight\":100}}"));
		LsBoxFoodBean f = LsBoxFoodBean.creatByDishData("{\"id\":2,\"name\":\"青菜\",\"energyWeightRate\":{\"energy\":20,\"weight\":100}}");
		f.setCateringWeight(150);
		g.setBoxDishinGoup(3, f);
		idle();
		shot(g, "box10");
		g.setBoxGroupState(210); g.getBoxItems()[3].setCurrWeight(100); idle(); Thread.sleep(1600); idle();
		shot(g, "box210");
	}
}
