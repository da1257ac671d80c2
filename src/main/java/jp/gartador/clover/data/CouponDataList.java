/*
 * Parses coupon XML into two lists through the start_param_set, set_param and end_param_set
 * callbacks inherited from XMLParser. "coupons" elements become CouponBase templates and "root"
 * elements become CouponData issued coupons, and each value goes into the last element added to
 * the matching list. When a root element closes, the coupon is joined to its base by id, given an
 * end date from the base's term, and marked lost if that date is before the server time. The
 * remove_* methods then filter by swapping in new lists, and do_coupon_sort orders issued coupons
 * by id. A root element can only join bases already parsed, so coupons elements must precede the
 * root elements that refer to them.
 */
package jp.gartador.clover.data;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import jp.gartador.clover.common.method.CommonMethod;
import jp.gartador.clover.xml.XMLParser;

/**
 * クーポンデータのパースを行うクラス
 */
public class CouponDataList extends XMLParser {
    private String TAG = "CouponDataList";
    /**
     * Set only by check_birth, to true when it returns the first birthday coupon in its -1 mode;
     * reset to false on every call.
     */
    private boolean IsBirthdayCoupon = false;
    /**
     * Coupon templates from "coupons" elements; joined to issued coupons in end_param_set and
     * filtered by remove_duplicate_stamp_coupon and remove_not_enabled_coupon.
     */
    private ArrayList<CouponBase> COUPON_BASE_LIST = new ArrayList<CouponBase>();


    /**
     * Issued coupons from "root" elements, each later pointing to a copy of its matching base.
     */
    private ArrayList<CouponData> COUPON_DATA_LIST = new ArrayList<CouponData>();
    /**
     * Values are set from the text category in set_param, e.g. "sales" gives COUPON_PROMOTION and
     * "expiry" gives COUPON_STAMP.
     */
    public enum COUPON_TYPE {
        COUPON_NORMAL,
        COUPON_PROMOTION,
        COUPON_BIRTH,
        COUPON_STAMP,
        COUPON_INSTALL,
        COUPON_INTRODUCE
    }
    /**
     * 1 after a coupons start tag, 2 after a root start tag, and 0 after any end tag;
     * end_param_set joins a coupon only while this is still 2.
     */
    private int type;//Tag range;


    /**
     * Leaves the base list as it is, so templates from an earlier parse stay available for
     * joining.
     */
    public void init_param(){
        if(COUPON_DATA_LIST == null || COUPON_DATA_LIST.size() == 0){
        }
        else{
            COUPON_DATA_LIST.clear();
        }
        COUPON_DATA_LIST = new ArrayList<CouponData>();
    }

    /**
     * Replaces the template list with a new empty one, clearing the old one first when it has
     * entries.
     */
    public void init_base(){
        if(COUPON_BASE_LIST == null || COUPON_BASE_LIST.size() == 0){

        }
        else{
            COUPON_BASE_LIST.clear();
            COUPON_BASE_LIST = null;
        }
        COUPON_BASE_LIST = new ArrayList<CouponBase>();
    }

    /**
     * Nulls each list that had entries but keeps an empty one; start_param_set and set_param use
     * the lists without a null check, so call init_base and init_param before parsing again.
     */
    public void clear_param(){
        if(COUPON_BASE_LIST == null || COUPON_BASE_LIST.size() == 0){

        }
        else{
            COUPON_BASE_LIST.clear();
            COUPON_BASE_LIST = null;
        }

        if(COUPON_DATA_LIST == null || COUPON_DATA_LIST.size() == 0){

        }
        else{
            COUPON_DATA_LIST.clear();
            COUPON_DATA_LIST = null;
        }
    }

    /**
     * Each opening tag appends an empty object that the following set_param calls fill in.
     */
    protected void start_param_set(String tag) {
        if(tag.equals("coupons")){
            this.type = 1;
            COUPON_BASE_LIST.add(new CouponBase());
        }
        else if(tag.equals("root")){
            this.type = 2;
            COUPON_DATA_LIST.add(new CouponData());
        }
    }

