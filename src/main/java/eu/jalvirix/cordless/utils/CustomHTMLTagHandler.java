/*
 * Renders the list tags ul, ol and li for Html.fromHtml as indented bullets and numbered items.
 * tagStack records the open lists from outer to inner, and listCounterStack holds the next number
 * for each open ol. Opening an li leaves a zero-width marker span at the end of the text. Closing
 * it swaps the last marker for margin or bullet spans that cover the item's text. Any other tag is
 * only logged when it opens.
 */
package eu.jalvirix.cordless.utils;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.text.style.LeadingMarginSpan;

import java.util.Stack;

import org.xml.sax.XMLReader;

public class CustomHTMLTagHandler implements Html.TagHandler {

	/**
	 * Used only to read BulletSpan's own leading margin when nested bullet gaps are computed.
	 */
	private static final BulletSpan bulletSpan = new BulletSpan(10);
	Stack<String> tagStack = new Stack<String>();
	Stack<Integer> listCounterStack = new Stack<Integer>();

	@Override
	public void handleTag(boolean opening, String tag, Editable output,
			XMLReader xmlReader) {

		if (tag.equalsIgnoreCase("ul")) {

			if (opening) {
				tagStack.push(tag);
			} else {
				tagStack.pop();
			}

		} else if (tag.equalsIgnoreCase("ol")) {

			if (opening) {
				tagStack.push(tag);
				// Each ol gets its own counter starting at 1, and it is popped on close, so an
				// outer list carries on with its own count after a nested one ends.
				listCounterStack.push(1).toString();
			} else {
				tagStack.pop();
				listCounterStack.pop().toString();
			}

		} else if (tag.equalsIgnoreCase("li")) {

			if (opening) {

				// Starts each item on a fresh line unless the text is empty or already ends with a
				// newline.
				if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
					output.append("\n");
				}

				String parentTag = tagStack.peek();

				// Ordered list
				if (parentTag.equalsIgnoreCase("ol")) {
					addMarker(output, new OrderedItemMarker());
					output.append( listCounterStack.peek().toString() + ". ");
					// Bumps the innermost counter: the first item prints "1. " and leaves 2 for
					// the next one.
					listCounterStack.push(listCounterStack.pop() + 1);

				} else if (parentTag.equalsIgnoreCase("ul")) {
					addMarker(output, new UnorderedItemMarker());
				}
			} else {

				if (tagStack.peek().equalsIgnoreCase("ul")) {

					if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
						output.append("\n");
					}

					// Gap for the bullet: 10 at top level (stack size 1), 10 minus BulletSpan's
					// margin at size 2, and 20 less per extra level from size 3 on. The margin
					// span indents by (size - 1) * 20, so 0 at top level and 20 one level down.
					int lWidth = 10;
					if (tagStack.size() > 1) {
						lWidth = 10 - bulletSpan.getLeadingMargin(true);
						if (tagStack.size() > 2) {
							lWidth = lWidth - (tagStack.size() - 2) * 20;
						}
					}

					Object replaceSpan = new BulletSpan(lWidth);
					replaceSpan(output, UnorderedItemMarker.class,
							new LeadingMarginSpan.Standard((tagStack.size() - 1) * 20),
									replaceSpan);

				} 
				else if (tagStack.peek().equalsIgnoreCase("ol")) {

					if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
						output.append("\n");
					}

					// Indent is 0 for a top-level ol and 20 for size 2. At size 3 it is 40 - 20 =
					// 20, so every nested ordered list gets 20.
					int lWidth = (tagStack.size() - 1) * 20;
					if (tagStack.size() > 2) {
						lWidth = lWidth - (tagStack.size() - 2) * 20;
					}

					Object replaceSpan = new LeadingMarginSpan.Standard(lWidth);
					replaceSpan(output, OrderedItemMarker.class, replaceSpan);

				}
			}
		} 
		else {
			if (opening) {
				SahLog.debug("TagHandler", "Found an unsupported tag " + tag);
			}
		}
	}

	private static void addMarker(Editable text, Object marker) {
		int length = text.length();
		text.setSpan(marker, length, length, Spanned.SPAN_MARK_MARK);
	}

	/**
	 * Spans run from the latest marker of the given kind to the current end of the text. If the
	 * item added no text (where == len), the marker is dropped and no span is set.
	 */
	private static void replaceSpan(Editable text, Class<?> kind, Object... replaceSpan) {
		int len = text.length();
		Object marker = findLastSpan((Spanned) text, kind);
		int where = text.getSpanStart(marker);

		text.removeSpan(marker);

		if (where != len) {
			for (Object o : replaceSpan) {
				text.setSpan(o, where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	private static Object findLastSpan(Spanned text, Class<?> kind) {
		Object[] spans = text.getSpans(0, text.length(), kind);

		if (spans.length == 0) {
			return null;
		}

		// The last span of the kind is taken as the marker of the innermost open item.
		return spans[spans.length - 1];
	}

	private static class OrderedItemMarker {
	}

	private static class UnorderedItemMarker {
	}
}
