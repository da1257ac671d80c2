/*
 * Fragment that initializes the Facebook SDK in onCreate, tells RootActivityImpl that a page move
 * has ended on each resume, and forwards activity results to its CallbackManager, which
 * getCallbackManager hands out so callbacks can be registered on it.
 */
package jp.gartador.clover.network.sns;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;

import jp.gartador.clover.RootActivityImpl;
import jp.gartador.clover.common.fragment.AbstractCommonFragment;

/**
 * Facebook連携用フラグメント
 * SDKを初期化してCallbackManagerを持ち、Facebook画面からの結果(onActivityResult)を受け渡します。
 */
public class PalletFacebookSender extends AbstractCommonFragment {

	//onCreate前にRootActivityImplから呼ばれても使えるよう生成時に作る
	private CallbackManager callbackManager = CallbackManager.Factory.create();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = "PalletFacebookSender";

		//SDKの初期化
		FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
	}

	@Override
	public void onResume() {
		super.onResume();
		//遷移完了
		((RootActivityImpl) getActivity()).move_end();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded whatever its requestCode; the manager itself decides which
		// ones it handles.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/** Facebook画面の結果を受け取るマネージャー */
	public CallbackManager getCallbackManager() {
		return callbackManager;
	}
}
