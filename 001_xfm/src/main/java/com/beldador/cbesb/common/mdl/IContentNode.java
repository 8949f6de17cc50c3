package com.beldador.cbesb.common.mdl;

/**
 * A child of a content model: a content element or a content group. Occurrences default to 1;
 * a maxOccurs of -1 means unbounded.
 */
public interface IContentNode {

	public int getMinOccurs();

	public void setMinOccurs(int min);

	public int getMaxOccurs();

	public void setMaxOccurs(int max);
}
