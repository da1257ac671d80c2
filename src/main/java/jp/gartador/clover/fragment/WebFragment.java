/*
 * Hosts an in-app browser. onCreate reads the target address from the fragment arguments and shows
 * a spinner. onCreateView starts this class as a worker thread, which waits briefly and then posts
 * do_layout and set_action to the main thread to configure the WebView and its back, forward,
 * open-externally and reload buttons. onLoadURL chooses how each address loads: the payment
 * address gets credential headers, matched reserve or append-list addresses get a zero-padded
 * members parameter, and other addresses get their per-host cookie restored from shared
 * preferences. The WebViewClient keeps web links in the view, hands other schemes to outside apps,
 * saves cookies per host, and leaves file-chooser callbacks for the clear_chooser overloads to
 * answer.
 */
package jp.gartador.clover.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import jp.gartador.clover.R;
import jp.gartador.clover.RootActivityImpl;
import jp.gartador.clover.common.fragment.AbstractCommonFragment;
import jp.gartador.clover.data.AppendUrlsData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runnable so that onCreateView can start this fragment on a worker thread, whose run method
 * delays and then posts the view setup back to the main thread.
 */
public class WebFragment extends AbstractCommonFragment implements Runnable{

    /**
     * Host activity, read again in onCreateView; supplies the spinner, navigation, footer, app
     * data and user data used throughout.
     */
    RootActivityImpl root;
	Resources resource;
	RelativeLayout root_view;
	
	WebView web;
	LinearLayout layout;
	
	/**
	 * Address to load, taken from MOVE_URL; onCreate adds an https prefix when it lacks "http",
	 * and onLoadURL may append a members parameter to it in place.
	 */
	String url;
	String reserve;
	
    private String[] params;

    /**
     * Set to true only by the three-argument openFileChooser (and the one-argument form that
     * delegates to it), and to false by showFileChooser and onShowFileChooser; the two-argument
     * overload leaves it unchanged.
     */
    public boolean isChooser;
    /**
     * Turned on when the arguments or an update_url bundle merely contain the ACCESS key; nothing
     * shown turns it off again, and onResume uses it to pick left navigation variant 1 instead of
     * 0.
     */
    boolean isAccess = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    TAG = "WebFragment";
	    root = (RootActivityImpl)getActivity();
	    resource = getActivity().getResources();
	    
	    //ダイアログ表示
        root.show_spinner(true);
        
        // The spinner shown above is dismissed by the runnable that run posts, after the layout
        // has been built.
        Bundle data = getArguments();
        if(data.containsKey("MOVE_URL"))
        	url = data.getString("MOVE_URL");

        if (!url.contains("http")){
            url = "https://"+url;
        }

