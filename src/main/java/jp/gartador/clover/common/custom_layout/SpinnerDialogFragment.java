/*
 * Takes the adapter of a Spinner handed in through onSetSpinner and shows it in an AlertDialog
 * list, with text from the "title" argument. The choice reaches the caller only through
 * spinner.setSelection, so the caller observes it on the spinner itself.
 */
package jp.gartador.clover.common.custom_layout;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import jp.gartador.clover.R;
import jp.gartador.clover.RootActivityImpl;
import jp.gartador.clover.fragment.SNSDialogFragment;

/**
 * Lists the entries of a Spinner's adapter in a dialog; picking one sets the spinner's selection.
 * onSetSpinner must be called before the dialog is created; a dialog that the system re-creates
 * without it closes itself.
 */
public class SpinnerDialogFragment extends DialogFragment{
	private  String	TAG					= "SpinnerDialogFragment";
    private RootActivityImpl root;
    private Dialog root_dlg;
    Resources resource;
    private TextView title;
    private EditText send_text;
    private LinearLayout frame;
    private SNSDialogFragment.OnSNSDialogCallbackListener _listener = null;

    public void setSNSDialogCallbackListener(SNSDialogFragment.OnSNSDialogCallbackListener listener) {
        _listener = listener;
    }

    private String title_txt = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Assumes the fragment is attached to a RootActivityImpl and was created with an arguments
        // bundle; without a bundle, getString throws NullPointerException.
        this.root = (RootActivityImpl)this.getActivity();
        this.resource = this.getActivity().getResources();

        // This overwrites any title given earlier through set_title, so set_title only takes
        // effect when called after onCreate and before onCreateDialog.
        title_txt = this.getArguments().getString("title");

        // 再生成時は元のスピナーが無いため、表示せずに閉じる
        if (spinner == null) {
            // spinner is not kept in saved state, so it is null after a re-creation. Turning
            // showsDialog off also keeps onCreateDialog, which dereferences spinner, from being
            // called.
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());

        // カスタムスピナーダイアログ表示
        LayoutInflater inflater = (LayoutInflater)this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.fragment_custom_spinner_dialog, null);
        ListView listView = (ListView) view.findViewById(R.id.listView1);
        // The list uses the spinner's own adapter object, and the rows are built by its getView.
        ListAdapter adapter = (ListAdapter) spinner.getAdapter();

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A list position maps directly to a spinner position because both views read the
                // same adapter. setSelection fires the spinner's own selection listener when the
                // position changes.
                spinner.setSelection(position);
                // ダイアログを閉じる
                dismiss();
            }
        });

        builder.setView(view);

        // タイトル
        builder.setMessage(title_txt);

        return builder.create();
    }

    public void set_title(String title_txt){
        this.title_txt = title_txt;
    }

    private Spinner spinner;
    public void onSetSpinner(Spinner spinner) {
        this.spinner = spinner;
    }
}
