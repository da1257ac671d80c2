package jp.gartador.clover;

import android.widget.Toast;

import jp.gartador.clover.beacon.iBeaconUtil;

class BeaconDataToast
  implements Runnable
{
  final RootActivityImpl activity;

  BeaconDataToast(RootActivityImpl activity)
  {
    this.activity = activity;
  }

  /**
   * beacon_dat is read when run executes, not when constructed.
   */
  public void run()
  {
    Toast.makeText(activity, iBeaconUtil.beacon_dat, Toast.LENGTH_SHORT).show();
  }
}
