package jp.gartador.clover;

import android.widget.Toast;

/**
 * Shows a short toast with the uuid appended; run on the UI thread.
 */
class TimeToast
  implements Runnable
{
  final RootActivityImpl activity;
  final String uuid;

  TimeToast(RootActivityImpl activity, String uuid)
  {
    this.activity = activity;
    this.uuid = uuid;
  }

  public void run()
  {
    Toast.makeText(activity, "時間 " + uuid, Toast.LENGTH_SHORT).show();
  }
}