        if(data.containsKey("ACCESS")){
            isAccess = true;
        }

	}

    /////////////////////////////////////////////////////////////////////////
    //
    // Fragment本体に関する処理
    //
    ////////////////////////////////////////////////////////////////////////

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

    	// Inflation and the background build run only when there is no saved state; otherwise
    	// whatever root_view this instance already holds is returned.
    	if(savedInstanceState == null){
	        root_view = (RelativeLayout)getActivity().getLayoutInflater().inflate(
	    			R.layout.fragment_web, null);
	        
	        root = (RootActivityImpl)getActivity();
	        resource = getActivity().getResources();	        
	        
	        // web stays null until the posted work in run executes do_layout.
	        new Thread(this).start();
    	}
        return root_view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sets the activity's previous-fragment marker to 8, picks the left navigation variant
        // from isAccess, uses right variant 2 in both cases, and resets and hides the footer.
        if(root != null) {
            root.move_end();
            root.pre_fragment = 8;

            //サイドメニュー側の処理
            if(root.fragment_navigation != null) {
                // 左ボタンはセッティング
                if(isAccess) {
                    root.fragment_navigation.set_left(1);
                    root.fragment_navigation.set_left_action(1);
                }else{
                    root.fragment_navigation.set_left(0);
                    root.fragment_navigation.set_left_action(0);
                }

                // 右ボタンはセッティング
                root.fragment_navigation.set_right(2);
                root.fragment_navigation.set_right_action(2);
            }

            //フッター側の処理
            if(root.fragment_footer != null) {
                root.fragment_footer.reset_state();
                root.show_footer(false);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {

    	// Loading stops and both clients are detached before destroy so the view sends no further
    	// callbacks here; nulling web makes the null checks in clear_chooser skip it.
    	if(web != null){
       		web.stopLoading();
       		web.setWebViewClient(null);
            web.setWebChromeClient(null);
            web.destroy();
       		web = null;
       	}

        super.onDestroy();
    }

    /**
     * アプリが落ちる前の状態を保存
     * @param savedInstanceState
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    	super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

	/////////////////////////////////////////////////////////////////////////
    //
    // スレッドに関する処理
    //
    ////////////////////////////////////////////////////////////////////////
    
	@Override
	public void run() {
		// The 400 ms sleep gives the spinner shown in onCreate time to appear; the UI work is
		// posted to the main looper because views may only be touched on that thread.
		try{
    		//ダイアログが確実に表示されるようにする
			Thread.sleep(400);
    		//表示処理はメインスレッド上で処理する
            (new Handler(Looper.getMainLooper())).post(
            	new Runnable(){
            		@Override
					public void run() {
            			// 画面を離れた後は構築しない
            			if (getActivity() != null) {
            				// A null activity means the fragment has left the screen, so nothing
            				// is built, but the spinner is still dismissed through root.
            				do_layout(); //画面に表示されるもの諸々の設定

            				set_action();
            			}

            			//ダイアログを閉じる
            			root.show_spinner(false);
            		}
            	});
	    }catch(Exception e){
	        e.printStackTrace();
		}
	}


    /////////////////////////////////////////////////////////////////////////
    //
    // ロード時に使用する処理
    //
    ////////////////////////////////////////////////////////////////////////

    /**
     * ロード時に利用する内容を設定
     */
    private void do_layout(){
    	//ブラウザの基本設定
        layout = (LinearLayout) root_view.findViewById( R.id.web_frame );
        // The WebViewClient field is attached before any load, so link routing and cookie saving
        // apply from the first page.
        web = (WebView)layout.findViewById( R.id.webView1 );

        web.setWebViewClient(client);

        //コールバックが呼ばれた場合はファイルチューザーを実行
        web.setWebChromeClient( new WebChromeClient() {
            // Keeps the string-path callback in mUpload and sends the open_file event;
            // clear_chooser(String, Uri) answers it later.
            public void showFileChooser(ValueCallback<String[]> uploadFile, String acceptType, boolean captureEnabled) {
                isChooser = false;
                mUpload = uploadFile;
                send_event(TAG,"open_file");
            }

            // Returning true tells the WebView the request is handled, so the stored Uri[]
            // callback must be answered once later, which clear_chooser(String, Uri) does through
            // mUploadFiles.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadFile, FileChooserParams fileChooserParams) {
                isChooser = false;
                mUploadFiles = uploadFile;
                send_event(TAG,"open_file");
                return true;
            }

            // Stores the single-Uri callback that clear_chooser(Uri) answers.
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                isChooser = true;
                mUploadMessage = uploadMsg;
                send_event(TAG,"open_file");
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                send_event(TAG,"open_file");
            }

            // Delegates with an empty accept type and capture, so this form also sets isChooser to
            // true.
            public void openFileChooser( ValueCallback<Uri> uploadMsg ) {
                openFileChooser( uploadMsg, "", "" );
            }
        });

        //画面の横幅に合わせて表示する
        web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //JavaScript有効化
        web.getSettings().setJavaScriptEnabled(true);
        // Wide viewport with overview mode lays pages out at their declared width and zooms out to
        // fit the screen.
        web.getSettings().setUseWideViewPort(true);
        web.getSettings().setLoadWithOverviewMode(true);
        //Formデータを保存
        web.getSettings().setSaveFormData(true);
        //DOMストレージを有効
        web.getSettings().setDomStorageEnabled(true);

        //プラグインをON
        web.getSettings().setPluginState(WebSettings.PluginState.ON);
        web.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        //User-Agentを変更
        String defaultUserAgent = web.getSettings().getUserAgentString();
        // The default agent string is kept and a fixed token is appended after one space.
        String append_User_Agent = "PalletApp";
        web.getSettings().setUserAgentString(defaultUserAgent + " " + append_User_Agent);

        web.getSettings().setBuiltInZoomControls(true);
        web.getSettings().setSupportZoom(true);
        
        //ズームコントロールの表示を内部フィールドで無効化
        Field f;
		try {
			// Reflection writes a private settings field; if the field is absent on this runtime,
			// the exception is printed and zoom stays as configured above.
			f = web.getSettings().getClass().getDeclaredField("mBuiltInZoomControls");
			f.setAccessible(true);
	        f.set(web.getSettings(), false);	
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        //URLがセットされている場合は読み込みを実行
        if(url != null && !url.equals(""))
            onLoadURL();

        web.setScrollContainer(true);
        
        //ボタンの表示設定
        ImageButton imageButton = (ImageButton)layout.findViewById( R.id.imageButton1 );

		// The back button's image follows its enabled state, showing the normal graphic when
		// enabled and the disable variant otherwise; onPageFinished toggles the state from
		// canGoBack.
		Drawable defaultDrawable = resource.getDrawable(R.drawable.homepage_controll_back);
		Drawable pushDrawable = resource.getDrawable(R.drawable.homepage_controll_back_disable);
		
		StateListDrawable drawable = new StateListDrawable(); 
		drawable.addState(new int[] { android.R.attr.state_enabled }, defaultDrawable);
		drawable.addState(new int[] {-android.R.attr.state_enabled }, pushDrawable);

		imageButton.setImageDrawable(drawable);
        
        
        // The forward button uses the same two-state pattern, driven by canGoForward.
        ImageButton imageButton2 = (ImageButton)layout.findViewById( R.id.imageButton2 );

		Drawable defaultDrawable2 = resource.getDrawable(R.drawable.homepage_controll_next);
		Drawable pushDrawable2 = resource.getDrawable(R.drawable.homepage_controll_next_disable);
		
		StateListDrawable drawable2 = new StateListDrawable(); 
		drawable2.addState(new int[] { android.R.attr.state_enabled }, defaultDrawable2);
		drawable2.addState(new int[] {-android.R.attr.state_enabled }, pushDrawable2);

		imageButton2.setImageDrawable(drawable2);
    }

    /**
     * Reuses the built fragment for a new address: MOVE_URL replaces url without the https
     * prefixing done in onCreate, ACCESS can only turn isAccess on, and the load starts at once
     * through onLoadURL.
     */
    public void update_url(Bundle args) {
        if (args.containsKey("MOVE_URL")) {
            url = args.getString("MOVE_URL");
        }

        if(args.containsKey("ACCESS")){
            isAccess = true;
        }

        //URLがセットされている場合は読み込みを実行
        if (url != null && !url.equals(""))
            onLoadURL();
    }

    /**
     * Pending single-Uri callback from openFileChooser; clear_chooser(Uri) answers it and then
     * drops it.
     */
    private ValueCallback<Uri> mUploadMessage;
    private final int INTENT_CODE = 1002;
    /**
     * Pending callback from showFileChooser, answered with a string array.
     */
    public static ValueCallback<String[]> mUpload;
    /**
     * Pending callback from onShowFileChooser, answered with a Uri array or null.
     */
    public static ValueCallback<Uri[]> mUploadFiles;

    /**
     * Returns focus to the page, then passes value (possibly null) to the pending callback and
     * drops it so it cannot be answered twice.
     */
    public void clear_chooser(Uri value){
        if(web != null)
            web.requestFocus();

        if (null!=mUploadMessage) {
            mUploadMessage.onReceiveValue( value );
        }
        mUploadMessage = null;
    }
    
    /**
     * A null param is answered with an empty array, and a null value with null (a cancel).
     * mUpload and mUploadFiles are static, so they are shared by every instance of this fragment.
     */
    public void clear_chooser(String param, Uri value){
        if(web != null)
            web.requestFocus();

        // Exceptions from the callbacks are only printed; if mUpload throws, mUploadFiles is
        // neither answered nor cleared by this call.
        try {
            if (null != mUpload) {
                if(param != null){
                    mUpload.onReceiveValue(new String[]{param});
                }else{
                    mUpload.onReceiveValue(new String[]{});
                }
            }
            mUpload = null;
            if (null != mUploadFiles) {
                mUploadFiles.onReceiveValue(value != null ? new Uri[]{value} : null);
            }
            mUploadFiles = null;
        }catch (Exception nu) {
            nu.printStackTrace();
        }
    }

    /**
     * Runs after do_layout has assigned layout and web; each listener reads the web field when
     * clicked.
     */
    private void set_action(){
        ImageButton imageButton = (ImageButton)layout.findViewById( R.id.imageButton1 );
        imageButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                web.goBack();
            }
        });

        ImageButton imageButton2 = (ImageButton)layout.findViewById( R.id.imageButton2 );
        imageButton2.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                web.goForward();
            }
        });

        ImageButton imageButton3 = (ImageButton)layout.findViewById( R.id.imageButton3 );
        imageButton3.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Hands the current page address to whichever outside app handles ACTION_VIEW for
                // it.
                Uri uri = Uri.parse(web.getUrl());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        ImageButton imageButton4 = (ImageButton)layout.findViewById( R.id.imageButton4 );
        imageButton4.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                web.reload(); //リロード
            }
        });
    }
    
    /**
     * Single client shared by every load; its cookie field holds only the latest string read from
     * CookieManager.
     */
    private WebViewClient client = new WebViewClient(){
    	private String cookie = null;
    	
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

            // Returning false lets the WebView load http and https links itself; every other
            // branch returns true after handing the link to another app or giving up.
            if (url.startsWith("http:") || url.startsWith("https:")) {
                // 通常のURLの場合は このアプリ内で表示
                return false;

            } else if (url.startsWith("intent:")) {
            	// IntentのActionとURIが含まれるので、該当のアプリが入っているか否かで出し分け。

            	if (checkApplication("jp.naver.line.android")) {
            		// The installed check always uses the same fixed package, whatever app the
            		// link names. Component and selector are cleared so the intent resolves by
            		// action and data, and BROWSABLE limits it to activities that accept links
            		// from a browser.
            		try {
            			Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            			intent.addCategory(Intent.CATEGORY_BROWSABLE);
            			intent.setComponent(null);
            			intent.setSelector(null);
            		
                    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    
                    	try {
                    		getActivity().startActivity(intent);
                        
                    	} catch (ActivityNotFoundException e) {
                        
                    		e.printStackTrace();
                    	}
            		} catch (URISyntaxException e) {
            			// URLが対応していない場合
            			e.printStackTrace();
                	}
            	} else {
            		// Without that package, the user is sent to its store listing, first by the
            		// market scheme and, if nothing handles that, by the store's web address.
            		try {
            			// アプリが無い場合はマーケットへ誘導
            			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=jp.naver.line.android"));
            			startActivity(intent);
            		} catch(ActivityNotFoundException e) {
            			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=jp.naver.line.android"));
            			startActivity(intent);
            		}
            	}
            } else{
            	 try
                 {
                     // Any other scheme goes to whichever app handles it; failures are silently
                     // ignored, and the WebView still does not load the link.
                     final Uri exturl = Uri.parse(url);

                     final Intent implicitEvent = new Intent(Intent.ACTION_VIEW, exturl);

                     view.getContext().startActivity(implicitEvent);

                 }
                 catch (Exception e)
                 {
                 }
            }

            return true;
        }
    		
    	//Webリソースを起動しネットワークを経由した段階
	    @Override
	    public void onLoadResource(WebView view, String url) {
	        // Runs only once isAppendURL is false. It starts true, only onLoadURL's cookie branch
	        // sets it false, and nothing resets it, so saving then continues for every later
	        // resource, keyed by that resource's host.
	        if (!isAppendURL) {
	    		cookie = CookieManager.getInstance().getCookie(url);
	    		try {
	    			onSavedCookie(url, cookie);
	    		} catch (MalformedURLException e) {
	    			e.printStackTrace();
	    		}
	    	}
	    }
	    
	    @Override
	    public void onPageFinished(WebView view, String url){
	    	if (!isAppendURL) {
		    	// The page's own cookie, not the last resource's, which may belong to another host.
		    	cookie = CookieManager.getInstance().getCookie(url);
		    	// The page's cookie is written back to CookieManager with an expiry attribute,
		    	// then stored in preferences under the page's host.
		    	onSetCookie(url, cookie);
		    	try {
		    		onSavedCookie(url, cookie);
		    	} catch (MalformedURLException e) {
		    		e.printStackTrace();
		    	}
	    	}

	    	// After each finished page, button states follow the history, matching the state-list
	    	// images set in do_layout.
	    	if (view.canGoBack()) {
        		((ImageButton)layout.findViewById(R.id.imageButton1)).setEnabled(true);
        	} else {
        		((ImageButton)layout.findViewById(R.id.imageButton1)).setEnabled(false);
        	}

	    	if (view.canGoForward()) {
        		((ImageButton)layout.findViewById(R.id.imageButton2)).setEnabled(true);
        	} else {
        		((ImageButton)layout.findViewById(R.id.imageButton2)).setEnabled(false);
        	}

	    }
	    
	    @Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	    }
	    
	    @Override
	    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	        // Only a generic communication-error toast is shown; the load is not retried.
	        Toast.makeText(getActivity(), "通信エラー", Toast.LENGTH_LONG).show();
	    }

	    @Override
	    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError e) {
			// Defers to the default handling, which cancels the load on a certificate error.
			super.onReceivedSslError(view, handler, e);
		}
    };
    
    
    /**
     * CookieManagerでログインセッション維持するときに使用
     */
    private boolean isAppendURL = true;
    /**
     * Picks one of three load paths and needs web to have been set by do_layout.
     */
    private void onLoadURL() {

		// Exact string match against the configured payment address; only then are the client id
		// and secret sent as request headers, for this load only.
		if(url.equals( root.app_data.getApp_Payment_Url() )){

			String id = root.app_data.getApp_Payment_ID();
			String secret = root.app_data.getApp_Payment_Secret();

			Map<String, String> headers = new HashMap<String, String>();

			headers.put("X-Pallet-Client-Id", id);
			headers.put("X-Pallet-Client-Secret", secret);

			web.loadUrl(url, headers);

		}else{

	    	String preUrl = this.getActivity().getString(R.string.smart_reserve_url);
	    	String reserveUrl = root.app_data.getApp_Resrve_Url();

            boolean isAppend = false;

	    	// Any list entry found as a substring of url marks it for the members parameter; a
	    	// JSON error leaves isAppend at false.
	    	if(AppendUrlsData.getInstance( this.getActivity() ).isAppend()){
	    		JSONObject json_object = AppendUrlsData.getInstance( this.getActivity() ).getAppendUrlList();
				try {
					JSONArray list = json_object.getJSONArray("append_url_list");

					int list_num = list.length();
					String chk_url;
					for(int i=0; i < list_num; i++){
						chk_url = list.getString(i);

						if(url.contains(chk_url)){
                            isAppend = true;
							break;
                        }
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
	    	}

	    	// The reserve address counts only when non-empty, since contains("") is true for every
	    	// string; the fixed string resource is checked without that guard.
	    	if(url.contains(preUrl) || (url.contains(reserveUrl) && !reserveUrl.isEmpty())) {
                isAppend = true;
            }

            if (isAppend) {
	    		//一度だけCookieを削除しておく
	    		versionUpdateRemoveCookieOnce();

	    		//会員IDパラメータ
				String str_user_id = String.format("%1$07d", Integer.valueOf(root.user_data.getUser_ID()));

				//membersパラメータが無い場合は付与する（クエリがあれば&で続ける）
				if( !url.contains("?members") && !url.contains("&members") ){
					url += (url.contains("?") ? "&" : "?") + "members="+str_user_id;
				}

	    	}else{

                // Non-append pages switch on cookie saving in the client and restore the cookie
                // string saved for their host before loading.
                isAppendURL = false;
				String cookie = null;
				try {
					cookie = onLoadCookie(url);
					onSetCookie(url, cookie);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}

	    	}

	    	// The append and cookie paths both load the possibly modified url without extra
	    	// headers.
	    	web.loadUrl(url);

		}
    }
    
    /**
     * Clears all cookies at most once while the preferences flag persists; the flag is committed
     * before removal, so removal is not tried again even if it fails.
     */
    private void versionUpdateRemoveCookieOnce() {
        Resources res = getActivity().getResources();
		String strPreferencesName = res.getString(R.string.pref_key) + "_"
                + res.getString(R.string.pallet_app_id);
		SharedPreferences preferences = getActivity().getSharedPreferences( strPreferencesName, Context.MODE_PRIVATE );
		
		//既にCookieを削除済みの場合
		if ( preferences.getBoolean( "IS_ONCE_REMOVE", false ) ) {
			return;
		}
		//preferenceへの保存準備
		SharedPreferences.Editor editor = preferences.edit();
		
		//削除フラグをPreferenceに保存する
		editor.putBoolean("IS_ONCE_REMOVE", true);
		editor.commit();
		
		//削除
		CookieManager manager = CookieManager.getInstance();
		
		// From Lollipop the asynchronous removeAllCookies is used with an empty callback; older
		// releases use the synchronous removal calls.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			
	        CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
	            @Override
	            public void onReceiveValue(Boolean aBoolean) {

	            }
	        });
			
		}else {
			CookieManager.getInstance().removeAllCookie();
	        CookieManager.getInstance().removeSessionCookie();
	        CookieManager.getInstance().removeExpiredCookie();
		}
		
    }
    
	/**
	 * Stores the whole cookie string under the page's host in the same preferences file that holds
	 * the removal flag, so a later cookie for that host overwrites the earlier one; an unparsable
	 * address throws MalformedURLException, which the callers print.
	 */
	private void onSavedCookie(String url, String cookie) throws MalformedURLException{
		if( ( cookie == null ) || ( cookie.length() == 0 ) ) {
			return;
		}
		if( ( url == null ) || ( url.length() == 0 ) ) {
			return;
		}
		

		URL urlLink = new URL( url );
		String strDomain = urlLink.getHost();

        Resources res = getActivity().getResources();
		String strPreferencesName = res.getString(R.string.pref_key) + "_"
                + res.getString(R.string.pallet_app_id);

		SharedPreferences.Editor preferences = getActivity().getSharedPreferences( strPreferencesName, Context.MODE_PRIVATE ).edit();
		preferences.putString( strDomain, cookie);
		preferences.commit();
	}

	/**
	 * Returns "" for a missing url or a host with no saved entry, and onSetCookie treats that as
	 * nothing to set.
	 */
	private String onLoadCookie(String url) throws MalformedURLException{
		if( ( url == null ) || ( url.length() == 0 ) ) {
			return "";
		}
		
		URL urlLink;
		urlLink = new URL( url );
		String strDomain = urlLink.getHost();

        Resources res = getActivity().getResources();
		String strPreferencesName = res.getString(R.string.pref_key) + "_"
                + res.getString(R.string.pallet_app_id);

		SharedPreferences preferences = getActivity().getSharedPreferences( strPreferencesName, Context.MODE_PRIVATE );
		
		return preferences.getString( strDomain, "");
	}
	
	/**
	 * CookieManager returns pairs joined as "a=1; b=2"; the string is split on ";" and each piece
	 * ("a=1", " b=2") is set on its own for url, followed by one expires attribute.
	 */
	private void onSetCookie(String url, String cookie) {
		//cookieが保存されていない場合は、実行しない
		if( cookie == null ) {
			return;
		}
		if( ( cookie != null ) && ( cookie.length() == 0 ) ) {
			return;
		}

		CookieManager f_obj_cookie_manager = CookieManager.getInstance();
		String[] cookie_array = cookie.split(";");
		for (String str_cookie : cookie_array) {
			f_obj_cookie_manager.setCookie( url, str_cookie );
		}
		//2030年までCookieを有効にする
		f_obj_cookie_manager.setCookie( url, "expires=Tue, 1-Jan-2030 00:00:00 GMT");
	}


    /**
     * アプリの存在確認
     * @param packages 存在チェックしたいアプリのパッケージ名
     * @return パッケージが存在するか否か
     */
    public boolean checkApplication(String packages) {
        // getApplicationInfo throws NameNotFoundException when the package is absent, which leaves
        // ai null and makes the result false; the trace is printed on every such check.
        PackageManager pm = root.getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(packages, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return ai != null;
    }

}
