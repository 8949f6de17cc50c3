/*
 * Adds one test to an element definition: ID by tag holds only for a variable format whose ID
 * method is 1, so any other format gives false.
 */
package com.beldador.cbesb.common.mdl.impl;

import com.beldador.cbesb.common.mdl.IMessageDefinition;
import com.beldador.cbesb.common.mdl.IVariableFormatDefinition;

/**
 * A message definition (mdl:message).
 */
public class MessageDefinitionImpl extends ElementDefinitionImpl implements IMessageDefinition {

	public boolean isIdMethodByTag() {
		return getFormatDefinition() instanceof IVariableFormatDefinition
				&& ((IVariableFormatDefinition) getFormatDefinition()).getIDMethod() == 1;
	}
}
