/*
 * A compound search box: it inflates search_widget into itself and, once inflation finishes, finds
 * the header, the search layout and the edit field. It lets callers set the header text, read the
 * current search text and attach a text watcher. Each accessor catches NullPointerException, so
 * before onFinishInflate, or when an id is absent, setters do nothing and getSearchBoxText returns
 * null.
 */
package eu.jalvirix.cordless.widgets;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.jalvirix.cordless.R;

public class SearchView extends LinearLayout {
	
	private TextView headerView = null;
	private LinearLayout searchLayout = null;
	private EditText searchEdit = null;
	
	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.search_widget, this);
	}
	
	public void setHeaderText(int resource) {
		try {
			headerView.setText(resource);
		} catch (NullPointerException ex) {}
	}
	
	public String getSearchBoxText() {
		String toRet = null;
		try {
			toRet = searchEdit.getEditableText().toString();
		} catch (NullPointerException ex) {}
		
		return toRet;
	}
	
	public void setSearchEditBoxTextWatcher(TextWatcher watcher) {
		try {
			searchEdit.addTextChangedListener(watcher);
		} catch (NullPointerException ex) {}
	}
		
	@Override
	protected void onFinishInflate() {
		// References must be found first, because configureImeOptions uses searchEdit.
		getViewsReferences();
		configureImeOptions();
		super.onFinishInflate();
	}
	
	private void getViewsReferences() {
		headerView = (TextView) findViewById(R.id.header);
		searchLayout = (LinearLayout) findViewById(R.id.search_layout);
		searchEdit = (EditText) findViewById(R.id.search_edit);
	}
	
	private void configureImeOptions() {
		try {
			// The keyboard's action key shows Done.
			searchEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		} catch (NullPointerException ex) {}
	}

}
