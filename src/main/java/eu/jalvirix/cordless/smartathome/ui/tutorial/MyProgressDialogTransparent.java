/*
 * A dialog that shows only one spinning image. The constructor builds a non-cancelable window
 * holding the given drawable, and show starts an endless rotation of it once the dialog is
 * visible.
 */
package eu.jalvirix.cordless.smartathome.ui.tutorial;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import eu.jalvirix.cordless.R;

public class MyProgressDialogTransparent extends Dialog {

    private ImageView spinner;

    public MyProgressDialogTransparent(Context context, int imgSpinner)
    {
        super(context, R.style.MyProgressDialogTransparent);

        // Only horizontal gravity is set, so the dialog is centred across the screen while its
        // vertical placement follows the style and window defaults.
        final WindowManager.LayoutParams lparams = getWindow().getAttributes();
        lparams.gravity = Gravity.CENTER_HORIZONTAL;

        getWindow().setAttributes(lparams);

        this.setTitle(null);
        // Not cancelable, so the back key cannot close it; only an explicit dismiss does.
        this.setCancelable(false);
        this.setOnCancelListener(null);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        spinner = new ImageView(context);
        spinner.setImageResource(imgSpinner);
        layout.addView(spinner, lParams);
        addContentView(layout, lParams);
    }

    @Override
    public void show()
    {

        // The image turns 0 to 360 degrees about its own centre every 3000 ms, at constant speed,
        // repeating forever. Any exception from showing is printed and swallowed, in which case
        // the animation is not started.
        try {
            super.show();
            RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF,
                    .5f,
                    Animation.RELATIVE_TO_SELF, .5f);
            anim.setInterpolator(new LinearInterpolator());
            anim.setRepeatCount(Animation.INFINITE);
            anim.setDuration(3000);
            spinner.setAnimation(anim);
            spinner.startAnimation(anim);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
