/*
 * Turns a raw BLE advertisement record into an iBeaconData, or into null when the record is too
 * short. The data holds a hyphenated UUID, hex major and minor strings, and one extra raw byte.
 * Each field is read from fixed byte offsets, and every byte passes through IntToHex2 to become
 * two uppercase hex digits.
 */
package jp.gartador.clover.beacon.accessor;

import jp.gartador.clover.beacon.data.iBeaconData;

/**
 * iBeaconのパース用処理
 */
public class iBeaconParser {
    private static final String TAG = iBeaconParser.class.getSimpleName();

    public iBeaconData Parse(byte[] scanRecord){

        // Offsets up to 29 are read, so at least 31 bytes are required. A null or shorter record
        // yields null.
        if(scanRecord != null && scanRecord.length > 30)  {

            // Masking with 0xff turns the signed byte into 0..255. For example, (byte)0xC3 is -61,
            // becomes 195, and prints as C3.
            String uuid = IntToHex2(scanRecord[9] & 0xff)
                    + IntToHex2(scanRecord[10] & 0xff)
                    + IntToHex2(scanRecord[11] & 0xff)
                    + IntToHex2(scanRecord[12] & 0xff)
                    + "-"
                    + IntToHex2(scanRecord[13] & 0xff)
                    + IntToHex2(scanRecord[14] & 0xff)
                    + "-"
                    + IntToHex2(scanRecord[15] & 0xff)
                    + IntToHex2(scanRecord[16] & 0xff)
                    + "-"
                    + IntToHex2(scanRecord[17] & 0xff)
                    + IntToHex2(scanRecord[18] & 0xff)
                    + "-"
                    + IntToHex2(scanRecord[19] & 0xff)
                    + IntToHex2(scanRecord[20] & 0xff)
                    + IntToHex2(scanRecord[21] & 0xff)
                    + IntToHex2(scanRecord[22] & 0xff)
                    + IntToHex2(scanRecord[23] & 0xff)
                    + IntToHex2(scanRecord[24] & 0xff);

            String major = IntToHex2(scanRecord[25] & 0xff)
                    + IntToHex2(scanRecord[26] & 0xff);
            String minor = IntToHex2(scanRecord[27] & 0xff)
                    + IntToHex2(scanRecord[28] & 0xff);



            // Byte 29 is passed as a signed byte, not masked, so values above 0x7F arrive
            // negative.
            return new iBeaconData(uuid,major,minor,scanRecord[29]);

        }

        return  null;
    }

    /**
     * Only the low 8 bits are used: 5 gives "05" and 175 gives "AF".
     */
    public static String IntToHex2(int data) {
        char[] chars = new char[2];
        chars[0] = Character.forDigit((data>>4)&0xF, 16);
        chars[1] = Character.forDigit((data>>0)&0xF, 16);
        String hex = new String(chars);
        return hex.toUpperCase();
    }
}