    /**
     * Only the closing root tag does work; any other end tag just resets type.
     */
    protected void end_param_set(String tag) {
        if(tag.equals("root") && this.type == 2){
            if(COUPON_DATA_LIST.size() <= 0)
                return;

            // The coupon whose values set_param has just filled in.
            CouponData data = COUPON_DATA_LIST.get(COUPON_DATA_LIST.size() -1);
            // The first base whose id equals the coupon's COUPON_BASE_ID is copied into a new
            // CouponBase. COUPON_CREATED is not copied, so the copy's creation date stays null.
            for(CouponBase cb : COUPON_BASE_LIST){
                if(cb.getCoupon_ID() == data.getCoupon_Base_Id()){
                    data.COUPON_BASE = new CouponBase();
                    data.COUPON_BASE.type = cb.type;//クーポンタイプ(0:通常、1:プロモーション、2:誕生日、3:有効期限、4:アプリインストール(キャンペーン)、5:紹介)
                    data.COUPON_BASE.COUPON_STAMP_RANK = cb.COUPON_STAMP_RANK;//スタンプクーポンのランク(ブロンズ：bronze、シルバー：silver、ゴールド：gold、プラチナ:platinum、通常:regular)
                    data.COUPON_BASE.COUPON_ID = cb.COUPON_ID;
                    data.COUPON_BASE.COUPON_TERM = cb.COUPON_TERM;
                    data.COUPON_BASE.COUPON_PUBLISH_USER = cb.COUPON_PUBLISH_USER;
                    data.COUPON_BASE.COUPON_TITLE = cb.COUPON_TITLE;
                    data.COUPON_BASE.COUPON_IMAGE_ID = cb.COUPON_IMAGE_ID;
                    data.COUPON_BASE.COUPON_CONTENT = cb.COUPON_CONTENT;
                    data.COUPON_BASE.COUPON_REQUIREMENT = cb.COUPON_REQUIREMENT;
                    data.COUPON_BASE.COUPON_ATTENTION = cb.COUPON_ATTENTION;
                    data.COUPON_BASE.COUPON_RESERVE_DATE = cb.COUPON_RESERVE_DATE;
                    data.COUPON_BASE.COUPON_START_DATE = cb.COUPON_START_DATE;
                    data.COUPON_BASE.COUPON_END_DATE = cb.COUPON_END_DATE;
                    break;
                }
            }

            //範囲外
            if(data.COUPON_BASE == null)
                return;

            // As with a missing base, a null term returns before check_term, so COUPON_LOSE stays
            // false.
            if(data.COUPON_BASE.COUPON_TERM == null)
                return;

            // An end date is computed only when the term is non-empty and the coupon has a start
            // date, which set_param takes from the root's created value; otherwise COUPON_END_DATE
            // stays null. Integer.valueOf throws NumberFormatException on a non-numeric term.
            if(data.COUPON_BASE.COUPON_TERM.isEmpty() || data.COUPON_BASE.COUPON_TERM.equals("") || data.COUPON_START_DATE == null){

            }
            else{
                //NULLでない場合は、最終有効日付を計算する。
                Calendar calendar = Calendar.getInstance();
                //開始日時設定
                calendar.setTime(data.COUPON_START_DATE);
                //月数計算(MONTH)：開始日時に term の月数をプラス
                calendar.add(Calendar.MONTH,Integer.valueOf(data.COUPON_BASE.COUPON_TERM));
                // Example: term "3" with a start in January gives an end in April at the same time
                // of day; Calendar moves the day back to the month's last day when needed.
                data.COUPON_END_DATE = calendar.getTime();
            }

            // Must run after the end date is computed, because the birthday, stamp, install and
            // introduce types are judged by it.
            check_term(data);
        }

        // Reset so that values arriving outside any element are not joined by a later end tag.
        this.type = 0;
    }

