package jp.gartador.clover;

import android.widget.Toast;

/**
 * Shows a fixed short toast; post it to the UI thread.
 */
class AdElseToast
  implements Runnable
{
  final RootActivityImpl activity;

  AdElseToast(RootActivityImpl activity)
  {
    this.activity = activity;
  }

  public void run()
  {
    Toast.makeText(activity, "広告 els", Toast.LENGTH_SHORT).show();
  }
}
