/*
 * Groups stateless static helpers for network state, view sizing and text, date labels and
 * parsing, bitmaps, spinners, package info and content Uris; apart from two constants nothing is
 * shared, so the methods can be called in any order. The path lookup picks a branch by the Uri's
 * authority and hands most branches to getDataColumn, which reads the media data column and always
 * closes its cursor. The weekday and month label helpers fall back to Sunday and January for
 * values outside their ranges. They prefer localized string resources and keep literal labels for
 * when no Resources object is available.
 */
package jp.gartador.clover.common.method;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import jp.gartador.clover.R;
import jp.gartador.clover.common.custom_layout.CustomSpinner;

public class CommonMethod {
	private static final String TAG = "CommonMethod";

	/**
	 * Pool of 36 characters that generate_code picks from.
	 */
	private static final String KEY_STRING = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	/**
	 * Connection check
	 * @param con コンテキスト
	 * @return boolean コネクション状態
	 */
	public static boolean check_connection( Context con ) {
		// True only when an active network exists and reports itself connected; no active network
		// gives false.
		ConnectivityManager connect = (ConnectivityManager) con.getSystemService( Context.CONNECTIVITY_SERVICE );
		// ACCESS_NETWORK_STATE パーミッションを追加しておくこと
		NetworkInfo info = connect.getActiveNetworkInfo();
		// NullPointerの回避
		if ( info == null ) {
			return false;
		}
		if( info.isConnected() ) return true;
		return false;
	}

	/**
	 * convert dip to px
	 * @param context context
	 * @param dp dp
	 * @return int px
	 */
	public static int dip2px( Context context, int dp ) {
	    float scale = context.getResources().getDisplayMetrics().density;
	    // Adding 0.5 before the int cast rounds non-negative results to the nearest pixel, e.g. 3
	    // dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
	    return (int)(dp * scale + 0.5f);
	}

	/**
	 * convert px to dip
	 * @param context context
	 * @param pixel px
	 * @return int dp
	 */
	public static int px2dip(Context context, int pixel) {
	    float scale = context.getResources().getDisplayMetrics().density;
	    // Same rounding in reverse, e.g. 5 px at density 1.5 gives 3.33 + 0.5 = 3.83, truncated to
	    // 3 dp.
	    return (int)(pixel / scale + 0.5f);
	}

	/**
	 * Setting Ellipsize 複数行対応
	 * @param tv
	 * @param maxLine
	 * @param ellipsize
	 */
	public static void setMultilineEllipsize( TextView tv, int maxLine, TextUtils.TruncateAt ellipsize ) {
		CharSequence rawText = null;
	    int lineCount;

	    // The view must already be laid out for the line count and the per-line widths read below
	    // to be meaningful.
	    lineCount = tv.getLineCount();

	    /*
	     * maxLine を超えない場合
	     */
	    if( maxLine >= lineCount ) return;

	    rawText = tv.getText();

	    /*
	     * maxLine 行分のWidthを算出
	     */
	    float width = 0;
	    // The widths of the first maxLine lines are summed into one budget, e.g. lines of 300 and
	    // 280 px give 580 px. ellipsize then cuts the whole text to that total width as if it were
	    // a single line and places the ellipsis by the given mode.
	    for ( int i = 0; i < maxLine; i++ ) {
	        width += tv.getLayout().getLineMax( i );
	    }
	    tv.setText( TextUtils.ellipsize( rawText, tv.getPaint(), width, ellipsize ) );
	}

	/**
	 * ランダム文字生成
	 *
	 * @param num 生成したい文字長
	 * @return String 生成文字
	 */
	public static String generate_code( int num ) {
		String tempStr = "";
		for( int i = 0; i < num; i++ ) {
			// Math.random() * 100 lies in [0, 100) and is reduced mod 36 to a pool index 0..35,
			// e.g. 0.73 gives 73.0 % 36 = 1.0, so index 1.
			int tempNum = (int) ((Math.random() * 100) % KEY_STRING.length());
			String tempCode = KEY_STRING.substring( tempNum, tempNum + 1 );
			// A second random draw lowercases about half the letters; digits stay unchanged by
			// toLowerCase.
			if( (int) ((Math.random() * 10) % 2) == 0 ) tempCode = tempCode.toLowerCase();
			tempStr += tempCode;
		}
		// A num of zero or less skips the loop and returns an empty string.
		return tempStr;
	}
	