    /**
     * Writes each name/value pair into the last base or last coupon, chosen by the element tag;
     * names it does not know are ignored.
     */
    protected void set_param(String tag, String name, String val) {
        if(tag.equals("coupons")){
            if(COUPON_BASE_LIST.size() <= 0)
                return;

            CouponBase data = COUPON_BASE_LIST.get(COUPON_BASE_LIST.size() -1);

            // A category text not listed here leaves type null, so that base matches none of the
            // type checks and takes check_term's else branch.
            if(name.equals("category")){
                if(val.equals("normal")){
                    data.type = COUPON_TYPE.COUPON_NORMAL;
                }
                else if(val.equals("birthday")){
                    data.type = COUPON_TYPE.COUPON_BIRTH;

                }
                else if(val.equals("sales")){
                    data.type = COUPON_TYPE.COUPON_PROMOTION;
                }
                else if(val.equals("expiry")){
                    data.type = COUPON_TYPE.COUPON_STAMP;
                }
                else if(val.equals("download")){
                    data.type = COUPON_TYPE.COUPON_INSTALL;
                }
                else if(val.equals("introduce")){
                    data.type = COUPON_TYPE.COUPON_INTRODUCE;
                }
            }
            else if(name.equals("stamp_rank")){
                // An empty rank is stored as "regular".
                if(val == null || val.length() == 0 || val.equals("")) {
                    data.COUPON_STAMP_RANK = "regular";
                }
                else{
                    data.COUPON_STAMP_RANK = val;
                }
            }
            else if(name.equals("id")){
                // Integer.valueOf throws NumberFormatException on an empty or non-numeric id.
                data.COUPON_ID = Integer.valueOf(val);
            }
            else if(name.equals("reserve_date")){
                // Every date in this class is parsed with this pattern through
                // CommonMethod.create_date.
                data.COUPON_RESERVE_DATE = CommonMethod.create_date(val, "yyyy-MM-dd HH:mm:ss");
            }
            else if(name.equals("expiration_date_start")){
                // An empty start keeps null; remove_not_enabled_coupon drops such bases later.
                if(val.isEmpty() || val.equals("")) {

                }
                else {
                    data.COUPON_START_DATE = CommonMethod.create_date(val, "yyyy-MM-dd HH:mm:ss");
                }
            }
            else if(name.equals("expiration_date_end")){
                if(val.isEmpty() || val.equals("")) {
                    data.COUPON_END_DATE = null;
                }
                else {
                    data.COUPON_END_DATE = CommonMethod.create_date(val, "yyyy-MM-dd HH:mm:ss");
                }

            }
            else if(name.equals("expiration_term")){
                // Kept as text and read as a month count in end_param_set and set_birth_term.
                data.COUPON_TERM = val;
            }
            else if(name.equals("title")){
                data.COUPON_TITLE = val;
            }
            else if(name.equals("image_id")){
                // An empty image id keeps the default of 0.
                if(val == null || val.equals("")) {

                }
                else{
                    data.COUPON_IMAGE_ID = Integer.valueOf(val);
                }

            }
            else if(name.equals("content")){
                data.COUPON_CONTENT = val;
            }
            else if(name.equals("requirement")){
                data.COUPON_REQUIREMENT = val;
            }
            else if(name.equals("attention")){
                data.COUPON_ATTENTION = val;

            }
            else if(name.equals("created")){
                // The base's own creation time is the key BaseComparator sorts by.
                data.COUPON_CREATED = CommonMethod.create_date(val, "yyyy-MM-dd HH:mm:ss");
            }

        }
        else if(tag.equals("root")){
            if(COUPON_DATA_LIST.size() <= 0)
                return;

            CouponData data = COUPON_DATA_LIST.get(COUPON_DATA_LIST.size() -1);

            if(name.equals("id")){
                data.COUPON_ID = Integer.valueOf(val);
            }
            //クーポンコード BASE id
            if(name.equals("coupons_id")){
                data.COUPON_BASE_ID = Integer.valueOf(val);
            }
            //作成日時
            else if(name.equals("created")){
                // The issued coupon's created time serves as its validity start, its creation date
                // and, as raw text, the duplicate key.
                data.COUPON_START_DATE = CommonMethod.create_date(val, "yyyy-MM-dd HH:mm:ss");
                data.COUPON_CREATED = CommonMethod.create_date(val, "yyyy-MM-dd HH:mm:ss");
                data.DUPLICATE_CREATED = val;
            }
            else if(name.equals("scratched_flag")){
                // Any non-zero number counts as true; the same holds for used_flag below.
                data.COUPON_SCRATCH = Integer.valueOf(val) == 0? false : true;
            }
            else if(name.equals("used_flag")){
                data.COUPON_USED = Integer.valueOf(val) == 0? false : true;
            }
            else if(name.equals("current_time")){//yyyy-MM-dd HH:mm:ss形式

                // An empty value leaves COUPON_DATE_SERVER null.
                if(val.isEmpty() || val.equals("")){

                }
                else {
                    // The server clock that check_term compares end dates with, rather than the
                    // device clock.
                    data.COUPON_DATE_SERVER = CommonMethod.create_date(val, "yyyy-MM-dd HH:mm:ss");
                }
            }
        }
    }

