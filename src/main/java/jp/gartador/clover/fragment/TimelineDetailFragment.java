/*
 * Shows a scrollable timeline detail screen in a GridView, one row per entry of the host
 * activity's timeline list. After the view is inflated, run() waits 400 ms on a worker thread,
 * then posts to the main thread. There do_layout builds one TimeLineFrame per entry and installs
 * the adapter. The adapter keeps one TimeLineFrame per recycled row, built once with create_base
 * and then restyled for each position through update_date, update_user or update_manage and
 * set_image. Each frame loads up to four images through its own PalletImageData and matches each
 * returned bitmap to a slot by image id. The loading spinner is shown in onCreate and hidden by
 * the posted runnable in run().
 */
package jp.gartador.clover.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.gartador.clover.R;
import jp.gartador.clover.RootActivityImpl;
import jp.gartador.clover.common.fragment.AbstractCommonFragment;
import jp.gartador.clover.common.method.CommonMethod;
import jp.gartador.clover.data.TimeLineDataList;
import jp.gartador.clover.network.accessor.PalletImageData;

/**
 * The fragment is its own Runnable, so onCreateView and onResume both start the delayed layout by
 * passing this to a new Thread.
 */
public class TimelineDetailFragment extends AbstractCommonFragment implements Runnable {
	/**
	 * Kept across onCreateView calls, so a second call returns the same view tree instead of
	 * inflating it again.
	 */
	RelativeLayout root_view;
	/**
	 * Set only in onCreate when there is no saved state; most methods below read it without a null
	 * check.
	 */
	RootActivityImpl root;

	/**
	 * Inside TimeLineFrame a field with the same name shadows this one, so image requests there go
	 * through each frame's own instance.
	 */
	PalletImageData img_get;

	/**
	 * Taken from the activity in onCreate; every BitmapFactory.decodeResource call in the frames
	 * decodes through it.
	 */
	Resources resource;

	/**
	 * Holds one prebuilt TimeLineFrame per timeline entry; its size is the adapter's count.
	 * do_layout replaces it and onDestroy sets it to null.
	 */
	private List<TimeLineFrame> timelineList = new ArrayList<TimeLineFrame>();

	/**
	 * Rows read their data from root.timeline_list by position; timelineList only sets how many
	 * rows the grid reports.
	 */
	class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int layoutId;

		/**
		 * Gets the inflater from the context's system service and stores the layout id in
		 * layoutId.
		 */
		public GridAdapter(Context context, int textViewResourceId,
				List<TimeLineFrame> objects) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layoutId = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				// The count comes from timelineList, but the data comes from root.timeline_list. A
				// position past the end of the data list returns the recycled view unchanged, or
				// null if there is none.
				if (position >= root.timeline_list.getTimeline_Data().size()) {
					return convertView;
				}
				// If timelineList is shorter than position, get throws, and the catch below
				// returns convertView as it is.
				TimeLineFrame item = timelineList.get(position);
				// ListView の要素の View が生成済みかを確認
				TimeLineDataList.TimeLineData timeline = root.timeline_list
						.getTimeline_Data().get(position);

				View view = null;
				ViewHolder holder;

				// A recycled view carries its ViewHolder as its tag. A new view gets a
				// TimeLineFrame whose date_frame and comment_layout are added to the row's frame;
				// the TimeLineFrame itself is never added.
				if (convertView != null) {
					holder = (ViewHolder) convertView.getTag();
				} else {
					view = inflater.inflate(R.layout.timeline_layout, null);
					convertView = view;

					holder = new ViewHolder();

					holder.frame = (FrameLayout) view
							.findViewById(R.id.timeline_frame);

					holder.tf = new TimeLineFrame(getActivity());
					// create_base builds every view that any update_* method later toggles (date
					// views, comment, write button, link button and images), so a recycled row can
					// take any style.
					holder.tf.create_base(timeline);
					holder.frame.addView(holder.tf.date_frame);
					holder.frame.addView(holder.tf.comment_layout);

					view.setTag(holder);
				}

				boolean update = false;
				Date before_date = null;
				boolean after_last_manage = false;

				// before_date is filled for positions after the first; the same previous entry's
				// date is read again below as before_last_Day.
				if (position > 0) {
					before_date = root.timeline_list.getTimeline_Data()
							.get(position - 1).getTimeLine_Date();
				}

				// The first row always shows its date circle and gets after_last_manage false.
				// This makes update_date show first_bg and first_line, and lets update_manage show
				// the link button.
				if (position == 0) {
					update = true;
					after_last_manage = false;
				} else {
					Date before_last_Day = root.timeline_list
							.getTimeline_Data().get(position - 1)
							.getTimeLine_Date();

					// check_date is true when the previous entry falls on a different calendar
					// day. Two entries from the same day give false, so the second row shows only
					// the small red point.
					update = check_date(before_last_Day,
							timeline.getTimeLine_Date());
					// Every row after the first is flagged. This matches do_layout, where the flag
					// turns true after the first entry and never resets.
					after_last_manage = true;
				}

				// after_last_manage goes into the time_disp parameter, so first_bg and first_line
				// are visible only on the first row.
				holder.tf.update_date(timeline, update, after_last_manage);

				// The first row always takes the balloon style even for a "user" entry. Later rows
				// take the plain style when their type is "user" and the balloon style otherwise.
				if (after_last_manage
						&& timeline.getTimeLIne_Type().equals("user")) {
					holder.tf.update_user(timeline, update);
				} else {
					holder.tf.update_manage(timeline, after_last_manage, update);
				}