	/**
	 * Week of date
	 * @param context
	 * @param weekday
	 * @return
	 */
	public static String getWeekDay( Context context, int weekday ) {
		String str_weekday = "日";
    	Resources res = context.getResources();
        // weekday is a Calendar.DAY_OF_WEEK value, 1 for Sunday through 7 for Saturday; any other
        // value is treated as Sunday. The literal labels are used only when getResources returns
        // null.
        switch( weekday ) {
        case Calendar.SUNDAY:
        	str_weekday = "日";
        	if( res != null ) str_weekday = res.getString( R.string.date_sunday );
        	break;
        case Calendar.MONDAY:
           	str_weekday = "月";
        	if( res != null ) str_weekday = res.getString( R.string.date_monday );
        	break;
        case Calendar.TUESDAY:
           	str_weekday = "火";
        	if( res != null ) str_weekday = res.getString( R.string.date_tuesday );
        	break;
        case Calendar.WEDNESDAY:
           	str_weekday = "水";
        	if( res != null ) str_weekday = res.getString( R.string.date_wednesday );
        	break;
        case Calendar.THURSDAY:
           	str_weekday = "木";
        	if( res != null ) str_weekday = res.getString( R.string.date_thursday );
        	break;
        case Calendar.FRIDAY:
           	str_weekday = "金";
        	if( res != null ) str_weekday = res.getString( R.string.date_friday );
        	break;
        case Calendar.SATURDAY:
           	str_weekday = "土";
        	if( res != null ) str_weekday = res.getString( R.string.date_saturday );
        	break;
        default:
        	str_weekday = "日";
        	if( res != null ) str_weekday = res.getString( R.string.date_sunday );
        	break;
        }
        return str_weekday;		
	}
	
	/**
	 * Month of date
	 * 
	 * @param context
	 * @param month
	 * @return Month string
	 */
	public static String getMonth( Context context, int month ) {
		String str_month = "January";
    	Resources res = context.getResources();
        // month is one-based, the Calendar month plus 1, so 1 maps to January and 12 to December;
        // 0 or 13 fall to the default and give January.
        switch( month ) {
        case Calendar.JANUARY + 1:
            str_month = "January";
            if( res != null ) str_month = res.getString( R.string.date_january );
            break;
        case Calendar.FEBRUARY + 1:
            str_month = "February";
            if( res != null ) str_month = res.getString( R.string.date_february );
            break;
        case Calendar.MARCH + 1:
            str_month = "March";
            if( res != null ) str_month = res.getString( R.string.date_march );
            break;
        case Calendar.APRIL + 1:
            str_month = "April";
            if( res != null ) str_month = res.getString( R.string.date_april );
            break;
        case Calendar.MAY + 1:
            str_month = "May";
            if( res != null ) str_month = res.getString( R.string.date_may );
            break;
        case Calendar.JUNE + 1:
            str_month = "June";
            if( res != null ) str_month = res.getString( R.string.date_june );
            break;
        case Calendar.JULY + 1:
            str_month = "July";
            if( res != null ) str_month = res.getString( R.string.date_july );
            break;
        case Calendar.AUGUST + 1:
            str_month = "August";
            if( res != null ) str_month = res.getString( R.string.date_august );
            break;
        case Calendar.SEPTEMBER + 1:
            str_month = "September";
            if( res != null ) str_month = res.getString( R.string.date_september );
            break;
        case Calendar.OCTOBER + 1:
            str_month = "October";
            if( res != null ) str_month = res.getString( R.string.date_october );
            break;
        case Calendar.NOVEMBER + 1:
            str_month = "November";
            if( res != null ) str_month = res.getString( R.string.date_november );
            break;
        case Calendar.DECEMBER + 1:
            str_month = "December";
            if( res != null ) str_month = res.getString( R.string.date_december );
            break;
        default:
            str_month = "January";
            if( res != null ) str_month = res.getString( R.string.date_january );
            break;
        }		
		return str_month;
	}

	/**
	 * 日付比較
	 *
	 * @param strDate 指定日付文字列
	 * @param nowDate 現在日付文字列
	 * @return 常に -1
	 */
	public static int check_date_comp( String strDate, String nowDate ) {
	    return -1;
	}
	
	/**
	 * Month of date
	 * @param month
	 * @return
	 */
	public static String getMonth( int month ) {
		String str_month = "January";
        // Same one-based mapping as the Context overload, but always returns the English literal.
        switch( month ) {
        case Calendar.JANUARY + 1:
            str_month = "January";
            break;
        case Calendar.FEBRUARY + 1:
            str_month = "February";
            break;
        case Calendar.MARCH + 1:
            str_month = "March";
            break;
        case Calendar.APRIL + 1:
            str_month = "April";
            break;
        case Calendar.MAY + 1:
            str_month = "May";
            break;
        case Calendar.JUNE + 1:
            str_month = "June";
            break;
        case Calendar.JULY + 1:
            str_month = "July";
            break;
        case Calendar.AUGUST + 1:
            str_month = "August";
            break;
        case Calendar.SEPTEMBER + 1:
            str_month = "September";
            break;
        case Calendar.OCTOBER + 1:
            str_month = "October";
            break;
        case Calendar.NOVEMBER + 1:
            str_month = "November";
            break;
        case Calendar.DECEMBER + 1:
            str_month = "December";
            break;
        default:
            str_month = "January";
            break;
        }		
		return str_month;
	}
	