    public void remove_duplicate_stamp_coupon(){//作成日時の新しい順に並べ、スタンプクーポンはランクごとに先頭の1件のみ残す
        if(COUPON_BASE_LIST.size() <= 1){
        }
        else {
            // Newest first, so the stamp base kept for each rank is the most recently created one;
            // every base needs a non-null COUPON_CREATED for this sort.
            BaseComparator comparator = new BaseComparator(COUPON_BASE_LIST);
            Collections.sort(COUPON_BASE_LIST, comparator);
        }
        ArrayList<CouponBase> coupons = new ArrayList<CouponBase>();
        // One flag per rank records whether a base of that rank has already been kept.
        boolean regular = false;
        boolean bronze = false;
        boolean silver = false;
        boolean gold = false;
        boolean platinum = false;

        for(CouponBase base : COUPON_BASE_LIST){
            if(base.type != COUPON_TYPE.COUPON_STAMP) {
                coupons.add(base);
            }
            else {
                // The default "" counts as regular here. A rank stored as the text "regular", or
                // any rank not listed, matches no branch and is always kept.
                if(base.COUPON_STAMP_RANK == null || base.COUPON_STAMP_RANK.equals("") || base.COUPON_STAMP_RANK.length() == 0){
                    if(regular == true){
                        continue;
                    }
                    else{
                        regular = true;
                    }
                }
                else if(base.COUPON_STAMP_RANK.equals("bronze")){
                    if(bronze == true){
                        continue;
                    }
                    else{
                        bronze = true;
                    }
                }
                else if(base.COUPON_STAMP_RANK.equals("silver")){
                    if(silver == true){
                        continue;
                    }
                    else{
                        silver = true;
                    }
                }
                else if(base.COUPON_STAMP_RANK.equals("gold")){
                    if (gold == true) {
                        continue;
                    } else {
                        gold = true;
                    }
                }
                else if(base.COUPON_STAMP_RANK.equals("platinum")){
                    if(platinum == true){
                        continue;
                    }
                    else{
                        platinum = true;
                    }
                }
                coupons.add(base);
            }
        }

        // The old list is cleared, so references obtained before this call see an empty list.
        COUPON_BASE_LIST.clear();
        COUPON_BASE_LIST = coupons;
    }

    /**
     * Keeps only bases that have a start date and drops the rest.
     */
    public void remove_not_enabled_coupon(){
        ArrayList<CouponBase> coupons = new ArrayList<CouponBase>();
        for(CouponBase base : COUPON_BASE_LIST){
            if(base.COUPON_START_DATE == null) {

            }
            else {
                coupons.add(base);
            }
        }
        COUPON_BASE_LIST.clear();
        COUPON_BASE_LIST = coupons;
    }

    public void remove_duplicate_coupon(){
        ArrayList<CouponData> coupons = new ArrayList<CouponData>();
        String temp = "";
        for(CouponData data : COUPON_DATA_LIST){
            if(temp.equals("")){

            }
            else{
                if(temp.equals(data.DUPLICATE_CREATED)){
                    if(data.COUPON_BASE.type == COUPON_TYPE.COUPON_BIRTH
                    || data.COUPON_BASE.type == COUPON_TYPE.COUPON_STAMP
                    || data.COUPON_BASE.type == COUPON_TYPE.COUPON_INSTALL
                    || data.COUPON_BASE.type == COUPON_TYPE.COUPON_INTRODUCE
                    ) {
                        temp = data.DUPLICATE_CREATED;
                        continue;
                    }
                }
            }
            coupons.add(data);
        }

        COUPON_DATA_LIST.clear();
        COUPON_DATA_LIST = coupons;
    }

