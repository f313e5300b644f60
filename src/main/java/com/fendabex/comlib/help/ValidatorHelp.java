/*
 * Validates text fields and, on failure, shows an error message on the field; each method returns
 * true when the field is invalid.
 */
package com.fendabex.comlib.help;

import android.widget.TextView;

public class ValidatorHelp {
	public static boolean validatorIsEmpty(TextView edit){
		boolean is=false;
		// Whitespace-only text counts as empty.
		if(StringUtils.isEmpty(edit.getText().toString())){
			ViewHelp.setError(edit,"不能为空");
			is=true;
		}
		return is;
	}
	public  static boolean validatorLengthIsNotIn(TextView edit,int minLeng,int MaxLeng){
		boolean is=false;
		int l=StringUtils.length(edit.getText().toString());
		// The allowed range is inclusive, e.g. 6 to 16 accepts lengths 6 and 16 but rejects 5 and
		// 17.
		if(!(l>(minLeng-1)&&l<(MaxLeng+1))){
			ViewHelp.setError(edit, "长度应为"+minLeng+"-"+MaxLeng+"之间");
			is=true;
		}
		return is;
	}
}
