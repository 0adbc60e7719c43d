// Stand-in for the charting library's Legend. The tree only switches it off, and this stand-in
// draws no legend in any case.
package eu.jalvirix.cordless.utils.charting.components;

public class Legend {

	private boolean enabled = true;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
