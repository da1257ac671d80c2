/*
 * Dialog fragment that shows a drawable, centered on a layout with no background; the drawable is
 * given through onSetImage before the dialog is created. Tapping the layout closes the dialog. A
 * long press on the image passes its bitmap to the activity's SaveImageDialog.
 */
package jp.gartador.clover.common.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import jp.gartador.clover.R;
import jp.gartador.clover.RootActivityImpl;

public class ImageDialog extends DialogFragment {
    private Drawable img;

    public void onSetImage(Object d) {
        // The cast throws ClassCastException for anything that is not a Drawable. The field is not
        // kept in saved state, so a re-created dialog shows no image.
        this.img = (Drawable) d;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());

        // カスタムダイアログ表示
        LayoutInflater inflater = (LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FrameLayout view = (FrameLayout) inflater.inflate(R.layout.fragment_image_dialog, null);

        // setBackground exists only from API 16, so older devices use setBackgroundDrawable;
        // either way the frame's background is removed.
        if(Integer.valueOf(Build.VERSION.SDK_INT) < Build.VERSION_CODES.JELLY_BEAN) {

            view.setBackgroundDrawable(null);
        }
        else
            view.setBackground(null);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        final ImageView img = new ImageView(this.getActivity());
        img.setImageDrawable(this.img);
        // FIT_CENTER scales the drawable to fit while keeping its aspect ratio.
        img.setScaleType(ImageView.ScaleType.FIT_CENTER);
        img.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT)	);

        view.addView(img);

        builder.setView(view);

        img.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Skipped when no image was set. The drawable must be a BitmapDrawable for the
                // cast, and the activity must be a RootActivityImpl with saveImageDialog set.
                if(img.getDrawable() != null){
                    ((RootActivityImpl)getActivity()).saveImageDialog.showDialog(((BitmapDrawable) img.getDrawable()).getBitmap());
                }
                // Returning true consumes the long press, so no click is also handled for it.
                return true;
            }
        });

        return builder.create();
    }
}
