/*
 * Builds a scrolling help screen in one of two forms, chosen by the SETTING_ID argument: 0 gives a
 * question-and-answer list, and any other value gives a feature-by-feature guide. onCreate reads
 * the argument and shows the host's spinner. onCreateView inflates the base layout once and starts
 * a thread whose only job is to post the layout work to the main looper. There the header image is
 * added first, so that its height (shift_top) can push the table down below it. Each entry is a
 * HelpTableRow chained under the previous one in a RelativeLayout by id. Heading rows show or hide
 * the row or rows after them, which they find by integer tags, and two guide rows open another
 * page through the listener.
 */
package jp.gartador.clover.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import jp.gartador.clover.R;
import jp.gartador.clover.RootActivityImpl;
import jp.gartador.clover.common.fragment.AbstractCommonFragment;
import jp.gartador.clover.common.method.CommonMethod;
import jp.gartador.clover.network.accessor.PalletImageData;

/**
 * Implements Runnable so that the fragment itself can be handed to a Thread in onCreateView; run
 * only forwards the work to the main thread.
 */
public class SettingTableFragment extends AbstractCommonFragment implements
		Runnable {
	/**
	 * Host activity, cast in onCreate; it supplies the scale factors, device width, spinner,
	 * navigation and footer used throughout.
	 */
	RootActivityImpl root;
	Resources resource;

	/**
	 * Cached content view, reused across onCreateView calls until onDestroy clears it.
	 */
	RelativeLayout root_view;
	TableLayout table;
	ImageView header_img;
	ImageView map;
	PalletImageData img_get;

	boolean isBranch = false;

	/**
	 * 0 selects the FAQ form in run. HelpTableRow also reads it to decide whether body rows get an
	 * icon and how wide their text is.
	 */
	int setting_id = 0;

	/**
	 * Height of the header bitmap in pixels, written by do_layout_header and read as the table's
	 * top margin; it stays 0 until the header has been laid out.
	 */
	int shift_top = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.TAG = "SettingTableFragment";

		// FragmentのArguments取得
		Bundle argument = getArguments();
		// Bundle.getInt returns 0 when the key is absent, so a missing SETTING_ID produces the FAQ
		// form.
		setting_id = argument.getInt("SETTING_ID");

		root = (RootActivityImpl) getActivity();
		resource = this.getActivity().getResources();

		// Stays visible until the posted layout work in run finishes and hides it.
		root.show_spinner(true);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// rootViewが有ったら使い回す
		if (root_view != null) {
			// A View may have only one parent, so the cached view is detached from its old
			// container before being returned; otherwise attaching it to the new container would
			// throw.
			ViewGroup parent = (ViewGroup) root_view.getParent();
			if (parent != null) {
				parent.removeView(root_view);
			}
			return root_view;
		}

		// 回転時はインスタンス生成しない
		if (savedInstanceState == null) {
			// Inflated with a null parent, so the layout root's own layout params are not resolved
			// against a container. This happens only when there is no saved state; with saved
			// state and no cached view, root_view stays null and null is returned below.
			root_view = (RelativeLayout) this.getActivity()
					.getLayoutInflater()
					.inflate(R.layout.fragment_setting_table, null);

			root_view.setBackgroundColor(Color.parseColor("#f3f0ea"));

			// レイアウトをセットする
			Thread thread = new Thread(this);
			// The thread only posts back to the main looper, so the layout itself runs on the UI
			// thread after onCreateView returns.
			thread.start();
		}

		return root_view;
	}

	@Override
	public void onResume() {
		super.onResume();

		if(root != null)
		{
			// Runs on every resume, so coming back to this screen re-applies the navigation codes
			// and footer selection. Each part is skipped when the host has not created it.
			root.move_end();

			if (root.fragment_navigation != null) {
				root.fragment_navigation.set_left(1);
				root.fragment_navigation
						.set_left_action(1);

				root.fragment_navigation.set_right(2);
				root.fragment_navigation
						.set_right_action(2);
			}

			// ボトムメニュー選択状態を設定
			if (root.fragment_footer != null) {
				root.fragment_footer
						.set_selected(4);

				root.show_footer(false);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Clearing the cache here makes the next onCreateView inflate and lay out from scratch
		// instead of reusing rows tied to this instance.
		if (root_view != null) {
			root_view.removeAllViews();
			root_view = null;
		}

		super.onDestroy();
	}

	@Override
	public void run() {
		try {
			// View changes must happen on the main thread, so the whole build is posted to the
			// main looper rather than done on this worker thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// Must run before either table builder, because it sets shift_top, which they
					// use as the table's top margin.
					do_layout_header();

					// レイアウト生成
					if (setting_id == 0) {
						do_layout_faq();
					} else {
						do_layout_howto();
					}

					// Pairs with the show_spinner(true) call in onCreate.
					root.show_spinner(false);
				}
			});
		} catch (Exception e) {
			// Only catches failures while posting; exceptions thrown inside the posted Runnable
			// happen later on the main thread and are not caught here.
			e.printStackTrace();
		}
	}

	/**
	 * Decodes the header image, scales it, adds it to root_view, and records its height in
	 * shift_top.
	 */
	private void do_layout_header() {
		ScrollView scrollView = (ScrollView) root_view
				.findViewById(R.id.scrollView1);
		FrameLayout setting_table_layout = (FrameLayout) scrollView
				.findViewById(R.id.setting_table_frame);

		Bitmap header_bitmap = BitmapFactory.decodeResource(this.resource,
				R.drawable.setting_table_header_img);
		// Resized only when IMAGE_SCALE differs from 1. For example, with a scale of 2 a 320×100
		// resource is requested at 640×200, and shift_top then takes the resized bitmap's height.
		if (root.getIMAGE_SCALE() != 1) {
			header_bitmap = CommonMethod.img_resize(header_bitmap,
					header_bitmap.getWidth() * root.getIMAGE_SCALE(),
					header_bitmap.getHeight() * root.getIMAGE_SCALE());
		}
		ImageView header_img = new ImageView(this.getActivity());
		header_img.setImageBitmap(header_bitmap);

		// Added to root_view itself rather than inside the scroll view, so it does not scroll with
		// the table. Being a later child of the RelativeLayout, it is drawn over earlier children.
		root_view.addView(header_img);

		shift_top = header_bitmap.getHeight();
	}

	/**
	 * Builds 18 FAQ rows: questions at even indices, each followed by its answer, which starts
	 * hidden.
	 */
	private void do_layout_faq() {
		ScrollView scrollView = (ScrollView) root_view
				.findViewById(R.id.scrollView1);
		FrameLayout setting_table_layout = (FrameLayout) scrollView
				.findViewById(R.id.setting_table_frame);

		// Shared multiplier for margins. For example, a window scale of 1.5 and an image scale of
		// 1 give 1.5, so the 22 left margin below becomes 33 px.
		float setting_table_scale = root.getWINDOW_SCALE()
				* root.getIMAGE_SCALE();

		// 見出しラベル
		int ADD_SPACE = CommonMethod.px2dip(getActivity(), 80);
		String label_text = resource.getString(R.string.setting_table_faq);
		TextView label = new TextView(this.getActivity());

		label.setTextColor(Color.parseColor("#41413f"));
		label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		label.setTypeface(null, Typeface.BOLD);
		label.setText(label_text);

		// The heading label goes straight into root_view, with a top margin of ADD_SPACE and a
		// left margin scaled from 22.
		RelativeLayout.LayoutParams textCommonParam = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		textCommonParam.topMargin = ADD_SPACE;
		textCommonParam.leftMargin = (int) (22 * setting_table_scale);
		label.setLayoutParams(textCommonParam);

		root_view.addView(label);

		// Container for all rows; the click listeners capture it to look up sibling rows by tag.
		final RelativeLayout rl = new RelativeLayout(this.getActivity());

		for (int index = 0; index < 18; index++) {
			final HelpTableRow row = new HelpTableRow(this.getActivity());
			final int row_index = index + 1;

			// Ids and tags are 1-based, so the row at index i is placed below id i, which is the
			// previous row. The same number as a tag lets listeners find the row after it.
			row.setId(row_index);
			row.setTag(row_index);

			RelativeLayout.LayoutParams contenParam = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			if (index > 0) {
				// When the anchor row is GONE, RelativeLayout follows that row's own BELOW anchor
				// instead, so collapsed answers leave no gap.
				contenParam.addRule(RelativeLayout.BELOW, index);
			}

			row.setLayoutParams(contenParam);

			String faq_title = "";

			// Each case first sets a built-in literal, then replaces it with the string resource;
			// the literal survives only if resource is null.
			switch (index) {
			case 0:
				faq_title = "\u63a8\u5968\u74b0\u5883\u3092\u6559\u3048\u3066\u4e0b\u3055\u3044\u3002";
				if (resource != null) {
					faq_title = resource.getString(R.string.faq_spec_title);
				}
				break;

			case 1:
				faq_title = "\u63a8\u5968\u74b0\u5883\u306f\u4ee5\u4e0b\u306b\u306a\u308a\u307e\u3059\u3002\n\u30fbiOS6\u4ee5\u4e0a\n\u30fbAndroid OS 2.3\u4ee5\u4e0a";
				if (resource != null) {
					faq_title = resource.getString(R.string.faq_spec_text);
				}
				break;

			case 2:
				faq_title = "\u30af\u30fc\u30dd\u30f3\u306e\u7a2e\u985e\u3092\u6559\u3048\u3066\u4e0b\u3055\u3044\u3002";
				if (resource != null) {
					faq_title = resource
							.getString(R.string.faq_coupon_kind_title);
				}
				break;

			case 3:
				faq_title = "\u304a\u5e97\u304b\u3089\u767a\u884c\u3055\u308c\u308b\u30af\u30fc\u30dd\u30f3\u3068\u3001\u30b9\u30bf\u30f3\u30d7\u304c\u6e80\u4e86\u3057\u305f\u969b\u306b\u767a\u884c\u3055\u308c\u308b\u30af\u30fc\u30dd\u30f3\u3001\u304a\u8a95\u751f\u65e5\u306e\u6708\u306b\u767a\u884c\u3055\u308c\u308b\u30af\u30fc\u30dd\u30f3\u304c\u3042\u308a\u307e\u3059\u3002";
				if (resource != null) {
					faq_title = resource
							.getString(R.string.faq_coupon_kind_text);
				}
				break;

			case 4:
				faq_title = "\u30af\u30fc\u30dd\u30f3\u306e\u4f7f\u3044\u65b9\u3092\u6559\u3048\u3066\u4e0b\u3055\u3044\u3002";
				if (resource != null) {
					faq_title = resource
							.getString(R.string.faq_coupon_used_title);
				}
				break;

			case 5:
				faq_title = "\u6709\u52b9\u671f\u9650\u5185\u306b\u304a\u5e97\u306e\u4fc2\u54e1\u307e\u3067\u3054\u63d0\u793a\u4e0b\u3055\u3044\u3002\u6709\u52b9\u671f\u9650\u4ed8\u304d\u30af\u30fc\u30dd\u30f3\u306f\u3001\u671f\u9650\u304c\u904e\u304e\u307e\u3059\u3068\u30ea\u30b9\u30c8\u304b\u3089\u524a\u9664\u3055\u308c\u307e\u3059\u3002";
				if (resource != null) {
					faq_title = resource
							.getString(R.string.faq_coupon_used_text);
				}
				break;

			case 6:
				faq_title = "\u8aa4\u3063\u3066\u30af\u30fc\u30dd\u30f3\u3092\u5229\u7528\u3059\u308b\u306b\u3057\u3066\u3057\u307e\u3044\u307e\u3057\u305f\u304c\u3001\u518d\u767a\u884c\u3092\u3059\u308b\u3053\u3068\u306f\u3067\u304d\u307e\u3059\u304b\uff1f";
				if (resource != null) {
					faq_title = resource
							.getString(R.string.faq_coupon_reversion_title);
				}
				break;

			case 7:
				faq_title = "\u3054\u81ea\u8eab\u3067\u300c\u5229\u7528\u3059\u308b\u300d\u306b\u3057\u307e\u3059\u3068\u3001\u4f7f\u7528\u6e08\u307f\u3068\u306a\u308a\u30af\u30fc\u30dd\u30f3\u306f\u524a\u9664\u3055\u308c\u307e\u3059\u3002\u305d\u306e\u5f8c\u306e\u518d\u767a\u884c\u306f\u3067\u304d\u307e\u305b\u3093\u3067\u306e\u3001\u3054\u6ce8\u610f\u304f\u3060\u3055\u3044\u3002";
				if (resource != null) {
					faq_title = resource
							.getString(R.string.faq_coupon_reversion_text);
				}
				break;

			case 8:
				faq_title = "\u30b9\u30bf\u30f3\u30d7\u306f\u3069\u3046\u3084\u3063\u3066\u3082\u3089\u3048\u308b\u306e\u3067\u3059\u304b\uff1f";
				if (resource != null) {
					faq_title = resource.getString(R.string.faq_stamp_get_title);
				}
				break;

			case 9:
				faq_title = "\u304a\u4f1a\u8a08\u6642\u306b\u30b9\u30bf\u30f3\u30d7\u306f\u4ed8\u4e0e\u3055\u308c\u307e\u3059\u304c\u3001\u8a73\u3057\u304f\u306f\u304a\u5e97\u4fc2\u54e1\u307e\u3067\u304a\u5c0b\u306d\u4e0b\u3055\u3044\u3002\n\u305d\u306e\u4ed6\u3001\u30a2\u30d7\u30ea\u306e\u30a4\u30f3\u30b9\u30c8\u30fc\u30eb\u6642\u306b\u30b9\u30bf\u30f3\u30d7\u3092\u30d7\u30ec\u30bc\u30f3\u30c8\u81f4\u3057\u307e\u3057\u305f\u3002\u307e\u305f\u3001\u304a\u53cb\u9054\u306b\u3054\u7d39\u4ecb\u3057\u30a2\u30d7\u30ea\u3092\u30a4\u30f3\u30b9\u30c8\u30fc\u30eb\u3057\u3066\u9802\u3051\u307e\u3059\u3068\u3001\u30b9\u30bf\u30f3\u30d7\u3092\u30d7\u30ec\u30bc\u30f3\u30c8\u81f4\u3057\u307e\u3059\u3002";
				if (resource != null) {
					faq_title = resource.getString(R.string.faq_stamp_get_text);
				}
				break;

			case 10:
				faq_title = "\u30b9\u30bf\u30f3\u30d7\u304c\u8caf\u307e\u308b\u3068\u3069\u3046\u306a\u308b\u306e\u3067\u3059\u304b\uff1f";
				if (resource != null) {
					faq_title = resource
							.getString(R.string.faq_stamp_complete_title);
				}
				break;

			case 11:
				faq_title = "\u304a\u5f97\u306a\u30af\u30fc\u30dd\u30f3\u3092\u30d7\u30ec\u30bc\u30f3\u30c8\u81f4\u3057\u307e\u3059\u3002";
				if (resource != null) {
					faq_title = resource
							.getString(R.string.faq_stamp_complete_text);
				}
				break;

			case 12:
				faq_title = "\u6765\u5e97\u5c65\u6b74\u306e\u30bf\u30a4\u30e0\u30e9\u30a4\u30f3\u304b\u3089\u304a\u5e97\u306b\u304a\u554f\u5408\u305b\u306f\u51fa\u6765\u308b\u306e\u3067\u3059\u304b\uff1f";
				if (resource != null) {
					faq_title = resource.getString(R.string.faq_history_title);
				}
				break;

			case 13:
				faq_title = "\u6765\u5e97\u5c65\u6b74\u306f\u3001\u6765\u5e97\u6642\u306e\u30b5\u30fc\u30d3\u30b9\u5185\u5bb9\u3092\u8a18\u9332\u3059\u308b\u4e8b\u304c\u3067\u304d\u307e\u3059\u3002\n\u304a\u5e97\u304b\u3089\u306e\u304a\u793c\u3084\u304a\u77e5\u3089\u305b\u306a\u3069\u306e\u30e1\u30c3\u30bb\u30fc\u30b8\u304c\u5c4a\u304d\u307e\u3059\u304c\u3001\u304a\u5e97\u3078\u306e\u30e1\u30c3\u30bb\u30fc\u30b8\u3092\u9001\u4fe1\u3059\u308b\u6a5f\u80fd\u306f\u3054\u3056\u3044\u307e\u305b\u3093\u3002";
				if (resource != null) {
					faq_title = resource.getString(R.string.faq_history_text);
				}
				break;

			case 14:
				faq_title = "\u6b21\u56de\u6765\u5e97\u4e88\u5b9a\u3092\u767b\u9332\u3059\u308b\u3068\u3069\u3046\u306a\u308b\u306e\u3067\u3059\u304b\uff1f";
				if (resource != null) {
					faq_title = resource.getString(R.string.faq_reserve_title);
				}
				break;

			case 15:
				faq_title = "\u4e88\u7d04\u65e5\u306e\u524d\u65e5\u306b\u3001\u30d7\u30c3\u30b7\u30e5\u901a\u77e5\u306b\u3066\u304a\u77e5\u3089\u305b\u81f4\u3057\u307e\u3059\u3002";
				if (resource != null) {
					faq_title = resource.getString(R.string.faq_reserve_text);
				}
				break;

			case 16:
				faq_title = "\u304a\u53cb\u9054\u306b\u3069\u3046\u3084\u3063\u3066\u7d39\u4ecb\u3059\u308b\u306e\u3067\u3059\u304b\uff1f";
				if (resource != null) {
					faq_title = resource
							.getString(R.string.faq_introduce_title);
				}
				break;

			case 17:
				faq_title = "\u300c\u304a\u53cb\u9054\u306b\u7d39\u4ecb\u300d\u30dc\u30bf\u30f3\u3092\u30bf\u30c3\u30d7\u3059\u308b\u3068\u3001LINE\u3001Tiwitter\u3001Facebook\u3067\u7d39\u4ecb\u3059\u308b\u3053\u3068\u304c\u3067\u304d\u308b\u753b\u9762\u304c\u8868\u793a\u3055\u308c\u307e\u3059\u3002";
				if (resource != null) {
					faq_title = resource.getString(R.string.faq_introduce_text);
				}
				break;

			default:
				break;
			}

			// Returns the row itself, so the row is what gets added to rl.
			FrameLayout frame = row.create_table_row(index, faq_title);

			rl.addView(frame);

			// Odd indices are answers and start GONE. Even indices are questions, and tapping one
			// toggles the row whose tag is its own tag plus 1, e.g. tag 3 toggles tag 4.
			if (index % 2 != 0) {
				row.setVisibility(View.GONE);
			} else {
				row.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View target) {
						final HelpTableRow rowView = (HelpTableRow) target;
						// row_index + 1 is boxed to an Integer, and findViewWithTag matches tags
						// by equals, so it finds the row tagged with that number.
						HelpTableRow nextTableRow = (HelpTableRow) rl
								.findViewWithTag(row_index + 1);
						// Guards against a question with no row after it; with 18 rows, every
						// question tag from 1 to 17 has a next row.
						if (nextTableRow == null) {
							return;
						}
						// Opening the answer switches the question's arrow to the down image, and
						// closing it switches it back to the up image.
						if (nextTableRow.getVisibility() == View.GONE) {
							rowView.change_arrow(false);
							nextTableRow.setVisibility(View.VISIBLE);
						} else {
							rowView.change_arrow(true);
							nextTableRow.setVisibility(View.GONE);
						}
					}
				});
			}
		}

		FrameLayout.LayoutParams contenParam = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		// Pushes the table below the header so the header does not cover the first row.
		contenParam.topMargin = shift_top;
		// Leaves room at the bottom, e.g. 150 px at a scale of 1, or 225 px at 1.5.
		contenParam.bottomMargin = (int) (150 * setting_table_scale);
		rl.setLayoutParams(contenParam);

		rl.setBackgroundColor(Color.BLACK);

		setting_table_layout.addView(rl);
	}

	/**
	 * Builds the 17-row guide. Unlike the FAQ, headings and bodies do not alternate strictly, so
	 * flags set per case decide each row's kind instead of index parity.
	 */
	private void do_layout_howto() {
		ScrollView scrollView = (ScrollView) root_view
				.findViewById(R.id.scrollView1);
		FrameLayout setting_table_layout = (FrameLayout) scrollView
				.findViewById(R.id.setting_table_frame);

		final float setting_table_scale = root.getWINDOW_SCALE()
				* root.getIMAGE_SCALE();

		// 見出しラベル
		int ADD_SPACE = CommonMethod.px2dip(getActivity(), 80);
		String label_text = resource.getString(R.string.setting_table_howto);

		TextView label = new TextView(this.getActivity());

		label.setTextColor(Color.parseColor("#41413f"));
		label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		label.setTypeface(null, Typeface.BOLD);
		label.setText(label_text);

		RelativeLayout.LayoutParams textCommonParam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textCommonParam.topMargin = ADD_SPACE;
		textCommonParam.leftMargin = (int) (22 * setting_table_scale);
		label.setLayoutParams(textCommonParam);
		root_view.addView(label);

		final RelativeLayout rl = new RelativeLayout(this.getActivity());

		for (int index = 0; index < 17; index++) {
			final HelpTableRow row = new HelpTableRow(this.getActivity());
			final int row_index = index + 1;

			row.setId(row_index);
			row.setTag(row_index);

			RelativeLayout.LayoutParams rowParam = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			if (index > 0) {
				rowParam.addRule(RelativeLayout.BELOW, index);
			}
			row.setLayoutParams(rowParam);

			String faq_title = "";
			// Reset on every pass so that only the cases that set them mark a row as body or link.
			boolean isTextCell = false;
			boolean isBranch = false;

			// Headings are indices 0, 2, 4, 6, 9, 11, 13 and 15; all other indices are bodies, and
			// 7 and 8 are also link rows.
			switch (index) {
			case 0:
				isTextCell = false;
				faq_title = "\u30af\u30fc\u30dd\u30f3";
				if (resource != null) {
					faq_title = resource.getString(R.string.howto_coupon_title);
				}
				break;

			case 1:
				isTextCell = true;
				faq_title = "\u304a\u5e97\u3067\u4f7f\u3048\u308b\u304a\u5f97\u306a\u30af\u30fc\u30dd\u30f3\u304c\u914d\u4fe1\u3055\u308c\u307e\u3059\u3002";
				if (resource != null) {
					faq_title = resource.getString(R.string.howto_coupon_text);
				}
				break;

			case 2:
				isTextCell = false;
				faq_title = "\u30cb\u30e5\u30fc\u30b9";
				if (resource != null) {
					faq_title = resource.getString(R.string.howto_news_title);
				}
				break;

			case 3:
				isTextCell = true;
				faq_title = "\u304a\u5e97\u304b\u3089\u306e\u304a\u77e5\u3089\u305b\u304c\u914d\u4fe1\u3055\u308c\u307e\u3059\u3002\u30bb\u30fc\u30eb\u306a\u3069\u306e\u30bf\u30a4\u30e0\u30ea\u30fc\u306a\u60c5\u5831\u306a\u3069\u3001\u78ba\u8a8d\u51fa\u6765\u307e\u3059\u3002";
				if (resource != null) {
					faq_title = resource.getString(R.string.howto_news_text);
				}
				break;

			case 4:
				isTextCell = false;
				faq_title = "\u30e1\u30cb\u30e5\u30fc";
				if (resource != null) {
					faq_title = resource.getString(R.string.howto_menu_title);
				}
				break;

			case 5:
				isTextCell = true;
				faq_title = "\u304a\u5e97\u306e\u5546\u54c1\u3084\u30b5\u30fc\u30d3\u30b9\u306a\u3069\u3092\u78ba\u8a8d\u51fa\u6765\u307e\u3059\u3002";
				if (resource != null) {
					faq_title = resource.getString(R.string.howto_menu_text);
				}
				break;

			case 6:
				isTextCell = false;
				faq_title = "\u6765\u5e97\u5c65\u6b74";
				if (resource != null) {
					faq_title = resource
							.getString(R.string.howto_history_title);
				}
				break;

			case 7:
				isTextCell = true;
				// Rows 7 and 8 are both body and link rows: they start hidden under the heading at
				// index 6 and, when tapped, open another page instead of expanding.
				isBranch = true;
				faq_title = "\u6b21\u56de\u6765\u5e97\u4e88\u5b9a\u3068\u306f";
				if (resource != null) {
					faq_title = resource
							.getString(R.string.howto_history_reserve_text);
				}
				break;

			case 8:
				isTextCell = true;
				isBranch = true;
				faq_title = "\u30bf\u30a4\u30e0\u30e9\u30a4\u30f3\u3068\u306f";
				if (resource != null) {
					faq_title = resource
							.getString(R.string.howto_history_timeline_text);
				}
				break;

			case 9:
				isTextCell = false;
				faq_title = "\u304a\u53cb\u9054\u306b\u7d39\u4ecb";
				if (resource != null) {
					faq_title = resource
							.getString(R.string.howto_introduce_title);
				}
				break;

			case 10:
				isTextCell = true;
				faq_title = "\u304a\u53cb\u9054\u306b\u3054\u7d39\u4ecb\u3057\u3066\u30b9\u30bf\u30f3\u30d7\u3092GET!\n\u304a\u53cb\u9054\u304c\u3053\u306e\u30a2\u30d7\u30ea\u3092\u30a4\u30f3\u30b9\u30c8\u30fc\u30eb\u3057\u3066\u3001\u3042\u306a\u305f\u306e\u7d39\u4ecb\u756a\u53f7\u3092\u5165\u529b\u3057\u305f\u6642\u70b9\u3067\u30b9\u30bf\u30f3\u30d7\u3092\u30d7\u30ec\u30bc\u30f3\u30c8\uff01\n\u203b\u30b9\u30bf\u30f3\u30d7\u30d7\u30ec\u30bc\u30f3\u30c8\u306f\u3001\u304a\u4e00\u4eba10\u4eba\u307e\u3067\u3068\u306a\u308a\u307e\u3059\u3002";
				if (resource != null) {
					faq_title = resource.getString(R.string.howto_introduce_text);
				}

				break;

			case 11:
				isTextCell = false;
				faq_title = "\u30b9\u30bf\u30f3\u30d7";
				if (resource != null) {
					faq_title = resource.getString(R.string.howto_stamp_title);
				}
				break;

			case 12:
				isTextCell = true;
				faq_title = "\u30b9\u30bf\u30f3\u30d7\u3092\u8caf\u3081\u3066\u304a\u5f97\u306a\u30af\u30fc\u30dd\u30f3\u3092GET\u3057\u3088\u3046!\u30af\u30fc\u30dd\u30f3\u306f\u3001\u6765\u5e97\u6642\u306b\u4fc2\u54e1\u307e\u3067\u3054\u63d0\u793a\u4e0b\u3055\u3044\u3002";
				if (resource != null) {
					faq_title = resource.getString(R.string.howto_stamp_text);
				}
				break;

			case 13:
				isTextCell = false;
				faq_title = "\u8a2d\u5b9a";
				if (resource != null) {
					faq_title = resource.getString(R.string.howto_setting_title);
				}
				break;

			case 14:
				isTextCell = true;
				faq_title = "\u8a95\u751f\u65e5\u3092\u767b\u9332\u3059\u308b\u3053\u3068\u3067\u3001\u8a95\u751f\u65e5\u306e\u6708\u306b\u7d20\u6575\u306a\u30af\u30fc\u30dd\u30f3\u3092\u30d7\u30ec\u30bc\u30f3\u30c8!\n\u305d\u306e\u4ed6\u3001\u901a\u77e5\u8a2d\u5b9a\u3084\u3088\u304f\u3042\u308b\u8cea \u554f\u3001\u30a2\u30d7\u30ea\u306e\u4f7f\u3044\u65b9\u306a\u3069\u304c\u3054\u78ba\u8a8d\u9802\u3051\u307e\u3059\u3002";
				if (resource != null) {
					faq_title = resource.getString(R.string.howto_setting_text);
				}
				break;

			case 15:
				isTextCell = false;
				faq_title = "\u30a2\u30af\u30bb\u30b9";
				if (resource != null) {
					faq_title = resource.getString(R.string.howto_access_title);
				}
				break;

			case 16:
				isTextCell = true;
				faq_title = "\u5e97\u8217\u306e\u4f4f\u6240\u3084\u96fb\u8a71\u756a\u53f7\u306a\u3069\u306e\u5e97\u8217\u60c5\u5831\u3092\u78ba\u8a8d\u51fa\u6765\u307e\u3059\u3002";
				if (resource != null) {
					faq_title = resource.getString(R.string.howto_access_text);
				}
				break;

			default:
				break;
			}

			// The boolean overload turns the two flags into the codes 0, 1 or 21, which the int
			// overload uses to choose the row's look.
			FrameLayout frame = row
					.create_table_row(isTextCell, faq_title, isBranch);

			rl.addView(frame);

			// Body rows start hidden and get no toggle listener. Only headings, which are neither
			// body nor link rows, get the expand/collapse listener.
			if (isTextCell) {
				row.setVisibility(View.GONE);
			} else if (!isBranch) {
				row.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View target) {
						final HelpTableRow rowView = (HelpTableRow) target;
						HelpTableRow nextTableRow = (HelpTableRow) rl
								.findViewWithTag(row_index + 1);
						if (nextTableRow == null) {
							return;
						}
						if (nextTableRow.getVisibility() == View.GONE) {
							rowView.change_arrow(false);
							nextTableRow.setVisibility(View.VISIBLE);
						} else {
							rowView.change_arrow(true);
							nextTableRow.setVisibility(View.GONE);
						}

						// 来店履歴の見出しは下の2行を両方開閉
						if (row_index == 7) {
							// The heading at index 6 (tag 7) covers both link rows, tags 8 and 9.
							// Each one flips its own visibility, and since both start GONE, they
							// stay in step.
							HelpTableRow secondNextTableRow = (HelpTableRow) rl
									.findViewWithTag(row_index + 2);
							if (secondNextTableRow.getVisibility() == View.GONE) {
								secondNextTableRow.setVisibility(View.VISIBLE);
							} else {
								secondNextTableRow.setVisibility(View.GONE);
							}
						}
					}
				});
			}

			if (isBranch) {
				// Link rows navigate instead of expanding, even though they sit hidden until their
				// heading opens them.
				row.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View target) {
						Bundle args = new Bundle();
						// Tag 8 (index 7) passes SETTING_ID 0 and tag 9 (index 8) passes 1 to the
						// page it opens.
						if (row_index == 8) {
							args.putInt("SETTING_ID", 0);
						} else {
							args.putInt("SETTING_ID", 1);
						}

						// listener comes from AbstractCommonFragment, and TAG is the value set in
						// onCreate; the route name and bundle are passed as they are.
						listener.move_page(TAG, "move_setting_detail", args);
					}
				});
			}
		}

		FrameLayout.LayoutParams contenParam = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		contenParam.topMargin = shift_top;
		contenParam.bottomMargin = (int) (150 * setting_table_scale);
		rl.setLayoutParams(contenParam);

		rl.setBackgroundColor(Color.BLACK);

		setting_table_layout.addView(rl);
	}

	/**
	 * A single table row: a FrameLayout holding optional icon, text and arrow views, whose look
	 * depends on a question_id code and on the fragment's setting_id.
	 */
	private class HelpTableRow extends FrameLayout {
		/**
		 * Arrow view created in the last create_table_row call; change_arrow swaps its image.
		 */
		ImageView arrow;

		public HelpTableRow(Context context) {
			super(context);
		}

		/**
		 * Codes: 21 for link rows (checked first, so it wins over the body flag), 0 for headings,
		 * 1 for bodies.
		 */
		private FrameLayout create_table_row(boolean isTextCell,
				String cellTitle, boolean isBranch) {
			if (isBranch) {
				return create_table_row(21, cellTitle);
			} else if (!isTextCell) {
				// 見出しセル
				return create_table_row(0, cellTitle);
			} else {
				// 本文セル
				return create_table_row(1, cellTitle);
			}
		}

		// 動的テーブルの構築
		private FrameLayout create_table_row(int question_id, String cellTitle) {
			// Same multiplier as the table builders; every margin in the row is scaled by it.
			float setting_table_scale = root.getWINDOW_SCALE()
					* root.getIMAGE_SCALE();

			// In the FAQ form, odd codes are answer rows, and only those get the icon at the left.
			if (setting_id == 0 && question_id % 2 != 0) {
				// アイコン生成

				Bitmap icon_bitmap = BitmapFactory.decodeResource(resource,
						R.drawable.setting_table_faq_icon);
				if (root.getIMAGE_SCALE() != 1) {
					icon_bitmap = CommonMethod.img_resize(icon_bitmap,
							icon_bitmap.getWidth() * root.getIMAGE_SCALE(),
							icon_bitmap.getHeight() * root.getIMAGE_SCALE());
				}

				ImageView icon_img = new ImageView(SettingTableFragment.this
						.getActivity());
				icon_img.setScaleType(ScaleType.CENTER);
				icon_img.setImageBitmap(icon_bitmap);

				// The params match the bitmap's size, and ScaleType.CENTER then shows it unscaled
				// inside that box.
				FrameLayout.LayoutParams iconFramParam = new FrameLayout.LayoutParams(
						icon_bitmap.getWidth(), icon_bitmap.getHeight());
				iconFramParam.topMargin = (int) (20 * setting_table_scale);
				iconFramParam.leftMargin = (int) (35 * setting_table_scale);
				icon_img.setLayoutParams(iconFramParam);

				this.addView(icon_img);
			}

			// TextView -- 行のテキスト表示
			TextView textView = new TextView(SettingTableFragment.this
					.getActivity());

			// サイズ指定
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			textView.setTypeface(null, Typeface.BOLD);
			textView.setLineSpacing(1.2f, 1.2f);
			textView.setTextColor(Color.parseColor("#5b5b5a"));

			textView.setText(cellTitle);

			// レイアウト設定
			FrameLayout.LayoutParams textFrameParam;
			if (setting_id == 0 && question_id % 2 != 0) {
				// FAQ answers leave room for the icon: text width is 0.73 of device width with a
				// left margin of 90 × scale, e.g. 788 px wide on a 1080 px device.
				textFrameParam = new FrameLayout.LayoutParams(
						(int) (root.getDEVICE_WIDTH() * 0.73),
						LayoutParams.WRAP_CONTENT);
				textFrameParam.leftMargin = (int) (90 * setting_table_scale);
			} else if (setting_id == 1 && question_id % 2 != 0) {
				// Guide body and link rows (codes 1 or 21) when setting_id is 1. The params in
				// effect are the second set: 0.85 of device width with a left margin of 50 ×
				// scale, e.g. 918 px on a 1080 px device.
				textFrameParam = new FrameLayout.LayoutParams(
						(int) (root.getDEVICE_WIDTH() * 0.73),
						LayoutParams.WRAP_CONTENT);
				textFrameParam = new FrameLayout.LayoutParams(
						(int) (root.getDEVICE_WIDTH() * 0.85),
						LayoutParams.WRAP_CONTENT);
				textFrameParam.leftMargin = (int) (50 * setting_table_scale);
			} else {
				// All other rows, including every heading, are 0.83 of device width (896 px on a
				// 1080 px device) with a left margin of 30 × scale.
				textFrameParam = new FrameLayout.LayoutParams(
						(int) (root.getDEVICE_WIDTH() * 0.83),
						LayoutParams.WRAP_CONTENT);
				textFrameParam.leftMargin = (int) (30 * setting_table_scale);
			}
			// Vertical margins of 20 × scale above and below the text set the row's height, since
			// the row wraps its content.
			textFrameParam.gravity = Gravity.CENTER_VERTICAL;
			textFrameParam.topMargin = (int) (20 * setting_table_scale);
			textFrameParam.bottomMargin = (int) (20 * setting_table_scale);

			this.addView(textView, textFrameParam);

			// 見出しセルなら矢印を追加する
			Bitmap up_bitmap = BitmapFactory.decodeResource(resource,
					R.drawable.setting_table_up_arrow);
			if (root.getIMAGE_SCALE() != 1) {
				up_bitmap = CommonMethod.img_resize(up_bitmap,
						up_bitmap.getWidth() * root.getIMAGE_SCALE(),
						up_bitmap.getHeight() * root.getIMAGE_SCALE());
			}
			// An arrow view is built for every row, but it is attached only for link and heading
			// rows; body rows leave it unattached.
			arrow = new ImageView(SettingTableFragment.this.getActivity());
			arrow.setScaleType(ScaleType.CENTER);
			arrow.setImageBitmap(up_bitmap);

			// Link rows get their own background, and their arrow is replaced with the guide arrow
			// image, which change_arrow never swaps.
			if (question_id == 21) {
				this.setBackgroundResource(R.drawable.setting_table_history_cell);

				Bitmap down_bitmap = BitmapFactory.decodeResource(resource,
						R.drawable.setting_table_howto_arrow);
				if (root.getIMAGE_SCALE() != 1) {
					down_bitmap = CommonMethod.img_resize(down_bitmap,
							down_bitmap.getWidth() * root.getIMAGE_SCALE(),
							down_bitmap.getHeight() * root.getIMAGE_SCALE());
				}

				arrow.setImageBitmap(down_bitmap);

				FrameLayout.LayoutParams arrowFramParam = new FrameLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				arrowFramParam.gravity = Gravity.CENTER_VERTICAL
						| Gravity.RIGHT;
				arrowFramParam.rightMargin = (int) (25 * setting_table_scale);

				this.addView(arrow, arrowFramParam);
			} else if (question_id % 2 == 0) {
				this.setBackgroundResource(R.drawable.setting_table_question_cell);// カスタムのセル背景を指定

				FrameLayout.LayoutParams arrowFramParam = new FrameLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				arrowFramParam.gravity = Gravity.CENTER_VERTICAL
						| Gravity.RIGHT;
				arrowFramParam.rightMargin = (int) (25 * setting_table_scale);

				this.addView(arrow, arrowFramParam);
			} else {
				// Remaining odd codes are body rows: a plain white background, recoloured text and
				// no arrow.
				this.setBackgroundColor(Color.WHITE);
				textView.setTextColor(Color.parseColor("#c86b67"));
			}

			// The same instance is returned so callers can add it directly to the table.
			return this;
		}

		// 矢印を切替える
		private void change_arrow(boolean isExpand) {

			// true selects the up image and false the down image; the click handlers pass false
			// when they open the following row.
			int resId = 0;
			if (isExpand) {
				resId = R.drawable.setting_table_up_arrow;
			} else {
				resId = R.drawable.setting_table_down_arrow;
			}

			Bitmap change_arrow = BitmapFactory.decodeResource(resource, resId);
			// Scaled exactly as in create_table_row, so the swapped image matches the size of the
			// original arrow.
			if (root.getIMAGE_SCALE() != 1) {
				change_arrow = CommonMethod.img_resize(change_arrow,
						change_arrow.getWidth() * root.getIMAGE_SCALE(),
						change_arrow.getHeight() * root.getIMAGE_SCALE());
			}

			arrow.setImageBitmap(change_arrow);
			// Requests a redraw of the arrow with the new bitmap.
			arrow.invalidate();
		}

	}

	private TableLayout.LayoutParams createParam(int width, int height) {

		return new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
	}

}
