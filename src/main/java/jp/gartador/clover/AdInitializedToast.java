package jp.gartador.clover;

import android.widget.Toast;

/**
 * Shows a fixed short toast; post it to the UI thread.
 */
class AdInitializedToast
  implements Runnable
{
  final RootActivityImpl activity;

  AdInitializedToast(RootActivityImpl activity)
  {
    this.activity = activity;
  }

  public void run()
  {
    Toast.makeText(activity, "広告 initialize", Toast.LENGTH_SHORT).show();
  }
}
