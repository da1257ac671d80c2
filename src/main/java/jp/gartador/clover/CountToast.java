package jp.gartador.clover;

import android.widget.Toast;

/**
 * Shows a fixed short toast; Toast needs a Looper, so post to UI.
 */
class CountToast
  implements Runnable
{
  final RootActivityImpl activity;

  CountToast(RootActivityImpl activity)
  {
    this.activity = activity;
  }

  public void run()
  {
    Toast.makeText(activity, "回数", Toast.LENGTH_SHORT).show();
  }
}
