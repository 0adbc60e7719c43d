/*
 * Shows an info text and a button whose labels depend on an integer type passed in the fragment
 * arguments, and opens a web page in the browser when the button is pressed. newInstance stores
 * the type, onCreate reads it back with 1 as the fallback, and onCreateView, getTitle and onClick
 * each branch on it. Types 2 and 3 get their own text and link. Type 1, or any other value, keeps
 * the layout's own texts and makes the button do nothing. The host activity must implement the
 * empty listener interface, or attaching fails.
 */
package eu.jalvirix.cordless.ui.swipe.childsection;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import eu.jalvirix.cordless.R;
import eu.jalvirix.cordless.ui.swipe.BaseFragment;
import eu.jalvirix.cordless.utils.SaHTextView;
import eu.jalvirix.cordless.vox.VoxDynamicObject;

public class MyVodafoneFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bundle key used by both newInstance and onCreate, so the type stays with the fragment
     * through the arguments.
     */
    private static final String ARG = "type";

    private MyVodafoneFragmentListener mListener;
    private int fragmentType;

    /**
     * type is stored under ARG and read back in onCreate.
     */
    public static MyVodafoneFragment newInstance(int type) {
        MyVodafoneFragment fragment = new MyVodafoneFragment();
        Bundle args = new Bundle();
        args.putInt(ARG, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        try {
            // The cast is the only check; a host without the interface fails here, and the
            // exception is rethrown with the activity's name in the message.
            mListener = (MyVodafoneFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement missing listener");
        }
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
        	// A missing key gives type 1, the same as a missing bundle, and getTitle maps 1 to the
        	// activation title.
        	fragmentType = bundle.getInt(ARG, 1);
        } else {
        	fragmentType = 1;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	View v = inflater.inflate(R.layout.my_vodafone_layout, container, false);
    	SaHTextView tv = (SaHTextView) v.findViewById(R.id.infotext1);
    	SaHTextView btn = (SaHTextView) v.findViewById(R.id.button);
    	btn.setOnClickListener(this);
        // Types other than 2 and 3 set no text here, so the layout's default strings stay visible.
        if (fragmentType == 2) {
            tv.setText(R.string.myvodafone_msg_bills);
            btn.setText(R.string.myvodafone_go_to_myvodafone_label);
        } else if (fragmentType == 3) {
        	tv.setText(R.string.myvodafone_msg_chat_operator);
        			
        	// Only the button label depends on getOpco; onClick opens the same link for every
        	// value.
        	if (VoxDynamicObject.getInstance().getOpco() == 3) {
        		btn.setText(R.string.chat_label);
            } else {
            	btn.setText(R.string.myvodafone_go_to_myvodafone_label);
            }
        	
        }
    	
        return v;
    }

    
    @Override
    public boolean isActionButtonEnabled() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public String getTitle() {
        // Any type other than 1 or 2 falls through to the chat title, not just 3; for example, 5
        // gives the chat label.
        return fragmentType==1 ? getString(R.string.myvodafone_title_line_activation)
                : fragmentType==2
                        ? getString(R.string.actionbar_title_phone_bills) : getString(R.string.my_line_chat_label);
    }

    @Override
    public int getActionBarMenuBtnType() {
        return 1;
    }

    @Override
    public int getMenuResId() {
        return 0;
    }

	@Override
	public void onClick(View arg0) {

        // For type 1 the listener is still attached, but a click starts nothing.
        if (fragmentType == 2) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://m.operator.example/vmobile/faces/usagepayments.jspx")));
        } else if (fragmentType == 3) {
        	startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://www.operator.example/connect_app_chat")));
            
        }
	}

    /**
     * Has no methods; onAttach only uses it to require that the host implements it.
     */
    public interface MyVodafoneFragmentListener {
	}
}
