/*
 * Validates editor form input and converts delimiter text. Each validate method returns false on
 * bad input and puts a localized message into the caller's errorMap, keyed by the control name, so
 * one map can gather errors from several fields. escapeDelimiterChars turns control characters
 * into readable backslash sequences, and unEscapeDelimiterChars turns them back. A lazily created
 * instance exists, though every other method is static.
 */
package com.beldador.cbesb.ui.baseformat.editor.utils;

import com.beldador.cbesb.common.i18n.Messages;
import com.beldador.cbesb.common.mdl.PropertyNameConstants;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.widgets.TreeItem;

public class ValidationUIUtil {

	private static ValidationUIUtil  instance = null;
	
	private ValidationUIUtil(){
		
	}
	    
	public  static ValidationUIUtil getInstance (){
		
		  if(instance ==null){
			  
			  instance = new ValidationUIUtil();
		  }
		  return instance;
	}
	/**Check the same name for the TreeItme
	 * 
	 * @param errorMap : this is a out param
	 * @return false if a sibling has the same name
	 */
	public static boolean isSameNameExist (TreeItem treeItem,HashMap<String,String> errorMap){
		
		String name = treeItem.getText();
		
		// Top-level items have no siblings to compare with, so they always pass.
		if(treeItem.getParentItem() == null){
			
			return true;
			
		}
		TreeItem parent = treeItem.getParentItem();
		// The item's own index is skipped, so only a different sibling with the same text counts
		// as a duplicate.
		int index = parent.indexOf(treeItem);
		for(int i =0; i< parent.getItemCount(); i++){

			if(name.equals(parent.getItem(i).getText())&& i!=index ){
				
					errorMap.put(PropertyNameConstants.NAME,Messages.get(1354) );
				  return false;
			}
		}
		
		return true;
		
		
	}
	
	public static boolean checkNumber(String string){
		// Accepts one or more ASCII digits only, so "", "-5" and "1.0" all fail; the case flag has
		// no effect on digits.
		String patternString = "[0-9]+";
		Pattern pattern = Pattern.compile (patternString,Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(string);
		if (matcher.matches()){
			return true;
		}
		return false;
	}
	
	/**this is the integer  field verification
	 * 
	 * @param name 
	 * @param value
	 * @param controlName
	 * @param errorMap : this is a out param
	 * @return
	 */
	public static boolean validateIntegerValue (String name,String value ,String controlName ,HashMap<String,String> errorMap ){
		
		if(!checkNumber(value)){
			
			errorMap.put(controlName, Messages.get(3488,name));
			
			return false;
		}
		
		return true;
		
	}
	
	/**this is a requied field verification
	 * 
	 * @param name field label 
	 * @param value the field values
	 * @param controlName  the field name (PropertyNameConstants.))
	 * @param errorMap:this is a out param
	 * @return
	 */
	public static boolean validateRequiredValue( String name ,String value ,String controlName,HashMap<String,String> errorMap){
		
		// Only null or empty text fails; whitespace-only text passes.
		if(value ==null|| value.equals("")){
			errorMap.put(controlName, Messages.get(1412,name));
			
			return false;
		}
		
		return true;
		
	}
	/**Validate max occurs values is number or unbounded
	 * 
	 * @param value max occurs values
	 * @param errorMap :this is a out param
	 * @return
	 */
	public static boolean validateMaxOccursControl (String value,HashMap<String,String> errorMap){
	
		// Accepts a plain digit string or exactly "unbounded", the same forms getOccursValue can
		// parse.
		if(!checkNumber(value)&& !value.equals("unbounded")){
			
			errorMap.put(PropertyNameConstants.CONTENTNODE + PropertyNameConstants.MAXOCCURS, Messages.get(1403));
			
			return false;
		}
		return true;
		
	}
	
	public static String unEscapeDelimiterChars(String data) {

	    StringBuffer sb = new StringBuffer();
	    for(int i = 0; i < data.length(); i++)
	    {
    	    char c = data.charAt(i);
	        if(c == '\\')
	        {        		
	        	// A backslash at the very end has nothing after it and is kept as is.
	        	if(data.length() > i+1)
	        	{
	        		i++;
	        		char nextChar = data.charAt(i);
	                if (nextChar == 'r') {
	            		sb.append('\r');
	                } else if (nextChar == 'n') {
	            		sb.append('\n');
	                } else if (nextChar == 't') {
	            		sb.append('\t');
	                } else if (nextChar == 'x') {
	                	// Needs two characters after the x; "\x0d" becomes a carriage return and i
	                	// moves past both digits. With fewer characters the backslash and x are
	                	// dropped and the rest is copied normally, and non-hex digits throw
	                	// NumberFormatException.
	                	if(data.length() >= i+3)
	                	{
	                    	String hexData = data.substring(i+1,i+3);
	                    	int charInt = Integer.valueOf(hexData, 16);
	                    	sb.append((char)charInt);
	                    	i = i+2;
	                	}
	                } else {
	            		// Unknown escapes are kept as both characters, so "\q" stays "\q".
	            		sb.append("\\"+ nextChar);
	                }
	        	}
	        	else
	        		sb.append('\\');
	        }
	        else
                sb.append(c);
	    }    

    	return sb.toString();
	}
	
	@SuppressWarnings("null")
	public static String escapeDelimiterChars(String data) {
	    StringBuffer sb = new StringBuffer();
	    for(int i = 0; i < data.length(); i++)
	    {
	    	
	    	char c = data.charAt(i);
	    
	    	// Only ISO control characters are escaped; other characters, including backslashes,
	    	// are copied as they are.
	    	if(Character.isISOControl(c))
	    	{
                if (c == '\r') {
	        		sb.append("\\r");
                } else if (c == '\n') {
	        		sb.append("\\n");
                } else if (c == '\t') {
	        		sb.append("\\t");
                } else {
                	String hexValue = Integer.toHexString(c);
                	// toHexString gives lowercase hex without padding, so char 7 becomes "7" and
                	// is padded to "\x07"; 0x7F gives "\x7f".
                	if(hexValue.length() == 1)
                		hexValue = "0"+hexValue;
	        		sb.append("\\x" + hexValue);
                }
	    	}
	    	else
                sb.append(c);
	    }    
    	return sb.toString();
	}

	/**
	 * Returns true if any direct child's text equals the string exactly; unlike isSameNameExist it
	 * skips no item and reports a match as true.
	 */
	public static boolean isNameExist(TreeItem	pItem,String string){
		
		for(int i =0; i<pItem.getItemCount(); i++){
			
			if(string.equals(pItem.getItem(i).getText()))
				return true;
		}
		return false;
		
	}

}
