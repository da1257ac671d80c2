package jp.gartador.clover;

import android.widget.Toast;

/**
 * Shows a fixed short toast; Toast needs a Looper, so post to UI.
 */
class RootActivityImpl$45
  implements Runnable
{
  final RootActivityImpl activity;

  RootActivityImpl$45(RootActivityImpl activity)
  {
    this.activity = activity;
  }

  public void run()
  {
    Toast.makeText(activity, "回数", 0).show();
  }
}
