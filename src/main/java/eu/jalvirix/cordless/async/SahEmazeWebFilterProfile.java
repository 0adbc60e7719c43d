/*
 * Value object describing one row of a web-filter profile list. It holds a name plus six flags:
 * whether the row is a category, whether that category is active, whether it is a section header,
 * whether it belongs to the white list or the black list, and whether it is an add entry.
 * SahEmazeWebFilterProfileList builds its rows with the seven-argument constructor. The copy
 * constructor duplicates all seven fields, and equals and hashCode compare all seven, so two rows
 * are equal only when the name and every flag match.
 */
package eu.jalvirix.cordless.async;

public class SahEmazeWebFilterProfile {
	private String name;
	private boolean category;
	private boolean categoryActive;
	private boolean section;
	private boolean whiteList;
	private boolean blackList;
	private boolean add;

	/**
	 * Copies through the getters, so toCopy must not be null.
	 */
	public SahEmazeWebFilterProfile(SahEmazeWebFilterProfile toCopy) {
		name = toCopy.getName();
		category = toCopy.isCategory();
		categoryActive = toCopy.isCategoryActive();
		section = toCopy.isSection();
		whiteList = toCopy.isWhiteList();
		blackList = toCopy.isBlackList();
		add = toCopy.isAdd();
	}

	public SahEmazeWebFilterProfile(String name, boolean category, boolean categoryActive, boolean section, boolean whiteList, boolean blackList,
			boolean add) {
		this.name = name;
		this.category = category;
		this.categoryActive = categoryActive;
		this.section = section;
		this.whiteList = whiteList;
		this.blackList = blackList;
		this.add = add;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Each flag adds 1231 when true and 1237 when false, the same constants Boolean.hashCode
		// uses. The running result is multiplied by 31 at every step, so field order matters. A
		// null name contributes 0.
		result = prime * result + (add ? 1231 : 1237);
		result = prime * result + (blackList ? 1231 : 1237);
		result = prime * result + (category ? 1231 : 1237);
		result = prime * result + (categoryActive ? 1231 : 1237);
		result = prime * result + (name == null ? 0 : name.hashCode());
		result = prime * result + (section ? 1231 : 1237);
		result = prime * result + (whiteList ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses exact class equality, so an instance of a subclass never equals an instance of this
		// class.
		if (getClass() != obj.getClass())
			return false;
		SahEmazeWebFilterProfile other = (SahEmazeWebFilterProfile) obj;
		if (add != other.add)
			return false;
		if (blackList != other.blackList)
			return false;
		if (category != other.category)
			return false;
		if (categoryActive != other.categoryActive)
			return false;
		// Two null names count as equal.
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (section != other.section)
			return false;
		if (whiteList != other.whiteList)
			return false;
		return true;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isCategory() {
		return category;
	}

	public void setCategory(boolean category) {
		this.category = category;
	}

	public boolean isSection() {
		return section;
	}

	public void setSection(boolean section) {
		this.section = section;
	}

	public boolean isWhiteList() {
		return whiteList;
	}

	public void setWhiteList(boolean whiteList) {
		this.whiteList = whiteList;
	}

	public boolean isBlackList() {
		return blackList;
	}

	public void setBlackList(boolean blackList) {
		this.blackList = blackList;
	}

	public boolean isCategoryActive() {
		return categoryActive;
	}

	public void setCategoryActive(boolean categoryActive) {
		this.categoryActive = categoryActive;
	}

	public boolean isAdd() {
		return add;
	}

	public void setAdd(boolean add) {
		this.add = add;
	}
}
