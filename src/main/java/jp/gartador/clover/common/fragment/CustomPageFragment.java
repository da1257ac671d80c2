/*
 * Fragment that shows one image from the app's resources, whose resource id arrives as the integer
 * argument "filename". onCreateView inflates the layout, takes the hosting RootActivityImpl and
 * then calls init_layout. init_layout decodes the resource, scales it by the activity's image
 * scale and sets it on the ImageView. update_image repeats the same decode and scaling, so calling
 * it again picks up the current scale. It needs onCreateView to have run first, because it uses
 * root, image and file_name.
 */
package jp.gartador.clover.common.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.HashMap;

import jp.gartador.clover.R;
import jp.gartador.clover.RootActivityImpl;
import jp.gartador.clover.common.method.CommonMethod;
import jp.gartador.clover.network.accessor.PalletImageData;

@SuppressLint("NewApi")
public class CustomPageFragment extends Fragment implements AbstractCommonFragment.OnCommonFragmentCallbackListener{


	String TAG = "CustomPageFragment";

	private View		root_view;


	public ImageView 	image;

	private float		width;
	private float		height;

	private String		target	= "";
	private PalletImageData		img_get;

	/**
	 * Resource id passed to decodeResource, read from the "filename" argument.
	 */
	int	file_name;

	RootActivityImpl 	root;

	public HashMap<Integer, Point> img_size = new HashMap<Integer, Point>();

	public int current_width;
	public int current_height;
	public int _position;

	AbstractCommonFragment.OnCommonFragmentCallbackListener listener;

	public void setOnCommonFragmentCallbackListener(AbstractCommonFragment.OnCommonFragmentCallbackListener listener){
		this.listener = listener;
	}

	/**
	 * All four callback methods are empty, so events sent to this fragment have no effect.
	 */
	@Override
	public void move_page(String frm, String to, Object val) {

	}

	@Override
	public void send_event(String type, String filter, Object val) {

	}

	@Override
	public void get_tw_token(String from) {

	}

	@Override
	public void active_page(String from) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		root_view = (FrameLayout) inflater.inflate(R.layout.fragment_custom_page, container, false);

		root	= (RootActivityImpl)this.getActivity();

        img_get = new PalletImageData(getActivity());

		// getArguments must be non-null; a missing "filename" key reads as 0.
		file_name = getArguments().getInt("filename");

		// Runs after root and file_name are set, since init_layout reads both.
		this.init_layout();

		return root_view;
	}

	/////////////////////////////////////////////
	//画面レイアウト                           //
	/////////////////////////////////////////////
	private void init_layout(){
		// Any exception, such as one from a null bitmap when the id is not a decodable image, is
		// printed and leaves the ImageView without an image.
		try{

			FrameLayout.LayoutParams params;

			// デバイスの幅に対する・画像の課題スケール
			float scale		= root.getWINDOW_SCALE() * root.getIMAGE_SCALE();

			image = (ImageView)root_view.findViewById(R.id.page_image);

		    Bitmap img = BitmapFactory.decodeResource(getActivity().getResources(), file_name);

	        // Resizing is skipped at a scale of exactly 1. Otherwise both sides are multiplied, so
	        // a 200x100 bitmap at scale 1.5 is resized to 300x150.
	        if(root.getIMAGE_SCALE() != 1f){
	    		Bitmap resizedImage = CommonMethod.img_resize(img, img.getWidth() * root.getIMAGE_SCALE(), img.getHeight() * root.getIMAGE_SCALE());
		    	image.setImageBitmap(resizedImage);
	        }
	        else{
	        	image.setImageBitmap(img);
	        }

	        // WRAP_CONTENT lets the view take the size of the bitmap it was given.
	        params = new FrameLayout.LayoutParams(
	                FrameLayout.LayoutParams.WRAP_CONTENT,
	                FrameLayout.LayoutParams.WRAP_CONTENT);

	        image.setLayoutParams(params);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void update_image(){

	    // Unlike in init_layout, exceptions here reach the caller.
	    Bitmap img = BitmapFactory.decodeResource(getActivity().getResources(), file_name);

        if(root.getIMAGE_SCALE() != 1f){
    		Bitmap resizedImage = CommonMethod.img_resize(img, img.getWidth() * root.getIMAGE_SCALE(), img.getHeight() * root.getIMAGE_SCALE());
	    	image.setImageBitmap(resizedImage);
        }
        else{
        	image.setImageBitmap(img);
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        image.setLayoutParams(params);
	}
}
