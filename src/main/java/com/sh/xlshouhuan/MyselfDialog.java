/*
 * Builds a custom-styled dialog through a chained Builder. The setters only record the title,
 * icon, message, button texts, listeners and an optional content view, and no view is touched
 * until create(). create() inflates the dialog layout, fills in the title and icon, and sets up
 * each button so that its listener runs before the dialog closes. A button with no text is hidden.
 * The middle area shows the message if one was set, and otherwise the custom view, so a message
 * takes priority when both are given. The window is then sized to 95% of the display width, which
 * requires the builder's context to be an Activity.
 */
package com.sh.xlshouhuan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MyselfDialog extends Dialog {
	private Context context;

	/**
	 * create() uses this constructor so the dialog gets its custom style.
	 */
	public MyselfDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public MyselfDialog(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * 连缀语法，改造dialog
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveText;
		/**
		 * These two fields are package-private because the anonymous click handlers in create()
		 * read them when a button is pressed.
		 */
		OnClickListener positiveListener;
		private String negativeText;
		OnClickListener negativeListener;
		private int icon;
		private View contentView;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * 设置左边icon
		 * @param resource 该值是资源ID
		 */
		public Builder setIcon(int resource) {
			this.icon = resource;
			return this;
		}

		/**
		 * 设置中间内容，与setContentView两者的使用是互斥的。只能够选择一个。
		 * @param message
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * 设置中间内容，与setContentView两者的使用是互斥的。只能够选择一个。
		 * @param resource
		 */
		public Builder setMessage(int resource) {
			// getText returns a CharSequence, so this cast only succeeds when the resource holds
			// unstyled text; the same holds for the other resource-id setters.
			this.message = (String) context.getText(resource);
			return this;
		}

		/**
		 * 设置标题
		 * @param title
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * 设置标题
		 * @param resource
		 */
		public Builder setTitle(int resource) {
			this.title = (String) context.getText(resource);
			return this;
		}

		/**
		 * 设置中间内容，与setMessage两者的使用是互斥的。只能够选择一个。
		 * @param v
		 */
		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setPositiveButton(String positive, OnClickListener listener) {
			this.positiveText = positive;
			this.positiveListener = listener;
			return this;
		}

		public Builder setPositiveButton(int resource, OnClickListener listener) {
			this.positiveListener = listener;
			this.positiveText = (String) context.getText(resource);
			return this;
		}

		public Builder setNegativeButton(String negative, OnClickListener listener) {
			this.negativeText = negative;
			this.negativeListener = listener;
			return this;
		}

		public Builder setNegativeButton(int resource, OnClickListener listener) {
			this.negativeText = (String) context.getText(resource);
			this.negativeListener = listener;
			return this;
		}

		/**
		 * 创建最终的Dialog，加载所有的控件、布局和文字
		 */
		public MyselfDialog create() {
			// instantiate the dialog with the custom Theme
			LayoutInflater inflayter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The dialog is final so the click handlers below can pass it to the listener and
			// dismiss it.
			final MyselfDialog dialog = new MyselfDialog(context, R.style.myself_dialog);
			// Touches outside the dialog do not cancel it, so only the buttons or the back key
			// close it.
			dialog.setCanceledOnTouchOutside(false);
			View view = inflayter.inflate(R.layout.dialog_myself, null);
			dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// 加载title
			((TextView) view.findViewById(R.id.tvTitile)).setText(title);
			// 设置icon
			((ImageView) view.findViewById(R.id.imageView)).setBackgroundResource(icon);
			// 设置按钮，点击后关闭Dialog
			if (positiveText != null) {
				((TextView) view.findViewById(R.id.btn_ok)).setText(positiveText);
				// If a button has text but no listener, it is shown but clicking it does nothing,
				// and the dialog stays open.
				if (positiveListener != null) {
					((Button) view.findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The listener runs first and still sees the dialog showing; the
							// dialog is then dismissed whatever the listener did.
							positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
							dialog.dismiss();
						}
					});
				}
			} else {
				((TextView) view.findViewById(R.id.btn_ok)).setVisibility(View.GONE);
			}
			// This mirrors the positive button: text makes the button visible, a listener makes it
			// close the dialog, and no text hides it.
			if (negativeText != null) {
				((TextView) view.findViewById(R.id.btn_no)).setText(negativeText);
				if (negativeListener != null) {
					((Button) view.findViewById(R.id.btn_no)).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
							dialog.dismiss();
						}
					});
				}
			} else {
				((Button) view.findViewById(R.id.btn_no)).setVisibility(View.GONE);
			}
			// 设置中间的文字内容
			if (message != null) {
				((TextView) view.findViewById(R.id.tvMsg)).setText(message);
			}
			// 如果是一个自定义的View，则采用下面的这种方式
			else if (contentView != null) {
				((LinearLayout) view.findViewById(R.id.content)).removeAllViews();
				((LinearLayout) view.findViewById(R.id.content)).addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			// 宽度设置为屏幕宽度的95%
			Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
			// The display comes from a cast of the builder's context to Activity, so building from
			// a non-Activity context throws here.
			Window window = dialog.getWindow();
			window.setWindowAnimations(R.style.main_menu_animstyle);
			WindowManager.LayoutParams lp = window.getAttributes();
			// For example, a display 1080 px wide gives (int)(1080 * 0.95) = 1026 px; the cast
			// truncates any fraction.
			lp.width = (int) (display.getWidth() * 0.95);
			dialog.getWindow().setAttributes(lp);
			dialog.setContentView(view);
			return dialog;
		}
	}
}