				// set_image clears all four bitmaps before requesting new ones, so a recycled row
				// does not keep the previous entry's pictures while loading.
				holder.tf.set_image(timeline);

			} catch (Exception e) {
				// Any failure while binding is only printed; the row is still returned in whatever
				// state it reached.
				e.printStackTrace();
			}
			return convertView;
		}

		@Override
		public Object getItem(int position) {
			// No item object is exposed; getView reads each row's entry directly from
			// root.timeline_list.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getCount() {
			// Becomes the new size once do_layout swaps in a rebuilt list and sets a new adapter.
			return timelineList.size();
		}
	}

	/**
	 * Stored as the row view's tag so that a recycled row finds its TimeLineFrame again without
	 * looking it up.
	 */
	class ViewHolder {
		FrameLayout frame;
		TimeLineFrame tf;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// TAG identifies this fragment in every send_event and move_page call in this class.
		TAG = "TimelineDetailFragment";
		if (savedInstanceState == null) {
			root = (RootActivityImpl) getActivity();
			resource = getActivity().getResources();

			root.isSpinner = true;
			root.show_spinner(true);

			if (root.user_data.getUnread_Timeline_List() == null
					|| root.user_data.getUnread_Timeline_List().size() == 0) {
				return;
			}
			listener.send_event(TAG, "update_unread_timeline", null);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (root_view != null) {
			ViewGroup parent_view = ((ViewGroup) root_view.getParent());
			if (parent_view != null) {
				parent_view.removeView(root_view);
			}
			return root_view;
		}
		// Only a fresh creation inflates the layout and starts the delayed build. With saved
		// state, root_view stays null and null is returned.
		if (savedInstanceState == null) {
			root_view = (RelativeLayout) getActivity().getLayoutInflater()
					.inflate(R.layout.fragment_timeline_detail, null);
			root_view.setBackgroundResource(R.drawable.timeline_detail_bg);
			// run() sleeps on this thread and then does all view work on the main looper.
			new Thread(this).start();
		}
		return root_view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (root != null && root.isRemove) {
			new Thread(this).start();
			root.isRemove = false;
		}
		if (root != null) {
			root.move_end();

			if (root.fragment_navigation != null) {
				root.fragment_navigation.set_left(1);
				root.fragment_navigation.set_left_action(1);
				root.fragment_navigation.set_right(2);
				root.fragment_navigation.set_right_action(2);
			}
			if (root.fragment_footer != null) {
				root.fragment_footer.reset_state();
				root.show_footer(false);
			}
		}
	}

	@Override
	public void onDestroy() {
		if (timelineList != null) {
			timelineList.clear();
			timelineList = null;
		}
		if (root_view != null) {
			root_view.removeAllViews();
			root_view = null;
		}
		super.onDestroy();
	}

	@Override
	public void run() {
		try {
			Thread.sleep(400);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					// If the view or the activity is already gone, nothing is laid out; only the
					// spinner is cleared.
					if (root_view == null || getActivity() == null) {
						root.isSpinner = false;
						root.show_spinner(false);
						return;
					}
					// The grid must be filled before imageView1 is made visible and the spinner is
					// removed, so the screen appears with its rows in place.
					do_layout();
					ImageView imageView1 = (ImageView) root_view
							.findViewById(R.id.imageView1);
					imageView1.setVisibility(View.VISIBLE);

					// Clears the spinner that onCreate turned on; this runnable is the only place in
					// this class that hides it, also when the screen has already gone.
					root.isSpinner = false;
					root.show_spinner(false);

					// The screen name sent to analytics comes from a string resource, so
					// getActivity() must be non-null here, which the guard above ensures.
					root.send_ga_screen(getActivity().getString(
							R.string.ga_timeline));
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds timelineList from root.timeline_list and sets a new adapter on the grid. Each call
	 * discards the previous frames, so it can run again from onResume.
	 */
	private void do_layout() {
		GridView grid = (GridView) root_view.findViewById(R.id.gridView1);

		// setBackground exists only from Jelly Bean; older releases use the deprecated
		// setBackgroundDrawable to clear the grid background.
		if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			grid.setBackgroundDrawable(null);
		} else {
			grid.setBackground(null);
		}

		boolean update = false;

		// The old list is cleared before a new one replaces it, so frames from an earlier build
		// are no longer referenced.
		if (timelineList != null && timelineList.size() > 0) {
			timelineList.clear();
		}

		timelineList = new ArrayList<TimeLineFrame>();

		boolean after_last_manage = false;

		Date before_date = null;

		// The first entry has no previous date and always shows its date. Each later entry
		// compares its calendar day with the entry before it.
		for (TimeLineDataList.TimeLineData timeline : root.timeline_list
				.getTimeline_Data()) {
			TimeLineFrame tf = new TimeLineFrame(getActivity());
			new FrameLayout(getActivity());
			if (before_date == null) {
				update = true;
			} else {
				update = check_date(before_date, timeline.getTimeLine_Date());
			}
			before_date = timeline.getTimeLine_Date();

			// The flag starts false, so the first entry always goes to create_manage with
			// time_disp false. That path adds first_bg, first_line and the link button. After it,
			// "user" entries use create_user and every other type uses create_manage with
			// time_disp true.
			if (after_last_manage
					&& timeline.getTimeLIne_Type().equals("user")) {
				tf.create_user(timeline, update);
			} else {
				tf.create_manage(timeline, after_last_manage, update);
				after_last_manage = true;
			}

			timelineList.add(tf);
		}

		// The layout id passed here is only stored in layoutId; getView inflates
		// R.layout.timeline_layout for new rows.
		GridAdapter adapter = new GridAdapter(getActivity(),
				R.layout.grid_layout, timelineList);

		grid.setAdapter(adapter);
	}

	/**
	 * Compares two dates by their "yyyy/MM/dd" text in the default time zone. It returns true when
	 * the calendar days differ, so a late-evening entry followed by one just after midnight gives
	 * true. A null date throws from format.
	 */
	private boolean check_date(Date before_date, Date current_date) {
		SimpleDateFormat form_div = new SimpleDateFormat("yyyy/MM/dd");

		if (form_div.format(before_date).equals(form_div.format(current_date))) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * A FrameLayout that serves only as a holder: callers add its date_frame and comment_layout to
	 * their own containers. It keeps references to every child so the update_* methods can restyle
	 * a recycled row. It also receives the bitmaps loaded for its four image slots.
	 */
	private class TimeLineFrame extends FrameLayout implements
			PalletImageData.OnPalletImageDataCallbackListener {
		private FrameLayout date_frame;
		private ImageView date_point;
		private ImageView date_circle;
		private TextView date_txt;
		private TextView year_txt;
		private TextView comment;
		ImageView img_top_left;
		ImageView img_top_right;
		ImageView img_bottom_left;
		ImageView img_bottom_right;

		private LinearLayout top_imgframe;
		private LinearLayout bottom_imgframe;

		private LinearLayout comment_layout;
		private ImageView first_bg;
		private ImageView first_line;
		private ImageButton btn_first;
		private TimeLineDataList.TimeLineData timeline;
		private ImageButton btn_comment;

		/**
		 * Image ids last requested for each slot; -1 means none yet. img_callback matches a
		 * returned id against these. set_image writes only the slots whose id is above zero, so
		 * the others keep their earlier value.
		 */
		int update_top_left = -1;
		int update_top_right = -1;
		int update_bottom_left = -1;
		int update_bottom_right = -1;

		/**
		 * Field initializers run before the constructor body, so the instance exists when the
		 * constructor registers this frame as its callback listener.
		 */
		private PalletImageData img_get = new PalletImageData(getActivity());

		public TimeLineFrame(Context context) {
			super(context);
			img_get.setOnPalletImageDataCallbackListener(this);

			// Created in the constructor because every create_* method adds its date views into
			// it.
			date_frame = new FrameLayout(getActivity());
		}

		/**
		 * Builds the full row the adapter recycles: first_bg and first_line, the date circle, a
		 * plain comment with a write button, a link button placed after the estimated end of a
		 * fixed install text, and the hidden image grid. Pixel offsets are multiplied by app, the
		 * window scale times the image scale.
		 */
		public void create_base(TimeLineDataList.TimeLineData timeline) {

			this.timeline = timeline;

			float app = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();

			Bitmap bg_img = BitmapFactory.decodeResource(resource,
					R.drawable.timeline_detail_bg);
			// Images are resized only when the image scale is not 1, by that scale on both sides.
			// With scale 1.5, a 40 by 40 image becomes 60 by 60.
			if (root.getIMAGE_SCALE() != 1) {
				bg_img = CommonMethod.img_resize(bg_img,
						(int) (bg_img.getWidth() * root.getIMAGE_SCALE()),
						(int) (bg_img.getHeight() * root.getIMAGE_SCALE()));
			}

			first_bg = new ImageView(getActivity());
			first_bg.setImageBitmap(bg_img);
			first_bg.setScaleType(ImageView.ScaleType.CENTER);

			int img_width = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 60f, getActivity()
							.getResources().getDisplayMetrics());

			FrameLayout.LayoutParams first_bg_params = new FrameLayout.LayoutParams(
					img_width, img_width);
			first_bg_params.gravity = Gravity.TOP;

			// A negative top margin pulls the background 10 * app pixels above the frame's top
			// edge.
			first_bg_params.topMargin = -(int) (10 * app);
			first_bg.setLayoutParams(first_bg_params);

			date_frame.addView(first_bg);

			Bitmap line_img = BitmapFactory.decodeResource(resource,
					R.drawable.timeline_detail_line);

			// The line image is stretched only in height; its width stays as decoded.
			if (root.getIMAGE_SCALE() != 1) {
				line_img = CommonMethod.img_resize(line_img,
						line_img.getWidth(),
						(int) (line_img.getHeight() * root.getIMAGE_SCALE()));
			}

			first_line = new ImageView(getActivity());
			first_line.setAdjustViewBounds(false);
			first_line.setImageBitmap(line_img);
			int line_height = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 30f, getActivity()
							.getResources().getDisplayMetrics());

			FrameLayout.LayoutParams first_line_params = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, line_height);
			first_line_params.gravity = Gravity.TOP;

			first_line_params.topMargin = (int) (90 * app);
			first_line_params.leftMargin = (int) (87 * app);
			first_line.setLayoutParams(first_line_params);

			date_frame.addView(first_line);

			create_date_circle(timeline, false);

			comment_layout = new LinearLayout(getActivity());
			// The tag lets code elsewhere find this layout by tag lookup.
			comment_layout.setTag("COMMENT_LAYOUT");
			comment_layout.setOrientation(LinearLayout.VERTICAL);

			FrameLayout activity_frame = new FrameLayout(getActivity());

			int comment_padding = (int) TypedValue
					.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f,
							getActivity().getResources().getDisplayMetrics());

			comment = new TextView(getActivity());
			// setTextSize(float) uses sp, and the cast truncates: an image scale of 1.5 gives 18
			// sp and 1.25 gives 15 sp.
			comment.setTextSize((int) (root.getIMAGE_SCALE() * 12));
			comment.setLineSpacing(1.2f, 1.2f);
			comment.setTextColor(Color.parseColor("#58585a"));
			// The right padding keeps the text clear of the write button, which sits at the
			// top-right of the same frame.
			comment.setPadding(0, 0, (int) (30 * app), 0);

			comment.setText(timeline.getTimeLine_Comment());

			int comment_width = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 210, getActivity()
							.getResources().getDisplayMetrics());

			FrameLayout.LayoutParams comment_params = new FrameLayout.LayoutParams(
					comment_width, FrameLayout.LayoutParams.WRAP_CONTENT);
			comment_params.gravity = Gravity.TOP;
			comment_params.topMargin = (int) (30 * app);
			comment.setLayoutParams(comment_params);

			activity_frame.addView(comment);

			FrameLayout.LayoutParams activity_params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			activity_params.gravity = Gravity.TOP;
			activity_params.bottomMargin = (int) (50 * app);

			activity_frame.setLayoutParams(activity_params);

			Bitmap btn_write_img = BitmapFactory.decodeResource(resource,
					R.drawable.timeline_detail_icon_write);

			if (root.getIMAGE_SCALE() != 1) {
				btn_write_img = CommonMethod
						.img_resize(btn_write_img,
								(int) (btn_write_img.getWidth() * root
										.getIMAGE_SCALE()),
								(int) (btn_write_img.getHeight() * root
										.getIMAGE_SCALE()));
			}

			int write_width = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 30, getActivity()
							.getResources().getDisplayMetrics());

			btn_comment = new ImageButton(getActivity());

			if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				btn_comment.setBackgroundDrawable(null);
			} else {
				btn_comment.setBackground(null);
			}

			btn_comment.setAdjustViewBounds(false);
			btn_comment.setImageBitmap(btn_write_img);

			FrameLayout.LayoutParams btn_comment_params = new FrameLayout.LayoutParams(
					write_width, write_width);
			btn_comment_params.gravity = Gravity.TOP | Gravity.RIGHT;
			// The write button shares the comment's top margin, so both start on the same row.
			btn_comment_params.topMargin = comment_params.topMargin;
			btn_comment_params.rightMargin = (int) (10 * app);
			btn_comment.setLayoutParams(btn_comment_params);

			activity_frame.addView(btn_comment);

			int dialog_width = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 240, getActivity()
							.getResources().getDisplayMetrics());

			FrameLayout.LayoutParams activity_frame_params = new FrameLayout.LayoutParams(
					(int) (root.getDEVICE_WIDTH() * 0.659),
					LayoutParams.WRAP_CONTENT);
			activity_frame_params.gravity = Gravity.TOP;
			activity_frame_params.leftMargin = (int) (215 * app);

			Bitmap link_img = BitmapFactory.decodeResource(resource,
					R.drawable.timeline_detail_icon_link);

			if (root.getIMAGE_SCALE() != 1) {
				link_img = CommonMethod.img_resize(
						link_img,
						(int) (link_img.getWidth() * root.getIMAGE_SCALE()),
						(int) (link_img.getHeight() * root.getIMAGE_SCALE()));
			}

			// The link button's position is estimated from 69% of the device width, the same width
			// a balloon comment gets in create_manage and update_manage.
			int layout_max_width = (int) (root.getDEVICE_WIDTH() * 0.69);

			int balloon_padding_left = (int) (40 * app);

			int char_width = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 12, getActivity()
							.getResources().getDisplayMetrics());

			int btn_width2 = (int) (50 * root.getIMAGE_SCALE());

			int btn_first_margin = (int) (root.getDEVICE_WIDTH() * 0.03);

			// estimated number of characters per line of the text
			int char_num = (layout_max_width - ((int) (15 * app) + balloon_padding_left))
					/ char_width;

			String txt = resource.getString(R.string.timeline_install_txt);

			// Counts full lines by integer division: a 40-character text with 18 per line gives 2.
			int multiple_line = txt.length() / char_num;

			int add_num = 0;

			// punctuation at a line end shifts the following text
			for (int i = 1; i * char_num + add_num < txt.length(); i++) {
				if (txt.substring((i * char_num + add_num) - 1,
						i * char_num + add_num).equals("。")
						|| txt.substring((i * char_num + add_num) - 1,
								i * char_num + add_num).equals("、")) {
					add_num = add_num + 2;
				}
			}

			// Estimated characters on the last line: 40 - 2 * 18 + 0 = 4, or 6 when one break fell
			// on punctuation.
			int last_word_num = txt.length() - (multiple_line * char_num)
					+ add_num;

			// The vertical start is the balloon padding plus 3% of the device width: 60 + 32 = 92
			// at width 1080 and app 1.5.
			int multiple_line_height = balloon_padding_left + btn_first_margin;

			btn_first = new ImageButton(getActivity());

			if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				btn_first.setBackgroundDrawable(null);
			} else {
				btn_first.setBackground(null);
			}

			btn_first.setAdjustViewBounds(false);
			btn_first.setImageBitmap(link_img);

			// The link button opens the timeline how-to page through the listener.
			btn_first.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					listener.move_page(TAG, "move_timeline_howto", null);
				}

			});

			FrameLayout.LayoutParams btn_first_params = new FrameLayout.LayoutParams(
					btn_width2, btn_width2);
			btn_first_params.gravity = Gravity.TOP;
			// Adds 1.2 character heights per full line plus a third of a character; 36 / 3 is
			// integer division. With 2 lines and 36 px: (int)(86.4 + 12) = 98, so topMargin = 92 +
			// 98 = 190.
			btn_first_params.topMargin = multiple_line_height
					+ (int) (multiple_line * (1.2 * char_width) + char_width
							/ 3);

			// Puts the button just after the last line's estimated end: 262 + 60 + 4 * 36 = 466
			// pixels with app 1.5.
			btn_first_params.leftMargin = (int) (175 * app) + balloon_padding_left
					+ (char_width * last_word_num);

			btn_first.setLayoutParams(btn_first_params);

			activity_frame.addView(btn_first);

			comment_layout.addView(activity_frame);

			// The image grid is added after activity_frame, so the pictures sit below the comment
			// in the vertical comment_layout.
			create_image(timeline, true);

		}

		public void create_user(TimeLineDataList.TimeLineData timeline,
				boolean time_disp) {
			// Builds a plain-text row with a write button for "user" entries in do_layout. It
			// creates no first_bg, first_line or btn_first. update_date, update_user and
			// update_manage touch those, and the adapter calls them only on frames from
			// create_base.
			this.timeline = timeline;

			float app = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();
			int activity_frame_margin_top = 30;
			// When the date circle is shown, the text starts at 50 * app instead of 30 * app so it
			// sits lower.
			if (time_disp) {
				activity_frame_margin_top = 50;
			}

			create_date_circle(timeline, time_disp);

			comment_layout = new LinearLayout(getActivity());
			comment_layout.setTag("COMMENT_LAYOUT");
			comment_layout.setOrientation(LinearLayout.VERTICAL);

			FrameLayout activity_frame = new FrameLayout(getActivity());

			int comment_padding = (int) TypedValue
					.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f,
							getActivity().getResources().getDisplayMetrics());

			comment = new TextView(getActivity());
			comment.setTextSize((int) (12 * root.getIMAGE_SCALE()));
			comment.setLineSpacing(1.2f, 1.2f);
			comment.setTextColor(Color.parseColor("#58585a"));
			comment.setPadding(0, 0, (int) (30 * app), 0);

			comment.setText(timeline.getTimeLine_Comment());

			int comment_width = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 210, getActivity()
							.getResources().getDisplayMetrics());

			FrameLayout.LayoutParams comment_params = new FrameLayout.LayoutParams(
					comment_width, FrameLayout.LayoutParams.WRAP_CONTENT);
			comment_params.gravity = Gravity.TOP;
			comment_params.topMargin = (int) (activity_frame_margin_top * app);
			comment.setLayoutParams(comment_params);

			activity_frame.addView(comment);

			FrameLayout.LayoutParams activity_params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			activity_params.gravity = Gravity.TOP;
			activity_params.bottomMargin = (int) (50 * app);

			activity_frame.setLayoutParams(activity_params);

			Bitmap btn_write_img = BitmapFactory.decodeResource(resource,
					R.drawable.timeline_detail_icon_write);

			if (root.getIMAGE_SCALE() != 1) {
				btn_write_img = CommonMethod
						.img_resize(btn_write_img,
								(int) (btn_write_img.getWidth() * root
										.getIMAGE_SCALE()),
								(int) (btn_write_img.getHeight() * root
										.getIMAGE_SCALE()));
			}

			int write_width = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 30, getActivity()
							.getResources().getDisplayMetrics());

			btn_comment = new ImageButton(getActivity());

			if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				btn_comment.setBackgroundDrawable(null);
			} else {
				btn_comment.setBackground(null);
			}

			btn_comment.setAdjustViewBounds(false);
			btn_comment.setImageBitmap(btn_write_img);

			// The click reads TimeLineFrame.this.timeline when the button is pressed, not the
			// parameter. It sends the entry's id and its "yyyy/MM/dd" date to the editor page
			// under TIMELINE_ID and TIMELINE_DATE.
			btn_comment.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					SimpleDateFormat formdiv = new SimpleDateFormat(
							"yyyy/MM/dd");

					String time_line_date = formdiv.format(TimeLineFrame.this.timeline
							.getTimeLine_Date());

					Bundle bundle = new Bundle();
					bundle.putInt("TIMELINE_ID", TimeLineFrame.this.timeline.getTimeLine_ID());
					bundle.putString("TIMELINE_DATE", time_line_date);

					listener.move_page(TAG, "move_timeline_editor", bundle);
				}

			});

			FrameLayout.LayoutParams btn_comment_params = new FrameLayout.LayoutParams(
					write_width, write_width);
			btn_comment_params.gravity = Gravity.TOP | Gravity.RIGHT;
			btn_comment_params.topMargin = comment_params.topMargin;
			btn_comment_params.rightMargin = (int) (10 * app);

			btn_comment.setLayoutParams(btn_comment_params);

			activity_frame.addView(btn_comment);

			int dialog_width = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 240, getActivity()
							.getResources().getDisplayMetrics());

			// The frame is 65.9% of the device width and is shifted 215 * app pixels right. These
			// params are applied to comment_layout at the end, so the caller's container places
			// the whole block with them.
			FrameLayout.LayoutParams activity_frame_params = new FrameLayout.LayoutParams(
					(int) (root.getDEVICE_WIDTH() * 0.659),
					LayoutParams.WRAP_CONTENT);
			activity_frame_params.gravity = Gravity.TOP;
			activity_frame_params.leftMargin = (int) (215 * app);

			comment_layout.addView(activity_frame);

			// Images are added before the layout params are set; the order does not change the
			// result, because the params apply to the outer comment_layout.
			create_image(timeline, false);

			comment_layout.setLayoutParams(activity_frame_params);
		}

		/**
		 * 投稿内容のUI作成
		 *
		 **/
		public void create_manage(TimeLineDataList.TimeLineData timeline,
				boolean time_disp, boolean update) {

			// With time_disp false (the first entry in do_layout) this adds first_bg, first_line
			// and the link button. Otherwise it builds only the date circle and the balloon. No
			// write button is created on this path.
			this.timeline = timeline;

			float app = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();

			// 日付吹き出しの生成
			if (time_disp == false) {
				// Same background and line as in create_base, offset by the same -10 * app top
				// margin and 90/87 * app positions.
				Bitmap bg_img = BitmapFactory.decodeResource(resource,
						R.drawable.timeline_detail_bg);

				if (root.getIMAGE_SCALE() != 1) {
					bg_img = CommonMethod.img_resize(bg_img,
							(int) (bg_img.getWidth() * root.getIMAGE_SCALE()),
							(int) (bg_img.getHeight() * root.getIMAGE_SCALE()));
				}

				first_bg = new ImageView(getActivity());
				first_bg.setImageBitmap(bg_img);
				first_bg.setScaleType(ImageView.ScaleType.CENTER);

				int img_width = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 60f, getActivity()
								.getResources().getDisplayMetrics());

				FrameLayout.LayoutParams first_bg_params = new FrameLayout.LayoutParams(
						img_width, img_width);
				first_bg_params.gravity = Gravity.TOP;

				first_bg_params.topMargin = -(int) (10 * app);
				first_bg.setLayoutParams(first_bg_params);

				date_frame.addView(first_bg);

				Bitmap line_img = BitmapFactory.decodeResource(resource,
						R.drawable.timeline_detail_line);

				if (root.getIMAGE_SCALE() != 1) {
					line_img = CommonMethod
							.img_resize(
									line_img,
									line_img.getWidth(),
									(int) (line_img.getHeight() * root
											.getIMAGE_SCALE()));
				}

				first_line = new ImageView(getActivity());
				first_line.setAdjustViewBounds(false);
				first_line.setImageBitmap(line_img);
				int line_height = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 30f, getActivity()
								.getResources().getDisplayMetrics());

				FrameLayout.LayoutParams first_line_params = new FrameLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, line_height);
				first_line_params.gravity = Gravity.TOP;

				first_line_params.topMargin = (int) (90 * app);
				first_line_params.leftMargin = (int) (87 * app);
				first_line.setLayoutParams(first_line_params);

				date_frame.addView(first_line);
			}

			create_date_circle(timeline, update);

			comment_layout = new LinearLayout(getActivity());
			comment_layout.setOrientation(LinearLayout.VERTICAL);

			FrameLayout activity_frame = new FrameLayout(getActivity());

			Bitmap img_layout = BitmapFactory.decodeResource(resource,
					R.drawable.timeline_detail_circle);

			if (root.getIMAGE_SCALE() != 1) {
				img_layout = CommonMethod
						.img_resize(img_layout,
								(int) (img_layout.getWidth() * root
										.getIMAGE_SCALE()),
								(int) (img_layout.getHeight() * root
										.getIMAGE_SCALE()));
			}

			int comment_padding = (int) TypedValue
					.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f,
							getActivity().getResources().getDisplayMetrics());

			// 3% of the device width, used as the balloon's top and bottom padding and as the
			// vertical start of the link button.
			int baloon_margn = (int) (root.getDEVICE_WIDTH() * 0.03);

			comment = new TextView(getActivity());
			// Balloon text uses a fixed 12 dp, not the image-scaled size of the plain style.
			comment.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			comment.setLineSpacing(1.2f, 1.2f);
			comment.setGravity(Gravity.CENTER_VERTICAL);
			comment.setTextColor(Color.WHITE);
			comment.setBackgroundResource(R.drawable.timeline_detail_baloon);
			// 40 * app serves as the balloon's left padding, the comment's top margin, the frame's
			// bottom margin and the link button's vertical base.
			float balloon_top = 40 * app;
			int balloon_padding_left = (int) balloon_top;
			int balloon_padding_right = (int) (15 * app);
			comment.setPadding(balloon_padding_left, baloon_margn,
					balloon_padding_right, baloon_margn);

			comment.setText(timeline.getTimeLine_Comment());

			int layout_max_width = (int) (root.getDEVICE_WIDTH() * 0.69);

			int char_width = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 12, getActivity()
							.getResources().getDisplayMetrics());

			// estimated number of characters per line of the balloon
			int char_num = (layout_max_width - (balloon_padding_right + balloon_padding_left))
					/ char_width;

			// An empty comment gives 0 full lines; the punctuation loop then does not run, and
			// last_word_num is 0.
			int multiple_line = timeline.getTimeLine_Comment().length()
					/ char_num;

			int add_num = 0;

			// punctuation at a line end shifts the following text
			for (int i = 1; i * char_num + add_num < timeline.getTimeLine_Comment()
					.length(); i++) {
				if (timeline
						.getTimeLine_Comment()
						.substring((i * char_num + add_num) - 1,
								i * char_num + add_num).equals("。")
						|| timeline
								.getTimeLine_Comment()
								.substring((i * char_num + add_num) - 1,
										i * char_num + add_num).equals("、")) {
					add_num = add_num + 2;
				}
			}

			// Example: a 40-character comment with 18 per line and no punctuation breaks leaves 40
			// - 36 = 4 characters on the last line.
			int last_word_num = timeline.getTimeLine_Comment().length()
					- (multiple_line * char_num) + add_num;

			// The balloon is 69% of the device width and starts 175 * app pixels from the left,
			// the same base the link button's left offset adds to.
			FrameLayout.LayoutParams comment_params = new FrameLayout.LayoutParams(
					(int) (root.getDEVICE_WIDTH() * 0.69),
					FrameLayout.LayoutParams.WRAP_CONTENT);
			comment_params.gravity = Gravity.TOP;
			comment_params.topMargin = balloon_padding_left;
			float comment_left = 175 * app;
			comment_params.leftMargin = (int) comment_left;
			comment.setLayoutParams(comment_params);

			activity_frame.addView(comment);

			FrameLayout.LayoutParams activity_params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			activity_params.gravity = Gravity.TOP;
			activity_params.bottomMargin = balloon_padding_left;

			activity_frame.setLayoutParams(activity_params);

			if (time_disp == false) {

				Bitmap link_img = BitmapFactory.decodeResource(resource,
						R.drawable.timeline_detail_icon_link);

				if (root.getIMAGE_SCALE() != 1) {
					link_img = CommonMethod
							.img_resize(
									link_img,
									(int) (link_img.getWidth() * root
											.getIMAGE_SCALE()),
									(int) (link_img.getHeight() * root
											.getIMAGE_SCALE()));
				}

				int btn_width = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 30, getActivity()
								.getResources().getDisplayMetrics());
				// The link button size also includes Scale_Display, unlike the 50 * image-scale
				// size used in create_base.
				int btn_width2 = (int) (50 * root.getIMAGE_SCALE()
						* root.Scale_Display);

				btn_first = new ImageButton(getActivity());

				if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < android.os.Build.VERSION_CODES.JELLY_BEAN) {
					btn_first.setBackgroundDrawable(null);
				} else {
					btn_first.setBackground(null);
				}

				btn_first.setAdjustViewBounds(false);
				btn_first.setImageBitmap(link_img);
				btn_first.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						listener.move_page(TAG, "move_timeline_howto", null);
					}
				});

				FrameLayout.LayoutParams btn_first_params = new FrameLayout.LayoutParams(
						btn_width2, btn_width2);
				btn_first_params.gravity = Gravity.TOP;
				float top_pos = baloon_margn;
				float lines_height = (int) (multiple_line * (1.2 * char_width) + char_width / 3);
				float left_pos = balloon_padding_left;
				float last_line_width = char_width * last_word_num;
				// The top offset is multiplied by Scale_Display and the left offset divided by it.
				// With app 1.5 and Scale_Display 1: top = 60 + 32 + 98 = 190 and left =
				// (int)(262.5 + 60 + 144) = 466.
				btn_first_params.topMargin = (int) ((balloon_top + top_pos + lines_height) * root.Scale_Display);
				btn_first_params.leftMargin = (int) ((comment_left + left_pos + last_line_width) / root.Scale_Display);

				// position adjusted for specific screen widths
				if (root.DEVICE_WIDTH >= 720 && root.DEVICE_WIDTH <= 800) {
					btn_first_params.leftMargin = (int) ((210 * app + left_pos + last_line_width) / root.Scale_Display);
				} else if (root.DEVICE_WIDTH == 1080) {
					btn_first_params.leftMargin = (int) ((220 * app + left_pos + last_line_width) / root.Scale_Display);
				} else if (root.DEVICE_WIDTH == 1440) {
					btn_first_params.topMargin = (int) ((60 * app + top_pos + lines_height) * root.Scale_Display);
					btn_first_params.leftMargin = (int) ((280 * app + left_pos + last_line_width) / root.Scale_Display);
				}

				btn_first.setLayoutParams(btn_first_params);

				activity_frame.addView(btn_first);

				comment_layout.addView(activity_frame);

				create_image(timeline, true);
			} else {
				comment_layout.addView(activity_frame);
				create_image(timeline, true);
			}

		}

		private void create_date_circle(TimeLineDataList.TimeLineData timeline,
				boolean time_disp) {
			// Builds the date circle, the month/day text, the year text and the red point
			// together. update_date later chooses whether the circle group or the point is
			// visible.
			float app = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();

			Bitmap img_layout = BitmapFactory.decodeResource(resource,
					R.drawable.timeline_detail_circle);

			// Unlike the other images, the circle is always resized, to a square one fifth of the
			// device width. At width 1080 it is 216 by 216, and its params take that exact size.
			img_layout = CommonMethod.img_resize(img_layout,
					(int) (root.getDEVICE_WIDTH() * 0.2),
					(int) (root.getDEVICE_WIDTH() * 0.2));

			date_circle = new ImageView(getActivity());
			date_circle.setAdjustViewBounds(false);
			date_circle.setImageBitmap(img_layout);
			date_circle
					.setBackgroundResource(R.drawable.timeline_detail_bg);

			FrameLayout.LayoutParams img_layout_comment_params = new FrameLayout.LayoutParams(
					img_layout.getWidth(), img_layout.getHeight());
			img_layout_comment_params.gravity = Gravity.TOP;
			img_layout_comment_params.topMargin = (int) (40 * app);
			img_layout_comment_params.leftMargin = (int) (25 * app);
			date_circle.setLayoutParams(img_layout_comment_params);

			date_frame.addView(date_circle);

			SimpleDateFormat formdiv = new SimpleDateFormat("yyyy/MM/dd");

			String post_date = formdiv.format(timeline.getTimeLine_Date());

			// Splitting the "yyyy/MM/dd" text on "/" gives year, month and day strings with
			// leading zeros, so the label reads in MM/dd form.
			String[] date_str_array = post_date.split("/");

			Calendar cal = Calendar.getInstance();
			cal.set(Integer.valueOf(date_str_array[0]),
					Integer.valueOf(date_str_array[1]),
					Integer.valueOf(date_str_array[2]), 0, 0, 0);

			CommonMethod.getWeekDay(cal.get(Calendar.DAY_OF_WEEK));

			date_txt = new TextView(getActivity());
			date_txt.setTextSize(14 * root.getIMAGE_SCALE());
			date_txt.setTextColor(Color.parseColor("#cf393a"));
			date_txt.setTypeface(null, Typeface.BOLD);
			date_txt.setText(date_str_array[1] + "/" + date_str_array[2]);

			root.getClass();

			// The date text gets the circle's width and height as its box, placed 75 * app down
			// and 50 * app right.
			FrameLayout.LayoutParams all_width_params = new FrameLayout.LayoutParams(
					img_layout.getWidth(), img_layout.getHeight());

			all_width_params.gravity = Gravity.TOP;
			all_width_params.topMargin = (int) (75 * app);
			all_width_params.leftMargin = (int) (50 * app);
			date_txt.setLayoutParams(all_width_params);

			date_frame.addView(date_txt);

			year_txt = new TextView(getActivity());
			year_txt.setGravity(Gravity.CENTER_HORIZONTAL);
			year_txt.setTextSize(12 * root.getIMAGE_SCALE());
			year_txt.setTextColor(Color.parseColor("#cf393a"));
			year_txt.setTypeface(null, Typeface.BOLD);
			year_txt.setText(date_str_array[0]);

			FrameLayout.LayoutParams year_txt_params = new FrameLayout.LayoutParams(
					img_layout.getWidth(), img_layout.getHeight());

			year_txt_params.gravity = Gravity.TOP;
			year_txt_params.topMargin = (int) (105 * app);
			// The year shares the circle's left edge and is centered horizontally in a box of the
			// circle's width, so it sits centered under the circle's middle.
			year_txt_params.leftMargin = img_layout_comment_params.leftMargin;
			year_txt.setLayoutParams(year_txt_params);

			date_frame.addView(year_txt);

			Bitmap point_img = BitmapFactory.decodeResource(resource,
					R.drawable.timeline_detail_red_point);

			if (root.getIMAGE_SCALE() != 1) {
				point_img = CommonMethod.img_resize(
						point_img,
						(int) (point_img.getWidth() * root.getIMAGE_SCALE()),
						(int) (point_img.getHeight() * root.getIMAGE_SCALE()));
			}
			date_point = new ImageView(getActivity());
			date_point.setAdjustViewBounds(false);
			date_point.setImageBitmap(point_img);

			int point_height = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 11f, getActivity()
							.getResources().getDisplayMetrics());
			FrameLayout.LayoutParams circle_params = new FrameLayout.LayoutParams(
					point_height, point_height);
			circle_params.gravity = Gravity.TOP;
			// The red point shares the circle's top, 40 * app down, and sits 83 * app from the
			// left. It is shown instead of the circle when the day repeats.
			circle_params.topMargin = img_layout_comment_params.topMargin;
			circle_params.leftMargin = (int) (83 * app);
			date_point.setLayoutParams(circle_params);

			date_frame.addView(date_point);

		}

		private void create_image(TimeLineDataList.TimeLineData timeline,
				boolean is_manage) {

			// Builds a 2 by 2 grid of 110 dp square image views below the comment. Both rows start
			// GONE; set_image shows a row only when one of its slots has an image id.
			float app = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();

			LinearLayout img_layout = new LinearLayout(getActivity());
			img_layout.setOrientation(LinearLayout.VERTICAL);

			int child_linearlayout_width = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 110f, getActivity()
							.getResources().getDisplayMetrics());

			top_imgframe = new LinearLayout(getActivity());
			top_imgframe.setOrientation(LinearLayout.HORIZONTAL);

			FrameLayout.LayoutParams top_imgframe_params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			top_imgframe.setLayoutParams(top_imgframe_params);

			bottom_imgframe = new LinearLayout(getActivity());
			bottom_imgframe.setOrientation(LinearLayout.HORIZONTAL);

			FrameLayout.LayoutParams bottom_imgframe_params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			bottom_imgframe.setLayoutParams(bottom_imgframe_params);

			Bitmap thatch_frame = BitmapFactory.decodeResource(resource,
					R.drawable.timeline_edit_image_add_icon);

			if (root.getIMAGE_SCALE() != 1) {
				CommonMethod.img_resize(
						thatch_frame,
						thatch_frame.getWidth() * root.getIMAGE_SCALE(),
						thatch_frame.getHeight() * root.getIMAGE_SCALE());
			}

			img_top_left = new ImageView(getActivity());
			img_top_left.setScaleType(ImageView.ScaleType.CENTER_CROP);

			// A tap sends the slot's current drawable with the "timeline_detail_magnify" event;
			// the listener receives whatever is shown, loaded or not.
			img_top_left.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 画像拡大取得
					ImageView image_button = (ImageView) v;
					listener.send_event(TAG, "timeline_detail_magnify",
							image_button.getDrawable());
				}
			});

			img_top_left.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// A long press with no drawable does nothing. Otherwise the slot's bitmap goes
					// to the save dialog, and the cast holds because slots receive content only
					// through setImageBitmap. Returning true consumes the long press, so no tap
					// follows it.
					if (img_top_left.getDrawable() != null) {
						root.saveImageDialog.showDialog(((BitmapDrawable) img_top_left
								.getDrawable()).getBitmap());
					}
					return true;
				}
			});

			LinearLayout.LayoutParams img_top_left_params = new LinearLayout.LayoutParams(
					child_linearlayout_width, child_linearlayout_width);
			img_top_left_params.gravity = Gravity.TOP;
			img_top_left_params.topMargin = (int) (20 * app);
			// The left column is indented 210 * app pixels and the right column follows 20 * app
			// pixels after it, in both rows.
			img_top_left_params.leftMargin = (int) (210 * app);
			img_top_left.setLayoutParams(img_top_left_params);

			top_imgframe.addView(img_top_left);

			Bitmap thatch_frame2 = BitmapFactory.decodeResource(resource,
					R.drawable.timeline_edit_image_add_icon);

			if (root.getIMAGE_SCALE() != 1) {
				CommonMethod.img_resize(
						thatch_frame2,
						thatch_frame2.getWidth() * root.getIMAGE_SCALE(),
						thatch_frame2.getHeight() * root.getIMAGE_SCALE());
			}

			img_top_right = new ImageView(getActivity());
			img_top_right.setScaleType(ImageView.ScaleType.CENTER_CROP);

			img_top_right.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 画像拡大取得
					ImageView image_button = (ImageView) v;
					listener.send_event(TAG, "timeline_detail_magnify",
							image_button.getDrawable());
				}
			});

			img_top_right.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if (img_top_right.getDrawable() != null) {
						root.saveImageDialog.showDialog(((BitmapDrawable) img_top_right
								.getDrawable()).getBitmap());
					}
					return true;
				}
			});

			LinearLayout.LayoutParams img_top_right_params = new LinearLayout.LayoutParams(
					child_linearlayout_width, child_linearlayout_width);
			img_top_right_params.gravity = Gravity.TOP;
			img_top_right_params.topMargin = (int) (20 * app);
			img_top_right_params.leftMargin = (int) (20 * app);
			img_top_right.setLayoutParams(img_top_right_params);

			top_imgframe.addView(img_top_right);

			img_layout.addView(top_imgframe);

			// 画像マージン

			Bitmap thatch_frame3 = BitmapFactory.decodeResource(resource,
					R.drawable.timeline_edit_image_add_icon);

			if (root.getIMAGE_SCALE() != 1) {
				CommonMethod.img_resize(
						thatch_frame3,
						thatch_frame3.getWidth() * root.getIMAGE_SCALE(),
						thatch_frame3.getHeight() * root.getIMAGE_SCALE());
			}

			img_bottom_left = new ImageView(getActivity());
			img_bottom_left.setScaleType(ImageView.ScaleType.CENTER_CROP);

			img_bottom_left.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 画像拡大取得
					ImageView image_button = (ImageView) v;
					listener.send_event(TAG, "timeline_detail_magnify",
							image_button.getDrawable());
				}
			});

			img_bottom_left.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if (img_bottom_left.getDrawable() != null) {
						root.saveImageDialog
								.showDialog(((BitmapDrawable) img_bottom_left
										.getDrawable()).getBitmap());
					}
					return true;
				}
			});

			LinearLayout.LayoutParams img_bottom_left_params = new LinearLayout.LayoutParams(
					child_linearlayout_width, child_linearlayout_width);
			img_bottom_left_params.gravity = Gravity.TOP;
			img_bottom_left_params.topMargin = (int) (20 * app);
			img_bottom_left_params.leftMargin = (int) (210 * app);
			img_bottom_left.setLayoutParams(img_bottom_left_params);

			bottom_imgframe.addView(img_bottom_left);

			Bitmap thatch_frame4 = BitmapFactory.decodeResource(resource,
					R.drawable.timeline_edit_image_add_icon);

			if (root.getIMAGE_SCALE() != 1) {
				CommonMethod.img_resize(
						thatch_frame4,
						thatch_frame4.getWidth() * root.getIMAGE_SCALE(),
						thatch_frame4.getHeight() * root.getIMAGE_SCALE());
			}

			img_bottom_right = new ImageView(getActivity());
			img_bottom_right.setScaleType(ImageView.ScaleType.CENTER_CROP);

			img_bottom_right.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 画像拡大取得
					ImageView image_button = (ImageView) v;
					listener.send_event(TAG, "timeline_detail_magnify",
							image_button.getDrawable());
				}
			});

			img_bottom_right.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if (img_bottom_right.getDrawable() != null) {
						root.saveImageDialog
								.showDialog(((BitmapDrawable) img_bottom_right
										.getDrawable()).getBitmap());
					}
					return true;
				}
			});

			LinearLayout.LayoutParams img_bottom_right_params = new LinearLayout.LayoutParams(
					child_linearlayout_width, child_linearlayout_width);
			img_bottom_right_params.gravity = Gravity.TOP;
			img_bottom_right_params.topMargin = (int) (20 * app);
			img_bottom_right_params.leftMargin = (int) (20 * app);
			img_bottom_right.setLayoutParams(img_bottom_right_params);

			bottom_imgframe.addView(img_bottom_right);

			img_layout.addView(bottom_imgframe);

			// Both rows stay hidden until set_image finds image ids, so rows without pictures take
			// no vertical space.
			top_imgframe.setVisibility(View.GONE);
			bottom_imgframe.setVisibility(View.GONE);

			comment_layout.addView(img_layout);
		}

		public void update_date(TimeLineDataList.TimeLineData timeline,
				boolean update, boolean time_disp) {

			// In the adapter, time_disp is false only for the first row, so first_bg and
			// first_line appear only there.
			if (time_disp == false) {
				first_bg.setVisibility(View.VISIBLE);
				first_line.setVisibility(View.VISIBLE);
			} else {
				first_bg.setVisibility(View.GONE);
				first_line.setVisibility(View.GONE);
			}

			// A new calendar day shows the circle with its month/day and year texts and hides the
			// red point. A repeated day shows only the point.
			if (update) {
				date_circle.setVisibility(View.VISIBLE);
				date_point.setVisibility(View.GONE);
				date_txt.setVisibility(View.VISIBLE);
				year_txt.setVisibility(View.VISIBLE);

				SimpleDateFormat formdiv = new SimpleDateFormat("yyyy/MM/dd");

				String post_date = formdiv.format(timeline.getTimeLine_Date());

				String[] date_str_array = post_date.split("/");

				Calendar cal = Calendar.getInstance();
				cal.set(Integer.valueOf(date_str_array[0]),
						Integer.valueOf(date_str_array[1]),
						Integer.valueOf(date_str_array[2]), 0, 0, 0);

				CommonMethod.getWeekDay(cal.get(Calendar.DAY_OF_WEEK));

				// The text must be rewritten because a recycled frame still shows the date of the
				// row it last displayed.
				date_txt.setText(date_str_array[1] + "/" + date_str_array[2]);
				root.getClass();

				year_txt.setText(date_str_array[0]);
			} else {
				date_circle.setVisibility(View.GONE);
				date_point.setVisibility(View.VISIBLE);
				date_txt.setVisibility(View.GONE);
				year_txt.setVisibility(View.GONE);
			}
		}

		public void update_user(TimeLineDataList.TimeLineData timeline,
				boolean time_disp) {
			// Switches the shared comment view to the plain style: grey text, no balloon
			// background and right padding for the write button. It shows the write button and
			// hides the link button. It also sets this.timeline, which the write button's click
			// reads.
			this.timeline = timeline;

			float app = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();
			int activity_frame_margin_top = 30;
			if (time_disp) {
				activity_frame_margin_top = 50;
			}
			int comment_width = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 210, getActivity()
							.getResources().getDisplayMetrics());

			comment.setTextSize((int) (12 * root.getIMAGE_SCALE()));
			comment.setTextColor(Color.parseColor("#58585a"));
			comment.setPadding(0, 0, (int) (30 * app), 0);

			comment.setText(timeline.getTimeLine_Comment());

			FrameLayout.LayoutParams comment_params = new FrameLayout.LayoutParams(
					comment_width, FrameLayout.LayoutParams.WRAP_CONTENT);
			comment_params.gravity = Gravity.TOP;
			// The top margin is 50 * app when the date circle is shown and 30 * app otherwise, and
			// the write button follows the same value.
			comment_params.topMargin = (int) (activity_frame_margin_top * app);
			comment_params.leftMargin = (int) (175 * app);
			comment.setLayoutParams(comment_params);

			int write_width = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 30, getActivity()
							.getResources().getDisplayMetrics());

			FrameLayout.LayoutParams btn_comment_params = new FrameLayout.LayoutParams(
					write_width, write_width);
			btn_comment_params.gravity = Gravity.TOP | Gravity.RIGHT;
			btn_comment_params.topMargin = comment_params.topMargin;
			btn_comment_params.rightMargin = (int) (10 * app);
			btn_comment.setLayoutParams(btn_comment_params);

			// The listener is replaced on every bind; it reads the frame's timeline field when
			// clicked, so it opens the editor for the entry bound last.
			btn_comment.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					SimpleDateFormat formdiv = new SimpleDateFormat(
							"yyyy/MM/dd");

					String time_line_date = formdiv.format(TimeLineFrame.this.timeline
							.getTimeLine_Date());

					Bundle bundle = new Bundle();
					bundle.putInt("TIMELINE_ID", TimeLineFrame.this.timeline.getTimeLine_ID());
					bundle.putString("TIMELINE_DATE", time_line_date);

					listener.move_page(TAG, "move_timeline_editor", bundle);
				}

			});

			if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				comment.setBackgroundDrawable(null);
			} else {
				comment.setBackground(null);
			}

			btn_comment.setVisibility(View.VISIBLE);
			btn_first.setVisibility(View.GONE);

		}

		public void update_manage(TimeLineDataList.TimeLineData timeline,
				boolean time_disp, boolean update) {

			// In the adapter, time_disp is false only for the first row, so the link button
			// appears only there.
			if (time_disp == false) {
				btn_first.setVisibility(View.VISIBLE);
			} else {
				btn_first.setVisibility(View.GONE);
			}

			// INVISIBLE keeps the write button's space in the frame while hiding it, unlike the
			// GONE used for the link button.
			btn_comment.setVisibility(View.INVISIBLE);
			float app = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();

			int baloon_margn = (int) (root.getDEVICE_WIDTH() * 0.03);

			// Restores the balloon style that update_user may have removed from this recycled
			// view: fixed 12 dp white text, balloon background and padding.
			comment.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

			comment.setTextColor(Color.WHITE);
			comment.setBackgroundResource(R.drawable.timeline_detail_baloon);
			comment.setPadding((int) (40 * app), baloon_margn,
					(int) (15 * app), baloon_margn);

			comment.setText(timeline.getTimeLine_Comment());
			FrameLayout.LayoutParams comment_params = new FrameLayout.LayoutParams(
					(int) (root.getDEVICE_WIDTH() * 0.69),
					FrameLayout.LayoutParams.WRAP_CONTENT);
			comment_params.gravity = Gravity.TOP;
			// Unlike update_user, the top margin is always 40 * app, whether or not the date
			// circle is shown.
			comment_params.topMargin = (int) ((40) * app);
			comment_params.leftMargin = (int) (175 * app);
			comment.setLayoutParams(comment_params);

		}

		public void set_image(TimeLineDataList.TimeLineData timeline) {

			// Clearing first means a slot with no new image shows nothing rather than the last
			// bitmap loaded into it.
			clear_image();

			// Each slot with an id above zero records the id, requests "id=<id>" and passes the id
			// string as the info tag that img_callback receives back. Example: ids 12, 0, 0, 0
			// show the top row with the left slot loading and the right slot INVISIBLE, and hide
			// the bottom row.
			if (timeline.getTimeLine_Image00_ID() > 0) {
				update_top_left = timeline.getTimeLine_Image00_ID();
				String add_param = String.valueOf(update_top_left);
				img_get.request_data(getActivity(), "id=" + (add_param),
						add_param);

				img_top_left.setVisibility(View.VISIBLE);
			} else {
				img_top_left.setVisibility(View.INVISIBLE);
			}

			if (timeline.getTimeLine_Image01_ID() > 0) {
				update_top_right = timeline.getTimeLine_Image01_ID();
				String add_param = String.valueOf(update_top_right);
				img_get.request_data(getActivity(), "id=" + (add_param),
						add_param);

				img_top_right.setVisibility(View.VISIBLE);
			} else {
				img_top_right.setVisibility(View.INVISIBLE);
			}

			// A row stays visible when at least one of its slots has an image; an empty slot is
			// INVISIBLE so the other keeps its column position.
			if (timeline.getTimeLine_Image00_ID() > 0
					|| timeline.getTimeLine_Image01_ID() > 0) {
				top_imgframe.setVisibility(View.VISIBLE);
			} else {
				top_imgframe.setVisibility(View.GONE);
			}

			if (timeline.getTimeLine_Image02_ID() > 0) {
				update_bottom_left = timeline.getTimeLine_Image02_ID();
				String add_param = String.valueOf(update_bottom_left);
				img_get.request_data(getActivity(), "id=" + (add_param),
						add_param);

				img_bottom_left.setVisibility(View.VISIBLE);
			} else {
				img_bottom_left.setVisibility(View.INVISIBLE);
			}

			if (timeline.getTimeLine_Image03_ID() > 0) {
				update_bottom_right = timeline.getTimeLine_Image03_ID();
				String add_param = String.valueOf(update_bottom_right);
				img_get.request_data(getActivity(), "id=" + (add_param),
						add_param);

				img_bottom_right.setVisibility(View.VISIBLE);
			} else {
				img_bottom_right.setVisibility(View.INVISIBLE);
			}

			if (timeline.getTimeLine_Image02_ID() > 0
					|| timeline.getTimeLine_Image03_ID() > 0) {
				bottom_imgframe.setVisibility(View.VISIBLE);
			} else {
				bottom_imgframe.setVisibility(View.GONE);
			}

		}

		/**
		 * Called at the start of set_image; the recorded slot ids are not reset here.
		 */
		public void clear_image() {
			img_top_left.setImageBitmap(null);
			img_top_right.setImageBitmap(null);
			img_bottom_left.setImageBitmap(null);
			img_bottom_right.setImageBitmap(null);
		}

		@Override
		public void img_callback(final Bitmap bmp, final String info) {
			try {
				// A null info throws here, and the exception is only printed by the catch below.
				if (info.equals("maintenance")) {
					// メンテの画面遷移要求送信
					listener.send_event(TAG, "maintenance", null);
				} else {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							// The slot views are touched only inside this posted runnable, because
							// the callback may arrive off the main thread.
							int tag = Integer.valueOf(info);
							if (update_top_left == tag) {
								if (img_top_left != null) {
									img_top_left.setImageBitmap(bmp);
									img_top_left.invalidate();
								}
							} else if (update_top_right == tag) {
								if (img_top_right != null) {
									img_top_right.setImageBitmap(bmp);
									img_top_right.invalidate();
								}
							} else if (update_bottom_left == tag) {
								if (img_bottom_left != null) {
									img_bottom_left.setImageBitmap(bmp);
									img_bottom_left.invalidate();
								}
							} else if (update_bottom_right == tag) {
								if (img_bottom_right != null) {
									img_bottom_right.setImageBitmap(bmp);
									img_bottom_right.invalidate();
								}
							}
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
