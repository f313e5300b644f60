/*
 * Holds one selectable option (id, name, string value, selected flag) and offers static helpers
 * over arrays of IChoiceItem. Two helpers return the first selected item's name, value or id, or
 * join those of all selected items with a separator. A third marks items selected when their name
 * or value appears in a list of strings. getValue falls back to the id's text when no value is
 * set, so items can be matched by id without an explicit value.
 */
package com.fendabex.comlib.o;

import com.fendabex.comlib.help.CollectionHelp;

import java.util.HashSet;
import java.util.Set;

public  class ChoiceItem implements IChoiceItem{
	private Object id;
	private String name;
	private String value;
	private boolean isChoice;

	public ChoiceItem() {
	}

	public ChoiceItem(long id, String name, boolean isChoice) {
		this(id, name);
		setIsChoice(isChoice);
	}

	public ChoiceItem(long id, String name, String value) {
		this(id, name);
		setValue(value);
	}

	public ChoiceItem(long id, String name) {
		setID(id);
		setName(name);
		// The value defaults to the decimal text of the id, e.g. id 42 gives "42".
		setValue(id + "");
	}


	@Override
	public Object getID() {
		return id;
	}

	@Override
	public void setID(Object id) {
		this.id = id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public IChoiceItem setValue(String value) {
		this.value = value;
		return this;
	}

	@Override
	public String getValue() {
		// A null value falls back to the id's toString(), or to "" when the id is null too.
		return value == null ? (getID() == null ? "" : getID().toString())
				: value;
	}

	@Override
	public void setIsChoice(boolean isChoice) {
		this.isChoice = isChoice;
	}

	@Override
	public boolean getIsChoice() {
		return isChoice;
	}


	/**
	 * With isMu false, returns the first selected name. With isMu true, joins all selected names
	 * with spit, e.g. "A", "B" and "," give "A,B". Returns null when cs is null or nothing is
	 * selected.
	 */
	public static String getChoiceForName(IChoiceItem[] cs, boolean isMu,
			String spit) {
		String s = null;
		if (cs != null) {
			for (IChoiceItem c : cs) {
				if (c.getIsChoice()) {
					if (!isMu) {
						return c.getName();
					}
					s = s == null ? c.getName() : s + spit + c.getName();
				}
			}
		}
		return s;
	}

	/**
	 * Same selection rules as getChoiceForName, but each part is the id's text when isId is true
	 * and getValue() otherwise.
	 */
	public static String getChoice(IChoiceItem[] cs, boolean isMu,
			boolean isId, String spit) {
		String s = null;
		if (cs == null) {
			s = null;
		} else {
			for (IChoiceItem c : cs) {
				if (c.getIsChoice()) {
					if (isMu) {
						if (s == null) {
							s = isId ? "" + c.getID() : c.getValue();
						} else {
							s += spit + (isId ? "" + c.getID() : c.getValue());
						}
					} else {
						s = isId ? "" + c.getID() : c.getValue();
						return s;
					}
				}
			}
		}
		return s;
	}

	/**
	 * Each non-null item is set to selected or cleared by membership in choices. If either array
	 * is empty, nothing changes and the old flags stay.
	 */
	public static void setChoiceState(IChoiceItem[] cs, String[] choices,
			boolean isUseName) {
		if (!CollectionHelp.isEmpty(cs) && !CollectionHelp.isEmpty(choices)) {
			Set<String> sset = new HashSet<String>();
			for (String s : choices) {
				sset.add(s);
			}
			for (IChoiceItem ci : cs) {
				if (ci != null) {
					ci.setIsChoice(sset.contains(isUseName ? ci.getName() : ci
							.getValue()));
				}
			}
		}
	}

}
