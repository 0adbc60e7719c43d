/*
 * CountDownTimer that formats the remaining time as HH:MM:SS on each tick and, if a TextView is
 * attached, shows it there. The last formatted string stays readable through getCountDownString().
 * When the timer ends, only the optional listener is notified; the text is not changed by
 * onFinish.
 */
package eu.jalvirix.cordless.ui.swipe.widgets;

import android.os.CountDownTimer;
import android.widget.TextView;

public class CountDownTextView extends CountDownTimer
{

    public interface OnCountDownTextViewListener
    {
        public void onCountDownFinished();
    }

    /**
     * %02d sets a minimum width, so hours above 99 print with more digits.
     */
    private static String timeFormat = "%02d:%02d:%02d";
    private OnCountDownTextViewListener listener;
    private String countDownText;
    private TextView textView;

    public CountDownTextView(TextView textView, long millisInFuture, long countDownInterval)
    {
        this(millisInFuture, countDownInterval);
        this.textView = textView;
    }

    public CountDownTextView(long millisInFuture, long countDownInterval)
    {
        super(millisInFuture, countDownInterval);
    }

    /**
     * Null until the first tick has run.
     */
    public String getCountDownString()
    {
        return countDownText;
    }

    @Override
    public void onFinish()
    {
        if (listener != null)
        {
            listener.onCountDownFinished();
        }
    }

    @Override
    public void onTick(long millisUntilFinished)
    {
        // Whole seconds only: 3725400 ms gives 3725 s, which formats as hours 1, minutes 2 and
        // seconds 5, or "01:02:05".
        long seconds = millisUntilFinished / 1000;
        countDownText = String.format(timeFormat, seconds / 3600, (seconds % 3600) / 60, (seconds % 60));
        if(textView != null)
        {
            textView.setText(countDownText);
        }
    }

    public void setOnCountDownTextViewListener(OnCountDownTextViewListener listener)
    {
        this.listener = listener;
    }

    public void setTextViewReference(TextView textView)
    {
        this.textView = textView;
    }
}
