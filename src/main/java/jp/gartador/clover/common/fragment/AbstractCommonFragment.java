/*
 * Base fragment that forwards page moves and events to a callback listener, stamping each page
 * move with the subclass's TAG. The listener must be set before move_page or send_event is called,
 * or they throw NullPointerException.
 */
package jp.gartador.clover.common.fragment;

import android.support.v4.app.Fragment;

public abstract class AbstractCommonFragment extends Fragment{

	protected String				TAG		= null;

	public interface OnCommonFragmentCallbackListener {
		void move_page(String from, String to, Object val);
		void send_event(String type, String filter, Object val);
		void get_tw_token(String from);
		void active_page(String from);
	}

	protected OnCommonFragmentCallbackListener listener;

	public void setOnCommonFragmentCallbackListener(OnCommonFragmentCallbackListener listener){
		this.listener = listener;
	}

	public void move_page(String to)
	{
		// -1 is passed as the value when the caller gives none, as the two-argument send_event
		// also does.
		listener.move_page(TAG, to, -1);
	}

	public void send_event(String type, String filter)
	{
		send_event(type, filter, -1);
	}

	public void send_event(String type, String filter, Object val)
	{
		listener.send_event(type, filter, val);
	}

}