	/**
	 * Week of date
	 * @param weekday
	 * @return
	 */
	public static String getWeekDay( int weekday ) {
		String str_weekday = "日";
        // Same DAY_OF_WEEK mapping as the Context overload, returning only the literal labels.
        switch( weekday ) {
        case Calendar.SUNDAY:
        	str_weekday = "日";
        	break;
        case Calendar.MONDAY:
           	str_weekday = "月";
        	break;
        case Calendar.TUESDAY:
           	str_weekday = "火";
        	break;
        case Calendar.WEDNESDAY:
           	str_weekday = "水";
        	break;
        case Calendar.THURSDAY:
           	str_weekday = "木";
        	break;
        case Calendar.FRIDAY:
           	str_weekday = "金";
        	break;
        case Calendar.SATURDAY:
           	str_weekday = "土";
        	break;
        default:
        	str_weekday = "日";
        	break;
        }
        return str_weekday;		
	}
	
	/**
	 * Create date
	 * @param value
	 * @param pattern
	 * @return
	 */
	public static Date create_date( String value, String pattern ) {
		// A null value gives null without parsing; a null pattern falls back to yyyy/MM/dd below.
		if( value == null || value == "" ) return null;
		
		Date date = null;
		
		// Valid DateFormat
		String valid_pattern = "yyyy/MM/dd";
		if( pattern != null && pattern != "" ) valid_pattern = pattern;
		SimpleDateFormat sdf = new SimpleDateFormat( valid_pattern );
		// With leniency off, out-of-range fields are rejected instead of rolled over, e.g. a month
		// field of 13 fails and yields null rather than moving into the next year.
		sdf.setLenient( false );
		
		try {
			// parse reads from the start of the string and ignores any trailing characters; both
			// the checked java.text ParseException and the android.net runtime one map to null.
			date = sdf.parse( value );	
		} catch (ParseException e) {
			date = null;	
		} catch( java.text.ParseException e ) {
			date = null;
		}
		return date; 
	}

	/**
	 * Gain of Scaling
	 * @param context
	 * @return
	 */
	public static float setScaleSize( Context context ) {
		float scale_size = 0;
		// decodeResource scales the drawable to the device density, so width / 480 follows the
		// screen, e.g. a decoded width of 720 px gives 1.5.
		Bitmap loadImage = BitmapFactory.decodeResource( context.getResources(), R.drawable.scaling );
	    // 画像の幅
		scale_size = loadImage.getWidth() / 480.0f;
		return scale_size;
	}

	/**
	 * Image Re Size
	 * 
	 * @param target
	 * @param width
	 * @param height 
	 * @return 指定した矩形にリサイズされたBitmap
	 */
	public static Bitmap img_resize( Bitmap target, double width, double height ) {
		// 拡大率
		float scaleWidth;
		float scaleHeight;

		// Each axis gets its own factor, so aspect ratio is not kept, e.g. a 200x100 source to
		// 100x100 gives 0.5 and 1.0.
		scaleWidth = (float) (width / target.getWidth());
		scaleHeight = (float) (height / target.getHeight());

		// matrixインスタンス生成
		Matrix matrix = new Matrix();

		// 拡大縮小リサイズデータセット
		matrix.postScale( scaleWidth, scaleHeight );

		// リサイズ実行
		Bitmap target_resize = Bitmap.createBitmap( target, 0, 0, target.getWidth(), target.getHeight(), matrix, true );		

		// テンポラリBitmapデータを削除
		if( target.hashCode() != target_resize.hashCode() ) {
			target.recycle();
			System.gc();
		} else if( target.getWidth() != target_resize.getWidth() || target.getHeight() != target_resize.getHeight() ) {
			target.recycle();
			System.gc();
		}

		return target_resize;
	}

