/*
 * Pops up a list of reminder types read from the RemindTypeConfig singleton and returns the one
 * the user taps through ChosseTxDialogCB as its type and name. The constructor builds and shows
 * the dialog. DevicesListAdapter keeps no list of its own and looks up every row, count, name and
 * type in RemindTypeConfig by position, so the dialog reflects whatever that config holds when it
 * opens. Before showing, the list is sized to 80 percent of the screen width and to a height that
 * fits every row, measured from one icon resource.
 */
package com.sh.xlshouhuan.ce_view.sub_tixing;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sh.xlshouhuan.R;
import com.sh.xlshouhuan.localconfig.MyGlobalConfig;
import com.sh.xlshouhuan.localconfig.RemindTypeConfig;
import com.evnerix.common_util.CommonUtils;
import com.evnerix.common_view.superadapter.SuperAdapter;

public class ChosseTxDialog {
    public final static String TAG = "ChosseSuportsActivity";

    public interface ChosseTxDialogCB {
        void callBack(int type, String name);
    }

    /**
     * Held in a field so the item click listener can dismiss it.
     */
    Dialog mDialog;
    private DevicesListAdapter mDevicesListAdapter;

    public ChosseTxDialog(Context context, final ChosseTxDialogCB cb) {
        mDialog = new Dialog(context, R.style.mySizeDialog);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layoutView = inflater.inflate(R.layout.hp_sports_choose,
                null);
        mDialog.setContentView(layoutView);
        final ListView choose_sprot_list = (ListView) layoutView.findViewById(R.id.choose_sprot_list);
        mDevicesListAdapter = new DevicesListAdapter(context, null, choose_sprot_list);
        choose_sprot_list.setAdapter(mDevicesListAdapter);
        mDevicesListAdapter.notifyDataSetChanged();
        choose_sprot_list.invalidate();

        //设置弹出框高度--》动态--》只显示图片
        BitmapFactory.Options o = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeResource allocates no bitmap and only fills outWidth
        // and outHeight, which is all the height sum needs.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), R.drawable.sport_1_tubu, o);
        // The cast assumes the list sits directly inside a LinearLayout in hp_sports_choose; any
        // other parent type would throw ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) choose_sprot_list.getLayoutParams();
        //设置list宽度为百分之80
        layoutParams.width = (int) (MyGlobalConfig.getSceenWidthPixels(context) * 0.80f);
        // Each row takes the icon height plus a 16 dp gap, and one gap is taken off for the last
        // row. For example, with a 100 px icon, Dp2Px(context, 16) giving 32 and 3 entries: (100 +
        // 32) * 3 - 32 = 364 px.
        layoutParams.height = (int) ((o.outHeight + CommonUtils.Dp2Px(context, 16)) * mDevicesListAdapter.getCount() - CommonUtils.Dp2Px(context, 16));
        choose_sprot_list.setLayoutParams(layoutParams);

        choose_sprot_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Type and name are read from the config at the tapped position, so the list order
                // must match the config order.
                cb.callBack(mDevicesListAdapter.getItemVal_Type(position),
                        mDevicesListAdapter.getItemVal_Name(position));
                mDialog.dismiss();
            }
        });
        // Tapping outside closes the dialog without calling cb.
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
    }

    public class DevicesListAdapter extends SuperAdapter {
        public DevicesListAdapter(Context context, Handler mainHandler,
                                  ListView listView) {
            super(context, mainHandler, listView);
        }

        public String getItemVal_Name(int position) {
            RemindTypeConfig.stSport sportInfo = RemindTypeConfig
                    .getInstance(mContext).getRemindCfgValue(position);
            return sportInfo.sportName;
        }

        public int getItemVal_Type(int position) {
            RemindTypeConfig.stSport sportInfo = RemindTypeConfig
                    .getInstance(mContext).getRemindCfgValue(position);
            return sportInfo.type;
        }

        @Override
        protected ViewHolder newViewHolder(View convertView, int position) {
            LocalViewHolder holder = new LocalViewHolder();
            holder.sport_icon = (ImageView) convertView
                    .findViewById(R.id.sport_icon);
            holder.sport_name = (TextView) convertView
                    .findViewById(R.id.sport_name);
            holder.sport_name_line = convertView
                    .findViewById(R.id.sport_name_line);
            return holder;
        }

        @Override
        public synchronized int getCount() {
            // The row count comes straight from the config, so the adapter needs no items added to
            // it.
            return RemindTypeConfig.getInstance(mContext).getCount();//所有数据的总条数
        }

        @Override
        protected View newListItemView(ViewGroup parent) {
            return LayoutInflater.from(mContext).inflate(
                    R.layout.hp_sports_choose_item, parent, false);
        }

        @Override
        protected void setListItemData(ViewHolder holder, int position) {

            LocalViewHolder hh = (LocalViewHolder) holder;

            RemindTypeConfig.stSport sportInfo = RemindTypeConfig
                    .getInstance(mContext).getRemindCfgValue(position);
            // An icon id of -1 means the type has no icon, and the icon view is set to GONE
            // instead of shown.
            if (-1 != sportInfo.resIconId) {
                hh.sport_icon.setVisibility(View.VISIBLE);
                hh.sport_icon.setImageResource(sportInfo.resIconId);
            } else {
                hh.sport_icon.setVisibility(View.GONE);
            }
            hh.sport_name.setText(sportInfo.sportName);

        }

        class LocalViewHolder extends ViewHolder {
            ImageView sport_icon;
            TextView sport_name;
            View sport_name_line;

        }
    }

}
