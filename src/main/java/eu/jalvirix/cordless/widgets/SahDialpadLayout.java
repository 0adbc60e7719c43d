/*
 * Inflates a twelve-key dial pad and turns button presses into calls on one OnDialpadListener.
 * Each call passes an Android key code and a key number: digits report their own value, star 10
 * and hash 11. The 0 key also acts as plus on a long press and still reports number 0. When no
 * listener is set, presses are ignored.
 */
package eu.jalvirix.cordless.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.utils.SahLog;

public class SahDialpadLayout extends LinearLayout implements View.OnClickListener,
        View.OnLongClickListener {

    public interface OnDialpadListener {
        /**
         * keycode is a KeyEvent constant. actualKeyNumber runs from 0 to 11, and both 0 and plus
         * report 0, so only keycode tells them apart.
         */
        public void onKey(int keycode, int actualKeyNumber);

    }

    private OnDialpadListener dialpadListener;

    public SahDialpadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);    
        // Inflated with attachToRoot true, so the keys become children of this layout and
        // findViewById below finds them.
        LayoutInflater.from(context).inflate(R.layout.sah_dialpad_layout, this,
                true);
        findViewById(R.id.button_key_0).setOnClickListener(this);
        findViewById(R.id.button_key_1).setOnClickListener(this);
        findViewById(R.id.button_key_2).setOnClickListener(this);
        findViewById(R.id.button_key_3).setOnClickListener(this);
        findViewById(R.id.button_key_4).setOnClickListener(this);
        findViewById(R.id.button_key_5).setOnClickListener(this);
        findViewById(R.id.button_key_6).setOnClickListener(this);
        findViewById(R.id.button_key_7).setOnClickListener(this);
        findViewById(R.id.button_key_8).setOnClickListener(this);
        findViewById(R.id.button_key_9).setOnClickListener(this);
        findViewById(R.id.button_key_hash).setOnClickListener(this);
        findViewById(R.id.button_key_star).setOnClickListener(this);
        // Only key 0 gets a long-click handler, which dispatches it as plus.
        findViewById(R.id.button_key_0).setOnLongClickListener(this);
    }

    public void setOnDialpadListener(OnDialpadListener listener) {
        this.dialpadListener = listener;
    }

    @Override
    public void onClick(View v) {
        dispatchKey(v.getId(), false);
    }

    @Override
    public boolean onLongClick(View v) {
        dispatchKey(v.getId(), true);
        // Returning true consumes the long press, so no ordinary click (a plain 0) follows it.
        return true;
    }

    private void dispatchKey(int id, boolean longPress) {
        // With no listener, every press is dropped silently.
        if (dialpadListener != null) {
            switch (id) {
                case R.id.button_key_1:
                    SahLog.d("SahDialpadLayout", "You pressed 1");
                    dialpadListener.onKey(KeyEvent.KEYCODE_1, 1);
                    break;
                case R.id.button_key_2:
                    SahLog.d("SahDialpadLayout", "You pressed 2");
                    dialpadListener.onKey(KeyEvent.KEYCODE_2, 2);
                    break;
                case R.id.button_key_3:
                    SahLog.d("SahDialpadLayout", "You pressed 3");
                    dialpadListener.onKey(KeyEvent.KEYCODE_3, 3);
                    break;
                case R.id.button_key_4:
                    SahLog.d("SahDialpadLayout", "You pressed 4");
                    dialpadListener.onKey(KeyEvent.KEYCODE_4, 4);
                    break;
                case R.id.button_key_5:
                    SahLog.d("SahDialpadLayout", "You pressed 5");
                    dialpadListener.onKey(KeyEvent.KEYCODE_5, 5);
                    break;
                case R.id.button_key_6:
                    SahLog.d("SahDialpadLayout", "You pressed 6");
                    dialpadListener.onKey(KeyEvent.KEYCODE_6, 6);
                    break;
                case R.id.button_key_7:
                    SahLog.d("SahDialpadLayout", "You pressed 7");
                    dialpadListener.onKey(KeyEvent.KEYCODE_7, 7);
                    break;
                case R.id.button_key_8:
                    SahLog.d("SahDialpadLayout", "You pressed 8");
                    dialpadListener.onKey(KeyEvent.KEYCODE_8, 8);
                    break;
                case R.id.button_key_9:
                    SahLog.d("SahDialpadLayout", "You pressed 9");
                    dialpadListener.onKey(KeyEvent.KEYCODE_9, 9);
                    break;
                case R.id.button_key_star:
                    SahLog.d("SahDialpadLayout", "You pressed star");
                    // Star reports key number 10.
                    dialpadListener.onKey(KeyEvent.KEYCODE_STAR, 10);
                    break;
                case R.id.button_key_0:
                    // Long press sends KEYCODE_PLUS but number 0, the same number as a plain 0.
                    if (longPress) {
                        SahLog.d("SahDialpadLayout", "You long pressed +");
                        dialpadListener.onKey(KeyEvent.KEYCODE_PLUS, 0);
                    } else {
                        SahLog.d("SahDialpadLayout", "You pressed 0");
                        dialpadListener.onKey(KeyEvent.KEYCODE_0, 0);
                    }
                    break;
                case R.id.button_key_hash:
                    SahLog.d("SahDialpadLayout", "You pressed hash");
                    // Hash reports key number 11.
                    dialpadListener.onKey(KeyEvent.KEYCODE_POUND, 11);
                    break;

            }
        }
    }

}