    /**
     * Keeps coupons that have a base and are neither used nor lost, so run it after parsing, once
     * check_term has set COUPON_LOSE.
     */
    public void remove_not_exist_coupon(){
        ArrayList<CouponData> coupons = new ArrayList<CouponData>();
        for(CouponData data : COUPON_DATA_LIST){
            if(data.COUPON_BASE == null){

            }
            else {
                if(data.COUPON_USED || data.COUPON_LOSE){

                }
                else {
                    coupons.add(data);
                }
            }
        }

        COUPON_DATA_LIST.clear();
        COUPON_DATA_LIST = coupons;
    }

    /**
     * Returns the live list. Because the filter methods replace the list object, a reference taken
     * earlier no longer follows later changes.
     */
    public ArrayList<CouponBase> getCoupon_Base_List(){
        return COUPON_BASE_LIST;
    }

    public ArrayList<CouponData> getCoupon_Data_List(){

        return COUPON_DATA_LIST;
    }

    /**
     * Orders issued coupons by id, highest first.
     */
    public void do_coupon_sort() {
        if(COUPON_DATA_LIST.size() <= 1)
            return;
        CouponComparator comparator = new CouponComparator(COUPON_DATA_LIST);
        Collections.sort(COUPON_DATA_LIST, comparator);
    }


    /**
     * Orders bases by COUPON_CREATED, newest first; the list passed in is stored but compare does
     * not use it.
     */
    class BaseComparator implements Comparator<CouponBase> {
        ArrayList<CouponBase> bases;
        public BaseComparator(ArrayList<CouponBase> bases) {
            this.bases = bases;
        }

        @Override
        public int compare(CouponBase obj1, CouponBase obj2) {
            if ((obj1.COUPON_CREATED.getTime() - obj2.COUPON_CREATED.getTime()) < 0) {
                return 1;
            }else if (obj1.COUPON_CREATED.getTime() == obj2.COUPON_CREATED.getTime()) {
                return 0;
            }else {
                return -1;
            }
        }
    }

    class CouponComparator implements Comparator<CouponData> {
        ArrayList<CouponData> coupons;
        public CouponComparator(ArrayList<CouponData> coupons) {
            this.coupons = coupons;
        }
        @Override
        public int compare(CouponData obj1, CouponData obj2) {
            // Ids 5 and 9 give 9 - 5 = 4 for (5, 9), so 9 comes first.
            return obj2.COUPON_ID - obj1.COUPON_ID;
        }
    }

    /**
     * With -1, returns the id of the first birthday coupon in list order and sets
     * IsBirthdayCoupon. Otherwise, returns couponId only if a birthday coupon has that id. Returns
     * -1 when nothing matches.
     */
    public int check_birth(int couponId){

        IsBirthdayCoupon = false;
        for(CouponData coupon : COUPON_DATA_LIST){
            if(coupon.COUPON_BASE.type == COUPON_TYPE.COUPON_BIRTH) {
                if(couponId == -1){
                    IsBirthdayCoupon = true;
                    return coupon.COUPON_ID;
                }
                else {
                    if(coupon.COUPON_ID == couponId){
                        return coupon.COUPON_ID;
                    }
                }
            }
        }
        return -1;//見つからない場合
    }

    /**
     * Checks every coupon's id whatever its type.
     */
    public boolean check_birth_exist(int couponId){

        for(CouponData coupon : COUPON_DATA_LIST){
            if (coupon.COUPON_ID == couponId) {
                return true;
            }
        }
        return false;//見つからない場合
    }

    /**
     * Passes -1 as the id, so each birthday coupon starts on day 1 unless its own id is -1.
     */
    public void set_birth_term(String term){
        set_birth_term(term, -1);
    }

