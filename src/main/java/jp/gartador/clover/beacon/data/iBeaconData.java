package jp.gartador.clover.beacon.data;

import java.util.Date;

//---------------------------------------------------------------------------
//機能：受信したiBeacon 1件の情報
//
//
//---------------------------------------------------------------------------
public class iBeaconData {

	private String	UUID;			// UUID（8-4-4-4-12 の16進大文字）
	private String	MAJOR;			// Major（4桁の16進）
	private String	MINOR;			// Minor（4桁の16進）
	private int		RSSI;			// 受信強度（広告パケットの測定電力）
	private Date	DATE;			// 受信日時

	/**
	 * 受信日時は生成した時刻
	 */
	public iBeaconData(String uuid, String major, String minor, int rssi) {
		UUID	= uuid;
		MAJOR	= major;
		MINOR	= minor;
		RSSI	= rssi;
		DATE	= new Date();
	}

	public String getUuid() {
		return UUID;
	}

	public String getMajor() {
		return MAJOR;
	}

	public String getMinor() {
		return MINOR;
	}

	public int getRssi() {
		return RSSI;
	}

	public void setRssi(int rssi) {
		RSSI = rssi;
	}

	public Date getDate() {
		return DATE;
	}

	public void setDate(Date date) {
		DATE = date;
	}
}
