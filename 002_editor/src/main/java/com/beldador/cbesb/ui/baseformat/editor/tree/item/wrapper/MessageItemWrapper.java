/*
 * Wraps a message definition under the definition root. It is edited and validated like a global
 * element, shows the message icon, and stays a message when copied or moved: dropped on a content
 * node, it goes to the root just after that node's top-level item.
 */
package com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper;

import com.beldador.cbesb.common.mdl.IMessageDefinition;
import com.beldador.cbesb.ui.baseformat.editor.Activator;
import com.beldador.cbesb.ui.util.resource.ESBResourceManager;

public class MessageItemWrapper extends GlobalElementItemWrapper {

	public MessageItemWrapper(DefinitionItemWrapper parentItem, int style, IMessageDefinition message) {
		super(parentItem, style, message);
	}

	public MessageItemWrapper(DefinitionItemWrapper parentItem, int style, int index, IMessageDefinition message) {
		super(parentItem, style, index, message);
	}

	public IMessageDefinition getMessage() {
		return (IMessageDefinition) elementDefinition;
	}

	@Override
	public void initTreeItem() {
		setTreeItemText();
		treeItem.setImage(ESBResourceManager.getPluginImage(Activator.getDefault(), "icons/message.ico"));
	}

	/**
	 * A copy gets a cloned message renamed by getUniqueName; the root keeps it as a message
	 * definition.
	 */
	@Override
	public AbstractMdlItemWrapper doCopyWrapper(AbstractItemWrapper parentItem, int style, int index, boolean bCopy) {
		if (parentItem instanceof DefinitionItemWrapper) {
			IMessageDefinition newMessage = getMessage();
			if (bCopy) {
				newMessage = (IMessageDefinition) newMessage.clone();
				newMessage.setName(getUniqueName(parentItem, newMessage.getName()));
			}
			MessageItemWrapper wrapper = new MessageItemWrapper((DefinitionItemWrapper) parentItem, style, index, newMessage);
			wrapper.parentWrapper.insertChildModelAtIndex(newMessage, index);
			return wrapper;
		}
		// a message is never a content node: climb to the root, after the target's ancestor
		if (parentItem != null && parentItem.getParentWrapper() != null)
			return doCopyWrapper(parentItem.getParentWrapper(), style, parentItem.getSelfIndex() + 1, bCopy);
		return null;
	}
}