	/**
	 * 角丸画像の作成(カスタムViewにて)
	 * @param bitmap
	 * @param rx
	 * @param ry
	 * @return
	 */
	public static Bitmap getCroppedBitmap( Bitmap bitmap, int rx, int ry ) {
		int BitmapWidth = bitmap.getWidth();
		int BitmapHeight = bitmap.getHeight();

		final Rect rect = new Rect( 0, 0, BitmapWidth, BitmapHeight );

		final RectF rectF = new RectF( 0, 0, BitmapWidth, BitmapHeight );

		// 切り抜き画像（bitmap）、それを描画するためのCanvasの作成
		Bitmap output = Bitmap.createBitmap( BitmapWidth, BitmapHeight, Bitmap.Config.ARGB_8888 );
		// The output is ARGB_8888 so the cut-off corners can be fully transparent; the input
		// bitmap is only read, not changed.
		Canvas canvas = new Canvas( output );

		// 色をセットする
		final Paint paint = new Paint();

		// AntiAlias設定
		paint.setAntiAlias( true );

		// Canvasに丸を書く
		canvas.drawRoundRect( rectF, rx, ry, paint );

		// SRC_IN keeps the bitmap's pixels only where the mask was drawn, so everything outside
		// the rounded rectangle ends up transparent; drawing the mask first is required for this.
		paint.setXfermode( new PorterDuffXfermode( PorterDuff.Mode.SRC_IN ) );

		// Bitmapを描画
		canvas.drawBitmap(bitmap, rect, rect, paint  );

		return output;
	}

	/**
	 * 動的スピナーの生成
	 * @param context
	 * @param item
	 * @return
	 */
	public static CustomSpinner create_spinner( Context context, ArrayList<String> item ) {
		// The same layout serves both the closed view and the drop-down rows; items are added in
		// list order, so position i in the spinner is item.get(i).
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
			context,
			R.layout.menu_spinner_dropdown_item
		);
		adapter.setDropDownViewResource( R.layout.menu_spinner_dropdown_item );

		int item_size = item.size();
		for( int j = 0; j < item_size; j++ ) {
			adapter.add( item.get( j ) );
		}
		CustomSpinner spinner = new CustomSpinner( context );
		spinner.setBackgroundColor( Color.TRANSPARENT );
		spinner.setBackgroundColor( Color.BLACK );
		spinner.setScrollContainer( true );

		spinner.setAdapter( adapter );

