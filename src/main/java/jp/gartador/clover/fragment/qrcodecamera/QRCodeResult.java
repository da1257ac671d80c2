/*
 * Holds the outcome of a QR stamp request, filled one name/value pair at a time through set_param.
 * The names "result" and "result_code" set the success flag and the result type whatever P holds,
 * while names under P "qr_stamp" fill the single QRCodeData, with full dates parsed in a pattern
 * chosen by the device locale. Callers read the outcome afterwards through the three getters.
 */
package jp.gartador.clover.fragment.qrcodecamera;

import android.util.Log;

import java.util.Locale;

import jp.gartador.clover.common.method.CommonMethod;
import jp.gartador.clover.data.AppData;

public class QRCodeResult extends AppData {
    private String TAG                                   = "QRCodeResult";

    /**
     * True only after a "result" value of exactly "OK".
     */
    private boolean QRCODE_RESULT                        = false;
    /**
     * Stays NONE until a "result_code" pair arrives.
     */
    private QRCODE_RESULT_TYPE QRCODE_RESULT_CODE        = QRCODE_RESULT_TYPE.NONE;
    /**
     * Created once and filled in place; getQRCode_Data returns this same instance.
     */
    private QRCodeData QRCODE_DATA                       = new QRCodeData();


    public enum QRCODE_RESULT_TYPE{
        /**
         * Kept as the result type when no result_code is received.
         */
        NONE,
        SUCCESS  ,          // 정상적으로 처리 성공, result_code :  그 외
        NOT_EXIST,          // 미등록 QRCODE 처리 실패,  result_code :  1
        ALREADY_USED,       // 이미 사용된 QRCODE 처리 실패,  result_code :  2
        EXPIRED             // 유효기간이 지난 QRCODE 처리 실패,  result_code :  3
    }

