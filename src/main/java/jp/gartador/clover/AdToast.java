package jp.gartador.clover;

import android.widget.Toast;

/**
 * Shows a fixed short toast; post it to the UI thread.
 */
class AdToast
  implements Runnable
{
  final RootActivityImpl activity;

  AdToast(RootActivityImpl activity)
  {
    this.activity = activity;
  }

  public void run()
  {
    Toast.makeText(activity, "広告", Toast.LENGTH_SHORT).show();
  }
}
