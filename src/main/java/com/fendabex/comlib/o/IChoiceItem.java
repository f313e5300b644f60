/*
 * Adds settable id, name, value and selected flag to a ValueKey; setValue returns the item for
 * chaining.
 */
package com.fendabex.comlib.o;

public interface IChoiceItem extends ValueKey {
    void setID(Object id);

    void setName(String name);

    String getValue();

    IChoiceItem setValue(String value);

    void setIsChoice(boolean isChoice);

    boolean getIsChoice();
}
