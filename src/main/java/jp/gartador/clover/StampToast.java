package jp.gartador.clover;

import android.widget.Toast;

/**
 * Shows a fixed short toast; post it to the UI thread.
 */
class StampToast
  implements Runnable
{
  final RootActivityImpl activity;

  StampToast(RootActivityImpl activity)
  {
    this.activity = activity;
  }

  public void run()
  {
    Toast.makeText(activity, "スタンプ", Toast.LENGTH_SHORT).show();
  }
}