    /**
     * The term text is split on "/" with part [1] as month and part [2] as day. Each birthday
     * coupon's start and end are rebuilt from it, and then its expiry is checked again.
     */
    public void set_birth_term(String term, int couponId){


        for(CouponData coupon : COUPON_DATA_LIST){
            if(coupon.COUPON_BASE.type == COUPON_TYPE.COUPON_BIRTH) {

                String target = term;
                //ミリセカンドの取得
                long base_millis = coupon.COUPON_START_DATE.getTime();
                //"/"区切りで、[1]が月、[2]が日
                String[] target2 = target.split("/");

                //カレンダー
                Calendar calendar = Calendar.getInstance();

                //開始日時
                calendar.setTimeInMillis(base_millis);	//ミリ秒

                // Keeps the year of the coupon's current start, which is its created time unless
                // an earlier call already changed it, and replaces only the month.
                calendar.set(Calendar.MONTH,Integer.valueOf(target2[1])-1);	//月(0-11)

                // Only the coupon whose id equals couponId gets the given day; the others start on
                // day 1.
                if(coupon.COUPON_ID != couponId) {
                    calendar.set(Calendar.DATE,1);
                }
                else {
                    calendar.set(Calendar.DATE,Integer.valueOf(target2[2]));	//日
                }

                //時分秒
                calendar.set(Calendar.HOUR_OF_DAY,0);
                calendar.set(Calendar.MINUTE,0);
                calendar.set(Calendar.SECOND,0);

                coupon.COUPON_START_DATE = calendar.getTime();

                // Months past 11 roll into the next year, e.g. month text 12 with term "3" sets
                // index 14, March of the following year; day and midnight time carry over from the
                // start.
                calendar.set(Calendar.MONTH,Integer.valueOf(target2[1])-1 + Integer.valueOf(coupon.COUPON_BASE.COUPON_TERM));	//月(0-11)

                coupon.COUPON_END_DATE = calendar.getTime();

                // Cleared first so a loss set by end_param_set does not remain after the dates
                // change.
                coupon.COUPON_LOSE = false;
                check_term(coupon);

            }
        }
    }

    /**
     * Birthday, stamp, install and introduce coupons are judged by the coupon's own end date, and
     * other types by the base's end date. Either way the coupon is lost when the end is strictly
     * earlier than the server time in milliseconds. A coupon of another type with neither an end
     * nor a start in its base is also lost. This only ever sets COUPON_LOSE to true.
     */
    private void check_term(CouponData coupon){
        if(coupon.COUPON_BASE.type == COUPON_TYPE.COUPON_BIRTH
        || coupon.COUPON_BASE.type == COUPON_TYPE.COUPON_STAMP
        || coupon.COUPON_BASE.type == COUPON_TYPE.COUPON_INSTALL
        || coupon.COUPON_BASE.type == COUPON_TYPE.COUPON_INTRODUCE
                ){
            //期限処理(誕生日・スタンプ・インストール・紹介)
            if(coupon.COUPON_END_DATE == null){

            }
            else {
                // Equal start and end is treated as having no limit, e.g. term "0" gives an end
                // equal to the start.
                if(coupon.COUPON_START_DATE.compareTo(coupon.COUPON_END_DATE) == 0){

                }
                else {
                    Date now = new Date();

                    long currentTimeMills = coupon.getCoupon_Date_Sever().getTime();//サーバ時刻

                    //タイムスタンプではMilisecondまで・・
                    if (coupon.COUPON_END_DATE.getTime() < currentTimeMills) {
                        //有効期限を超えている
                        coupon.COUPON_LOSE = true;
                    }
                }
            }
        }
        else{
            if(coupon.COUPON_BASE.COUPON_END_DATE != null){
                Date now = new Date();
                long currentTimeMills = coupon.getCoupon_Date_Sever().getTime();//サーバ時刻

                //タイムスタンプではMilisecondまで・・
                if(coupon.COUPON_BASE.COUPON_END_DATE.getTime() < currentTimeMills){
                    //有効期限を超えている
                    coupon.COUPON_LOSE = true;
                }
            }
            else{
                //有効期限がない場合は、開始日時がなければ無効とする。
                if(coupon.COUPON_BASE.COUPON_START_DATE == null){
                    coupon.COUPON_LOSE = true;
                }
            }
        }
    }

    /**
     * Coupons of the four limited types are always kept; coupons of other types are dropped when
     * their base has no start date.
     */
    public void remove_illegal_coupon(){
        ArrayList<CouponData> coupons = new ArrayList<CouponData>();
        for(CouponData coupon : COUPON_DATA_LIST){
            if(coupon.COUPON_BASE.type == COUPON_TYPE.COUPON_BIRTH
            || coupon.COUPON_BASE.type == COUPON_TYPE.COUPON_STAMP
            || coupon.COUPON_BASE.type == COUPON_TYPE.COUPON_INSTALL
            || coupon.COUPON_BASE.type == COUPON_TYPE.COUPON_INTRODUCE
                    ){
                coupons.add(coupon);
            }
            else {
                if(coupon.COUPON_BASE.COUPON_START_DATE == null){
                    //サーバでNULLが設定されたクーポンを削除する。
                }
                else {
                    coupons.add(coupon);
                }
            }
        }
        COUPON_DATA_LIST.clear();
        COUPON_DATA_LIST = coupons;
    }

