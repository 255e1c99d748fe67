/*
 * Shows the stored screenshot with a text field and one button per sharing app. A click builds an
 * ACTION_SEND intent with the text and the screenshot file, limited to that app's package. If the
 * app is missing, the start fails and a toast shows that row's install text instead.
 */
package com.sh.xlshouhuan.hp_view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.jaltetro.common.util.ToastUtil;
import com.sh.xlshouhuan.R;
import com.sh.xlshouhuan.localutils.LocalActivity;
import com.sh.xlshouhuan.localutils.ShotScreenForShare;

import java.io.File;

/**
 * Shares the last screenshot with a text: each platform button hands both to that platform's
 * app, or asks to install it when the phone has none.
 */
public class ShareActivity extends LocalActivity {
	/** Button, the platform app's package, and the text asking to install it. */
	private static final int[][] PLATFORMS = {
			{ R.id.wechart, R.string.install_weichat },
			{ R.id.frendly, R.string.install_weichat },
			{ R.id.weibo, R.string.install_sina },
			{ R.id.facebook, R.string.install_facebook },
			{ R.id.twitter, R.string.install_twitter } };
	/**
	 * Index-aligned with PLATFORMS: entry i is the package for button PLATFORMS[i][0], and the
	 * first two buttons share one package.
	 */
	private static final String[] PACKAGES = { "com.tencent.mm", "com.tencent.mm", "com.sina.weibo",
			"com.facebook.katana", "com.twitter.android" };

	private EditText mContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		setActivityTitle(R.string.share);
		// The field is read when a button is clicked, so the text sent is whatever is typed at
		// that moment.
		mContent = (EditText) findViewById(R.id.edit_the_share_content);
		((ImageView) findViewById(R.id.image_shot_screen))
				.setImageBitmap(BitmapFactory.decodeFile(ShotScreenForShare.SHOT_FILE));
		for (int i = 0; i < PLATFORMS.length; i++) {
			// A final copy of i for the listener, which looks the arrays up only when the button
			// is clicked.
			final int platform = i;
			findViewById(PLATFORMS[i][0]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					share(PACKAGES[platform], PLATFORMS[platform][1]);
				}
			});
		}
	}

	private void share(String packageName, int installText) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/png");
		// setPackage sends the intent to that one app only, so ActivityNotFoundException means it
		// is not installed.
		intent.setPackage(packageName);
		intent.putExtra(Intent.EXTRA_TEXT, mContent.getText().toString());
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(ShotScreenForShare.SHOT_FILE)));
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastUtil.showShort(this, installText);
		}
	}
}
