package jp.gartador.clover;

import android.widget.Toast;

/**
 * Shows a fixed short toast; post it to the UI thread.
 */
class RootActivityImpl$52
  implements Runnable
{
  final RootActivityImpl activity;

  RootActivityImpl$52(RootActivityImpl activity)
  {
    this.activity = activity;
  }

  public void run()
  {
    Toast.makeText(activity, "スタンプ", 0).show();
  }
}
