/*
 * Edits one timeline entry: a comment and up to four images in a 2x2 grid, plus a delete button
 * when the entry already exists. onCreate reads the date and id arguments and finds the matching
 * entry in the activity's list. onCreateView builds the views and fills them from that entry,
 * asking PalletImageData for each stored image by id; img_callback then draws each result on the
 * main thread. Each slot keeps parallel state: update_* holds the server image id (-1 none, 0
 * picked but not yet registered), is_* marks a pending upload, and uri_* keeps the picked source.
 * The public methods let the caller register pending images one at a time and build query strings
 * for saving or removing the entry.
 */
package jp.gartador.clover.fragment;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.gartador.clover.R;
import jp.gartador.clover.RootActivityImpl;
import jp.gartador.clover.common.fragment.AbstractCommonFragment;
import jp.gartador.clover.common.method.CommonMethod;
import jp.gartador.clover.data.TimeLineDataList;
import jp.gartador.clover.network.accessor.PalletImageData;

public class TimelineEditFragment extends AbstractCommonFragment implements PalletImageData.OnPalletImageDataCallbackListener {

    /**
     * Slot views in the order used everywhere else: 1 top-left, 2 top-right, 3 bottom-left, 4
     * bottom-right. This matches update_img values and the image1_id to image4_id parameters.
     */
    ImageView img_top_left;
    ImageView img_top_right;
    ImageView img_bottom_left;
    ImageView img_bottom_right;
    EditText comment;
    /**
     * Stays null for a new entry (id -1), or when every entry with the id has the install hint as
     * its comment; set_timeline then fills nothing.
     */
    TimeLineDataList.TimeLineData timeline = null;
    /**
     * Busy flag. While true, slot taps are ignored. getUpdate sets it; a delete tap and an empty
     * comment in getUpdateParam clear it.
     */
    boolean isAdd = false;
    /**
     * Slot chosen by the last tap (1 to 4), or 0 for none; setImage reads it and resets it to 0.
     */
    int update_img = 0;
    /**
     * Per-slot image id: -1 no image, a positive value is a stored image id, 0 is a locally picked
     * image still waiting for its id.
     */
    int update_top_left = -1;
    int update_top_right = -1;
    int update_bottom_left = -1;
    int update_bottom_right = -1;
    /**
     * True from setImage until set_regist gives that slot its id.
     */
    boolean is_top_left = false;
    boolean is_top_right = false;
    boolean is_bottom_left = false;
    boolean is_bottom_right = false;
    /**
     * Source of each picked image, returned by update_uri while the slot is pending.
     */
    Uri uri_top_left;
    Uri uri_top_right;
    Uri uri_bottom_left;
    Uri uri_bottom_right;

    String timeline_date;
    int timeline_id;
    float pos_scale;

    PalletImageData img_get;

    Resources resource;
    RootActivityImpl root;
    RelativeLayout root_view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "TimelineEditFragment";

        // Cleared on every creation so taps on the slots work from the start.
        isAdd = false;

        img_get = new PalletImageData(getActivity());
        img_get.setOnPalletImageDataCallbackListener(this);

        // Arguments are required: TIMELINE_DATE is shown in do_layout and later split on "/", and
        // TIMELINE_ID picks the entry.
        Bundle bundle = getArguments();
        timeline_date = bundle.getString("TIMELINE_DATE");
        timeline_id = bundle.getInt("TIMELINE_ID");

        Log.d(TAG, String.valueOf(timeline_id));

        root = ((RootActivityImpl)getActivity());
        resource = getActivity().getResources();
        String hint = resource.getString(R.string.timeline_install_txt);

        // An id of -1 means a new entry, so there is nothing to look up.
        if(timeline_id == -1){
            return;
        }