    @Override
    protected void set_param(String P, String N, String V) {
        // Logs every pair, using N as the log tag.
        Log.d(N,P + ":" + V);
        // Any failure, such as Integer.valueOf on a non-numeric value or a null argument, is
        // caught and printed, leaving that field unchanged and later pairs unaffected.
        try{
            if(N.equals("result")){
                if(V.equals("OK")){
                    QRCODE_RESULT    = true;
                }else{
                    QRCODE_RESULT    = false;
                }
            }else if(N.equals("result_code")){
                // Any value other than "1", "2" or "3", "0" included, maps to SUCCESS.
                if(V.equals("1")){
                    QRCODE_RESULT_CODE  = QRCODE_RESULT_TYPE.NOT_EXIST;
                }else if(V.equals("2")){
                    QRCODE_RESULT_CODE  = QRCODE_RESULT_TYPE.ALREADY_USED;
                }else if(V.equals("3")){
                    QRCODE_RESULT_CODE  = QRCODE_RESULT_TYPE.EXPIRED;
                }else{
                    QRCODE_RESULT_CODE  = QRCODE_RESULT_TYPE.SUCCESS;
                }
            }


            // Checked separately from the block above rather than as an else branch, so a single
            // pair can match both.
            if(P.equals("qr_stamp")){
                    // QR 스탬프 정보
                    if (N.equals("id")){
                        QRCODE_DATA.setQRCode_Id(Integer.valueOf(V));
                    }else if(N.equals("apps_id")){
                        QRCODE_DATA.setApp_Id(Integer.valueOf(V));
                    }else if(N.equals("title")){
                        QRCODE_DATA.setQRCode_Title(V);
                    }else if(N.equals("quantity")){
                        QRCODE_DATA.setQRCode_Quantity(V);
                    }else if(N.equals("onetime_flag")){
                        // Only "1" means true; any other value gives false, and the enabled flag
                        // follows the same rule.
                        if(V.equals("1")){
                            QRCODE_DATA.setOnetime_Flag(true);
                        }else{
                            QRCODE_DATA.setOnetime_Flag(false);
                        }
                    }else if(N.equals("expiration_date_from")){
                        // The date format follows the default locale string: one containing "ja"
                        // or equal to "zh_TW" uses year-month-day, one containing "th" or "vi"
                        // uses day-month-year, and anything else month-day-year. Example: en_US
                        // matches neither test and uses MM-dd-yyyy.
                        if(Locale.getDefault().toString().contains("ja") || Locale.getDefault().toString().equals("zh_TW")){
                            QRCODE_DATA.setExpiration_Date_From(CommonMethod.create_date(V, "yyyy-MM-dd"));
                        }else if(Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi")){
                            QRCODE_DATA.setExpiration_Date_From(CommonMethod.create_date(V, "dd-MM-yyyy"));
                        }else{
                            QRCODE_DATA.setExpiration_Date_From(CommonMethod.create_date(V, "MM-dd-yyyy"));
                        }
                    }else if(N.equals("expiration_date_to")){
                        if(Locale.getDefault().toString().contains("ja") || Locale.getDefault().toString().equals("zh_TW")){
                            QRCODE_DATA.setExpiration_Date_To(CommonMethod.create_date(V, "yyyy-MM-dd"));
                        }else if(Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi")){
                            QRCODE_DATA.setExpiration_Date_To(CommonMethod.create_date(V, "dd-MM-yyyy"));
                        }else{
                            QRCODE_DATA.setExpiration_Date_To(CommonMethod.create_date(V, "MM-dd-yyyy"));
                        }
                    }else if(N.equals("image_id")){
                        QRCODE_DATA.setImage_Id(Integer.valueOf(V));
                    }else if(N.equals("enabled")){
                        if(V.equals("1")){
                            QRCODE_DATA.setEnabled(true);
                        }else{
                            QRCODE_DATA.setEnabled(false);
                        }
                    }else if(N.equals("created")){
                        // Same locale rule as the expiration dates, with the time of day added to
                        // each pattern.
                        if(Locale.getDefault().toString().contains("ja") || Locale.getDefault().toString().equals("zh_TW")){
                            QRCODE_DATA.setCreated(CommonMethod.create_date(V, "yyyy-MM-dd HH:mm:ss"));
                        }else if(Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi")){
                            QRCODE_DATA.setCreated(CommonMethod.create_date(V, "dd-MM-yyyy HH:mm:ss"));
                        }else{
                            QRCODE_DATA.setCreated(CommonMethod.create_date(V, "MM-dd-yyyy HH:mm:ss"));
                        }
                    }else if(N.equals("modified")){
                        if(Locale.getDefault().toString().contains("ja") || Locale.getDefault().toString().equals("zh_TW")){
                            QRCODE_DATA.setModified(CommonMethod.create_date(V, "yyyy-MM-dd HH:mm:ss"));
                        }else if(Locale.getDefault().toString().contains("th") || Locale.getDefault().toString().contains("vi")){
                            QRCODE_DATA.setModified(CommonMethod.create_date(V, "dd-MM-yyyy HH:mm:ss"));
                        }else{
                            QRCODE_DATA.setModified(CommonMethod.create_date(V, "MM-dd-yyyy HH:mm:ss"));
                        }
                    }else if(N.equals("expiration_date_from_year")){
                        QRCODE_DATA.setExpirationdate_From_Year(V);
                    }else if(N.equals("expiration_date_from_month")){
                        QRCODE_DATA.setExpirationdate_From_Month(V);
                    }else if(N.equals("expiration_date_from_date")){
                        QRCODE_DATA.setExpirationdate_From_Date(V);
                    }else if(N.equals("expiration_date_to_year")){
                        QRCODE_DATA.setExpirationdate_To_Year(V);
                    }else if(N.equals("expiration_date_to_month")){
                        QRCODE_DATA.setExpirationdate_To_Month(V);
                    }else if(N.equals("expiration_date_to_date")){
                        QRCODE_DATA.setExpirationdate_To_Date(V);
                    }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void start_param_set(String P) {

    }


    public boolean getQRCode_Result(){
        return QRCODE_RESULT;
    }

    public QRCODE_RESULT_TYPE getQRCode_Result_Code(){
        return QRCODE_RESULT_CODE;
    }

    public QRCodeData getQRCode_Data(){
        return QRCODE_DATA;
    }
}
