package eu.jalvirix.cordless.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import java.util.HashMap;

public class CustomAutoCompleteTextView extends AutoCompleteTextView {

  public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /*
   * shows the "description" entry of the selected map item as text.
   */
  @Override
  protected CharSequence convertSelectionToString(Object selectedItem) {
    // Items must be HashMaps with a CharSequence under "description". Any other item throws
    // ClassCastException, and a missing key gives null.
    return (CharSequence) ((HashMap<?, ?>) selectedItem).get("description");
  }
  
}
