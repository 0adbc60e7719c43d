// Stand-in for the charting library's XAxis: where the x labels go and how many are left out.
package eu.jalvirix.cordless.utils.charting.components;

public class XAxis extends AxisBase {

	public enum XAxisPosition {
		TOP, BOTTOM
	}

	private XAxisPosition position = XAxisPosition.TOP;
	private boolean avoidFirstLastClipping;
	private int spaceBetweenLabels = 4;
	private int labelsToSkip = -1;

	public void setPosition(XAxisPosition position) {
		this.position = position;
	}

	public XAxisPosition getPosition() {
		return position;
	}

	/** Keeps the outermost labels inside the chart instead of centred on their value. */
	public void setAvoidFirstLastClipping(boolean enabled) {
		avoidFirstLastClipping = enabled;
	}

	public boolean isAvoidFirstLastClippingEnabled() {
		return avoidFirstLastClipping;
	}

	/** The least room between two labels, in characters, when labels are skipped to fit. */
	public void setSpaceBetweenLabels(int characters) {
		spaceBetweenLabels = characters;
	}

	public int getSpaceBetweenLabels() {
		return spaceBetweenLabels;
	}

	/** Draws every (count + 1)th label; unset (-1), as many are skipped as needed to fit. */
	public void setLabelsToSkip(int count) {
		labelsToSkip = count;
	}

	public int getLabelsToSkip() {
		return labelsToSkip;
	}
}
