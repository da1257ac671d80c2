/*
 * Callback for reporting an event as a type string plus a filter string.
 */
package jp.gartador.clover.common.event;

public interface onFragmentEventCallbackListener {
	void send_event(String type, String filter);
}
