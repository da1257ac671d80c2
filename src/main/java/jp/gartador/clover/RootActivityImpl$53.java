package jp.gartador.clover;

import android.widget.Toast;

import jp.gartador.clover.beacon.iBeaconUtil;

class RootActivityImpl$53
  implements Runnable
{
  final RootActivityImpl activity;

  RootActivityImpl$53(RootActivityImpl activity)
  {
    this.activity = activity;
  }

  /**
   * beacon_dat is read when run executes, not when constructed.
   */
  public void run()
  {
    Toast.makeText(activity, iBeaconUtil.beacon_dat, 0).show();
  }
}
