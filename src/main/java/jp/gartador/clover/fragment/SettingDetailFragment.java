/*
 * Shows one or two how-to images in a scrolling frame, chosen by the SETTING_ID argument read in
 * onCreate. onCreateView inflates the layout and builds the images only on a fresh start. onResume
 * then configures the activity's shared navigation bar and footer. onDestroy clears the views so
 * the fragment stops holding the inflated tree.
 */
package jp.gartador.clover.fragment;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;

import jp.gartador.clover.R;
import jp.gartador.clover.RootActivityImpl;
import jp.gartador.clover.common.fragment.AbstractCommonFragment;
import jp.gartador.clover.common.method.CommonMethod;
import jp.gartador.clover.network.accessor.PalletImageData;

public class SettingDetailFragment extends AbstractCommonFragment {

	RootActivityImpl root;
	Resources resource;
	PalletImageData img_get;
	
	TableLayout table;
	ImageView header_img;
	ImageView map;
	
	RelativeLayout root_view;
	
	boolean isBranch = false;

	//表示する説明画像の切り替え用
    int setting_id = 0;
    int shift_top = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG =  "SettingDetailFragment";
		
		// 0 selects the reserve image; any other value selects the timeline image, and 1 also adds
		// its second part.
		setting_id = getArguments().getInt("SETTING_ID");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout and images are built only when there is no saved state; otherwise root_view
		// is returned as it stands, which on a new instance is null.
		if(savedInstanceState == null) {
			// Specify the layout to inflate
			root_view = (RelativeLayout)getActivity().getLayoutInflater().inflate(R.layout.fragment_setting_detail, null);
			root_view.setBackgroundColor(Color.parseColor("#f3f0ea"));
			
			// root is assigned only here, so onResume skips its setup when this branch did not
			// run.
			root = (RootActivityImpl)this.getActivity();
			root.move_end();
			resource = getActivity().getResources();

	        do_layout();
		}
		return root_view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if(root != null) {
			root.move_end();

			// Navigation and footer belong to the activity and may not exist yet, hence the null
			// checks.
			if(root.fragment_navigation != null){
				root.fragment_navigation.set_left(1);
				root.fragment_navigation.set_left_action(1);
				root.fragment_navigation.set_right(2);
				root.fragment_navigation.set_right_action(2);
			}
			if(root.fragment_footer != null){
				root.fragment_footer.set_selected(2);
				root.show_footer(false);
			}
		}
	}

	@Override
	public void onDestroy() {
		if(root_view != null) {
			// Removing the children and dropping the reference releases this fragment's hold on
			// the views and bitmaps built in do_layout.
			root_view.removeAllViews();
			root_view = null;
		}
		super.onDestroy();
	}
	
	private void do_layout() {
		ScrollView scroll = (ScrollView)root_view.findViewById(R.id.scrollView1);
		// This local FrameLayout inside the scroll view receives the images; the table field is
		// not used here.
		FrameLayout table = (FrameLayout)scroll.findViewById(R.id.setting_detail_frame);
		if(setting_id == 0){
			Bitmap resizeBitmap = BitmapFactory.decodeResource(resource, R.drawable.howto_detail_reserve);

			Bitmap bitmap = resizeBitmap;
			if(root.getIMAGE_SCALE() != 1.0f)
			{
				bitmap = CommonMethod.img_resize(resizeBitmap,resizeBitmap.getWidth()*root.getIMAGE_SCALE(),resizeBitmap.getHeight()*root.getIMAGE_SCALE());
			}
			
			//ヘッダー
			ImageView headerImage = new ImageView(getActivity());
			headerImage.setImageBitmap(bitmap);
			headerImage.setScaleType(ScaleType.CENTER_INSIDE);
			FrameLayout.LayoutParams headerImageParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			
			headerImage.setLayoutParams(headerImageParams);
			table.addView(headerImage);
			
		}
		else{
			Bitmap resizeBitmap = BitmapFactory.decodeResource(resource, R.drawable.howto_detail_timeline);
			
			Bitmap bitmap = resizeBitmap;
			if(root.getIMAGE_SCALE() != 1.0f)
			{
				bitmap = CommonMethod.img_resize(resizeBitmap,resizeBitmap.getWidth()*root.getIMAGE_SCALE(),resizeBitmap.getHeight()*root.getIMAGE_SCALE());
			}
			
			//ヘッダー
			ImageView headerImage = new ImageView(getActivity());
			headerImage.setImageBitmap(bitmap);
			headerImage.setScaleType(ScaleType.CENTER_INSIDE);
			FrameLayout.LayoutParams headerImageParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			headerImage.setLayoutParams(headerImageParams);
			table.addView(headerImage);
			// The header's height is kept so that the following image can be placed under it.
			int height = bitmap.getHeight();
			
			if(setting_id == 1){
				Bitmap resizeBitmap2 = BitmapFactory.decodeResource(resource, R.drawable.howto_detail_timeline_2);
				
				Bitmap bitmap2 = resizeBitmap2;
				if(root.getIMAGE_SCALE() != 1.0f)
				{
					bitmap2 = CommonMethod.img_resize(resizeBitmap2,resizeBitmap2.getWidth()*root.getIMAGE_SCALE(),resizeBitmap2.getHeight()*root.getIMAGE_SCALE());
				}
				
				//続きの画像をヘッダーの下に配置
				ImageView otherImage = new ImageView(getActivity());
				otherImage.setImageBitmap(bitmap2);
				otherImage.setScaleType(ScaleType.CENTER_INSIDE);
				FrameLayout.LayoutParams otherImageParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				// FrameLayout places children at its top-left, so a margin equal to the header
				// height puts this image directly below it; a 900 px header gives a 900 px margin.
				otherImageParams.topMargin = height;
				otherImage.setLayoutParams(otherImageParams);
				table.addView(otherImage);
			}
			
		}
	}
}