		return spinner;
	}


	/**
	 * Get Version code
	 * @param context
	 * @return
	 */
	public static int getVersionCode( Context context ) {
		PackageManager packageManager = context.getPackageManager();
		int versionCode = 0;
		try {
			// A missing package gives 0 here and an empty name in getVersionName, rather than an
			// exception.
			versionCode = packageManager.getPackageInfo( context.getPackageName(), 0).versionCode;
		} catch( PackageManager.NameNotFoundException e ) {
			versionCode = 0;
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Get Version name
	 * @param context
	 * @return
	 */
	public static String getVersionName( Context context ) {
		PackageManager packageManager = context.getPackageManager();
		String versionName = "";
		try {
			versionName = packageManager.getPackageInfo( context.getPackageName(), 0).versionName;
		} catch( PackageManager.NameNotFoundException e ) {
			versionName = "";
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * ギャラリーからのURI情報を元にPATH情報を取得する。
	 *
	 */
	public static String getPath( Context context, Uri uri, ContentResolver resolver ) throws Exception {
		// Chooses a lookup by the Uri's authority: external storage, downloads and media documents
		// each have a branch, and anything else is queried directly for the data column. Each path
		// can end in null when no row is found.
		String wkStr = null;
		Uri upload_image_uri = null;

		/*
		 * 書類保存ドキュメントからの画像取得
		 */
		if( isExternalStorageDocument( uri ) ) {
			String wkDocumentId = null;
			String wkSelection = null;
			String[] selectionArgs;

			int wkStartPosition = 0;
			String docId = "";

			Cursor wkCursor = resolver.query( uri , null , null , null , null );
        	if( wkCursor != null && wkCursor.moveToFirst() ) {
        		docId = wkCursor.getString(0);
        		// The document id's first column is read and the text after its last ':' is used
        		// as the media _id, e.g. "image:42" gives "42"; an id without ':' is used whole.
        		wkStartPosition = docId.lastIndexOf(":");
        		wkDocumentId = docId.substring( (wkStartPosition) + 1 );
        		wkCursor.close();
    			/* 画像のURI */
    			upload_image_uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    			/* selection引数を作成 */
    			wkSelection = "_id = ? ";
    			/* selection引数をカーソルに渡すための配列に保存 */
    			selectionArgs = new String[]{wkDocumentId};
    			/* カーソル動作開始 */
    			wkCursor = resolver.query(upload_image_uri , null ,wkSelection , selectionArgs , null);
    			/* カーソル移動判定 */
    			if( wkCursor.moveToFirst() ) {
    				/* 画像情報の保存フォルダパスを取得 */
    				wkStr = wkCursor.getString(wkCursor.getColumnIndex("_data"));
    			}
    			wkCursor.close();
        	} else if( wkCursor != null ) {
        		wkCursor.close();
        	}
        	// An empty first query skips the image lookup and returns null.
        	return wkStr;
		} else if( isDownloadsDocument( uri ) ) {
			String docId = DocumentsContract.getDocumentId(uri);
			if( docId.startsWith("raw:") ) {
				// A "raw:" prefix means the rest is already a file path, e.g. "raw:/a/b.jpg" gives
				// "/a/b.jpg".
				return docId.substring(4);
			}
			if( !TextUtils.isDigitsOnly(docId) ) {
				// Non-numeric ids are looked up through the original Uri; numeric ones are
				// appended as an id to the public downloads Uri below.
				return getDataColumn( context, uri, null, null );
			}

			return getDataColumn( context , ContentUris.withAppendedId( Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId) ), null, null);
		} else if( isMediaDocument( uri ) ) {

			final String docId = DocumentsContract.getDocumentId( uri );

			final String[] split = docId.split(":");
			// Media document ids have the form type:id; only image, video and audio map to a
			// collection, and any other type returns null.
			final String type = split[0];

			Uri contentUri = null;

			if( "image".equals(type) ) {
				contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			} else if( "video".equals(type) ) {
				contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			} else if( "audio".equals(type) ) {
				contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			}

			if( contentUri == null ) {
				return null;
			}

			final String selection = "_id=?";
			final String[] selectionArgs = new String[]{ split[1] };

			return getDataColumn( context, contentUri, selection, selectionArgs);
		} else {
			String[] projection = new String[]{ MediaStore.Images.ImageColumns.DATA };

			Cursor cursor = resolver.query( uri , projection , null , null , null );
			if( cursor == null ) {
				// The same query is tried a second time; if both fail, a third query without a
				// projection follows.
				cursor = resolver.query( uri , projection, null, null, null);
			}
			if( cursor == null ) {
				cursor = resolver.query( uri , null , null , null , null );
			}

			if( cursor != null ) {
				if( cursor.moveToFirst() ) {
					// getColumnIndex looks up the DATA column by name, so the value is found even
					// when the fallback query returned every column.
					wkStr = cursor.getString( cursor.getColumnIndex( MediaStore.Images.ImageColumns.DATA ) );
				}
				cursor.close();
			}
		}

		return wkStr;
	}

	public static String getTextString( TextView tv ) {
		String retStr = "";
		// Only the exact EditText class takes the SpannableStringBuilder path below; subclasses
		// and other TextViews go through this branch and get their text, or "" when empty.
		if( !tv.getClass().equals( EditText.class ) ) {
			if( tv.getText() == null || tv.getText().equals( "" ) ) {
				return retStr;
			}
			retStr = tv.getText().toString();
			return retStr;
		}

		SpannableStringBuilder ssb = (SpannableStringBuilder)tv.getText();
		retStr = ssb.toString();
		if( retStr == null || retStr.equals( "" ) ) {
			return "";
		}
		return retStr;
	}

	/**
	 * Reads the DATA column of the first matching row and returns null when the query yields
	 * nothing. The finally block closes the cursor on every path, including the early return, and
	 * getColumnIndexOrThrow throws if the column is absent.
	 */
	public static String getDataColumn( Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		final String column = MediaStore.Images.ImageColumns.DATA;
		final String[] projection = { column };

		try {
			cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
			if( cursor != null && cursor.moveToFirst() ) {
				final int index = cursor.getColumnIndexOrThrow( column );
				return cursor.getString(index);
			}
		} finally {
			if( cursor != null )
				cursor.close();
		}
		return null;
	}

	/**
	 * 書類保存ドキュメントからの画像取得時
	 * @param uri
	 * @return
	 */
	public static boolean isExternalStorageDocument(Uri uri) {
		// Each of these checks compares only the Uri's authority, so a null authority gives false.
		return "com.android.externalstorage.documents".equals(uri.getAuthority());
	}

	/**
	 * ダウンロードドキュメントからの画像取得時
	 * @param uri
	 * @return
	 */
	public static boolean isDownloadsDocument(Uri uri) {
	    return "com.android.providers.downloads.documents".equals(uri.getAuthority());
	}

	/**
	 * メディアドキュメントからの画像取得時
	 * @param uri
	 * @return
	 */
	public static boolean isMediaDocument(Uri uri) {
	    return "com.android.providers.media.documents".equals(uri.getAuthority());
	}

}
