package jp.gartador.clover;

import android.widget.Toast;

/**
 * Shows a short toast with the uuid appended; run on the UI thread.
 */
class NoListToast
  implements Runnable
{
  final RootActivityImpl activity;
  final String uuid;

  NoListToast(RootActivityImpl activity, String uuid)
  {
    this.activity = activity;
    this.uuid = uuid;
  }

  public void run()
  {
    Toast.makeText(activity, "リストなし " + uuid, Toast.LENGTH_SHORT).show();
  }
}
