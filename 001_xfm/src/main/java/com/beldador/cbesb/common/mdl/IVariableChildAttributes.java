package com.beldador.cbesb.common.mdl;

/**
 * Child attributes under a variable format: min/max length (-1 = unset) and tag ("" = unset).
 */
public interface IVariableChildAttributes extends IFormatChildAttributes {

	public int getMinLength();

	public void setMinLength(int length);

	public int getMaxLength();

	public void setMaxLength(int length);

	public String getTag();

	public void setTag(String tag);
}
