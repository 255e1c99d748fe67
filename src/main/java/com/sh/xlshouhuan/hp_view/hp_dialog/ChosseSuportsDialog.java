/*
 * Builds and shows a modal dialog listing sport types, and reports the user's choice through
 * ChosseSuportsDialogCB. The inner adapter takes its row count, names and icons from the
 * SportTypeConfig singleton rather than from stored items. Tapping any row other than position 7
 * sends its index and sport name to the callback and closes the dialog. Position 7 instead reveals
 * a text entry area, whose confirm button sends index 7 with the typed name. The list is sized
 * from the screen width and the row count before the dialog is shown.
 */
package com.sh.xlshouhuan.hp_view.hp_dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sh.xlshouhuan.R;
import com.sh.xlshouhuan.localconfig.MyGlobalConfig;
import com.sh.xlshouhuan.localconfig.SportTypeConfig;
import com.evnerix.common_util.CommonUtils;
import com.evnerix.common_view.superadapter.SuperAdapter;

public class ChosseSuportsDialog {

	public static final String TAG = "ChosseSuportsActivity";

	private DevicesListAdapter mDevicesListAdapter;

	Dialog mDialog;
	EditText et_custom;
	public ChosseSuportsDialog(Context context,final ChosseSuportsDialogCB cb){

		// Everything is built and shown inside the constructor, so creating an instance is what
		// opens the dialog.
		mDialog = new Dialog(context,R.style.mySizeDialog);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layoutView = inflater.inflate(R.layout.hp_sports_choose, null);

		mDialog.setContentView(layoutView);
		ListView choose_sprot_list = (ListView) layoutView.findViewById(R.id.choose_sprot_list);

		final RelativeLayout rl = (RelativeLayout) layoutView.findViewById(R.id.rlayout_attention_bottom);
		et_custom = (EditText) layoutView.findViewById(R.id.tv_customize_sport);
		Button bt_confirm = (Button) layoutView.findViewById(R.id.ok_custom);
		bt_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				
				String custom = et_custom.getText().toString();
				// Empty text shows an inline error and leaves the dialog open. Any other text,
				// including text of only spaces, is passed on as the custom sport.
				if(custom.equals("")){
					et_custom.setError("内容不能为空");
				}else{
					cb.callBack(7, custom);
					mDialog.dismiss();
				}
				
			}
		});
		Button bt_cancel = (Button) layoutView.findViewById(R.id.cancel_custom);
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				mDialog.dismiss();
				
			}
		});
		
		
		//根据配置文件中总条数显示
		
		
		mDevicesListAdapter = new DevicesListAdapter(context, null, choose_sprot_list);

		choose_sprot_list.setAdapter(mDevicesListAdapter);


		mDevicesListAdapter.notifyDataSetChanged();

		choose_sprot_list.invalidate();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, decodeResource only fills options with the image's size and
		// returns no bitmap.
		BitmapFactory.decodeResource(context.getResources(), R.drawable.sport_1_tubu, options);

		LinearLayout.LayoutParams listLp = (LinearLayout.LayoutParams) choose_sprot_list.getLayoutParams();
		listLp.width = (int) (0.8f*MyGlobalConfig.getSceenWidthPixels(context));

		// Height is 40 dp per row plus 70 dp for the rest of the dialog. With 8 sport types that
		// is 8 × 40 + 70 = 390 dp, converted to pixels.
		listLp.height = (int) (mDevicesListAdapter.getCount() * CommonUtils.Dp2Px(context,40)+CommonUtils.Dp2Px(context,70));
		choose_sprot_list.setLayoutParams(listLp);
		
		
		choose_sprot_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, final View arg1,
					final int position, long arg3) {
				// Position 7 is the custom-sport slot, so it waits for the confirm button instead
				// of closing the dialog.
				if(position == 7){
					//自定义
					rl.setVisibility(View.VISIBLE);
				}else{
					cb.callBack(position,mDevicesListAdapter.getItemVal(position));
					mDialog.dismiss();
					
				}
				
			}
		});
 

		// Closing the dialog with an outside tap invokes no callback.
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.show();
	}


 
		public class DevicesListAdapter extends SuperAdapter {

			/**
			 * Value passed to the callback for a tapped row; it is looked up by position, like the
			 * name shown in that row.
			 */
			public String getItemVal(int position){
				return SportTypeConfig.getInstance(mContext).getSportName(position);
			}

		 

			public DevicesListAdapter(Context c, Handler h, ListView view) {
				super(c, h, view);
		 
			}

			@Override
			protected SuperAdapter.ViewHolder newViewHolder(View v, int position) {
				LocalViewHolder holder = new LocalViewHolder();
				holder.sport_icon = (ImageView) v.findViewById(R.id.sport_icon);
				holder.sport_name = (TextView)v.findViewById(R.id.sport_name);
				holder.sport_name_line = v.findViewById(R.id.sport_name_line);
				return holder;
			}
			/**
			 * Overrides the base count so the number of rows follows the config rather than the
			 * adapter's own items.
			 */
			@Override
			public synchronized int getCount() {
				return SportTypeConfig.getInstance(mContext).getCount();
		 
			}

			@Override
			protected View newListItemView(ViewGroup parent) {
				return LayoutInflater.from(mContext).inflate(R.layout.hp_sports_choose_item, parent, false);
			}

			@Override
			protected void setListItemData(ViewHolder holder, int position) {
				LocalViewHolder hh = (LocalViewHolder) holder;
				hh.sport_icon.setImageResource(SportTypeConfig.getInstance(mContext).getSportIcon(position));
				hh.sport_name.setText(SportTypeConfig.getInstance(mContext).getSportName(position));
			}

			class LocalViewHolder extends SuperAdapter.ViewHolder {

				ImageView sport_icon;
				TextView sport_name;
				View sport_name_line;
	 
			}
		}


		/**
		 * which is the tapped row index, or 7 for custom text; val is the sport name or the typed
		 * text.
		 */
		public interface ChosseSuportsDialogCB {
			// which 索引值
			public void callBack(int which,String val);
		}
}
