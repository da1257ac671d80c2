package jp.gartador.clover;

import android.widget.Toast;

/**
 * Shows a fixed short toast; duration 0 is Toast.LENGTH_SHORT.
 */
class WeekdayToast
  implements Runnable
{
  final RootActivityImpl activity;

  WeekdayToast(RootActivityImpl activity)
  {
    this.activity = activity;
  }

  public void run()
  {
    Toast.makeText(activity, "曜日", Toast.LENGTH_SHORT).show();
  }
}