    /**
     * An issued coupon. Its fields are written directly by the outer class; callers only read them
     * through the getters.
     */
    public class CouponData {
        private int COUPON_ID;
        private int COUPON_BASE_ID;
        private boolean COUPON_SCRATCH;
        private boolean COUPON_USED;
        private Date COUPON_CREATED;
        private CouponBase COUPON_BASE;
        private Date COUPON_START_DATE;
        private Date COUPON_END_DATE;
        private Date COUPON_DATE_SERVER;

        private boolean COUPON_LOSE;
        /**
         * The created value as raw text, compared in remove_duplicate_coupon.
         */
        private String DUPLICATE_CREATED;

        public int getCoupon_Id() {
            return COUPON_ID;
        }

        public int getCoupon_Base_Id() {
            return COUPON_BASE_ID;
        }

        public CouponBase getCoupon_Base(){
            return this.COUPON_BASE;
        }

        public Date getCoupon_Start_Date(){
            return this.COUPON_START_DATE;
        }

        public Date getCoupon_End_Date(){
            return this.COUPON_END_DATE;
        }

        public Date getCoupon_Created(){
            return this.COUPON_CREATED;
        }
        public Date getCoupon_Date_Sever(){
            return this.COUPON_DATE_SERVER;
        }

        public boolean getCoupon_Scratch(){
            return this.COUPON_SCRATCH;
        }

        public boolean getCoupon_Used(){
            return this.COUPON_USED;
        }

        public boolean getCoupon_Lose(){
            return this.COUPON_LOSE;
        }

    }

    /**
     * Coupon template, copied field by field into each matching issued coupon.
     */
    public class CouponBase {
        private COUPON_TYPE type;//クーポンタイプ(0:通常、1:プロモーション、2:誕生日、3:有効期限、4:アプリインストール(キャンペーン)、5:紹介)
        private String COUPON_STAMP_RANK = "";//スタンプクーポンのランク(ブロンズ：bronze、シルバー：silver、ゴールド：gold、プラチナ:platinum、通常:regular)
        private int COUPON_ID;
        private Date COUPON_RESERVE_DATE;
        private Date COUPON_START_DATE;
        private Date COUPON_END_DATE;
        /**
         * The empty default means end_param_set computes no end date from the term.
         */
        private String COUPON_TERM = "";
        private String COUPON_PUBLISH_USER = "";
        private String COUPON_TITLE = "";
        private int COUPON_IMAGE_ID = 0;
        private String COUPON_CONTENT = "";
        private String COUPON_REQUIREMENT = "";
        private String COUPON_ATTENTION = "";
        private Date COUPON_CREATED;

        public COUPON_TYPE getCoupon_Type(){
            return type;
        }

        public String getCoupon_Stamp_Rank(){
            return COUPON_STAMP_RANK;
        }

        public int getCoupon_ID(){
            return this.COUPON_ID;
        }
        public Date getCoupon_Reserve_Date(){
            return this.COUPON_RESERVE_DATE;
        }

        public Date getCoupon_Start_Date(){

            return this.COUPON_START_DATE;
        }

        public Date getCoupon_End_Date(){

            return this.COUPON_END_DATE;
        }

        public String getCoupon_Term(){
            return this.COUPON_TERM;
        }

        public String getCoupon_Publish_User(){
            return this.COUPON_PUBLISH_USER;
        }

        public String getCoupon_Title(){
            return this.COUPON_TITLE;
        }

        public int getCoupon_Image_Id(){
            return this.COUPON_IMAGE_ID;
        }

        public String getCoupon_Content(){
            return this.COUPON_CONTENT;
        }

        public String getCoupon_Requirement(){
            return this.COUPON_REQUIREMENT;
        }

        public String getCoupon_Attention(){
            return this.COUPON_ATTENTION;
        }
    }
}
