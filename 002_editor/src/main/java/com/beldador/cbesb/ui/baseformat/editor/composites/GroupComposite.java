/*
 * Edits a content group: a titled name field plus a content node info part that the given wrapper
 * creates. modelToControl and controlToModel move the name and the content node fields between the
 * widgets and an IContentGroup. getControl maps property names back to the widget that shows them.
 */
package com.beldador.cbesb.ui.baseformat.editor.composites;

import com.beldador.cbesb.common.i18n.I18N;
import com.beldador.cbesb.common.mdl.IContentGroup;
import com.beldador.cbesb.common.mdl.PropertyNameConstants;
import com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper.AbstractItemWrapper;
import com.beldador.cbesb.ui.baseformat.editor.tree.item.wrapper.ContentGroupItemWrapper;
import com.beldador.cbesb.ui.baseformat.editor.utils.ValidationUIUtil;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class GroupComposite extends AbstractComposite {

	private ContentNodeInfoComposite contentNodeInfo;
	private Text nameText;
	private Label nameLabel;

	public GroupComposite(AbstractComposite parent, int style, ContentGroupItemWrapper wrapper) {
		super(parent, style);
		GridLayout gridLayout = new GridLayout();
		setLayout(gridLayout);

		Group group = new Group(this, SWT.NONE);
		GridLayout gridLayout_1 = new GridLayout();
		gridLayout_1.numColumns = 2;
		group.setLayout(gridLayout_1);
		group.setText(I18N.getString(1359));
		GridData gd_group = new GridData(SWT.FILL, SWT.CENTER, true, false);
		// Fixed height hint of 62 pixels for the group box; the width comes from the horizontal
		// fill.
		gd_group.heightHint = 62;
		group.setLayoutData(gd_group);

		nameLabel = new Label(group, SWT.NONE);
		nameLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		nameLabel.setText(I18N.getString(3257));
		
		nameText = new Text(group, SWT.BORDER);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		nameText.addKeyListener(new TextKeyListener());
		
		// The wrapper builds the content node part, so the kind of node info shown depends on the
		// wrapper passed in, not on this class.
		contentNodeInfo = wrapper.createContentNodeInfo(this, SWT.NONE);
		GridData gd_contentNodeInfo = new GridData(SWT.FILL, SWT.CENTER, false, false);
		contentNodeInfo.setLayoutData(gd_contentNodeInfo);
	}

	public void modelToControl(IContentGroup contentGroup) {
		// SWT Text rejects a null string, so the group must already have a name.
		nameText.setText(contentGroup.getName());
		contentNodeInfo.modelToControl(contentGroup);
	}
	
	public void controlToModel(IContentGroup contentGroup, HashMap<String, String> errorMap) {
		// The duplicate-name check uses the tree item held by the inherited wrapper field, so
		// setWrapper must have been called first. The check receives errorMap, and its result does
		// not stop the name from being written.
		ValidationUIUtil.isSameNameExist(wrapper.getTreeItem(), errorMap);
		contentGroup.setName(nameText.getText());
		contentNodeInfo.controlToModel(contentGroup, errorMap);
	}

	
	public Control getControl(String name) {
		// Content node names are matched by prefix; the name property is matched
		// case-insensitively.
		if (name.startsWith(PropertyNameConstants.CONTENTNODE)) {
			return contentNodeInfo.getControl(name);
		} else if(name.equalsIgnoreCase(PropertyNameConstants.NAME)){
		    return nameText;
		}else{
			return null;
		}
	}

	@Override
	public void setWrapper(AbstractItemWrapper wrapper) {
		super.setWrapper(wrapper);
		contentNodeInfo.setWrapper(wrapper) ;
	}
	
}
