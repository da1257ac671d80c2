/*
 * Adapts TextWatcher so that each of its three callbacks is forwarded to an overload that also
 * receives the watched EditText. The overloads do nothing; a subclass overrides the ones it needs
 * and can tell which field changed.
 */
package jp.gartador.clover.common.event;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

public class CustomTextWatcher implements TextWatcher
{

	private Context context;
	private EditText editText;

	public CustomTextWatcher(Context context, EditText editText){
		this.editText	= editText;
		this.context	= context;

	}

	@Override
	public void beforeTextChanged(CharSequence cs, int start, int count, int after)
	{
		// Passes the EditText given at construction, not a view taken from the event.
		this.beforeTextChanged(editText, cs, start, count, after);
	}

	@Override
	public void onTextChanged(CharSequence cs, int start, int before, int count)
	{
		this.onTextChanged(editText, cs, start, before, count);
	}

	@Override
	public void afterTextChanged(Editable editable)
	{
		this.afterTextChanged(this.editText, editable);
	}



	public void afterTextChanged(View v, Editable editable){

	}

	public void beforeTextChanged(View v, CharSequence cs, int start, int count, int after){

	}

	public void onTextChanged(View v, CharSequence cs, int start, int before, int count){

	}

}
