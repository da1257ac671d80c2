package jp.gartador.clover;

import android.widget.Toast;

/**
 * Shows a fixed short toast; post it to the UI thread.
 */
class RootActivityImpl$50
  implements Runnable
{
  final RootActivityImpl activity;

  RootActivityImpl$50(RootActivityImpl activity)
  {
    this.activity = activity;
  }

  public void run()
  {
    Toast.makeText(activity, "広告 initialize", 0).show();
  }
}
