/*
 * Lets the user choose between taking a new photo and picking one from the gallery, and hands that
 * choice to an EditorPhotoUtils before closing. Each call to createPopupMenu builds and shows a
 * new dialog, so the object keeps no state between calls.
 */
package com.sh.xlshouhuan.ce_view.sub_persion_info;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.sh.xlshouhuan.R;

public class PhotoActionDialog {
    public final static String TAG = "PhotoActionListPopup";

    public void createPopupMenu(Context context, ImageView the_icon,
                                final EditorPhotoUtils photoUtils) {
        LayoutInflater inflaters = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflaters.inflate(R.layout.dialog_select_photo, null);

        Button take_new_photo = (Button) layout.findViewById(R.id.take_new_photo);
        Button pick_new_photo = (Button) layout.findViewById(R.id.pick_new_photo);
        Button cancel_new_photo = (Button) layout.findViewById(R.id.cancel_new_photo);

        final Dialog alertDialog = new Dialog(context, R.style.bottom_dialog_simple);
        alertDialog.getWindow().getAttributes();
        // This must come before setContentView, since Android rejects feature requests once
        // content is set.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(layout);


        take_new_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The photo work is left to photoUtils, and the dialog closes right after this
                // call returns.
                photoUtils.onTakePhotoChosen();
                alertDialog.dismiss();
            }
        });

        pick_new_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoUtils.onPickFromGalleryChosen();
                alertDialog.dismiss();
            }
        });
        cancel_new_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing here calls neither photoUtils method.
                alertDialog.dismiss();
            }
        });
        // show comes last, after every listener is in place, so each button already has its
        // handler when the dialog appears.
        alertDialog.show();
    }
}
