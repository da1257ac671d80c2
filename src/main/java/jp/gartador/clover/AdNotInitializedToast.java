package jp.gartador.clover;

import android.widget.Toast;

/**
 * Shows a fixed short toast; post it to the UI thread.
 */
class AdNotInitializedToast
  implements Runnable
{
  final RootActivityImpl activity;

  AdNotInitializedToast(RootActivityImpl activity)
  {
    this.activity = activity;
  }

  public void run()
  {
    Toast.makeText(activity, "広告 initialize no", Toast.LENGTH_SHORT).show();
  }
}
