/*
 * Builds the pages of a ViewPager from a list of integer image ids added through add(), one page
 * per id. instantiateItem wraps each page in a vertical LinearLayout that holds an image frame
 * from createImageLayout and, for TOP pages, a caption frame from createTextLayout. Building the
 * image frame asks PalletImageData for the picture when the id is positive. img_callback later
 * puts the returned bitmap into the cached ImageView whose tag matches. The images list is shared
 * by these steps and by setZoom and resetZoom, so each ImageView outlives the pages that show it
 * and is reused when its id comes back.
 */
package jp.gartador.clover.common.method;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.gartador.clover.R;
import jp.gartador.clover.RootActivityImpl;
import jp.gartador.clover.common.custom_layout.TouchImageView;
import jp.gartador.clover.data.AppData;
import jp.gartador.clover.network.accessor.PalletImageData;

/**
 * メイン画像表示に使用するCustomPagerAdapter。TOP画像の表示に使用する
 * 
 */
public class CustomPagerAdapter extends PagerAdapter implements
		PalletImageData.OnPalletImageDataCallbackListener {

	/**
	 * Passed to root.move_page as the source name when a TOP image is tapped.
	 */
	String TAG = "CustomPagerAdapter";

	/**
	 * TOP pages get a fixed-height cropped ImageView, a click handler and a caption. DETAIL and
	 * ZOOM pages get a TouchImageView fitted to the page, and DETAIL also changes how a loaded
	 * bitmap is resized.
	 */
	public enum PAGER_TYPE {
		TOP, DETAIL, ZOOM
	}

	// 端末の横幅
	private float width = 0;

	// ImageViewリスト
	private ArrayList<ImageView> images;

	// イメージ配列オブジェクト
	private List<Integer> mList;

	// イメージ配列オブジェクト
	private List<String> mImageList;

	private Context mContext;

	// RootActivityオブジェクト
	private RootActivityImpl root;

	// 画像　GET　クラスオブジェクト
	private PalletImageData img_get;

	// 画面サイズに合わせたスケールサイズ値
	private float scale = 0;

	/**
	 * Both constructors call init, which replaces this default with the chosen type.
	 */
	private PAGER_TYPE type = PAGER_TYPE.ZOOM;

	/**
	 * Copied into each TouchImageView when its frame is built, and updated together with them by
	 * setZoom.
	 */
	public boolean isZoom = false;

	/**
	 * Uses TOP pages.
	 */
	public CustomPagerAdapter(FragmentActivity activity) {

		init(activity, PAGER_TYPE.TOP);
	}

	public CustomPagerAdapter(FragmentActivity activity, PAGER_TYPE type) {

		init(activity, type);
	}

	/**
	 * The activity must be a RootActivityImpl or the cast throws ClassCastException; width and
	 * scale are read once here, so later changes in screen size do not reach this adapter.
	 */
	private void init(FragmentActivity activity, PAGER_TYPE type) {

		// RootActivityオブジェクト
		root = (RootActivityImpl) activity;

		mContext = activity.getApplicationContext();

		// イメージ配列オブジェクト
		mList = new ArrayList<Integer>();

		// ImageViewリスト
		images = new ArrayList<ImageView>();

		// The adapter registers itself as the listener, so loaded bitmaps come back through
		// img_callback.
		img_get = new PalletImageData(root);
		img_get.setOnPalletImageDataCallbackListener(this);

		width = this.root.getDEVICE_WIDTH();
		// For example, a window scale of 1.5 and an image scale of 1.0 give 1.5, which sizes the
		// caption margins.
		scale = this.root.getWINDOW_SCALE() * this.root.getIMAGE_SCALE();

		this.type = type;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page LinearLayout itself, so a plain identity check matches
		// a page to its view.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		// Cached ImageViews are tagged with their id as a string, so the same id finds the view
		// built for an earlier page.
		String cur_img_tag = String.valueOf(mList.get(position));

		ImageView cur_img = null;
		for (ImageView img : images) {

			if (img.getTag().equals(cur_img_tag)) {

				cur_img = img;

				// A view can have only one parent, so a reused view still attached to an old page
				// must be detached first; otherwise Android throws IllegalStateException when
				// createImageLayout adds it to the new frame.
				ViewGroup parent = (ViewGroup) img.getParent();
				if (parent != null) {

					parent.removeView(img);
				}
			}
		}
		LinearLayout res = null;
		// On any exception the stack trace is printed and whatever was built so far, possibly
		// null, is returned.
		try {

			res = new LinearLayout(mContext);
			res.setOrientation(LinearLayout.VERTICAL);

			// 背景のレイアウトを作成
			res.addView(createImageLayout(cur_img, position));

			// 文字のレイアウトを作成
			if (type == PAGER_TYPE.TOP) {
				res.addView(createTextLayout(position));
			}

			container.addView(res);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return res;
	}

	/**
	 * Ids are appended in page order, and the pager only sees new ones after notifyDataSetChanged
	 * is called on this adapter.
	 */
	public void add(Integer i) {

		mList.add(i);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		// Only the page layout is removed; its ImageView stays in images for reuse and for zoom
		// updates.
		container.removeView((View) object);
	}

	@Override
	public int getCount() {

		return mList.size();
	}

	@Override
	public void img_callback(Bitmap bitmap, String path) {

		// A failed load leaves the ImageView as it was.
		if (bitmap == null)
			return;

		try {

			// イメージのサイズを取得
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// With inJustDecodeBounds set, decoding reads only the file's size into outWidth and
			// outHeight and allocates no pixels.
			opt.inJustDecodeBounds = true;
			opt.inDensity = root.getResources().getDisplayMetrics().densityDpi;
			opt.inScaled = true;
			opt.inSampleSize = 1;

			BitmapFactory.decodeFile(path, opt);

			int imgheight = opt.outHeight;
			int imgwidth = opt.outWidth;
			// inSampleSizeの計算 縦横で小さい方を基準にする
			int scaleW = (int) (imgwidth / root.getDEVICE_WIDTH());
			int scaleH = (int) (imgheight / root.getDEVICE_HEIGHT());
			opt.inSampleSize = scaleW < scaleH ? scaleW : scaleH;
			opt.inJustDecodeBounds = false;

			int org_w = opt.inSampleSize;
			// wh is the ratio that would stretch the bitmap to the device width; only the DETAIL
			// branch below resizes the bitmap.
			float wh = this.width / bitmap.getWidth();

			if (type == PAGER_TYPE.DETAIL) {

				// For example, 200dp at density 2.0 is 400 px.
				int height = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 200, mContext
								.getResources().getDisplayMetrics());

				// The bitmap is fitted to 86% of the device width or to 200dp of height, whichever
				// is smaller, then enlarged by add_data. On a 720 px wide device with a 600x400
				// bitmap and a 400 px height: wh = 619/600 ≈ 1.03, h = 1.0, actual = 1.0, add_data
				// = 2, so the result is 1200x800.
				wh = (float) (int) (root.getDEVICE_WIDTH() * 0.86)
						/ bitmap.getWidth();
				float h = (float) height / bitmap.getHeight();

				float field = root.getDEVICE_WIDTH();
				float add_data = 1.5f;
				// Narrower devices get a larger multiplier: up to 540 px gives 3, 541 to 800 gives
				// 2, and wider gives 1.5.
				if (field <= 540) {
					add_data = 3f;
				} else if (field <= 800 && field > 540) {
					add_data = 2f;
				}
				float actual = Math.min(wh, h);

				// A zero ratio would give an empty size, so resizing is skipped then.
				if (actual != 0) {

					bitmap = CommonMethod.img_resize(bitmap, bitmap.getWidth()
							* actual * add_data, bitmap.getHeight() * actual
							* add_data);
				}

			}

			// 対象のimageviewに設定
			for (int i = 0; i < images.size(); i++) {
				ImageView img = images.get(i);
				if (img == null)
					continue;

				// Tags are the id strings set in createImageLayout, so the bitmap goes to the
				// first view whose tag equals path.
				if (img.getTag().equals(path)) {
					img.setImageBitmap(bitmap);
					break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//TOP画像表示画面の背景レイアウトを作成 position（カレントのインスタンス）
	private FrameLayout createImageLayout(ImageView cur_iview, int position) {

		FrameLayout res = new FrameLayout(mContext);

		// カレントのインスタンスからIDのみを取得
		final Integer idx = mList.get(position);

		// With no cached view for this id, a new one is created and kept in images so that later
		// pages and callbacks find it.
		if (cur_iview == null) {

			if (type == PAGER_TYPE.TOP) {
				cur_iview = new ImageView(mContext);
			} else {
				cur_iview = new TouchImageView(mContext);
			}

			images.add(cur_iview);
		}

		// This tag is how instantiateItem and img_callback find the view again.
		cur_iview.setTag(String.valueOf(idx));

		// 画像をセット
		if (idx > 0) {

			// Ids of zero or below request nothing, so the view stays blank.
			String str = String.valueOf(idx);

			img_get.request_data(root, "id=" + str, str);
		}

		res.addView(cur_iview);

		if (type == PAGER_TYPE.TOP) {

			// For example, a scale of 1.5 gives a 652 px tall image spanning the device width.
			float scale = this.root.getWINDOW_SCALE()
					* this.root.getIMAGE_SCALE();

			//TOP画像の画像サイズ
			int height = (int) (435 * scale);
			//TOP画像の横サイズを取得
			int width = (int) this.root.getDEVICE_WIDTH();

			// Clears any touch listener so that a plain tap reaches the click listener.
			cur_iview.setOnTouchListener(null);
			cur_iview
					.setLayoutParams(new FrameLayout.LayoutParams(width, height));
			cur_iview.setScaleType(ScaleType.CENTER_CROP);

			//TOP画像タッチ時のイベント
			cur_iview.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// idx is captured per page, so each image opens its own id.
					String str = String.valueOf(idx);
					//ページ画像詳細画面に移動
					root.move_page(TAG, "move_top_image", str);
				}
			});

			// The shadow overlay keeps its natural size when the image scale is 1; otherwise it is
			// resized to the device width and to its height times the image scale.
			if (this.root.thema.TOP_IMG_SHADOW) {

				ImageView iv = new ImageView(mContext);
				Bitmap bmp = BitmapFactory.decodeResource(root.getResources(),
						R.drawable.top_shadow);
				if (this.root.getIMAGE_SCALE() == 1) {
					iv.setImageBitmap(bmp);
				} else {
					bmp = CommonMethod.img_resize(bmp, this.root
							.getDEVICE_WIDTH(), (bmp.getHeight() * this.root
							.getIMAGE_SCALE()));
					iv.setImageBitmap(bmp);
				}
				iv.setVisibility(View.VISIBLE);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.TOP;

				iv.setLayoutParams(params);
				res.addView(iv);

			}

		} else {

			// The exact-class test skips plain ImageViews and any subclass of TouchImageView.
			if (cur_iview.getClass() == TouchImageView.class) {
				TouchImageView touch = (TouchImageView) cur_iview;
				touch.ischeckzoom = this.isZoom;
			}

			cur_iview.setScaleType(ScaleType.FIT_CENTER);
			res.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}

		return res;
	}

	//TOP画像表示画面の文字部分のレイアウトを作成
	private FrameLayout createTextLayout(int position) {

		// The caption frame holds an optional shadow strip from the theme, then a single bold,
		// centered line of text.
		FrameLayout res = new FrameLayout(mContext);

		// カレントのインスタンスからIDのみを取得
		Integer id = mList.get(position);

		if (this.root.thema.TOP_SHADOW != 0) {

			ImageView iv = new ImageView(mContext);
			Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(),
					this.root.thema.TOP_SHADOW);
			if (this.root.getIMAGE_SCALE() == 1) {
				iv.setImageBitmap(bmp);
			} else {
				bmp = CommonMethod.img_resize(bmp,
						this.root.getDEVICE_WIDTH(), (bmp.getHeight() * this.root.getIMAGE_SCALE()));
				iv.setImageBitmap(bmp);
			}
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.TOP;
			// The negative top margin lifts the shadow by 3*scale px, for example 4 px at a scale
			// of 1.5.
			params.setMargins(0, (int) (-3f * scale), 0, 0);

			iv.setLayoutParams(params);
			res.addView(iv);
		}

		TextView cur_tview = new TextView(mContext);

		// 該当する文字がない場合の初期表示
		cur_tview.setText("-");

		cur_tview.setLines(1);

		cur_tview.setTypeface(null, Typeface.BOLD);
		// A theme color of 0 counts as unset and falls back to black.
		if (this.root.thema.PAGE_IMAGE_TEXT_COLOR != 0) {
			cur_tview.setTextColor(this.root.thema.PAGE_IMAGE_TEXT_COLOR);
		} else {
			cur_tview.setTextColor(Color.BLACK);
		}

		// 文字をセンタリング
		cur_tview.setGravity(Gravity.CENTER_HORIZONTAL);

		// 文字のサイズをセット
		cur_tview.setTextSize(this.root.getIMAGE_SCALE() * 11);
		
		// 画像のIDに該当する文字セクションを抽出
		
		for (AppData.TopImage top : this.root.app_data.getTop_Images_Data()) {

			// There is no break, so if several entries share the id the last one's text is shown;
			// "-" remains when none match.
			if (top.getTop_Image_ID() != id.intValue())
				continue;

			cur_tview.setText(top.getTop_Content());
		}

		FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// For example, 13 * 1.5 gives a 19 px gap above the text.
		params2.topMargin = (int) (13f * scale);

		cur_tview.setLayoutParams(params2);
		res.addView(cur_tview);

		return res;
	}

	//fieldのズーム状態を設定
	public void setZoom(boolean field) {
		// Stored so that frames built later pick up the same state.
		this.isZoom = field;
		for (ImageView img : images) {
			if (img.getClass() != TouchImageView.class)
				continue;
			TouchImageView touch = (TouchImageView) img;
			// Turning zoom off first returns each view to its unzoomed state, then clears its
			// flag.
			if (!field) {
				touch.resetZoom();
			}
			touch.ischeckzoom = field;
		}
	}

	/**
	 * Resets every TouchImageView in images, on screen or not, and leaves isZoom unchanged.
	 */
	public void resetZoom(){
		for (ImageView img : images) {
			if (img.getClass() != TouchImageView.class)
				continue;
			TouchImageView touch = (TouchImageView) img;
			touch.resetZoom();
		}
	}

}