        // Takes the first entry whose id matches and whose comment is not the install hint text;
        // entries that carry the hint are skipped.
        for(TimeLineDataList.TimeLineData timeline_new : root.timeline_list.getTimeline_Data()){
            if(timeline_new.getTimeLine_ID() == timeline_id) {
                if(!timeline_new.getTimeLine_Comment().equals(hint)){
                    timeline = timeline_new;
                    break;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Views are built only on a fresh creation. root and resource are fetched again because
        // do_layout reads both.
        if(savedInstanceState == null){
            root_view = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.fragment_timeline_edit, null);
            root_view.setBackgroundResource(R.drawable.base_wood_bg);

            root = ((RootActivityImpl)getActivity());
            resource = getActivity().getResources();

            // Order matters: set_timeline writes into comment and the slot views that do_layout
            // creates.
            do_layout();    //レイアウト設定
            set_timeline();
        }
        return root_view;
    }


    @Override
    public void onResume() {
        super.onResume();

        // On each resume, sets both sides of the navigation bar and hides the footer, provided the
        // activity is attached.
        if(root != null){
            root.move_end();

            if(root.fragment_navigation != null) {
                root.fragment_navigation.set_left(2);
                root.fragment_navigation.set_left_action(2);
                root.fragment_navigation.set_right(3);
                root.fragment_navigation.set_right_action(3);
            }
            if(root.fragment_footer != null){  root.show_footer(false); }
        }

    }

    @Override
    public void onDestroy() {
        // Detaches the child views and drops the layout reference before the base class is
        // destroyed.
        if(root_view != null){
            root_view.removeAllViews();
            root_view = null;
        }

        super.onDestroy();
    }


    /* ----------------------------------------------------
        レイアウト設定処理
     ---------------------------------------------------- */
    private void do_layout(){
        // Every view is added to timeline_edit_frame inside scrollView1 and positioned by top and
        // left margins in design units.
        ScrollView scrollView = (ScrollView)root_view.findViewById(R.id.scrollView1);
        FrameLayout e_frame = (FrameLayout)scrollView.findViewById(R.id.timeline_edit_frame);

        FrameLayout.LayoutParams example;

        // Design units become pixels through this product. Example: window scale 1.5 and image
        // scale 1 turn the 80-unit top margin of the upper slots into 120 px.
        pos_scale = root.getWINDOW_SCALE() * root.getIMAGE_SCALE();

        String title_txt = resource.getString(R.string.timeline_edit_title);
        TextView e_title = new TextView(getActivity());
        e_title.setTextSize(16 * root.getIMAGE_SCALE());
        e_title.setGravity(Gravity.CENTER_HORIZONTAL);
        e_title.setTextColor(Color.BLACK);
        e_title.setText(title_txt);
        example = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        example.gravity = Gravity.TOP;
        example.topMargin = (int)(18 * pos_scale);
        e_title.setLayoutParams(example);
        e_frame.addView(e_title);

        // 3 dp of padding converted to pixels, so the slot background shows as a border around a
        // picked image.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getActivity().getResources().getDisplayMetrics());
        // This bitmap only measures the slot; the view itself shows the icon through
        // setBackgroundResource. Example: a 300x300 icon at image scale 1.5 gives a 450x450 slot.
        Bitmap bitmap = BitmapFactory.decodeResource(resource, R.drawable.timeline_edit_image_add_icon);
        if(root.getIMAGE_SCALE() != 1){
            bitmap = CommonMethod.img_resize(bitmap, bitmap.getWidth() * root.getIMAGE_SCALE(), bitmap.getHeight() * root.getIMAGE_SCALE());
        }
        img_top_left = new ImageView(getActivity());
        img_top_left.setScaleType(ImageView.ScaleType.CENTER_CROP);
        img_top_left.setBackgroundResource(R.drawable.timeline_edit_image_add_icon);
        img_top_left.setPadding(padding,padding,padding,padding);
        img_top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records slot 1 and asks the listener for an image; the picked image comes back
                // through setImage.
                if(isAdd) return;

                update_img = 1;
                listener.send_event(TAG, "timeline_edit_get", null);
            }
        });
        img_top_left.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // An empty slot has only a background, so getDrawable is null and a long press
                // does nothing. Once setImageBitmap has run, the drawable is a BitmapDrawable.
                if(img_top_left.getDrawable() != null) {

                    root.saveImageDialog.showDialog(((BitmapDrawable) img_top_left.getDrawable()).getBitmap());
                }
                return true;
            }
        });
        // The grid is the left column at 15 units and the right at 326 units, with rows at 80 and
        // 390 units.
        example = new FrameLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        example.gravity = Gravity.TOP;
        example.topMargin = (int)(80 * pos_scale);
        example.leftMargin = (int)(15 * pos_scale);
        img_top_left.setLayoutParams(example);
        e_frame.addView(img_top_left);

        bitmap = BitmapFactory.decodeResource(resource, R.drawable.timeline_edit_image_add_icon);
        if(root.getIMAGE_SCALE() != 1){
            bitmap = CommonMethod.img_resize(bitmap, bitmap.getWidth() * root.getIMAGE_SCALE(), bitmap.getHeight() * root.getIMAGE_SCALE());
        }
        img_top_right = new ImageView(getActivity());
        img_top_right.setScaleType(ImageView.ScaleType.CENTER_CROP);
        img_top_right.setBackgroundResource(R.drawable.timeline_edit_image_add_icon);
        img_top_right.setPadding(padding,padding,padding,padding);
        img_top_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isAdd) return;

                // Same flow as the top-left slot, for slot 2.
                update_img = 2;
                listener.send_event(TAG, "timeline_edit_get", null);
            }
        });
        img_top_right.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                if(img_top_right.getDrawable() != null) {
                    root.saveImageDialog.showDialog(((BitmapDrawable) img_top_right.getDrawable()).getBitmap());
                }
                return true;
            }
        });
        example = new FrameLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        example.gravity = Gravity.TOP;
        example.topMargin = (int)(80 * pos_scale);
        example.leftMargin = (int)(326 * pos_scale);
        img_top_right.setLayoutParams(example);
        e_frame.addView(img_top_right);

        bitmap = BitmapFactory.decodeResource(resource, R.drawable.timeline_edit_image_add_icon);
        if(root.getIMAGE_SCALE() != 1){
            bitmap = CommonMethod.img_resize(bitmap, bitmap.getWidth() * root.getIMAGE_SCALE(), bitmap.getHeight() * root.getIMAGE_SCALE());
        }
        img_bottom_left = new ImageView(getActivity());
        img_bottom_left.setScaleType(ImageView.ScaleType.CENTER_CROP);
        img_bottom_left.setBackgroundResource(R.drawable.timeline_edit_image_add_icon);
        img_bottom_left.setPadding(padding,padding,padding,padding);
        img_bottom_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isAdd) return;

                // Same flow for slot 3.
                update_img = 3;
                listener.send_event(TAG, "timeline_edit_get", null);
            }
        });
        img_bottom_left.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                if(img_bottom_left.getDrawable() != null) {
                    root.saveImageDialog.showDialog(((BitmapDrawable) img_bottom_left.getDrawable()).getBitmap());
                }
                return true;
            }
        });
        example = new FrameLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        example.gravity = Gravity.TOP;
        example.topMargin = (int)(390 * pos_scale);
        example.leftMargin = (int)(15 * pos_scale);
        img_bottom_left.setLayoutParams(example);
        e_frame.addView(img_bottom_left);

        bitmap = BitmapFactory.decodeResource(resource, R.drawable.timeline_edit_image_add_icon);
        if(root.getIMAGE_SCALE() != 1){
            bitmap = CommonMethod.img_resize(bitmap, bitmap.getWidth() * root.getIMAGE_SCALE(), bitmap.getHeight() * root.getIMAGE_SCALE());
        }
        img_bottom_right = new ImageView(getActivity());
        img_bottom_right.setScaleType(ImageView.ScaleType.CENTER_CROP);
        img_bottom_right.setBackgroundResource(R.drawable.timeline_edit_image_add_icon);
        img_bottom_right.setPadding(padding,padding,padding,padding);
        img_bottom_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isAdd) return;

                // Same flow for slot 4.
                update_img = 4;
                listener.send_event(TAG, "timeline_edit_get", null);
            }
        });
        img_bottom_right.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                if(img_bottom_right.getDrawable() != null) {
                    root.saveImageDialog.showDialog(((BitmapDrawable) img_bottom_right.getDrawable()).getBitmap());
                }
                return true;
            }
        });
        example = new FrameLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        example.gravity = Gravity.TOP;
        example.topMargin = (int)(390 * pos_scale);
        example.leftMargin = (int)(326 * pos_scale);
        img_bottom_right.setLayoutParams(example);
        e_frame.addView(img_bottom_right);

        // Background art for the comment area, drawn under the date label and the text box.
        bitmap = BitmapFactory.decodeResource(resource, R.drawable.timeline_edit_comment);
        if(root.getIMAGE_SCALE() != 1){
            bitmap = CommonMethod.img_resize(bitmap, bitmap.getWidth() * root.getIMAGE_SCALE(), bitmap.getHeight() * root.getIMAGE_SCALE());
        }
        ImageView comment_bg = new ImageView(getActivity());
        comment_bg.setImageBitmap(bitmap);
        example = new FrameLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        example.gravity = Gravity.TOP;
        example.topMargin = (int)(720 * pos_scale);
        example.leftMargin = (int)(15 * pos_scale);
        comment_bg.setLayoutParams(example);
        e_frame.addView(comment_bg);

        String date_txt = timeline_date;
        // Full-width label with a 465-unit left margin, so the centred date sits in the space to
        // the right of that margin.
        TextView e_date = new TextView(getActivity());
        e_date.setTextSize(12 * root.getIMAGE_SCALE());
        e_date.setGravity(Gravity.CENTER_HORIZONTAL);
        e_date.setTextColor(Color.LTGRAY);
        e_date.setText(date_txt);
        example = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        example.gravity = Gravity.TOP;
        example.topMargin = (int)(740 * pos_scale);
        example.leftMargin = (int)(465 * pos_scale);
        e_date.setLayoutParams(example);
        e_frame.addView(e_date);

        String hint_txt = resource.getString(R.string.timeline_edit_hint);
        comment = new EditText(getActivity());
        comment.setHint(hint_txt);
        comment.setGravity(Gravity.TOP);
        comment.setPadding(0,0,0,0);
        comment.setBackgroundColor(Color.TRANSPARENT);
        comment.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Returning false leaves touch handling to the EditText itself.
        comment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // The box size follows device width. Example: a 1080 px width gives 939 x 170 px (0.87 and
        // 0.158 of the width, truncated).
        example = new FrameLayout.LayoutParams((int)(root.getDEVICE_WIDTH() * 0.87), (int)(root.getDEVICE_WIDTH() * 0.158));
        example.gravity = Gravity.TOP;
        example.topMargin = (int)(810 * pos_scale);
        example.leftMargin = (int)(39 * pos_scale);
        comment.setLayoutParams(example);
        e_frame.addView(comment);

        // The delete button exists only for a stored entry. A tap clears the busy flag and sends
        // timeline_edit_remove to the listener.
        if(timeline_id != -1) {
            bitmap = BitmapFactory.decodeResource(resource, R.drawable.timeline_edit_delete);
            if (root.getIMAGE_SCALE() != 1) {
                bitmap = CommonMethod.img_resize(bitmap, bitmap.getWidth() * root.getIMAGE_SCALE(), bitmap.getHeight() * root.getIMAGE_SCALE());
            }
            ImageButton delete = new ImageButton(getActivity());
            delete.setImageBitmap(bitmap);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isAdd = false;
                    listener.send_event(TAG, "timeline_edit_remove", null);
                }
            });
            example = new FrameLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
            example.gravity = Gravity.TOP;
            // The button is the lowest view; its bottom margin leaves space at the end of the
            // scroll area.
            example.topMargin = (int)(970 * pos_scale);
            example.bottomMargin = (int)(10 * pos_scale);
            delete.setLayoutParams(example);
            e_frame.addView(delete);
        }
        else{
            example = new FrameLayout.LayoutParams((int)(root.getDEVICE_WIDTH() * 0.87), (int)(root.getDEVICE_WIDTH() * 0.158));
            example.gravity = Gravity.TOP;
            example.topMargin = (int)(810 * pos_scale);
            example.leftMargin = (int)(39 * pos_scale);
            comment.setLayoutParams(example);
        }
    }

    /* -----------------------------------------------
        タイムライン初期表示設定
     ----------------------------------------------- */
    private void set_timeline(){

        // Nothing to show for a new or unmatched entry.
        if(timeline == null){
            return;
        }

        // A single-space comment is treated as empty; it is the content getRemoveParam sends.
        if(!timeline.getTimeLine_Comment().equals(" ")) {
            comment.setText(timeline.getTimeLine_Comment());
        }

        // The id string serves both as the request query and as the tag returned to img_callback,
        // which matches it to a slot. Example: Image01_ID 57 sets update_top_right to 57 and
        // requests "id=57"; the reply tagged "57" fills the top-right slot.
        String img_id;
        if(timeline.getTimeLine_Image00_ID() > 0){
            update_top_left = timeline.getTimeLine_Image00_ID();
            img_id = String.valueOf(update_top_left);
            img_get.request_data(getActivity(), "id=" + img_id, img_id);
        }
        if(timeline.getTimeLine_Image01_ID() > 0){
            update_top_right = timeline.getTimeLine_Image01_ID();
            img_id = String.valueOf(update_top_right);
            img_get.request_data(getActivity(), "id=" + img_id, img_id);
        }
        if(timeline.getTimeLine_Image02_ID() > 0){
            update_bottom_left = timeline.getTimeLine_Image02_ID();
            img_id = String.valueOf(update_bottom_left);
            img_get.request_data(getActivity(), "id=" + img_id, img_id);
        }
        if(timeline.getTimeLine_Image03_ID() > 0){
            update_bottom_right = timeline.getTimeLine_Image03_ID();
            img_id = String.valueOf(update_bottom_right);
            img_get.request_data(getActivity(), "id=" + img_id, img_id);
        }
    }

    /* -----------------------------------------------
        イメージのセット
     ----------------------------------------------- */
    public void setImage(Bitmap bitmap, Uri uri){

        // Shrinks the bitmap so its width fits the device width, then its height fits the device
        // height. Both axes use the same factor, so the aspect ratio is kept.
        if(bitmap.getWidth() > root.getDEVICE_WIDTH()){
            float scale = root.getDEVICE_WIDTH() / bitmap.getWidth();
            bitmap = CommonMethod.img_resize(bitmap, bitmap.getWidth() * scale, bitmap.getHeight() * scale);
        }
        if(bitmap.getHeight() > root.getDEVICE_HEIGHT()){
            float scale = root.getDEVICE_HEIGHT() / bitmap.getHeight();
            bitmap = CommonMethod.img_resize(bitmap, bitmap.getWidth() * scale, bitmap.getHeight() * scale);
        }

        // Any update_img other than 1 to 4 changes no slot, but the value is still reset below.
        switch(update_img){
            case 1:
                // 0 marks the slot as picked but unregistered: getUpdateParam leaves it out, and a
                // late img_callback for the old positive id no longer matches this slot.
                update_top_left = 0;
                is_top_left = true;
                img_top_left.setBackground(null);
                img_top_left.setImageBitmap(bitmap);
                uri_top_left = uri;
                break;
            case 2:
                update_top_right = 0;
                is_top_right = true;
                img_top_right.setBackground(null);
                img_top_right.setImageBitmap(bitmap);
                uri_top_right = uri;
                break;
            case 3:
                update_bottom_left = 0;
                is_bottom_left = true;
                img_bottom_left.setBackground(null);
                img_bottom_left.setImageBitmap(bitmap);
                uri_bottom_left = uri;
                break;
            case 4:
                update_bottom_right = 0;
                is_bottom_right = true;
                img_bottom_right.setBackground(null);
                img_bottom_right.setImageBitmap(bitmap);
                uri_bottom_right = uri;
                break;
        }

        // Resets the choice so an extra call cannot write into the same slot again.
        update_img = 0;
    }

    /* -----------------------------------------------
        画像登録状態の管理用
     ----------------------------------------------- */
    public boolean check_regist(){
        // True while any slot still waits for an id.
        return is_top_left || is_top_right || is_bottom_left || is_bottom_right;
    }
    /**
     * Fills the first pending slot in fixed order (top-left, top-right, bottom-left, bottom-right)
     * and clears its flag. update_uri uses the same order, so calling it first pairs each uri with
     * the id given here. Example: with top-left and bottom-right pending, update_uri returns
     * uri_top_left and set_regist(12) sets update_top_left to 12; the next round handles
     * bottom-right.
     */
    public void set_regist(int update_id){
        if(is_top_left){
            update_top_left = update_id;
            is_top_left = false;
        }else if(is_top_right){
            update_top_right = update_id;
            is_top_right = false;
        }else if(is_bottom_left){
            update_bottom_left = update_id;
            is_bottom_left = false;
        }else if(is_bottom_right){
            update_bottom_right = update_id;
            is_bottom_right = false;
        }
    }
    /**
     * Returns null once no slot is pending.
     */
    public Uri update_uri(){
        if(is_top_left){
            return uri_top_left;
        }else if(is_top_right){
            return uri_top_right;
        }else if(is_bottom_left){
            return uri_bottom_left;
        }else if(is_bottom_right){
            return uri_bottom_right;
        }
        return null;
    }

    /* -----------------------------------------------
        データベース処理チェック用
     ----------------------------------------------- */
    public boolean getUpdate(){
        // Test-and-set: the first call returns false and sets isAdd; later calls return true until
        // isAdd is cleared again. While it is set, slot taps are ignored.
        boolean ret = isAdd;
        if(!isAdd){
            isAdd = true;
        }
        return ret;
    }

    /* -----------------------------------------------
        データベース処理用パラメータ設定
     ----------------------------------------------- */
    public String getUpdateParam(){

        // The date must split into at least three parts on "/", read as year, month and day.
        String[] dates = timeline_date.split("/");

        String strSendParm = "";

        // A new entry sends no id, so the string then begins with "&users_id=".
        strSendParm += (timeline_id != -1) ? "id=" + String.valueOf(timeline_id) : "";
        strSendParm += "&users_id=" + root.user_data.getUser_ID() ;
        strSendParm += "&year=" + dates[0];
        strSendParm += "&month=" + dates[1];
        strSendParm += "&date=" + dates[2];
        String content = comment.getText().toString();
        // An empty comment ends the build: "" is returned and isAdd is cleared so the user can try
        // again.
        if(content.isEmpty() || (content.length() == 0)){
            Log.d(TAG, "content empty");
            isAdd = false;
            return "";
        }
        else if(content.equals(" ") || content.equals("　")){
            Log.d(TAG, "content empty");
            isAdd = false;
            return "";
        }

        strSendParm += "&content=" + content;
        // Only positive ids are sent; -1 (none) and 0 (still pending) are left out. Example:
        // top-left 12, top-right 0, others -1 gives just "&image1_id=12".
        if(update_top_left > 0){
            strSendParm += "&image1_id=" + String.valueOf(update_top_left);
        }
        if(update_top_right > 0){
            strSendParm += "&image2_id=" + String.valueOf(update_top_right);
        }
        if(update_bottom_left > 0){
            strSendParm += "&image3_id=" + String.valueOf(update_bottom_left);
        }
        if(update_bottom_right > 0){
            strSendParm += "&image4_id=" + String.valueOf(update_bottom_right);
        }
        return strSendParm;
    }
    /**
     * Uses the same id, user and date fields as getUpdateParam, but always with single-space
     * content and fixed image values, whatever the comment box or slots hold.
     */
    public String getRemoveParam(){
        String[] dates = timeline_date.split("/");

        String strSendParm = "";

        strSendParm += (timeline_id != -1) ? "id=" + String.valueOf(timeline_id) : "";
        strSendParm += "&users_id=" + root.user_data.getUser_ID() ;
        strSendParm += "&year=" + dates[0];
        strSendParm += "&month=" + dates[1];
        strSendParm += "&date=" + dates[2];
        strSendParm += "&content= ";
        strSendParm += "&image1_id=-1";
        strSendParm += "&image2_id=0";
        strSendParm += "&image3_id=0";
        strSendParm += "&image4_id=0";

        return strSendParm;
    }

    /* -----------------------------------------------
        画像のコールバック用
     ----------------------------------------------- */
    @Override
    public void img_callback(final Bitmap bmp, final String info) {

        // The "maintenance" tag is passed on to the listener and no slot is touched. Any other tag
        // is the image id set in set_timeline.
        if(info.equals("maintenance")){
            listener.send_event(TAG, "maintenance", null);
            return;
        }

        // Posting to the main looper makes the view updates run on the main thread, whichever
        // thread delivers the callback.
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable r = new Runnable() {
            @Override
            public void run() {

                // Slots are checked in fixed order and the first id match wins. A slot with a
                // newly picked image holds 0, so it never matches a requested id.
                int img_id = Integer.valueOf(info);
                if(update_top_left == img_id){
                    img_top_left.setBackground(null);
                    img_top_left.setImageBitmap(bmp);
                    img_top_left.invalidate();
                }else if(update_top_right == img_id){
                    img_top_right.setBackground(null);
                    img_top_right.setImageBitmap(bmp);
                    img_top_right.invalidate();
                }else if(update_bottom_left == img_id){
                    img_bottom_left.setBackground(null);
                    img_bottom_left.setImageBitmap(bmp);
                    img_bottom_left.invalidate();
                }else if(update_bottom_right == img_id){
                    img_bottom_right.setBackground(null);
                    img_bottom_right.setImageBitmap(bmp);
                    img_bottom_right.invalidate();
                }
            }
        };
        handler.post(r);
    }
}
