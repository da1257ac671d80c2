/*
 * A Spinner that shows its choices in a SpinnerDialogFragment instead of the default popup. Every
 * setSelection call is reported to a separate listener, even when it repeats the current position.
 * The dialog's title and cancelability come from set_title and set_cancelable, read when the
 * dialog is opened.
 */
package jp.gartador.clover.common.custom_layout;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.AdapterView;
import android.widget.Spinner;

public class CustomSpinner extends Spinner {
    private Context ctx;
    AdapterView.OnItemSelectedListener listener;
    private String title_txt = "メニュー設定";
    private boolean cancelable = true;
    SpinnerDialogFragment dialog;

    public CustomSpinner(Context context) {
        super(context);
        ctx = context;
    }

    @Override
    public void setSelection(int i) {
        super.setSelection(i);
        //選択時の処理を呼び出し
        if (listener!=null)
            listener.onItemSelected(null, null, i, 0);
    }

    public void setOnItemSelectedEvenIfUnchangedListener(AdapterView.OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick(){
        Bundle bundle = new Bundle();
        bundle.putString("title", title_txt);

        dialog = new SpinnerDialogFragment();
        dialog.setArguments(bundle);
        dialog.set_title(title_txt);
        dialog.onSetSpinner(this);
        dialog.setCancelable(cancelable);
        // The context given to the constructor must be a FragmentActivity, or this cast fails.
        dialog.show(((FragmentActivity)ctx).getSupportFragmentManager(), "spinner");

        return true;
    }

    public void set_title(String t){
        title_txt = t;
    }

    public void set_cancelable(boolean value){
        cancelable = value;
    }


}
