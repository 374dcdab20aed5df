package com.mm.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import com.mm.AppTest;
import com.mm.meimei.R;
import java.io.FileOutputStream;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TmpShotSignin extends AppTest {
	static void shot(View root, String n) throws Exception {
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		try (FileOutputStream o = new FileOutputStream("/tmp/sg/" + n + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
	}
	@Test public void shots() throws Exception {
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		waitFor(() -> true);
		shot(a.getWindow().getDecorView(), "login");
		((android.widget.EditText) a.findViewById(R.id.et_phoneNo)).setText("13900139000");
		((android.widget.EditText) a.findViewById(R.id.et_userPwd)).setText("abc");
		a.findViewById(R.id.btn_login).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.et_setPwd) != null && server.picCode() != null);
		Thread.sleep(500); waitFor(() -> true);
		shot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "regdialog");
		a.findViewById(R.id.tv_service).performClick(); waitFor(() -> true);
		Activity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		waitFor(() -> server.picCode() != null); Thread.sleep(500); waitFor(() -> true);
		shot(r.getWindow().getDecorView(), "register");
		Activity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		waitFor(() -> true);
		shot(w.getWindow().getDecorView(), "welcome");
		com.mm.view.MyProgressDialog p = com.mm.view.MyProgressDialog.createDialog(r); p.show(); waitFor(() -> true);
		shot(p.getWindow().getDecorView(), "progress");
		Activity g = Robolectric.buildActivity(GuidePageActivity.class).setup().get();
		((android.support.v4.view.ViewPager) g.findViewById(R.id.viewpager)).setCurrentItem(3); waitFor(() -> g.findViewById(R.id.tv_start_member) != null);
		Thread.sleep(300); waitFor(() -> true);
		shot(g.getWindow().getDecorView(), "guide4");
	}
}
